/*
 * Answers the device's Android release string.
 */
package com.welrador.zinny.util;

import android.os.Build;

public class VersionUtil {

    private VersionUtil() {}

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
