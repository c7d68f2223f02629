package com.welrador.zinny.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for AndroidManifest.
 *
 */
public class AndroidManifestUtil {

    // Tag
    private static final String TAG = "AndroidManifestUtil";

    /**
     * Gets the name of Application.
     *
     * @param context Context
     * @return Application name
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            int stringId = context.getApplicationInfo().labelRes;
            // A labelRes of 0 means the manifest label is a literal string rather than a resource.
            // If neither is set, the null nonLocalizedLabel throws into the catch below, and "" is
            // returned.
            appName = (stringId == 0) ? context.getApplicationInfo().nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return appName;
    }

    /**
     * Gets the package name of Application.
     *
     * @param context Context
     * @return Application package name;
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            // This looks up this app's own package. On NameNotFoundException the method returns ""
            // instead of throwing.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return packageName;
    }

    /**
     * Gets the version code of Application.
     *
     * @param context Context
     * @return version code
     */
    public static int getVersionCode(Context context) {
        // -1 is what a failed package lookup returns.
        int versionCode = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return versionCode;
    }

    /**
     * Gets version name of Application.
     *
     * @param context Context
     * @return Version name
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This may be null when the manifest declares no versionName, which differs from the
            // "" returned when the lookup fails.
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return versionName;
    }

    /**
     * Gets meta-data of AndroidManifest file.
     *
     * @param context Context.
     * @param name meta-data name.
     * @return Object of meta-data.
     */
    public static Object getMetaData(Context context, String name) {
        Object result = null;

        try {
            // Without GET_META_DATA the metaData bundle is not filled in and every lookup gives
            // null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                 // This is null for an absent key. Otherwise its runtime type depends on the
                 // manifest value, such as String, Integer or Boolean.
                 result = appInfo.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            NZLog.e(TAG, e.toString(), e);
        }

        return result;
    }


