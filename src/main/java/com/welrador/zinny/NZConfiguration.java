/*
 * Builds the SDK configuration from the activity's zinny_sdk_* string resources and checks that an
 * app id is present. It then sets the log level from the configured debug level and wraps the map
 * for the game. The map is held by reference, so this class and a core Configuration built on the
 * same map read the same values. getObject hands out that same map. loadConfiguration reports
 * every failure as code 3000.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.text.TextUtils;

import com.welrador.zinny.core.Configuration;
import com.welrador.zinny.util.ResourceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK configuration that the game sees.
 */
public class NZConfiguration {

    private static final String TAG = "NZConfiguration";

    /**
     * Keys are the ones put by loadConfiguration. The getters cast the values back to String.
     */
    private final Map<String, Object> object;

    NZConfiguration(Configuration configuration) {
        this(configuration.getObject());
    }

    private NZConfiguration(Map<String, Object> object) {
        this.object = object;
    }

    /**
     * Reads the zinny_sdk_* strings of res/values/zinny_sdk_configuration.xml.
     */
    static NZResult<NZConfiguration> loadConfiguration(Activity activity) {
        try {
            // LinkedHashMap keeps the put order, so toString and any JSON made from this map list
            // the keys in this order.
            Map<String, Object> object = new LinkedHashMap<String, Object>();
            object.put("appId", ResourceUtil.getString(activity, "zinny_sdk_app_id"));
            object.put("appSecret", ResourceUtil.getString(activity, "zinny_sdk_app_secret"));
            object.put("appVersion", ResourceUtil.getString(activity, "zinny_sdk_app_version"));
            object.put("market", ResourceUtil.getString(activity, "zinny_sdk_market"));
            object.put("serverType", ResourceUtil.getString(activity, "zinny_sdk_server_type"));
            object.put("debugLevel", ResourceUtil.getString(activity, "zinny_sdk_debug_level"));
            object.put("infodeskUrl", ResourceUtil.getString(activity, "zinny_sdk_infodesk_url"));
            object.put("openApiUrl", ResourceUtil.getString(activity, "zinny_sdk_openapi_url"));
            object.put("gameServerUrl", ResourceUtil.getString(activity, "zinny_sdk_gameserver_url"));
            // Only the app id is required. A missing or empty app id fails with 3000 before the
            // log level is touched.
            if (TextUtils.isEmpty((String) object.get("appId"))) {
                return NZResult.getResult(3000, "zinny_sdk_app_id is not defined in res/values/zinny_sdk_configuration.xml");
            }
            // An unknown or missing debugLevel falls back to DEBUG in Configuration.getDebugLevel.
            // For example, "VERBOSE" gives priority 2, and "NONE" gives 8, which silences all
            // NZLog output.
            NZLog.setLevel(new Configuration(object).getDebugLevel().getLogPriority());
            return NZResult.getSuccessResult(new NZConfiguration(object));
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(3000, e.toString());
        }
    }

    public Map<String, Object> getObject() {
        return object;
    }

    public String getAppVersion() {
        return (String) object.get("appVersion");
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
