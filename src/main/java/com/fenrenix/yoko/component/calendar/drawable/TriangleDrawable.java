/*
 * Draws a triangle pointing down, inset from the bounds by a tenth of the smaller side. Its flat
 * top edge lies across the vertical middle and its tip is at the bottom center. Both setBounds
 * overloads cache the size and the inset that draw reads, and setColor sets the color.
 */
package com.fenrenix.yoko.component.calendar.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TriangleDrawable extends Drawable {
    Paint mPaint = new Paint();
    int mViewHeight;
    int mViewWidth;
    int mMargin;
    Path path = new Path();

    private void initView(){
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        mViewHeight = bounds.height();
        mViewWidth = bounds.width();
        // For bounds 40 wide and 30 high, the inset is 30 / 10 = 3 px.
        mMargin = Math.min(mViewHeight,mViewWidth)/10;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        mViewWidth = getBounds().width();
        mViewHeight = getBounds().height();
        mMargin = Math.min(mViewHeight,mViewWidth)/10;
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on every draw, so it always follows the current bounds.
        path.reset();
        path.moveTo(mMargin, mViewHeight/2);
        path.lineTo(mViewWidth-mMargin, mViewHeight/2);
        path.lineTo(mViewWidth/2, mViewHeight-mMargin);
        path.lineTo(mMargin, mViewHeight/2);
        // mPaint keeps Paint's default FILL style, so the triangle is drawn filled.
        canvas.drawPath(path, mPaint);
    }

    public void setColor(int color){
        mPaint.setColor(color);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter( ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
