/*
 * Wraps infodesk data and runs the start-up steps it asks for: the app update check from its
 * "appVersion" entry, then the notices from its "notices" list. A failed update check stops the
 * chain and is returned unchanged, so the notices are shown only after the update step succeeds.
 * Missing data gives 2003, and any exception gives 4001.
 */
package com.welrador.zinny;

import android.app.Activity;

import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.ui.AppUpdateManager;
import com.welrador.zinny.ui.InfodeskNoticeManager;

import java.util.List;
import java.util.Map;

/**
 * Handles what the infodesk asks of the app at start: the update notice and the notices.
 */
class NZInfodesk {

    private static final String TAG = "NZInfodesk";

    private final InfodeskData content;

    NZInfodesk(InfodeskData content) {
        this.content = content;
    }

    static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize");
    }

    /**
     * Shows the update dialog, then the notices. Must run off the main thread.
     */
    @SuppressWarnings("unchecked")
    static NZResult<Void> handleInfodesk(Activity activity, NZInfodesk infodesk) {
        NZLog.d(TAG, "handleInfodesk");
        try {
            if (infodesk == null || infodesk.content == null) {
                return NZResult.getResult(2003, "infodesk is null");
            }

            // These are unchecked casts. A value of another type throws ClassCastException, which
            // the catch below turns into 4001.
            NZResult<Void> updateResult = AppUpdateManager.checkUpdate(activity,
                    (Map<String, Object>) infodesk.content.get("appVersion"));
            if (!updateResult.isSuccess()) {
                NZLog.w(TAG, "checkUpdate: " + updateResult);
                return updateResult;
            }

            return InfodeskNoticeManager.showNotices(activity, (List<Object>) infodesk.content.get("notices"));
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
}
