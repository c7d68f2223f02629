/*
 * Wraps the map the platform returns for a player and keeps it as the live local copy. getObject
 * hands out that same map, so changes made through it, as PushOptionManager makes, show up in this
 * Player.
 */
package com.welrador.zinny.player;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.SessionService;

import java.util.Map;

/**
 * A player as the platform holds it.
 */
public class Player {

    private final Map<String, Object> object;

    public Player(Map<String, Object> object) {
        this.object = object;
    }

    public Map<String, Object> getObject() {
        return object;
    }

    /** Stores the fields on the server, then in this player. */
    public NZResult<Void> updatePlayer(Map<String, Object> fields) {
        ServerRequest request = new ServerRequest("player://update");
        request.putBody("fields", fields);
        ServerResult result = SessionService.requestSession(request);
        // The local map changes only after the server accepts the update, so a failed call leaves
        // it as it was. On success, keys already present are overwritten.
        if (result.isSuccess()) {
            object.putAll(fields);
        }
        return result.withoutContent();
    }

    @Override
    public String toString() {
        return "Player" + object;
    }
}
