/*
 * Shows infodesk notices one at a time as blocking OK dialogs through DialogManager, so each waits
 * until the one before it is closed. Entries that are not maps are skipped, and a missing title or
 * message becomes an empty string. Each dialog's result is ignored, so a notice that fails to show
 * does not stop the rest.
 */
package com.welrador.zinny.ui;

import android.app.Activity;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import java.util.List;
import java.util.Map;

/**
 * Shows the infodesk's notices, one after another.
 */
public class InfodeskNoticeManager {

    private static final String TAG = "InfodeskNoticeManager";

    private InfodeskNoticeManager() {
    }

    public static void initialize(NZConfiguration configuration) {
        NZLog.d(TAG, "initialize");
    }

    /**
     * Shows each notice {title, message} and waits until it is closed. Must run off the main thread.
     */
    public static NZResult<Void> showNotices(Activity activity, List<Object> notices) {
        NZLog.d(TAG, "showNotices: " + notices);
        try {
            if (notices == null) {
                return NZResult.getSuccessResult();
            }
            // An empty list shows nothing and returns success.
            for (Object notice : notices) {
                if (!(notice instanceof Map)) {
                    continue;
                }
                Map<?, ?> map = (Map<?, ?>) notice;
                String title = (map.get("title") != null) ? String.valueOf(map.get("title")) : "";
                String message = (map.get("message") != null) ? String.valueOf(map.get("message")) : "";
                DialogManager.showMessageAndWait(activity, title, message);
            }
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
}
