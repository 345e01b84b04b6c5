/*
 * Shows a two-button dialog with the given text. The positive button fires an ACTION_VIEW intent
 * for the url, and the negative button finishes the calling screen.
 */
package com.almera.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Offers a newer version; the download itself is left to the browser.
 */
public class UpdateApp {

    public void ShowDialog(final Context context, String updateContent, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(updateContent)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uri.parse does not check the url, so a malformed one only fails when no
                        // app can handle the intent.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // The cast requires context to be an Activity; any other context throws
                    // ClassCastException when cancel is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                }).show();
    }
}
