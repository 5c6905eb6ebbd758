/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.tools;
import android.content.Context;
import android.graphics.Paint;
public class OtherTools {
    public static float getFontBaseline(Paint.FontMetrics f, int top, int bottom) { throw new UnsupportedOperationException("skeleton"); }
    public static int dip2px(Context c, float d) { throw new UnsupportedOperationException("skeleton"); }
    public static int sp2px(Context c, float s) { throw new UnsupportedOperationException("skeleton"); }
    public static String getAvailableText(int w, String s, Paint p) { throw new UnsupportedOperationException("skeleton"); }
    public static String getTwoDigString(int i) { throw new UnsupportedOperationException("skeleton"); }
}
