package com.fenrenix.yoko.tools;

import android.content.Context;
import android.graphics.Paint;

public class OtherTools {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * The baseline that centres the font's ascent-to-descent box between top and bottom.
     */
    public static float getFontBaseline(Paint.FontMetrics fontMetrics, int top, int bottom) {
        return (top + bottom - fontMetrics.ascent - fontMetrics.descent) / 2;
    }

    /**
     * At least two digits: 9 gives "09".
     */
    public static String getTwoDigString(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * The text as it is when it fits in maxWidthPx, else its longest start that fits with "…".
     */
    public static String getAvailableText(int maxWidthPx, String text, Paint paint) {
        if (paint.measureText(text) <= maxWidthPx) {
            return text;
        }
        int end = text.length();
        while (end > 0 && paint.measureText(text.substring(0, end) + "…") > maxWidthPx) {
            end--;
        }
        return text.substring(0, end) + "…";
    }
}
