package com.fenrenix.yoko.component.newEvent.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.component.calendar.Interface.NewEventItemListener;
import com.fenrenix.yoko.component.newEvent.other.NewEventItemManager;
import com.fenrenix.yoko.tools.OtherTools;

/**
 * Abstract timeline item: a spot on a vertical line at the left, the content view beside it, an
 * optional tool view, and a submit button at the bottom. openToolValue runs from 0 (collapsed) to
 * MAX_VALUE (tool fully open) and drives measure, layout and drawing. A subclass must call
 * initViewComplete() before the first measure, because onMeasure and onLayout use content without
 * a null check.
 */
public abstract class NewEventBaseView extends ViewGroup {
    private final int LeftPadding = getResources().getDimensionPixelSize(R.dimen.NewEvent_SpotWidth);
    private final int RightPadding = getResources().getDimensionPixelSize(R.dimen.NewEvent_ItemRightMargin);
    private final int VerticalPadding = getResources().getDimensionPixelSize(R.dimen.NewEvent_ItemVerticalMargin);
    private boolean isFocus = false;   //Indicating if current item is being focus.
    private int spotDrawableIdle;   //Non-acitve spot drawable.
    private int spotDrawableActive; //Active spot drawable.

    private View content;   //The main view of this item, supplied by getResultView().
    private View tool;      //Optional extra view, supplied by getToolView().
    private View mTitleLine; //A line which moves up while the tool opens.
    private int index;  //index of current NewEvent.

    private float radius = getResources().getDimension(R.dimen.NewEvent_SpotRadius);    //radius of spot
    private float lineX = getResources().getDimension(R.dimen.NewEvent_SpotWidth) / 2;
    private Paint mPaint = new Paint();
    private Paint mCircleButtonPaint = new Paint();
    public final int circleRadius = OtherTools.dip2px(getContext(), 18);     // radius of the submit button circle
    public int buttonPadding = circleRadius * 4;
    private NewEventItemListener mNewEventItemListener;
    private boolean isClickBack = false;

    private ValueAnimator openToolAnimator;
    private static final float MAX_VALUE = 100;
    private float openToolValue = 0;  //Number which can be used to calculate animation.
    private static final long DURATION = 200;

