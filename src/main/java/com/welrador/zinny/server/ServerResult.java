package com.welrador.zinny.server;

import com.welrador.zinny.NZResult;

import org.json.simple.JSONObject;

/**
 * The answer of a server: the envelope's errorCode and errorMessage, and the whole answer as content.
 */
public class ServerResult extends NZResult<JSONObject> {

    public ServerResult(int code, String description, JSONObject content) {
        super(code, description, content);
    }

    /** Code and description only, for the calls whose callers get no content. */
    public NZResult<Void> withoutContent() {
        return NZResult.getResult(getCode(), getDescription());
    }
}
