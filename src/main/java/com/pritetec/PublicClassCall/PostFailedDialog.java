/*
 * Shows a one-button alert whose title and message are picked from string resources by a mode
 * number; the OK button only dismisses it.
 */
package com.pritetec.PublicClassCall;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.pritetec.R;

/**
 * Tells the user a request did not go through. Mode 0: the request failed; mode 1: no connection.
 */
public class PostFailedDialog {
    Activity activity;

    public PostFailedDialog(Activity activity) {
        this.activity = activity;
    }

    public void onSetDialogMsgNTitle(int mode) {
        int title, message;
        // Only 1 selects the no-connection texts; 0 and every other value fall to the
        // request-failed texts.
        if (mode == 1) {
            title = R.string.helpers_no_connection_title;
            message = R.string.helpers_no_connection_msg;
        } else {
            title = R.string.helpers_post_failed_title;
            message = R.string.helpers_post_failed_msg;
        }
        // The builder needs the activity to show a window, and show() builds and displays the
        // dialog in one call.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.helpers_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}
