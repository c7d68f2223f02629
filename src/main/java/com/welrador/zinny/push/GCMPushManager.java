/*
 * Asks InstanceID for a registration token, passing the project id and the scope "GCM". Any
 * exception is logged as a warning and turned into a null return.
 */
package com.welrador.zinny.push;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;
import com.welrador.zinny.NZLog;

/**
 * Gets the GCM registration token for the app's GCM project.
 */
class GCMPushManager {

    private static final String TAG = "GCMPushManager";

    private GCMPushManager() {}

    static String register(Context context, String gcmProjectId) {
        try {
            return InstanceID.getInstance(context).getToken(gcmProjectId, "GCM");
        } catch (Exception e) {
            NZLog.w(TAG, "register failed: " + e);
            return null;
        }
    }
}
