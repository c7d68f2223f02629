// Stand-in for the Zinny platform's session server (WebSocket, 127.0.0.1:18481), written for the tests
// and the start command: auth, players, agreements, app profile, push options, coupons, log bucket, promotions.
package standin;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PlatformServer extends StandIn.JsonSocketServer {
    static final int PORT = 18481;
    private static final Set<String> LOG_METHODS = Set.of(
            "writeActionLog", "writeNetworkLog", "writeRoundLog", "writePlayerLogForApp", "writeEventLog");

    PlatformServer(Platform platform) {
        super(platform, PORT);
    }

    @Override
    @SuppressWarnings("unchecked")
    JSONObject answer(String uri, JSONObject header, JSONObject body) {
        Platform p = platform;
        Object token = header.get("accessToken");
        JSONObject player = p.playerByToken(token instanceof String ? (String) token : null);
        boolean open = uri.startsWith("infodesk://") || uri.startsWith("session://") || uri.equals("auth://login");
        if (!open && player == null) {
            return Platform.answer(3002, "not authorized: no valid Zinny access token");
        }
        String playerId = player == null ? null : (String) player.get("playerId");
        JSONObject answer = Platform.answer(0, "");
        switch (uri) {
            case "infodesk://v2/GetAppClient":
                if (body.containsKey("appId") && !p.appId.equals(body.get("appId"))) {
                    return Platform.answer(3000, "unknown appId: " + body.get("appId"));
                }
                return p.infodesk();
            case "session://heartbeat":
                return answer;
            case "auth://login": {
                String key = idpKey(body);
                if (p.punished.contains(key)) {
                    answer = Platform.answer(461, "punished account: " + key);
                    answer.put("punishment", Platform.obj("reason", "The account " + key + " broke the terms of service.",
                            "until", System.currentTimeMillis() + 7L * 24 * 3600_000L));
                    return answer;
                }
                String id = p.idpKeys.get(key);
                player = id == null ? null : p.players.get(id);
                if (player == null) {
                    int colon = key.indexOf(':');
                    player = p.createPlayer(key.substring(0, colon), key.substring(colon + 1));
                }
                String zinnyToken = Platform.newToken("zt");
                p.zinnyTokens.put(zinnyToken, (String) player.get("playerId"));
                answer.putAll(Platform.obj("accessToken", zinnyToken, "player", player));
                return answer;
            }
            case "auth://logout":
            case "auth://unauthorize":
                p.zinnyTokens.remove(token);
                return answer;
            case "auth://unregister":
                p.deletePlayer(playerId);
                return answer;
            case "auth://connect": {
                String key = idpKey(body);
                String owner = p.idpKeys.get(key);
                if (owner != null && !owner.equals(playerId)) {
                    return Platform.answer(4002, key + " already belongs to another player");
                }
                p.idpKeys.put(key, playerId);
                answer.put("player", player);
                return answer;
            }
            case "player://me":
                answer.put("player", player);
                return answer;
            case "player://getPlayers": {
                JSONArray players = new JSONArray();
                for (Object id : list(body.get("playerIds"), "playerIds")) {
                    JSONObject found = p.players.get(String.valueOf(id));
                    if (found != null) {
                        players.add(pick(found, body.get("fields")));
                    }
                }
                answer.put("players", players);
                return answer;
            }
            case "player://getWithIdpIds": {
                String idpCode = string(body, "idpCode");
                JSONObject players = new JSONObject();
                for (Object idpId : list(body.get("idpIds"), "idpIds")) {
                    JSONObject found = p.playerByIdp(idpCode, String.valueOf(idpId));
                    if (found != null) {
                        players.put(String.valueOf(idpId), pick(found, body.get("fields")));
                    }
                }
                answer.put("players", players);
                return answer;
            }
            case "player://update": {
                JSONObject fields = required(body, "fields");
                if (!Collections.disjoint(fields.keySet(), Set.of("playerId", "idpCode", "idpId"))) {
                    return Platform.answer(4000, "playerId, idpCode and idpId cannot be changed");
                }
                merge(player, fields);
                if (fields.get("pushToken") != null) {
                    p.pushTokens.put(playerId, String.valueOf(fields.get("pushToken")));
                }
                answer.put("player", player);
                return answer;
            }
            case "agreement://set":
                merge(player, Platform.obj("agreement", required(body, "agreement")));
                answer.put("agreement", player.get("agreement"));
                return answer;
            case "push://setOptions":
                merge(player, Platform.obj("pushOptions", required(body, "options")));
                answer.put("pushOptions", player.get("pushOptions"));
                return answer;
            case "profile://getAppInfo":
                answer.put("appInfo", pick(Platform.obj("gcmProjectId", p.gcmProjectId), body.get("fields")));
                return answer;
            case "coupon://use": {
                String code = string(body, "couponCode");
                String state = p.coupons.get(code);
                if (state == null) {
                    return Platform.answer(403, "unknown coupon: " + code);
                } else if (state.equals("USED")) {
                    return Platform.answer(460, "coupon already used: " + code);
                } else if (state.equals("EXPIRED")) {
                    return Platform.answer(462, "coupon expired: " + code);
                }
                p.coupons.put(code, "USED");
                answer.put("couponCode", code);
                return answer;
            }
            case "promotion://list": {
                String type = string(body, "type");
                JSONArray promotions = new JSONArray();
                for (JSONObject promotion : p.promotions) {
                    if (type.equals(promotion.get("type"))) {
                        JSONObject copy = new JSONObject(promotion);
                        copy.remove("type");
                        promotions.add(copy);
                    }
                }
                answer.put("promotions", promotions);
                return answer;
            }
            case "promotion://apply": {
                Object sequence = body.get("sequence");
                for (JSONObject promotion : p.promotions) {
                    if (sequence instanceof Number
                            && ((Number) sequence).longValue() == ((Number) promotion.get("sequence")).longValue()) {
                        p.appliedPromotions.add(((Number) sequence).longValue());
                        answer.put("sequence", sequence);
                        return answer;
                    }
                }
                return Platform.answer(406, "unknown promotion: " + sequence);
            }
            default:
                if (uri.startsWith("logbucket://") && LOG_METHODS.contains(uri.substring("logbucket://".length()))) {
                    p.logBucket.add(Platform.obj("uri", uri, "body", body));
                    return answer;
                }
                return Platform.answer(3001, "not defined: " + uri);
        }
    }

    /** The key idpCode:idpId the account in the body logs in as. */
    private String idpKey(JSONObject body) {
        String idpCode = string(body, "idpCode");
        JSONObject account = required(body, "idpAccount");
        switch (idpCode) {
            case "zd3":
            case "zd2": {
                String owner = platform.deviceTokens.get(String.valueOf(account.get("accessToken")));
                if (owner == null || !owner.startsWith(idpCode + ":")) {
                    throw new StandIn.Refusal(401, "the OpenAPI did not issue this device token");
                }
                return owner;
            }
            case "kakao1": {
                Object userId = account.get("userId");
                Object accessToken = account.get("accessToken");
                if (userId == null || userId.toString().isEmpty()
                        || accessToken == null || accessToken.toString().isEmpty()) {
                    throw new StandIn.Refusal(401, "kakao1 needs userId and accessToken");
                }
                return "kakao1:" + userId;
            }
            default:
                throw new StandIn.Refusal(3001, "unknown idpCode: " + idpCode);
        }
    }

    /** Only the asked fields (and playerId when present); all of them when none are asked. */
    @SuppressWarnings("unchecked")
    private static JSONObject pick(JSONObject source, Object fields) {
        if (!(fields instanceof List) || ((List<?>) fields).isEmpty()) {
            return new JSONObject(source);
        }
        JSONObject picked = new JSONObject();
        if (source.containsKey("playerId")) {
            picked.put("playerId", source.get("playerId"));
        }
        for (Object field : (List<?>) fields) {
            if (source.containsKey(field)) {
                picked.put(field, source.get(field));
            }
        }
        return picked;
    }

    /** Puts the changes into target; a map value merges into a map value one level deep. */
    @SuppressWarnings("unchecked")
    private static JSONObject merge(JSONObject target, Map<?, ?> changes) {
        for (Map.Entry<?, ?> entry : changes.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                JSONObject merged = new JSONObject((Map<?, ?>) old);
                merged.putAll((Map<?, ?>) entry.getValue());
                target.put(entry.getKey(), merged);
            } else {
                target.put(entry.getKey(), entry.getValue());
            }
        }
        return target;
    }

    private static List<?> list(Object value, String name) {
        if (!(value instanceof List)) {
            throw new StandIn.Refusal(4000, name + " is not a list");
        }
        return (List<?>) value;
    }
}
