package com.almera.db.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "通信中..." wait dialog shown while a query runs.
 */
public class LodingDialog {

    public static Dialog showWaitDialog(Context context, String msg, boolean cancelable,
            boolean cancelOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Set after the touch flag, which would otherwise make the dialog cancelable.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
