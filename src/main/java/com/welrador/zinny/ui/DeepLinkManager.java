package com.welrador.zinny.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;

/**
 * Sends links that are not web pages to the app that handles their scheme.
 */
class DeepLinkManager {

    private static final String TAG = "DeepLinkManager";

    private DeepLinkManager() {
    }

    /**
     * @return true when the link was handed to an ACTION_VIEW intent, false for http(s) links or when nothing handles it
     */
    static boolean handlePlatformDeepLink(Activity activity, String url) {
        NZLog.d(TAG, "handlePlatformDeepLink: " + url);
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            NZLog.w(TAG, "no activity for " + url);
            return false;
        }
    }
}
