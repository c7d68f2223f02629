// Stand-in for the tennis game's own server (WebSocket, 127.0.0.1:18482), written for the tests and the
// start command. It answers requests of logged-in players and sends server messages to every session.
package standin;

import org.json.simple.JSONObject;

class GameServer extends StandIn.JsonSocketServer {
    static final int PORT = 18482;

    GameServer(Platform platform) {
        super(platform, PORT);
    }

    @Override
    @SuppressWarnings("unchecked")
    JSONObject answer(String uri, JSONObject header, JSONObject body) {
        Object token = header.get("accessToken");
        if (platform.playerByToken(token instanceof String ? (String) token : null) == null) {
            return Platform.answer(3002, "not authorized: no valid Zinny access token");
        }
        JSONObject answer = Platform.answer(0, "");
        switch (uri) {
            case "game://echo":
                answer.put("body", body);
                return answer;
            case "game://add": {
                Object a = body.get("a");
                Object b = body.get("b");
                if (!(a instanceof Number) || !(b instanceof Number)) {
                    return Platform.answer(4000, "a and b must be numbers");
                }
                if (a instanceof Long && b instanceof Long) {
                    answer.put("sum", (Long) a + (Long) b);
                } else {
                    answer.put("sum", ((Number) a).doubleValue() + ((Number) b).doubleValue());
                }
                return answer;
            }
            case "game://score/set":
                if (body.get("score") == null) {
                    return Platform.answer(4000, "score is missing");
                }
                platform.gameScore = body.get("score");
                answer.put("score", body.get("score"));
                return answer;
            case "game://silent":
                return null;
            default:
                return Platform.answer(3001, "not defined: " + uri);
        }
    }

    @Override
    void afterAnswer(String uri, JSONObject answer) {
        if ("game://score/set".equals(uri) && ((Number) answer.get("errorCode")).intValue() == 0) {
            JSONObject body = Platform.obj("score", answer.get("score"));
            broadcast(Platform.obj("uri", "game://score/changed", "body", body).toJSONString());
        }
    }
}
