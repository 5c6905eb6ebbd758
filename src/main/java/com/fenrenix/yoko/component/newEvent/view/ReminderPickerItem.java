/*
 * Draws one row of a list: a label, a circle to its right and thin gradient divider lines. The row
 * takes the width it is given and sets its height from the label's text bounds plus padding. The
 * circle is filled with a white check mark when the row is selected and only outlined otherwise.
 * Callers set the text, the selection flag and the index, and only index 0 also gets a divider
 * along its top edge.
 */
package com.fenrenix.yoko.component.newEvent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.tools.OtherTools;

public class ReminderPickerItem extends View {
    private boolean isSelected;
    private TextPaint mTextPaint;
    private Paint mCirclePaint;
    private Paint mLinePaint;
    private Paint mDividerLinePaint;
    /**
     * Padding in pixels, added both above and below the text bounds when the height is measured.
     */
    private final int TEXT_SIDE_PADDING = OtherTools.dip2px(getContext(), 15);
    private String mText;
    private int index;
    /**
     * Filled in onMeasure; onDraw reuses its height as the circle radius and the base of the tick
     * size.
     */
    private Rect mRect;

    public ReminderPickerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint = new TextPaint();
        mCirclePaint = new Paint();
        mLinePaint = new Paint();
        mDividerLinePaint = new Paint();
        mText = "";
        index = 0;
        mRect = new Rect();
        initView();
    }

    public ReminderPickerItem(Context context) {
        this(context, null);
    }

    public ReminderPickerItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_press_dark));
        mCirclePaint.setColor(getResources().getColor(R.color.colorPrimary));
        mCirclePaint.setStrokeWidth(OtherTools.dip2px(getContext(), 2));
        mCirclePaint.setAntiAlias(true);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(OtherTools.sp2px(getContext(), 17));
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(OtherTools.dip2px(getContext(), 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With text bounds 20 px tall and padding P, the height is 20 + 2P; empty text gives a
        // height of only 2P.
        mTextPaint.getTextBounds(mText, 0, mText.length(), mRect);
        // The measure mode is ignored: the width always takes the spec size, and the height takes
        // no account of the spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mRect.height() + TEXT_SIDE_PADDING * 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The gradient depends on the width, so it is rebuilt only when the bounds change; it runs
        // white, light gray, white from width/5 to the right edge and clamps outside that range.
        if (changed) {
            mDividerLinePaint.setShader(new LinearGradient(getWidth() / 5, 0, getWidth(), 0, new int[]{Color.WHITE, Color.LTGRAY, Color.WHITE}, null, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Integer division comes first: a width of 480 gives 480/24*7 = 140, so the text starts
        // 140 px in.
        canvas.translate(getWidth() / 24 * 7, 0);
        if (isSelected) {
            mTextPaint.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mTextPaint.setColor(Color.BLACK);
        }
        canvas.drawText(mText, 0, OtherTools.getFontBaseline(mTextPaint.getFontMetrics(), 0, getHeight()), mTextPaint);
        // For the same width this adds 200, so the circle's centre sits at x = 340 and halfway
        // down the row.
        canvas.translate(getWidth() / 24 * 10, getHeight() / 2);
        // For example, a text height of 20 gives 20/5*2 = 8, and tickStroke is then 2.
        int tickSize = mRect.height() / 5 * 2;
        int tickStroke = tickSize / 4;
        if (isSelected) {
            mCirclePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(0, 0, mRect.height(), mCirclePaint);
            canvas.save();
            // Check mark drawn as two rotated bars
            canvas.rotate(45);
            canvas.drawRect(-tickSize / 2, tickSize / 2, tickSize / 2, tickSize / 2 + tickStroke, mLinePaint);
            canvas.drawRect(tickSize / 2 - tickStroke, -tickSize / 2 * 3, tickSize / 2, tickSize / 2, mLinePaint);
            canvas.restore();
        } else {
            mCirclePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(0, 0, mRect.height(), mCirclePaint);
        }
        // Undoes both translations so that the dividers below are drawn in the view's own
        // coordinates.
        canvas.restore();
        // Every row draws a bottom divider, so only the first row needs a top one; rows stacked
        // together then share a single line between them.
        if (index == 0) {
            // Divider covers the middle three fifths of the width and is 1 dp tall.
            canvas.drawRect(getWidth() / 5, 0, getWidth() / 5 * 4, OtherTools.dip2px(getContext(), 1), mDividerLinePaint);
        }
        canvas.drawRect(getWidth() / 5, getHeight() - OtherTools.dip2px(getContext(), 1), getWidth() / 5 * 4, getHeight(), mDividerLinePaint);
    }

    public void setText(String text) {
        mText = text;
        // The height is measured from the text, so a new measure is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * A flag separate from View's own selected state, which is why isSelected() is overridden
     * above; View.setSelected does not change it.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

    /**
     * No redraw is requested here, so a change to whether the top divider shows appears only on
     * the next draw.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
