/*
 * Holds one session client shared across the process and sends all session requests through it.
 * open() first stores the infodesk's timeout, even if the connection then fails. It then connects
 * to the session URL and starts the heartbeat only when that connection succeeds. Later requests
 * reuse the stored timeout.
 */
package com.welrador.zinny.session;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;

/**
 * The session with the Zinny platform, at the infodesk's sdk.session URL.
 */
public class SessionService {

    private static final SessionClient client = new SessionClient("SessionService");
    /**
     * Default of 20,000 ms until open() replaces it with the infodesk value. requestSession and
     * getTimeout always read the current value.
     */
    private static long timeout = 20 * 1000;

    private SessionService() {}

    public static NZResult<Void> open(InfodeskData infodesk) {
        timeout = infodesk.getSessionTimeout();
        NZResult<Void> result = client.connect(infodesk.getSessionUrl(), timeout);
        if (result.isSuccess()) {
            client.startHeartbeat(infodesk.getHeartbeatInterval(), timeout);
        }
        return result;
    }

    public static void close() {
        client.close();
    }

    public static boolean isOpen() {
        return client.isOpen();
    }

    public static long getTimeout() {
        return timeout;
    }

    public static void setAccessToken(String accessToken) {
        client.setHeader("accessToken", accessToken);
    }

    public static ServerResult requestSession(ServerRequest request) {
        return client.request(request, timeout);
    }
}
