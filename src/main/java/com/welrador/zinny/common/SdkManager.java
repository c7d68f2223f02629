package com.welrador.zinny.common;

import android.content.Context;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.util.AndroidManifestUtil;

/**
 * 앱/SDK 버전 및 Context 를 관리하는 서비스
 *
 * @hide
 */
public class SdkManager {

    private static final String TAG = "SdkManager";

    /**
     * Starts as "0.0.0" until setSdkVersion is called, so getSdkVersion never returns null.
     */
    private static Version sdkVersion = new Version("0.0.0");

    private static boolean initialized = false;

    private static Version appVersion;

    private static Context context;

    private SdkManager() {
    }

    /**
     * SDK 를 초기화 한다
     */
    public static void initialize(Context uiContext) {
        context = uiContext;
        // Nothing resets this flag, so it stays true after the first call.
        initialized = true;

        appVersion = new Version(AndroidManifestUtil.getVersionName(context));
        NZLog.d(TAG, "APP Version: " + appVersion);
        NZLog.d(TAG, "SDK Version: " + sdkVersion);
    }

    /**
     * SDK 버전을 설정한다
     *
     * @param sdkVersionStr SDK 버전 문자열
     */
    public static void setSdkVersion(String sdkVersionStr) {
        sdkVersion = new Version(sdkVersionStr);
    }

    /**
     * SDK 가 초기화 되었는지 여부를 반환한다
     *
     * @return 초기화 여부
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * APP 버전을 반환한다
     *
     * @return APP 버전
     */
    public static Version getAppVersion() {
        // Null until initialize has run.
        return appVersion;
    }

    /**
     * SDK 버전을 반환한다
     *
     * @return SDK 버전
     */
    public static String getSdkVersion() {
        return sdkVersion.getVersionString();
    }

    /**
     * 초기화 시 설정된 Context 를 반환한다.
     *
     * @return Context
     */
    public static Context getContext() {
        // Null until initialize has run. This is the context passed in, not its application
        // context.
        return context;
    }

}
