package com.welrador.zinny.ui;

import android.app.Activity;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;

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
    public static NZResult<Void> showPunishment(Activity activity, LoginData loginData) {
        NZLog.d(TAG, "showPunishment: " + loginData);
        try {
            Map<String, Object> punishment = (loginData != null) ? loginData.getPunishment() : null;
            // A null activity also returns 4000, the same as no punishment.
            if (punishment == null || activity == null) {
                return NZResult.getResult(4000, "no punishment");
            }

            Object until = punishment.get("until");
            // A numeric until is taken as epoch milliseconds and shown as a Date. Other values are
            // printed as they are, and a missing one prints "null".
            if (until instanceof Number) {
                until = new Date(((Number) until).longValue());
            }
            String message = "Reason: " + punishment.get("reason") + "\nUntil: " + until;
            return DialogManager.showMessageAndWait(activity, "Account restricted", message);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
}
