/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.jeremyfeinstein.slidingmenu.lib;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public SlidingMenu(Context c) { super(c); }
    public View getMenu() { throw new UnsupportedOperationException("skeleton"); }
    public boolean isMenuShowing() { throw new UnsupportedOperationException("skeleton"); }
    public void attachToActivity(Activity a, int style) { throw new UnsupportedOperationException("skeleton"); }
    public void setBehindOffset(int i) { }
    public void setFadeDegree(float f) { }
    public void setMenu(int res) { throw new UnsupportedOperationException("skeleton"); }
    public void setMode(int m) { }
    public void setShadowDrawable(int r) { }
    public void setShadowWidthRes(int r) { }
    public void setTouchModeAbove(int m) { }
    public void setTouchmodeMarginThreshold(int t) { }
    public void toggle() { throw new UnsupportedOperationException("skeleton"); }
}
