package com.fenrenix.yoko.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogFactory {
    /**
     * Asks msg; 是 runs onYes, 否 only closes the dialog.
     */
    public static void showYONDialog(Context context, String msg, DialogInterface.OnClickListener onYes) {
        showTOFDialog(context, msg, onYes, null);
    }

    /**
     * Asks msg; 是 runs onTrue, 否 runs onFalse.
     */
    public static void showTOFDialog(Context context, String msg, DialogInterface.OnClickListener onTrue,
                                     DialogInterface.OnClickListener onFalse) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("是", onTrue)
                .setNegativeButton("否", onFalse)
                .show();
    }
}
