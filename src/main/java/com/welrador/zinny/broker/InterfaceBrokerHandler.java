/*
 * Routes JSON requests from engine bridges to brokers registered under a "uri", and always answers
 * with a JSON string holding code, description and content. The broker map is concurrent, so
 * registration and lookup may happen on different threads. A later registration under the same URI
 * replaces the earlier one. An unknown URI gives 3001. Unparsable input, a missing URI and broker
 * exceptions give 4001. The content is converted recursively, so NZ objects and the configuration
 * go out as their maps.
 */
package com.welrador.zinny.broker;

import android.app.Activity;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;
import com.welrador.zinny.NZResult;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the Zinny:// interface brokers, and the one entry for engine bridges:
 * a JSON request {"uri":"Zinny://Auth.login","parameters":{...}} answered as {"code","description","content"}.
 */
public class InterfaceBrokerHandler {

    private static final String TAG = "InterfaceBrokerHandler";

    public interface InterfaceBroker {
        NZResult<?> request(Activity activity, InterfaceRequest request);
    }

    public static class InterfaceRequest {
        /**
         * Never null: a request without "parameters" gets an empty JSONObject.
         */
        private final Map<String, Object> parameters;

        InterfaceRequest(Map<String, Object> parameters) {
            this.parameters = parameters;
        }

        /**
         * Lets a broker tell an absent key from one explicitly set to null.
         */
        public boolean containsParameterKey(String key) {
            return parameters.containsKey(key);
        }

        public Object getParameter(String key) {
            return parameters.get(key);
        }
    }

    private static final Map<String, InterfaceBroker> brokers = new ConcurrentHashMap<String, InterfaceBroker>();

    private InterfaceBrokerHandler() {}

    public static void registerInterfaceBroker(String uri, InterfaceBroker broker) {
        brokers.put(uri, broker);
    }

    @SuppressWarnings("unchecked")
    public static String request(Activity activity, String jsonRequest) {
        NZLog.d(TAG, "request: " + jsonRequest);
        NZResult<?> result;
        try {
            JSONObject request = (JSONObject) JSONValue.parse(jsonRequest);
            // ConcurrentHashMap rejects a null key, so a request without "uri" throws here and
            // ends as 4001. A non-string uri fails the cast the same way.
            InterfaceBroker broker = brokers.get((String) request.get("uri"));
            if (broker == null) {
                result = NZResult.getResult(3001, "uri is not registered: " + request.get("uri"));
            } else {
                Map<String, Object> parameters = (Map<String, Object>) request.get("parameters");
                // The broker runs on the calling thread, so any blocking work it does blocks the
                // bridge call.
                result = broker.request(activity, new InterfaceRequest((parameters != null) ? parameters : new JSONObject()));
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        // The response is built outside the try, so failures produce the same three keys as
        // successes.
        JSONObject response = new JSONObject();
        response.put("code", result.getCode());
        response.put("description", result.getDescription());
        response.put("content", toJson(result.getContent()));
        return response.toJSONString();
    }

    /** NZ objects go out as their maps; json-simple writes maps, lists and plain values. */
    private static Object toJson(Object content) {
        // NZObject and NZConfiguration are checked before Map because neither is a Map. Their maps
        // are then walked like any other.
        if (content instanceof NZObject) {
            return toJson(((NZObject) content).getObject());
        }
        if (content instanceof NZConfiguration) {
            return toJson(((NZConfiguration) content).getObject());
        }
        if (content instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) content).entrySet()) {
                // Keys go through String.valueOf, so an Integer key 1 becomes "1". Values are
                // converted recursively.
                json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return json;
        }
        if (content instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) content) {
                array.add(toJson(item));
            }
            return array;
        }
        if (content == null || content instanceof String || content instanceof Number || content instanceof Boolean) {
            return content;
        }
        // Anything else, such as an enum constant like SHOW, goes out as its toString text.
        return String.valueOf(content);
    }
}