    protected void hideInput(View edit) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    protected void openInput(View edit) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(edit, 0);
    }

    /**
     * Subclass hook. Return true to consume the click before the base focus handling runs.
     */
    protected boolean privateClick(NewEventBaseView newEventBaseView) {
        return false;
    }

    public NewEventBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only this constructor sets the spot drawables. The other constructors leave both ids at 0.
     */
    public NewEventBaseView(Context context, int nonActiveDrawable, int activeDrawable) {
        this(context);
        spotDrawableIdle = nonActiveDrawable;
        spotDrawableActive = activeDrawable;
    }

    public NewEventBaseView(Context context) {
        this(context, null);
    }

    public NewEventBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        mPaint.setStrokeWidth(OtherTools.dip2px(getContext(), 2));
        mPaint.setColor(Color.LTGRAY);
        mCircleButtonPaint.setStyle(Paint.Style.STROKE);
        mCircleButtonPaint.setStrokeWidth(OtherTools.dip2px(getContext(), 2));
        mCircleButtonPaint.setAntiAlias(true);
        mCircleButtonPaint.setStrokeCap(Paint.Cap.ROUND);
        setWillNotDraw(false);
        // An unfocused item asks the listener to focus its index. A focused item releases only
        // when the touch went down in the bottom button band, which onInterceptTouchEvent records
        // in isClickBack.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privateClick(NewEventBaseView.this)) {
                    return;
                }
                if (!isFocus) {
                    if (mNewEventItemListener != null) {
                        mNewEventItemListener.onFocus(index);
                    }
                } else {
                    if (mNewEventItemListener != null && isClickBack) {
                        mNewEventItemListener.releaseFocus();
                    }

                }
            }
        });
        setBackgroundColor(Color.WHITE);
    }

    /**
     * getToolView() is called twice here, so it must return the same view, or null, on both calls.
     * Calling this method again adds the children again.
     */
    public void initViewComplete() {
        //Adds the result view and, if present, the tool view built by the subclass.
        content = getResultView();
        addView(content);
        if (getToolView() != null) {
            tool = getToolView();
            addView(tool);
        }
    }

    public void setTitleLine(View mTitleLine) {
        this.mTitleLine = mTitleLine;
    }

    public void setContent(View content) {
        addView(content);
        this.content = content;
    }

    public void setContentBg() {
        content.setBackgroundResource(R.drawable.new_event_item_bg);
        content.setPadding(getResources().getDimensionPixelSize(R.dimen.NewEvent_ItemPadding),
                getResources().getDimensionPixelSize(R.dimen.NewEvent_ItemPadding),
                getResources().getDimensionPixelSize(R.dimen.NewEvent_ItemPadding),
                getResources().getDimensionPixelSize(R.dimen.NewEvent_ItemPadding));
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setNewEventItemListener(NewEventItemListener mNewEventItemListener) {
        this.mNewEventItemListener = mNewEventItemListener;
    }

    /**
     * Order: set the flag, run the subclass hook, then animate from the current openToolValue. A
     * reversal halfway through therefore continues from where the running animation stopped.
     */
    public void focusItem() {
        isFocus = true;
        openTool();
        requestLayout();
        toolAnimator(true);

    }

    public void releaseFocus() {
        isFocus = false;
        closeTool();
        requestLayout();
        toolAnimator(false);

    }

    /**
     * Subclass hook, called with the canvas already translated to the button centre. Return true
     * when the subclass drew its own button, which skips the base circle and tick. The canvas must
     * be left with its save stack balanced, because onDraw restores it afterwards.
     */
    public boolean drawChildSubmitButton(Canvas canvas, int width) {
        return false;
    }

    /**
     * Hook for subclasses, called when the item gains focus, before the tool animation starts.
     */
    protected void openTool() {

    }

    /**
     * Hook for subclasses, called when the item loses focus, before the tool animation starts.
     */
    protected void closeTool() {

    }

    /**
     * Every item of these extend this abstract class can be judge if it has any data from user's input.
     *
     * @return if there's any data from user's input.
     */
    public abstract boolean getActiveStatus();

    /**
     * Each item returns the data taken from the user's input.
     *
     * @return data from user's input
     */
    public abstract Object[] getResult();

    /**
     * Puts previously saved data back into the item.
     * The position of each value inside the array is decided by the item itself.
     *
     * @param data the saved data.
     */
    public abstract void setData(Object[] data);

    /**
     * Every name corresponds one-by-one with a value returned by getResult().
     *
     * @return all names of properties of this item's data.
     */
    public abstract String[] getPropName();

    public abstract View getResultView();

    public abstract View getToolView();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The collapsed height is content + 2 * VerticalPadding, and the expanded height is the
        // full available height, blended by openToolValue. Example: height 1000, content 100,
        // VerticalPadding 20 gives 140 at 0, 570 at 50 and 1000 at 100.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Content is narrowed by the spot column on the left and the right margin. The tool gets
        // the full width and exactly the full height.
        measureChild(content, MeasureSpec.makeMeasureSpec(width - LeftPadding - RightPadding, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        if (tool != null) {
            measureChild(tool, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int finalHeight = (int) (height * (openToolValue / MAX_VALUE) + (1 - openToolValue / MAX_VALUE) * (content.getMeasuredHeight() + VerticalPadding * 2));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), finalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Content moves up by (H - VerticalPadding) * fraction. At full open its bottom reaches 0,
        // so it sits entirely above the view. The tool's top moves from H down to 0 over the same
        // range.
        content.layout(LeftPadding, (int) (VerticalPadding - (getMeasuredHeight() - VerticalPadding) * (openToolValue / MAX_VALUE)), getMeasuredWidth() - RightPadding, (int) (getMeasuredHeight() - VerticalPadding - (getMeasuredHeight() - VerticalPadding) * (openToolValue / MAX_VALUE)));
        if (tool != null) {
            tool.layout(0, (int) (getMeasuredHeight() * (1 - openToolValue / MAX_VALUE)), getMeasuredWidth(), (int) (getMeasuredHeight() * (1 - openToolValue / MAX_VALUE) + tool.getMeasuredHeight()));
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int startPos;
        int endPos;
        // The line starts at the spot on the first item and ends at the spot on the item with
        // index NewEventItemManager.lastIndex - 1. Every other item draws the line edge to edge,
        // so items join into one continuous line.
        if (index == 0) {
            startPos = getHeight() / 2;
        } else {
            startPos = 0;
        }
        if (index == NewEventItemManager.lastIndex - 1) {
            endPos = getHeight() / 2;
        } else {
            endPos = getHeight();
        }
        // mPaint also draws the spot bitmap, so both the line and the spot fade: alpha 255 at 0
        // and 0 at 100.
        mPaint.setAlpha((int) (255 * (1 - openToolValue / MAX_VALUE)));
        canvas.drawLine(lineX, startPos, lineX, endPos, mPaint);
        Rect spotBound = new Rect((int) (lineX - radius), (int) (getHeight() / 2 - radius), (int) (lineX + radius), (int) (getHeight() / 2 + radius));
        Bitmap bitmap;
        if (getActiveStatus()) {
            bitmap = BitmapFactory.decodeResource(getResources(), spotDrawableActive);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), spotDrawableIdle);
        }
        canvas.drawBitmap(bitmap, null, spotBound, mPaint);

        canvas.save();

        // When closed, the button centre sits at H + 2r, so the whole circle lies below the view.
        // At full open it sits at H - 2r, inside the 4r band that onInterceptTouchEvent claims.
        canvas.translate(0, circleRadius * 4 * (1 - openToolValue / MAX_VALUE));
        canvas.translate(getWidth() / 2, getHeight() - circleRadius * 2);
        if (drawChildSubmitButton(canvas, getWidth())) {
            canvas.restore();
        } else {
            canvas.drawCircle(0, 0, circleRadius, mCircleButtonPaint);
            // Tick inside the circle, in integer arithmetic. Example: r = 54 gives r / 4 * 3 = 13
            // * 3 = 39.
            canvas.translate(-circleRadius / 8, circleRadius / 2);
            canvas.drawLine(-circleRadius / 2, -circleRadius / 2, 0, 0, mCircleButtonPaint);
            canvas.drawLine(0, 0, circleRadius / 4 * 3, -circleRadius / 4 * 3, mCircleButtonPaint);
            canvas.restore();
        }

    }

    public boolean isItemFocus() {
        return isFocus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The bottom buttonPadding (4 * circleRadius) band is intercepted whether or not the item
        // is focused. Children never get touches there, and the click goes to this view's listener
        // with isClickBack set.
        if (ev.getY() > getHeight() - buttonPadding) {
            isClickBack = true;
            return true;
        }
        isClickBack = false;
        return false;
    }

    private void toolAnimator(boolean open) {
        // Only one animator may write openToolValue at a time.
        if (openToolAnimator != null && openToolAnimator.isRunning()) {
            openToolAnimator.cancel();
        }
        openToolAnimator = ValueAnimator.ofFloat(openToolValue, open ? MAX_VALUE : 0);
        openToolAnimator.setDuration(DURATION);
        openToolAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        openToolAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openToolValue = (float) animation.getAnimatedValue();
                if (mTitleLine != null) {
                    // The title line slides up by its full height as the tool opens.
                    mTitleLine.setTranslationY(-mTitleLine.getHeight() * (openToolValue / MAX_VALUE));
                }
                // Relayout every frame, because the measured height depends on openToolValue.
                requestLayout();
                invalidate();
            }
        });
        openToolAnimator.start();
    }
}
