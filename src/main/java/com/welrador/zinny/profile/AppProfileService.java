/*
 * Asks the platform, through SessionService, for the app's info limited to the given fields, and
 * returns the answer's appInfo map.
 */
package com.welrador.zinny.profile;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.SessionService;

import java.util.List;
import java.util.Map;

/**
 * The app's profile on the platform.
 */
public class AppProfileService {

    private AppProfileService() {}

    @SuppressWarnings("unchecked")
    public static NZResult<Map<String, Object>> getAppInfo(List<String> fields) {
        ServerRequest request = new ServerRequest("profile://getAppInfo");
        request.putBody("fields", fields);
        ServerResult result = SessionService.requestSession(request);
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }
        // When the answer has no appInfo entry, get returns null and the call still succeeds, with
        // null content.
        return NZResult.getSuccessResult((Map<String, Object>) result.getContent().get("appInfo"));
    }
}
