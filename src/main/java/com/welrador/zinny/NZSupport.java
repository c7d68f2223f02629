/*
 * Opens a support page in a web dialog at the infodesk's "supportUrl" with the given path
 * appended. When no infodesk is loaded, or it has no such URL, only a warning is logged.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.text.TextUtils;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.web.WebDialogManager;

/**
 * Customer support pages (terms, policies) shown from the infodesk's support URL.
 */
class NZSupport {

    private static final String TAG = "NZSupport";

    private NZSupport() {
    }

    static void initialize(Activity activity) {
        NZLog.d(TAG, "initialize");
    }

    static void showView(Activity activity, String path) {
        NZLog.d(TAG, "showView: " + path);
        InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
        Object supportUrl = (infodesk != null) ? infodesk.get("supportUrl") : null;
        if (supportUrl == null || TextUtils.isEmpty(supportUrl.toString())) {
            NZLog.w(TAG, "showView: no supportUrl in the infodesk");
            return;
        }
        // This is plain concatenation, so the path must bring its own separator. For example, base
        // "S" and path "/terms" give "S/terms".
        WebDialogManager.show(activity, supportUrl + path, null);
    }
}
