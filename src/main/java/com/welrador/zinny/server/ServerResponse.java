/*
 * Turns a server's JSON answer into a ServerResult whose code is the numeric errorCode. The code
 * is 2003 when the answer is missing or its errorCode is missing or not a number.
 */
package com.welrador.zinny.server;

import org.json.simple.JSONObject;

/**
 * Reads the answer envelope {"errorCode": 0, "errorMessage": "...", ...payload}.
 */
public class ServerResponse {

    private ServerResponse() {}

    public static ServerResult getResult(JSONObject response) {
        if (response == null) {
            return new ServerResult(2003, "response is null", null);
        }
        Object errorCode = response.get("errorCode");
        int code = (errorCode instanceof Number) ? ((Number) errorCode).intValue() : 2003;
        String message = (String) response.get("errorMessage");
        // A message is kept only on failure and only when non-empty. For example, code 0 with "OK"
        // gives a null description.
        return new ServerResult(code, (code == 0 || message == null || message.isEmpty()) ? null : message, response);
    }
}
