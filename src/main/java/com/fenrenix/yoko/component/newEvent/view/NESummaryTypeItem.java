/*
 * A form item in the new-event editor that holds an event title and a type index from 0 to 4. The
 * title is typed into a text tool, whose watcher copies each edit into mSummary. The type is
 * chosen by tapping one of five circles in the bottom strip while the item has focus. The inner
 * result view reads the same two fields to draw the shortened title, or a hint when it is empty,
 * above a rounded badge coloured for the type. setData loads both values into the fields and the
 * editor, and getResult returns them in PROPS order.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.EventTool;
import com.fenrenix.yoko.tools.OtherTools;

public class NESummaryTypeItem extends NewEventBaseView {
    private static final int spotDrawableActive = R.drawable.ic_yoko_new_event_summary_active;
    private static final int spotDrawableIdle = R.drawable.ic_yoko_new_event_summary_idle;
    private SummaryResultView mSummaryResultView;
    private yokoEditText mYokoEditText;
    private Paint mCirclePaint = new Paint();
    private TextPaint mTypePaint = new TextPaint();
    /**
     * Starts empty, so the item reports inactive and the result view shows the hint until the user
     * types or setData supplies a title.
     */
    private String mSummary = "";
    /**
     * Indexes the type colour and name lookups in EventTool; a tap in onTouchEvent is clamped to
     * 0–4 before it is stored here.
     */
    private int mType = EventTool.DefaultTypeLong;
    /**
     * Must stay in the same order as getResult and setData: index 0 is the title and index 1 is
     * the type.
     */
    private static final String[] PROPS={"summary","type"};
    public NESummaryTypeItem(Context context) {
        super(context, spotDrawableIdle, spotDrawableActive);
        initView();
    }

    /**
     * Safe to call at any time after construction, because the constructor creates the editor
     * through initView.
     */
    public void setSummaryLength(int length){
        mYokoEditText.setMaxTextNum(length);
    }

    /**
     * Creates the two views handed out by getResultView and getToolView, and sets up the stroke
     * paint shared by the circles and the tick marks.
     */
    private void initView() {
        //首先初始化两个自定义的View，ToolsView和ResultView
        mSummaryResultView = new SummaryResultView(getContext());
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeWidth(OtherTools.dip2px(getContext(), 2));
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);

        mYokoEditText = new yokoEditText(getContext(), "事件名称");
        mYokoEditText.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the whole text on every edit, so mSummary always mirrors the editor and
                // getResult and getActiveStatus see the latest title.
                mSummary = s.toString();
            }
        });

        mTypePaint.setTextSize(OtherTools.sp2px(getContext(), 10));
        mTypePaint.setTextAlign(Paint.Align.CENTER);

        //初始化结束，使设计一致
        initViewComplete();
        //设置背景色
        setContentBg();
    }

    @Override
    public boolean getActiveStatus() {
        // Any character makes the item active, including whitespace.
        return !mSummary.isEmpty();
    }

    @Override
    public boolean drawChildSubmitButton(Canvas canvas, int width) {
        canvas.save();
        canvas.translate(- width / 2 + width / 6, 0);
        for(int i = 0 ; i < 5; i++) {
            // The same paint later strokes the tick, so the tick takes the colour of the circle it
            // sits in.
            mCirclePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(i % 5)));
            canvas.drawCircle(0, 0, circleRadius, mCirclePaint);
            canvas.save();
            // Name and circle colour both come from index i, so each label matches the circle it
            // sits above.
            String type = getResources().getString(EventTool.getTool().getTypeNameFromInt(i));
            mTypePaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(i)));
            // Shift off the circle's centre so the two strokes below form a tick inside the
            // circle of the chosen type.
            canvas.translate(-circleRadius / 8, circleRadius / 2);
            if (i == mType) {
                canvas.drawLine(-circleRadius / 2, -circleRadius / 2, 0, 0, mCirclePaint);
                canvas.drawLine(0,0, circleRadius / 4 * 3, - circleRadius / 4 * 3, mCirclePaint);
            }
            // The type name is drawn above its circle, using a baseline computed at -2 ×
            // circleRadius.
            canvas.drawText(type, 0, OtherTools.getFontBaseline(mTypePaint.getFontMetrics(),
                    -circleRadius * 2, -circleRadius * 2), mTypePaint);
            canvas.restore();
            // Advances one slot only after the restore, so the tick and label offset does not
            // build up from one circle to the next.
            canvas.translate(width / 6, 0);
        }

        canvas.restore();

        return true;
    }

    @Override
    public void setData(Object[] datas) {
        // datas must hold a String at index 0 and an Integer at index 1; any other type throws
        // ClassCastException, and a null type fails on unboxing. setText fires the watcher, which
        // stores the same text again.
        mSummary = (String)datas[0];
        mType = (int)datas[1];
        mYokoEditText.getEditText().setText(mSummary);
    }

    @Override
    public Object[] getResult() {
        // The type is boxed to an Integer, matching the cast setData expects.
        return new Object[]{mSummary, mType};
    }

    @Override
    public String[] getPropName() {
        return PROPS;
    }

    @Override
    protected boolean privateClick(NewEventBaseView newEventBaseView) {
        return false;
    }

    @Override
    public View getResultView() {
        return mSummaryResultView;
    }

    @Override
    public View getToolView() {
        return mYokoEditText;
    }

    @Override
    protected void openTool() {
        // Focuses the editor before openInput so the input method attaches to that field.
        mYokoEditText.getEditText().requestFocus();
        openInput(mYokoEditText.getEditText());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A type is picked only while this item is focused and only when the finger lifts, not on
        // down or move.
        if(this.isItemFocus()){
            if(event.getAction() == MotionEvent.ACTION_UP){
                // 用户触摸
                if(event.getY() > this.getHeight() - buttonPadding){
                    // Shifts x left by half a slot and divides by the slot width width/6. With
                    // width 600, a tap at x=260 gives (260-50)/100 = 2. A tap at x=20 gives
                    // -30/100, which Java truncates to 0, and taps at or beyond 550 are clamped to
                    // 4.
                    int x = (int) (event.getX() - this.getWidth() / 12);
                    this.mType = Math.min(Math.max(x / (this.getWidth() / 6), 0), 4);
                }
            }
        }

        // The event is always passed on, so the base class still handles the touch after a type is
        // picked.
        return super.onTouchEvent(event);
    }

    @Override
    protected void closeTool() {
        hideInput(mYokoEditText.getEditText());
    }

    /**
     * An inner class that reads the outer mSummary and mType directly, so every redraw shows their
     * current values without any copying.
     */
    private class SummaryResultView extends View {
        private static final String HINT_STRING = "请输入标题";
        /**
         * All sizes are converted from dp once, when the view is built.
         */
        private final int RESULT_VIEW_HEIGHT = OtherTools.dip2px(getContext(), 100);
        private final int TYPE_HEIGHT = OtherTools.dip2px(getContext(), 25);
        private final int TYPE_WIDTH = OtherTools.dip2px(getContext(), 80);
        private final int TYPE_ROUNDNESS = OtherTools.dip2px(getContext(), 10);
        private final int PADDING = OtherTools.dip2px(getContext(), 15);
        private TextPaint mTitlePaint;
        private Paint mRectPaint;
        private TextPaint mRectTextPaint;

        /**
         * The badge rectangle stays at the origin; onDraw moves the canvas instead of the
         * rectangle.
         */
        RectF mRect = new RectF(0, 0, TYPE_WIDTH, TYPE_HEIGHT);
        Rect mTextRect = new Rect();

        public SummaryResultView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView();
        }

        public SummaryResultView(Context context) {
            this(context, null);
        }

        public SummaryResultView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        private void initView() {
            mTitlePaint = new TextPaint();
            mTitlePaint.setTextSize(OtherTools.sp2px(getContext(), 20));
            mTitlePaint.setAntiAlias(true);

            mRectPaint = new Paint();
            mRectPaint.setAntiAlias(true);
            mRectPaint.setColor(Color.WHITE);

            mRectTextPaint = new TextPaint();
            mRectTextPaint.setColor(Color.WHITE);
            mRectTextPaint.setTextAlign(Paint.Align.CENTER);
            mRectTextPaint.setTextSize(OtherTools.sp2px(getContext(), 13));
            mRectTextPaint.setAntiAlias(true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width follows the parent's spec size, but the height is always the fixed value,
            // whatever the spec says.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), RESULT_VIEW_HEIGHT);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // 首先写汉字
            if(mSummary.isEmpty()){
                // The title band ends at RESULT_VIEW_HEIGHT - TYPE_HEIGHT - 2×PADDING (100-25-30 =
                // 45dp) and is one text-height tall, which leaves room for the badge below.
                mTitlePaint.getTextBounds(HINT_STRING, 0, HINT_STRING.length(), mTextRect);
                canvas.drawText(HINT_STRING, PADDING,
                        OtherTools.getFontBaseline(mTitlePaint.getFontMetrics(), RESULT_VIEW_HEIGHT - TYPE_HEIGHT - mTextRect.height() - PADDING * 2,
                                RESULT_VIEW_HEIGHT - TYPE_HEIGHT - PADDING * 2), mTitlePaint);
            }else{
                // The band height is measured on the full title, but the drawn text is cut with an
                // ellipsis to the width less PADDING and the dash padding dimension.
                mTitlePaint.getTextBounds(mSummary, 0, mSummary.length(), mTextRect);
                // 首先要把文字缩短
                String ellipsizeSummary = (String) TextUtils.ellipsize(mSummary, mTitlePaint,
                        this.getMeasuredWidth() - PADDING
                                - getResources().getDimension(R.dimen.NewEvent_ItemBgDashPadding), TextUtils.TruncateAt.END);
                canvas.drawText(ellipsizeSummary, PADDING,
                        OtherTools.getFontBaseline(mTitlePaint.getFontMetrics(), RESULT_VIEW_HEIGHT - TYPE_HEIGHT - mTextRect.height() - PADDING * 2,
                                RESULT_VIEW_HEIGHT - TYPE_HEIGHT - PADDING * 2), mTitlePaint);
            }

            //然后写主题
            mRectPaint.setColor(getResources().getColor(EventTool.getTool().getTypeColorFromLong(mType)));
            // Puts the badge PADDING in from the left and bottom edges, using the laid-out height.
            canvas.translate(PADDING, getHeight() - mRect.height() - PADDING);
            canvas.drawRoundRect(mRect, TYPE_ROUNDNESS, TYPE_ROUNDNESS, mRectPaint);
            // The label is centred horizontally by the CENTER alignment at half the badge width,
            // and its baseline is set for the band from 0 to the badge height.
            canvas.drawText(getResources().getString(EventTool.getTool().getTypeNameFromInt(mType)),
                    mRect.width() / 2,
                    OtherTools.getFontBaseline(mRectTextPaint.getFontMetrics(), 0, (int) mRect.height()), mRectTextPaint);
        }
    }
}
