/*
 * Posts one basic log record to the platform's OpenAPI writeBasicLog endpoint over HTTP, outside
 * the WebSocket session. The app is identified by appId and appSecret headers taken from
 * CoreManager's configuration. The record is a JSON object holding logCode, tag1, tag2 and the
 * caller's body, and only the HTTP result's code and description are returned.
 */
package com.welrador.zinny.openapi;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.Configuration;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.http.HttpService;

import org.json.simple.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The platform's OpenAPI over HTTP. Its failures are not logged with NZLog.e:
 * an error log that fails would log itself again.
 */
public class OpenApiService {

    private OpenApiService() {}

    @SuppressWarnings("unchecked")
    public static NZResult<Void> writeBasicLog(String logCode, String tag1, String tag2, Map<String, Object> body) {
        Configuration configuration = CoreManager.getInstance().getConfiguration();
        // Without a configuration there is no app identity and no URL, so the call returns code
        // 3000 before any network work.
        if (configuration == null) {
            return NZResult.getResult(3000, "configuration is null");
        }
        Map<String, String> headerMap = new LinkedHashMap<String, String>();
        headerMap.put("appId", configuration.getAppId());
        headerMap.put("appSecret", configuration.getAppSecret());

        JSONObject content = new JSONObject();
        content.put("logCode", logCode);
        content.put("tag1", tag1);
        content.put("tag2", tag2);
        Map<String, Object> logBody = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            Object value = entry.getValue();
            // values such as NZResult go as their text
            boolean plain = value == null || value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Map;
            logBody.put(entry.getKey(), plain ? value : String.valueOf(value));
        }
        content.put("body", logBody);

        String url = configuration.getServerInfo().getOpenApiUrl() + "/service/writeBasicLog";
        NZResult<Object> result = HttpService.requestPOST(null, url, headerMap, content.toJSONString(), HttpService.HttpContentType.STRING);
        return NZResult.getResult(result.getCode(), result.getDescription());
    }
}
