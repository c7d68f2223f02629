/*
 * Builds alert dialogs with only an OK button, either shown directly from the UI thread or
 * blocking a worker thread until dismissed. The blocking form posts the dialog to the UI thread
 * and waits on a MutexLock. The dismiss listener, or a failure to show, releases that lock with a
 * result.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.MutexLock;

/**
 * Plain message dialogs.
 */
class DialogManager {

    private static final String TAG = "DialogManager";

    private DialogManager() {
    }

    /** Call on the main thread. */
    static void showErrorDialog(Activity activity, String message, DialogInterface.OnDismissListener listener) {
        NZLog.d(TAG, "showErrorDialog: " + message);
        showDialog(activity, null, message, listener);
    }

    /**
     * Shows a message with OK and waits until it is closed. Must run off the main thread.
     * @return 4001 when the dialog could not be shown
     */
    static NZResult<Void> showMessageAndWait(final Activity activity, final String title, final String message) {
        // Each path sets content before unlocking, so once lock returns the result is there unless
        // the wait was interrupted.
        final MutexLock<NZResult<Void>> lock = MutexLock.createLock();
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showDialog(activity, title, message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            lock.setContent(NZResult.<Void>getSuccessResult());
                            lock.unlock();
                        }
                    });
                } catch (Exception e) {
                    NZLog.e(TAG, e.toString(), e);
                    lock.setContent(NZResult.<Void>getResult(4001, e.toString()));
                    lock.unlock();
                }
            }
        });
        lock.lock();
        NZResult<Void> result = lock.getContent();
        // An interrupted wait leaves content null, and that case is reported as success.
        return (result != null) ? result : NZResult.<Void>getSuccessResult();
    }

    private static void showDialog(Activity activity, String title, String message, DialogInterface.OnDismissListener listener) {
        // A null title gives a dialog without a title, as error dialogs use. OK has no handler of
        // its own, so closing always goes through the dismiss listener.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}
