package com.welrador.zinny.util;

import android.text.TextUtils;

import com.welrador.zinny.NZLog;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.Map;

/**
 * Utility class for JSON.
 *
 */
public final class JSONUtil {

    // Tag
    private static final String TAG = "JSONUtil";

    // Private constructor for utility class.
    private JSONUtil() {
    }

    /**
     * Returns a Map which corresponds to a JSON string.
     *
     * @param jsonStr
     *            JSON string
     * @return If the given JSON string is invalid(or empty), null. If valid, Map which
     *         corresponds given JSON string.
     */
    public static Map<String, Object> jsonStringToMap(String jsonStr) {
        NZLog.d(TAG, "jsonStringToMap: " + jsonStr);
        Map<String, Object> resultMap = null;
        // Null and "" skip parsing and return null, the same as invalid JSON.
        if (TextUtils.isEmpty(jsonStr) == false) {
            try {
                JSONParser jsonParser = new JSONParser();
                // parse returns Object. A top-level array or scalar such as "[1]" or "5" fails
                // this cast and is caught below. Nested values keep json-simple types, with
                // numbers as Long or Double.
                resultMap = (Map<String, Object>) jsonParser.parse(jsonStr);
            } catch (ParseException pe) {
                NZLog.e(TAG, "ParseException", pe);
            } catch (ClassCastException cce) {
                NZLog.e(TAG, "ClassCastException", cce);
            }
        }
        // This is null on empty input, on a parse error and on a non-object top level.
        return resultMap;
    }

    /**
     * Returns a String which corresponds to a Map instance.
     *
     * @param map
     *            Map instance
     * @return If the given Map is null, null. If not null, String which corresponds
     *         to given Map instance.
     */
    public static String mapToJsonString(Map<String, Object> map) {
        NZLog.d(TAG, "mapToJsonString: " + map);
        String jsonStr = null;
        if (map != null) {
            // An empty map yields "{}". A null map returns null rather than the text "null".
            jsonStr = JSONValue.toJSONString(map);
        }
        return jsonStr;
    }
}
