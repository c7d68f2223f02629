package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.MutexLock;

import java.util.Date;
import java.util.Map;

/**
 * Shows why a login was refused.
 */
public class LoginStatusManager {

    private static final String TAG = "LoginStatusManager";

    private LoginStatusManager() {
    }

    /**
     * Shows the punishment of the login and waits for OK. Must run off the main thread.
     * @return success when a punishment was shown, 4000 when there is none
     */
    public static NZResult<Void> showPushishment(final Activity activity, LoginData loginData) {
        NZLog.d(TAG, "showPushishment: " + loginData);
        try {
            Map<String, Object> punishment = (loginData != null) ? loginData.getPunishment() : null;
            if (punishment == null || activity == null) {
                return NZResult.getResult(4000, "no punishment");
            }

            Object until = punishment.get("until");
            if (until instanceof Number) {
                until = new Date(((Number) until).longValue());
            }
            final String message = "Reason: " + punishment.get("reason") + "\nUntil: " + until;
            final MutexLock<NZResult<Void>> lock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle("Account restricted")
                                .setMessage(message)
                                .setPositiveButton("OK", null)
                                .create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                lock.setContent(NZResult.<Void>getSuccessResult());
                                lock.unlock();
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                        lock.setContent(NZResult.<Void>getResult(4001, e.toString()));
                        lock.unlock();
                    }
                }
            });
            lock.lock();
            NZResult<Void> result = lock.getContent();
            return (result != null) ? result : NZResult.<Void>getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
}
