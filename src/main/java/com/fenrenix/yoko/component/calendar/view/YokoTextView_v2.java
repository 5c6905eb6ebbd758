/*
 * Draws one line of text centered inside a rounded outline and sizes itself to the text plus
 * SIDE_PADDING on each side. setText and setTextSize trigger a new measure and a redraw. onLayout
 * rebuilds the outline rectangle when the size changes, and onDraw paints the text first and then
 * the border.
 */
package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.fenrenix.yoko.tools.OtherTools;

public class YokoTextView_v2 extends View {

    private Paint mPaint = new Paint();
    private TextPaint mTextPaint = new TextPaint();

    /**
     * 20dp converted to pixels. getContext already works here because fields are set after the
     * View constructor has run.
     */
    private final int SIDE_PADDING = OtherTools.dip2px(getContext(),20);

    private Rect mRect = new Rect();
    private RectF mRectText = new RectF();

    private String mText = "";

    public YokoTextView_v2(Context context) {
        this(context, null);
    }

    public YokoTextView_v2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YokoTextView_v2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(OtherTools.dip2px(getContext(),1));
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextPaint.getTextBounds(mText, 0, mText.length(), mRect);
        // The measure specs are ignored. Text bounds of 100x30 with a padding of 60 pixels give
        // 220x150.
        setMeasuredDimension(mRect.width() + SIDE_PADDING * 2, mRect.height() + SIDE_PADDING * 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // 边框内缩半个边距
            mRectText.set(SIDE_PADDING/2,SIDE_PADDING/2,getWidth() - SIDE_PADDING/2 , getHeight() - SIDE_PADDING/2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // CENTER alignment puts x at the horizontal middle, and OtherTools gives the baseline for
        // the full height.
        canvas.drawText(mText, getWidth() / 2, OtherTools.getFontBaseline(mTextPaint.getFontMetrics(),0,getHeight()), mTextPaint);
        // The corner radius is a quarter of the view height, so a 150-pixel-tall view gets radius
        // 37.
        canvas.drawRoundRect(mRectText,getHeight()/4,getHeight()/4,mPaint);
    }

    public void setText (String text) {
        this.mText = text;
        requestLayout();
        invalidate();
    }

    public void setTextSize (float size) {
        mTextPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTextColor (int color) {
        mTextPaint.setColor(color);
    }
}
