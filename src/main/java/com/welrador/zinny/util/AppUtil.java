package com.welrador.zinny.util;

import android.app.Activity;
import android.os.Process;

/**
 * Ends the app. No System.exit: a host such as a test JVM must keep running.
 */
public class AppUtil {

    private AppUtil() {}

    public static void terminateApp(final Activity activity) {
        if (activity != null) {
            // finish is posted to the UI thread, so this can be called from any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    public static void killAppProcess() {
        // Ends this process at once, without the activity lifecycle callbacks.
        Process.killProcess(Process.myPid());
    }
}
