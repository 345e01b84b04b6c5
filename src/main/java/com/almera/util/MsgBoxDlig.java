/*
 * Shows a modal alert titled with the app name and one confirm button that forwards the click to a
 * caller's listener.
 */
package com.almera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evretix.http.R;

public class MsgBoxDlig {
    /**
     * Passes a do-nothing listener, so the confirm button only dismisses the dialog.
     */
    public static void show(final Context context, String message) {
        show(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * onClickListener must not be null, since the button handler calls it directly; the dialog
     * dismisses itself after the click.
     */
    public static void show(final Context context, String message, final android.content.DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onClickListener.onClick(dialog, which);
                            }
                        })
                .show();
    }
}
