/*
 * Holds one shared WebSocket session to the game server whose URL initialize reads from the
 * configuration's gameServerUrl entry. useGameServer reports whether that URL is set.
 * requestSession connects on demand, attaches the current access token and sends the request,
 * using SessionService's timeout for both the connect and the wait.
 */
package com.welrador.zinny.gameserver;

import android.app.Activity;
import android.text.TextUtils;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.SessionClient;
import com.welrador.zinny.session.SessionService;

import java.util.Map;

/**
 * The session with the game's own server, at the configuration's game server URL.
 */
public class GameSessionService {

    public interface GameServerMessageListener {
        void onMessage(String uri, Map<String, Object> message);
    }

    /**
     * Every call in this class goes through this one client, so the listener, the headers and the
     * open connection are shared by all callers.
     */
    private static final SessionClient client = new SessionClient("GameSessionService");
    private static String gameServerUrl;

    private GameSessionService() {}

    public static void initialize(Activity activity, NZConfiguration configuration) {
        gameServerUrl = (String) configuration.getObject().get("gameServerUrl");
    }

    public static void setGameServerMessageListener(GameServerMessageListener listener) {
        client.setMessageListener(listener);
    }

    public static boolean useGameServer() {
        return !TextUtils.isEmpty(gameServerUrl);
    }

    public static ServerResult requestSession(ServerRequest request) {
        // connect returns at once when the socket is already open, so only the first call, or one
        // after the session closed, pays for the handshake.
        NZResult<Void> connectResult = client.connect(gameServerUrl, SessionService.getTimeout());
        if (!connectResult.isSuccess()) {
            return new ServerResult(connectResult.getCode(), connectResult.getDescription(), null);
        }
        // The token is set again before every request, so a token that changed in CoreManager
        // since the last call is the one sent.
        client.setHeader("accessToken", CoreManager.getInstance().getAccessToken());
        return client.request(request, SessionService.getTimeout());
    }
}
