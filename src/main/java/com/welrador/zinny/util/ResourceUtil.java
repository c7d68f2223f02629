package com.welrador.zinny.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Reads the app's resources by name or by id.
 */
public class ResourceUtil {

    private ResourceUtil() {}

    /** A string resource by name; "" when there is none. */
    public static String getString(Context context, String resName) {
        // getIdentifier returns 0 for a missing name, and that case is turned into "".
        int resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return (resId == 0) ? "" : context.getString(resId);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static View getLayout(Context context, int layoutId) {
        // Inflating with a null parent ignores the layout params of the root view.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
