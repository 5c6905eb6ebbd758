/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.component.calendar.drawable;
import android.content.res.Resources;
import android.graphics.*;
import android.graphics.drawable.Drawable;
public class DrawerArrowDrawable extends Drawable {
    public DrawerArrowDrawable(Resources r) { }
    public void setStrokeColor(int c) { }
    public void draw(Canvas c) { }
    public void setAlpha(int a) { }
    public void setColorFilter(ColorFilter f) { }
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
