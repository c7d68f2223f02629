/*
 * Sends the player's terms agreements to the platform under the body key "agreement".
 * getValueString gives the Y/N text those values use.
 */
package com.welrador.zinny.profile;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.session.SessionService;

import java.util.Map;

/**
 * The player's terms agreements on the platform.
 */
public class AgreementService {

    private AgreementService() {}

    public static String getValueString(Boolean agreed) {
        // Only Boolean.TRUE gives "Y"; false and null both give "N".
        return Boolean.TRUE.equals(agreed) ? "Y" : "N";
    }

    public static NZResult<Void> setAgreement(Map<String, String> params) {
        ServerRequest request = new ServerRequest("agreement://set");
        request.putBody("agreement", params);
        return SessionService.requestSession(request).withoutContent();
    }
}
