/*
 * Fetches players through SessionService and wraps each returned map in a Player. Both lookups
 * send the requested fields, return the failed answer as the result when the request fails, and on
 * success read the answer's players entry. getPlayers reads players as a list and keeps its order,
 * while getListWithIdpId reads it as a map and keeps its keys.
 */
package com.welrador.zinny.player;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.SessionService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks players up on the platform.
 */
public class PlayerService {

    private PlayerService() {}

    @SuppressWarnings("unchecked")
    public static NZResult<List<Player>> getPlayers(List<String> playerIds, List<String> fields) {
        ServerRequest request = new ServerRequest("player://getPlayers");
        request.putBody("playerIds", playerIds);
        request.putBody("fields", fields);
        ServerResult result = SessionService.requestSession(request);
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }
        List<Player> players = new ArrayList<Player>();
        // On success the answer's players entry is read as a list of maps. Each map becomes a
        // Player, which keeps that map itself rather than a copy.
        for (Object player : (List<Object>) result.getContent().get("players")) {
            players.add(new Player((Map<String, Object>) player));
        }
        return NZResult.getSuccessResult(players);
    }

    @SuppressWarnings("unchecked")
    public static NZResult<Map<String, Player>> getListWithIdpId(String idpCode, List<String> idpIds, List<String> fields) {
        ServerRequest request = new ServerRequest("player://getWithIdpIds");
        request.putBody("idpCode", idpCode);
        request.putBody("idpIds", idpIds);
        request.putBody("fields", fields);
        ServerResult result = SessionService.requestSession(request);
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }
        // LinkedHashMap keeps the entries in the order the answer's map iterates, under the same
        // keys.
        Map<String, Player> players = new LinkedHashMap<String, Player>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) result.getContent().get("players")).entrySet()) {
            players.put(entry.getKey(), new Player((Map<String, Object>) entry.getValue()));
        }
        return NZResult.getSuccessResult(players);
    }
}
