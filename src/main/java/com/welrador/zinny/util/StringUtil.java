package com.welrador.zinny.util;

import android.net.Uri;

import java.util.Map;

public class StringUtil {

    private StringUtil() {}

    /** baseUrl with the params as an encoded query string; null values are left out. */
    public static String makeRequestUrl(String baseUrl, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(baseUrl);
        // Continues an existing query: "a?x=1" with {y=2} gives "a?x=1&y=2"; a plain "a" gives
        // "a?y=2".
        char separator = baseUrl.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                url.append(separator).append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
                separator = '&';
            }
        }
        return url.toString();
    }
}
