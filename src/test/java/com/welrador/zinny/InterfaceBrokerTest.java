/*
 * Drives InterfaceBrokerHandler the way an engine bridge would, sending a JSON string that holds a
 * uri and parameters. It parses the JSON answer back with json-simple and checks the code and
 * content fields. The first test only accepts the terms, so it covers brokers that work before
 * login. The second test logs in and follows calls through to the records kept by
 * StandIn.platform().
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import com.welrador.zinny.broker.InterfaceBrokerHandler;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class InterfaceBrokerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset("device-broker");
    }

    /** As an engine bridge calls it: a JSON request in, a JSON answer out. */
    private static JSONObject request(Activity activity, String uri, String parameters) {
        // parameters is spliced in raw, so it must already be valid JSON text. uri is not escaped,
        // so it must contain no quote character.
        String answer = TestSupport.call(() -> InterfaceBrokerHandler.request(activity,
                "{\"uri\":\"" + uri + "\",\"parameters\":" + parameters + "}"));
        return (JSONObject) JSONValue.parse(answer);
    }

    private static JSONObject content(JSONObject answer) {
        // The whole answer serves as the failure message. The expected code is 0L because
        // json-simple parses every JSON integer as a Long.
        assertEquals(answer.toString(), 0L, answer.get("code"));
        return (JSONObject) answer.get("content");
    }

    @Test
    public void brokersAnswerJsonBeforeLogin() {
        Activity activity = TestSupport.launch();
        TestSupport.click(TestSupport.awaitDialog(), AlertDialog.BUTTON_POSITIVE);
        TestSupport.awaitStart();

        assertEquals("1.0.0", content(request(activity, "Zinny://Application.getSdkVersion", "{}")).get("sdkVersion"));
        assertEquals(false, content(request(activity, "Zinny://Auth.isAuthorized", "{}")).get("isAuthorized"));
        JSONObject configuration = (JSONObject) content(
                request(activity, "Zinny://Application.getConfiguration", "{}")).get("configuration");
        assertEquals("tennis", configuration.get("appId"));
        // The broker prefix is known but the method name is not, and that case answers 3001 rather
        // than throwing.
        assertEquals(3001L, request(activity, "Zinny://Auth.noSuchMethod", "{}").get("code"));
    }

    @Test
    public void brokersReachTheServerAfterLogin() {
        // Logs in first, because these brokers need an authorized session to reach the server.
        Activity activity = TestSupport.startAndLogin();

        // grade is a JSON number: the broker's Long cast must hold
        content(request(activity, "Zinny://LogBucket.sendActionLog",
                "{\"category\":\"match\",\"action\":\"win\",\"grade\":3,\"valueNo\":40}"));
        List<JSONObject> logs = StandIn.platform().logBucket;
        JSONObject log = logs.get(logs.size() - 1);
        Map<?, ?> body = (Map<?, ?>) log.get("body");
        assertEquals("logbucket://writeActionLog", log.get("uri"));
        assertEquals(3L, body.get("grade"));
        assertEquals(40L, body.get("valueNo"));

        // a broker that throws (grade of the wrong type) answers 4001
        assertEquals(4001L, request(activity, "Zinny://LogBucket.sendActionLog",
                "{\"category\":\"match\",\"action\":\"win\",\"grade\":\"high\"}").get("code"));

        // NZ objects in the content come out as JSON objects
        String playerId = StandIn.platform().players.keySet().iterator().next();
        // Any existing player works here. The first key of the players map is used, and the answer
        // must echo that player's id back.
        JSONArray players = (JSONArray) content(request(activity, "Zinny://Player.loadPlayers",
                "{\"playerIds\":[\"" + playerId + "\"]}")).get("players");
        assertEquals(playerId, ((JSONObject) players.get(0)).get("playerId"));
    }
}