    /**
     * Checks meta-data of AndroidManifest file.
     *
     * @param context Context.
     * @param name meta-data name.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined meta-data</li>
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkMetaData(Context context, String name) {
        NZResult<Void> result;
        Object metaData = getMetaData(context, name);
        // A missing key and an app with no meta-data block both arrive here as null and give the
        // same 3000 result.
        if (metaData == null) {
            result = NZResult.getResult(3000, "meta-data " + name + " is not exist");
        } else {
            result = NZResult.getSuccessResult();
        }
        return result;
    }

    /**
     * Checks permissions of AndroidManifest file. permission should be defined
     * to use the function.
     *
     * @param context Context.
     * @param name permission name.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined permission, not granted permission</li>
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkPermission(Context context, String name) {
        NZLog.d(TAG, "checkPermission: " + name);
        // The single name is wrapped in a list so it shares checkPermissions' loop and its 3000
        // result.
        List<String> curList = new ArrayList<String>();
        curList.add(name);
        return checkPermissions(context, curList);
    }

    /**
     * Checks permissions of AndroidManifest file. permission should be defined
     * to use the function.
     *
     * @param context Context.
     * @param list permission list.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined permission, not granted permission</li>
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkPermissions(Context context, List<String> list) {
        NZLog.d(TAG, "Check permissions: " + list);
        NZResult<Void> result = null;
        PackageManager pm = context.getPackageManager();
        for (String curStr : list) {
            try {
                NZLog.d(TAG, "Check permission: " + curStr);
                // This throws NameNotFoundException when no installed package defines the
                // permission. An undefined permission therefore fails before the grant check. The
                // returned info is used only for logging.
                PermissionInfo pInfo = pm.getPermissionInfo(curStr, PackageManager.GET_META_DATA);
                NZLog.d(TAG, "Check permission : " + curStr + " protection level : " + pInfo.protectionLevel);
                // While handling an IPC call this checks the calling process's grant; otherwise it
                // checks this app's own grant.
                if (context.checkCallingOrSelfPermission(curStr) != PackageManager.PERMISSION_GRANTED) {
                    NZLog.e(TAG, "Not granted permission : " + curStr);
                    result = NZResult.getResult(3000,
                            "Not granted permission : " + curStr);
                    // Checking stops at the first failure, so the message names only that
                    // permission and later entries go unchecked.
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                NZLog.e(TAG, "Not found permission : " + curStr);
                result = NZResult.getResult(3000,
                        "Not found permission : " + curStr);
                break;
            }
        }
        // A null result means every entry passed, and an empty list also gives success.
        if (result == null) {
            result = NZResult.getSuccessResult();
        }
        return result;
    }

    /**
     * Checks Activity in AndroidManifest file.
     *
     * @param context Context.
     * @param name activity name.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined Activity</li>
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkActivity(Context context, String name) {
        NZLog.d(TAG, "checkActivity: " + name);
        List<String> curList = new ArrayList<String>();
        curList.add(name);
        return checkActivities(context, curList);
    }

    /**
     * Checks Activity in AndroidManifest file.
     *
     * @param context Context.
     * @param list activity list.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined Activity</li>
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkActivities(Context context, List<String> list) {
        NZLog.d(TAG, "Check activities: " + list);
        NZResult<Void> result = null;
        PackageManager pm = context.getPackageManager();
        for (String curStr : list) {
            NZLog.d(TAG, "Check activity : " + curStr);
            try {
                // ComponentName(context, name) fixes the package to this app, so name must be the
                // full class name. Only existence is checked, and the returned info is discarded.
                pm.getActivityInfo(new ComponentName(context,
                        curStr), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                NZLog.e(TAG, "Not found Activity : " + curStr);
                result = NZResult.getResult(3000, "Not found Activity : "
                        + curStr);
                break;
            }
        }
        if (result == null) {
            result = NZResult.getSuccessResult();
        }
        return result;
    }

    /**
     * Checks Service in AndroidManifest file.
     *
     * @param context Context.
     * @param name service name.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined Service</li>
     * 
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkService(Context context, String name) {
        NZLog.d(TAG, "checkService: " + name);
        List<String> curList = new ArrayList<String>();
        curList.add(name);
        return checkServices(context, curList);
    }

    /**
     * Checks Service in AndroidManifest file.
     *
     * @param context Context.
     * @param list service list.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined Service</li>
     * 
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkServices(Context context, List<String> list) {
        NZLog.d(TAG, "Check services: " + list);
        NZResult<Void> result = null;
        PackageManager pm = context.getPackageManager();
        for (String curStr : list) {
            NZLog.d(TAG, "Check Service : " + curStr);
            try {
                // This is the same existence-only check as for activities, done against this app's
                // services.
                pm.getServiceInfo(new ComponentName(context, curStr), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                NZLog.e(TAG, "Not found service : " + curStr);
                result = NZResult.getResult(3000,
                        "Not found service : " + curStr);
                break;
            }
        }
        if (result == null) {
            result = NZResult.getSuccessResult();
        }
        return result;
    }

    /**
     * Checks Broadcast Receiver in AndroidManifest file.
     *
     * @param context Context.
     * @param name receiver name.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined Broadcast Receiver</li>
     * 
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkBroadcastReceiver(Context context, String name) {
        NZLog.d(TAG, "checkBroadcastReceiver: " + name);
        List<String> list = new ArrayList<String>();
        list.add(name);
        return checkBroadcastReceivers(context, list);
    }

    /**
     * Checks Broadcast Receiver in AndroidManifest file.
     *
     * @param context Context.
     * @param list receiver list.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined Broadcast Receiver</li>
     * 
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkBroadcastReceivers(Context context, List<String> list) {
        NZLog.d(TAG, "Check receivers: " + list);
        NZResult<Void> result = null;
        PackageManager pm = context.getPackageManager();
        for (String curStr : list) {
            NZLog.d(TAG, "Check Receiver : " + curStr);
            try {
                // This is the same existence-only check, done against this app's receivers.
                pm.getReceiverInfo(new ComponentName(context, curStr), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                NZLog.e(TAG, "Not found Receiver : " + curStr);
                result = NZResult.getResult(3000, "Not found Receiver : "
                        + curStr);
                break;
            }
        }
        if (result == null) {
            result = NZResult.getSuccessResult();
        }
        return result;
    }

    /**
     * Checks Broadcast Receiver in AndroidManifest file.
     *
     * @param context Context.
     * @param intent intent object.
     * @return 결과 객체
     *         <p>
     *         <ul>
     *         <li>3000: not defined Broadcast Receiver</li>
     * 
     *         <ul>
     *         <p>
     */
    public static NZResult<Void> checkBroadcastReceiverIntent(Context context, Intent intent) {
        NZLog.d(TAG, "Check receivers: " + intent);
        NZResult<Void> result = null;
        // Matching covers receivers from every installed app, not just this one, unless the intent
        // names a package.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        // Any single matching receiver is enough for success.
        if (receivers == null || receivers.size() == 0) {
            result = NZResult.getResult(3000, "Not found Broadcast Intent : " + intent);
        } else {
            result = NZResult.getSuccessResult();
        }
        return result;
    }

}
