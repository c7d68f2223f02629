/*
 * Typed read access to the configuration map built by NZConfiguration, holding the same map
 * instance. Getters cast values to String. ServerInfo is an inner class that reads the same map.
 * DebugLevel maps configuration names to android.util.Log priorities for NZLog.setLevel.
 */
package com.welrador.zinny.core;

import android.util.Log;

import java.util.Map;

/**
 * SDK configuration read from res/values/zinny_sdk_configuration.xml; shares its map with NZConfiguration.
 */
public class Configuration {

    public enum DebugLevel {
        /**
         * NONE uses ASSERT + 1 (8), which is above every priority that NZLog prints, so nothing is
         * printed.
         */
        NONE(Log.ASSERT + 1), ERROR(Log.ERROR), WARN(Log.WARN), INFO(Log.INFO), DEBUG(Log.DEBUG), VERBOSE(Log.VERBOSE);

        private final int logPriority;

        DebugLevel(int logPriority) {
            this.logPriority = logPriority;
        }

        public int getLogPriority() {
            return logPriority;
        }
    }

    /**
     * A non-static inner class, so each ServerInfo reads the map of the Configuration that created
     * it.
     */
    public class ServerInfo {
        public String getInfodeskUrl() {
            return getString("infodeskUrl");
        }

        public String getOpenApiUrl() {
            return getString("openApiUrl");
        }
    }

    private final Map<String, Object> object;

    public Configuration(Map<String, Object> object) {
        this.object = object;
    }

    public Map<String, Object> getObject() {
        return object;
    }

    public String getAppId() {
        return getString("appId");
    }

    public String getAppSecret() {
        return getString("appSecret");
    }

    public String getAppVersion() {
        return getString("appVersion");
    }

    public String getMarket() {
        return getString("market");
    }

    public String getServerType() {
        return getString("serverType");
    }

    public String getGameServerUrl() {
        return getString("gameServerUrl");
    }

    public ServerInfo getServerInfo() {
        return new ServerInfo();
    }

    public DebugLevel getDebugLevel() {
        try {
            // valueOf is case-sensitive: "DEBUG" matches, but "debug" or null throws, and the
            // catch falls back to DEBUG.
            return DebugLevel.valueOf(getString("debugLevel"));
        } catch (Exception e) {
            return DebugLevel.DEBUG;
        }
    }

    private String getString(String key) {
        return (String) object.get(key);
    }

    @Override
    public String toString() {
        return "Configuration" + object;
    }
}
