package com.welrador.zinny.log;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.session.SessionService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the game's logs to the platform's log bucket.
 */
public class LogBucketService {

    private LogBucketService() {}

    public static NZResult<Void> writeActionLog(Map<String, Object> logBody) {
        return write("logbucket://writeActionLog", logBody);
    }

    public static NZResult<Void> writeNetworkLog(Map<String, Object> logBody) {
        return write("logbucket://writeNetworkLog", logBody);
    }

    public static NZResult<Void> writeRoundLog(Map<String, Object> logBody) {
        return write("logbucket://writeRoundLog", logBody);
    }

    /**
     * Unlike the Map overloads, this one nests the caller's map under "logBody", beside code, tag1
     * and tag2, instead of spreading its entries into the body.
     */
    public static NZResult<Void> writePlayerLogForApp(String code, String tag1, String tag2, Map<String, Object> logBody) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("code", code);
        body.put("tag1", tag1);
        body.put("tag2", tag2);
        body.put("logBody", logBody);
        return write("logbucket://writePlayerLogForApp", body);
    }

    /**
     * For example, writeEventLog("e1", data) sends the body {"eventId":"e1","eventData":data}.
     */
    public static NZResult<Void> writeEventLog(String eventId, Map<String, Object> eventData) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("eventId", eventId);
        body.put("eventData", eventData);
        return write("logbucket://writeEventLog", body);
    }

    /**
     * Goes to the same uri as writeActionLog(Map). Every key is put even when its argument is
     * null, so a null grade is sent as a JSON null rather than left out.
     */
    public static NZResult<Void> writeActionLog(String category, String action, Long grade, String label, String valueStr, Long valueNo) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("category", category);
        body.put("action", action);
        body.put("grade", grade);
        body.put("label", label);
        body.put("valueStr", valueStr);
        body.put("valueNo", valueNo);
        return write("logbucket://writeActionLog", body);
    }

    public static NZResult<Void> writeNetworkLog(String category, Long grade, String label, String valueStr, Long valueNo) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("category", category);
        body.put("grade", grade);
        body.put("label", label);
        body.put("valueStr", valueStr);
        body.put("valueNo", valueNo);
        return write("logbucket://writeNetworkLog", body);
    }

    /**
     * The caller's map is copied into the request body, so keys already in it keep their values
     * only if the map doesn't name them too.
     */
    private static NZResult<Void> write(String uri, Map<String, Object> body) {
        ServerRequest request = new ServerRequest(uri);
        request.putAllBody(body);
        return SessionService.requestSession(request).withoutContent();
    }
}
