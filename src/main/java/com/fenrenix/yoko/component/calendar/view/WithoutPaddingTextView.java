/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.component.calendar.view;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
public class WithoutPaddingTextView extends TextView { public WithoutPaddingTextView(Context c, AttributeSet a) { super(c, a); } }
