package com.welrador.zinny.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread without waiting for it.
 */
public class UiThreadManager {

    private UiThreadManager() {}

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable never runs inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
