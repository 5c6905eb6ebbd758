/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.tools;
import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.view.ViewPager;
public class EnableViewPager extends ViewPager { public EnableViewPager(Context c) { super(c); } public EnableViewPager(Context c, AttributeSet a) { super(c, a); } public void setEnablePaging(boolean b) { } }
