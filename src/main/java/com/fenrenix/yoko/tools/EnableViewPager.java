/*
 * Gates both of the pager's touch entry points on one flag. While the flag is false, the pager
 * neither intercepts its children's touches nor consumes its own, so the children still receive
 * them.
 */
package com.fenrenix.yoko.tools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem works either way.
 */
public class EnableViewPager extends ViewPager {
    private boolean enablePaging = true;

    public EnableViewPager(Context context) {
        super(context);
    }

    public EnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnablePaging(boolean enablePaging) {
        this.enablePaging = enablePaging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when paging is off, super is never called, so ViewPager's drag tracking
        // never sees these events.
        return enablePaging && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enablePaging && super.onTouchEvent(ev);
    }
}
