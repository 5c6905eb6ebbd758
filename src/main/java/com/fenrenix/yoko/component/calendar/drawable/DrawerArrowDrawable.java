/*
 * Draws three round-capped lines, each size wide and spaced size/3 apart, centred in the bounds.
 * Size and stroke width scale with screen density. Example: density 2 gives size 36px, lines at
 * centre −12, 0 and +12px, a 4px stroke, and a 36×36 intrinsic size. Colour, alpha and filter all
 * change the one paint and trigger a redraw.
 */
package com.fenrenix.yoko.component.calendar.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer icon: three horizontal lines, centred in the bounds.
 */
public class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        size = 18 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * density);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float left = bounds.exactCenterX() - size / 2;
        float gap = size / 3;
        // i = −1, 0, 1 puts the middle line exactly on the centre.
        for (int i = -1; i <= 1; i++) {
            float y = bounds.exactCenterY() + i * gap;
            canvas.drawLine(left, y, left + size, y, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(size);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(size);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The anti-aliased strokes leave most of the bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
