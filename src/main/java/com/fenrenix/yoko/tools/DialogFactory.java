/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.tools;
import android.content.Context;
import android.content.DialogInterface;
public class DialogFactory { public static void showTOFDialog(Context c, String m, DialogInterface.OnClickListener t, DialogInterface.OnClickListener f) { throw new UnsupportedOperationException("skeleton"); } public static void showYONDialog(Context c, String m, DialogInterface.OnClickListener y) { throw new UnsupportedOperationException("skeleton"); } }
