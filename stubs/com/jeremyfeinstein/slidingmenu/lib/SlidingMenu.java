/*
 * Stand-in for the side-menu library SlidingMenuManager was written against, which no package
 * registry serves. Written from SlidingMenuManager's calls only: a frame holding the menu layout
 * behind the activity's content; toggle() slides the content aside and back. There is no swipe
 * gesture, fade or shadow: those setters only accept their values.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;

    private View menu;
    private View content;
    private int behindOffset;
    private boolean showing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) { }

    public void setTouchModeAbove(int mode) { }

    public void setTouchmodeMarginThreshold(int threshold) { }

    public void setShadowWidthRes(int res) { }

    public void setShadowDrawable(int res) { }

    public void setFadeDegree(float degree) { }

    /** Width in px of the content still visible beside the open menu. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
    }

    /** Moves the activity's content view into this frame, above the menu, and this frame into the content frame. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentFrame = (ViewGroup) activity.findViewById(android.R.id.content);
        content = contentFrame.getChildAt(0);
        contentFrame.removeView(content);
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackgroundResource(a.getResourceId(0, 0));
            a.recycle();
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentFrame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout (null parent) and puts it behind the content, as wide as the slide. */
    public void setMenu(int layoutRes) {
        if (menu != null) removeView(menu);
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = behindOffset;
        menu.setVisibility(showing ? VISIBLE : INVISIBLE);
        addView(menu, 0, lp);
    }

    public View getMenu() {
        return menu;
    }

    public boolean isMenuShowing() {
        return showing;
    }

    /** Opens or closes the menu; the state changes at once, the content slides over 250 ms. */
    public void toggle() {
        showing = !showing;
        if (showing) menu.setVisibility(VISIBLE);
        content.animate().translationX(showing ? getWidth() - behindOffset : 0).setDuration(250)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!showing) menu.setVisibility(INVISIBLE);
                    }
                }).start();
    }
}
