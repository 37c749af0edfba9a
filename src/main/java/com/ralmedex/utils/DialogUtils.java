package com.ralmedex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

/**
 * The progress dialog shown during server calls, and the text share chooser.
 */
public class DialogUtils {

    // Only one progress dialog is shown at a time; a new one replaces the one still showing.
    private static ProgressDialog progressDialog;

    public static void displayProgress(Context context, String message) {
        stopProgressDisplay();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void stopProgressDisplay() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Opens a chooser to send the given text with any app that accepts plain text.
     */
    public static void shareValue(Context context, String value) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, value);
        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
}
