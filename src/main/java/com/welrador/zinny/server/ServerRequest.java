/*
 * Collects a request's header and body into two JSON objects. With the uri and a transaction id
 * from the caller, they become the frame SessionClient sends. Putting a key that already exists
 * replaces its value, both in the single-key methods and in the putAll forms.
 */
package com.welrador.zinny.server;

import org.json.simple.JSONObject;

import java.util.Map;

/**
 * A request to a session server: a zinny-scheme uri with its header and body.
 */
public class ServerRequest {

    private final String uri;
    private final JSONObject header = new JSONObject();
    private final JSONObject body = new JSONObject();
    /**
     * SessionClient treats any value of 0 or less as "use the timeout passed to request".
     */
    private long timeout = 0;

    public ServerRequest(String uri) {
        this.uri = uri;
    }

    @SuppressWarnings("unchecked")
    public void putHeader(String key, Object value) {
        header.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void putAllHeader(Map<String, Object> header) {
        this.header.putAll(header);
    }

    @SuppressWarnings("unchecked")
    public void putBody(String key, Object value) {
        body.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void putAllBody(Map<String, Object> body) {
        this.body.putAll(body);
    }

    /** Timeout in milliseconds; 0 means the session's default. */
    public void setTimeout(long timeoutMillis) {
        timeout = timeoutMillis;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getUri() {
        return uri;
    }

    /** The frame sent to the server. */
    @SuppressWarnings("unchecked")
    public JSONObject toFrame(long txId) {
        JSONObject frame = new JSONObject();
        frame.put("txId", txId);
        frame.put("uri", uri);
        // The frame holds the header and body objects themselves, so their contents are read when
        // the frame is serialized.
        frame.put("header", header);
        frame.put("body", body);
        return frame;
    }

    @Override
    public String toString() {
        // The header is left out, so SessionClient's timeout warning, which logs this text, shows
        // no header values such as the access token.
        return "ServerRequest{uri=" + uri + ", body=" + body + "}";
    }
}
