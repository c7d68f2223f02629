/*
 * Reads the network country code and the network operator name from the system's TelephonyManager.
 * When the context is null, each getter answers an empty string instead of calling the manager.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtil {

    private TelephonyUtil() {}

    /**
     * Package-private, unlike the operator-name getter.
     */
    static String getNetworkCountryCode(Context context) {
        TelephonyManager manager = getManager(context);
        return (manager == null) ? "" : manager.getNetworkCountryIso();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager manager = getManager(context);
        return (manager == null) ? "" : manager.getNetworkOperatorName();
    }

    private static TelephonyManager getManager(Context context) {
        return (context == null) ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
