/*
 * Reports portrait for every orientation except landscape, including undefined.
 */
package com.welrador.zinny.util;

import android.app.Activity;
import android.content.res.Configuration;

public class DisplayUtil {

    private DisplayUtil() {}

    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
