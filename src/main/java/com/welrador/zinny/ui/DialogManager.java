package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrador.zinny.NZLog;

/**
 * Plain message dialogs. Call on the main thread.
 */
class DialogManager {

    private static final String TAG = "DialogManager";

    private DialogManager() {
    }

    static void showErrorDialog(Activity activity, String message, DialogInterface.OnDismissListener listener) {
        NZLog.d(TAG, "showErrorDialog: " + message);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}
