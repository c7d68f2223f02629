package com.welrador.zinny;

/**
 * System information of the device the SDK runs on.
 */
public class NZSystem {

    private NZSystem() {}

    /**
     * Always returns the lowercase "android", whatever the device.
     */
    public static String getOSName() {
        return "android";
    }
}
