/*
 * Holds a version string as given, turning null into an empty string so that getVersionString and
 * toString never return null.
 */
package com.welrador.zinny.common;

/**
 * A dotted version string such as "1.2.3".
 */
public class Version {

    private final String version;

    public Version(String version) {
        this.version = (version != null) ? version : "";
    }

    public String getVersionString() {
        return version;
    }

    @Override
    public String toString() {
        return version;
    }
}
