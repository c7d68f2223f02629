/*
 * Decides from the infodesk's app-version map whether the configured app version is behind and, if
 * so, shows a blocking update dialog. checkUpdate runs on a worker thread, builds the dialog on
 * the UI thread and waits on a MutexLock until a button or a failure releases it. A forced update
 * drops the Later button and returns 9900 once the dialog closes. Otherwise the call returns
 * success.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.MutexLock;

import java.util.Map;

/**
 * Tells the user about a newer app version from the infodesk.
 */
public class AppUpdateManager {

    private static final String TAG = "AppUpdateManager";

    /**
     * Set by initialize. While it is null, checkUpdate returns success without comparing versions.
     */
    private static NZConfiguration configuration;

    private AppUpdateManager() {
    }

    public static void initialize(NZConfiguration aConfiguration) {
        NZLog.d(TAG, "initialize");
        configuration = aConfiguration;
    }

    /**
     * Shows the update dialog when the infodesk names a newer version, and waits for it. Must run off the main thread.
     * @return 9900 when the update is forced
     */
    public static NZResult<Void> checkUpdate(final Activity activity, Map<String, Object> appVersion) {
        NZLog.d(TAG, "checkUpdate: " + appVersion);
        try {
            if (appVersion == null || configuration == null) {
                return NZResult.getSuccessResult();
            }
            // A missing latest or app version, or a latest that is not newer, means no dialog and
            // success.
            final String latest = (appVersion.get("latest") != null) ? String.valueOf(appVersion.get("latest")) : null;
            String current = configuration.getAppVersion();
            if (TextUtils.isEmpty(latest) || TextUtils.isEmpty(current) || compareVersion(latest, current) <= 0) {
                return NZResult.getSuccessResult();
            }

            // Only the text true, in any case, forces the update. A missing key becomes the string
            // null and gives false.
            final boolean force = Boolean.parseBoolean(String.valueOf(appVersion.get("force")));
            // A non-string value here throws, and the outer catch turns that into 4001.
            final String url = (String) appVersion.get("url");
            final MutexLock<Void> lock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setTitle("Update")
                                .setMessage("A new version (" + latest + ") is available.")
                                .setCancelable(false)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Opens the URL with an ACTION_VIEW intent when one is
                                            // given. A launch failure is only logged and the lock
                                            // is still released.
                                            if (!TextUtils.isEmpty(url)) {
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                            }
                                        } catch (Exception e) {
                                            NZLog.e(TAG, e.toString(), e);
                                        }
                                        lock.unlock();
                                    }
                                });
                        // When forced, Update is the only button and the dialog cannot be
                        // cancelled, so the wait ends only through that button or a build error.
                        if (!force) {
                            builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    lock.unlock();
                                }
                            });
                        }
                        builder.show();
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                        lock.unlock();
                    }
                }
            });
            lock.lock();

            // The forced result is returned even if the dialog failed to show.
            if (force) {
                return NZResult.getResult(9900, "update required");
            }
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /** Compares dotted version numbers: positive when a is newer than b. */
    private static int compareVersion(String a, String b) {
        // Example: "1.10" against "1.9" finds 1 equal to 1, then 10 greater than 9, and returns 1.
        // "1.2" against "1.2.0" pads the missing part with 0 and returns 0.
        String[] as = a.trim().split("\\.");
        String[] bs = b.trim().split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int an = (i < as.length) ? parseNumber(as[i]) : 0;
            int bn = (i < bs.length) ? parseNumber(bs[i]) : 0;
            if (an != bn) {
                return (an > bn) ? 1 : -1;
            }
        }
        return 0;
    }

    private static int parseNumber(String s) {
        try {
            // Drops every non-digit, so "3b" reads as 3. A part with no digits, or too many for an
            // int, reads as 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
