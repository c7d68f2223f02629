package com.welrador.zinny.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.core.CoreManager;

/**
 * Utility class for device.
 *
 */
public final class DeviceUtil {

    // Tag
    private static final String TAG = "DeviceUtil";

    // Private constructor for utility class
    private DeviceUtil() {
    }

    /**
     * Gets device model.
     *
     * @return device model
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Gets device brand.
     *
     * @return device brand
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Return the hardware serial number, if available.
     *
     * @return the hardware serial number of the device
     */
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * Gets device ID.
     *
     * <p>
     * {Encrypted Android ID}, followed by ":{Serial}" for amazon market.
     * </p>
     *
     * @param context Activity context
     *
     * @return device ID
     */
    public static String getDeviceId(Context context) {

        // Every early exit returns "", so callers should test for empty rather than null.
        String deviceId = "";
        if (context == null) {
            return deviceId;
        }

        // Configuration 설정이 없음
        if (CoreManager.getInstance().getConfiguration() == null) {
            return deviceId;
        }
        // Market 설정 값이 없음
        if (CoreManager.getInstance().getConfiguration().getMarket() == null) {
            return deviceId;
        }

        // Get android id
        final String androidId = getAndroidId(context);
        // Settings can return null as well as "", and isEmpty rejects both.
        if (TextUtils.isEmpty(androidId)) {
            return deviceId;
        }

        // Encoding
        String key = "YOUR_DEVICE_ID_KEY";
        // The output depends on both key and Android ID, so changing the key changes every device
        // ID produced.
        deviceId = AES256Cipher.encodeString(key, androidId);
        NZLog.d(TAG, "Android ID: " + androidId);
        NZLog.d(TAG, "Encrypted Device ID: " + deviceId);

        if (deviceId == null) {
            // If encryption fail. use the original android id.
            deviceId = androidId;
        }

        // This is a case-sensitive substring test, so any market name containing "amazon" gets ":"
        // plus the serial appended, e.g. "<id>:<serial>".
        if (CoreManager.getInstance().getConfiguration().getMarket().contains("amazon")) {
            // If amazon market, add serial number.
            deviceId += ":" + getSerial();
        }

        return deviceId;
    }

    /**
     * Gets Android ID.
     *
     * @param context Activity context
     * @return Android ID, or empty string if context is null
     * @see DeviceUtil#getDeviceId(Context)
     */
    public static String getAndroidId(Context context) {
        // Only a null context yields "" here. A null returned by Settings is passed through
        // unchanged.
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
