package com.fenrenix.yoko.component.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView without the font's extra top and bottom padding, so large digits sit flush with
 * their neighbours.
 */
public class WithoutPaddingTextView extends TextView {
    public WithoutPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }
}
