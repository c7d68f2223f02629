/*
 * Tests NZGameServer requests and server-pushed messages against the StandIn platform. It checks
 * request answers and parameter errors, then listener registration and removal, including a
 * listener that removes itself. It also covers failures before login or without a game server URL,
 * and the timeout code when no answer arrives. Each test except the URL test logs in first.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.welrador.zinny.core.Configuration;
import com.welrador.zinny.gameserver.GameSessionService;
import com.zalmenex.tennis.MainNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NZGameServerTest {

    /**
     * Single-entry maps that cannot be changed, used as request bodies and as expected values.
     */
    private static Map<String, Object> map(String key, Object value) {
        return Collections.singletonMap(key, value);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset("device-gameserver");
    }

    @Test
    public void requestAnswersTheGameServersResponse() {
        TestSupport.startAndLogin();

        // 2 + 3 must come back as 5. The value is read through Number so any numeric type the
        // decoder picks passes.
        NZResult<Map<String, Object>> sum = TestSupport.call(() -> NZGameServer.request("game://add", null, Map.of("a", 2L, "b", 3L), 5000));
        assertTrue(String.valueOf(sum), sum.isSuccess());
        assertEquals(5L, ((Number) sum.getContent().get("sum")).longValue());
        // Leaving out b answers 4000 without a server result.
        assertEquals(4000, TestSupport.call(() -> NZGameServer.request("game://add", null, map("a", 2L), 0)).getCode());

        NZResult<Map<String, Object>> echo = TestSupport.call(() -> NZGameServer.request("game://echo", null, map("hello", "tennis"), 0));
        assertTrue(echo.isSuccess());
        // The echo answer carries the sent map under body, compared entry by entry.
        assertEquals(map("hello", "tennis"), echo.getContent().get("body"));
    }

    @Test
    public void registeredListenersGetServerMessages() {
        TestSupport.startAndLogin();
        List<Object> heard = new CopyOnWriteArrayList<Object>();
        List<Object> unheard = new CopyOnWriteArrayList<Object>();
        NZGameServer.NZGameServerMessageListener listener = (uri, message) -> heard.add(uri + " " + message.get("score"));
        NZGameServer.NZGameServerMessageListener removed = (uri, message) -> unheard.add(uri);
        NZGameServer.NZGameServerMessageListener once = new NZGameServer.NZGameServerMessageListener() {
            @Override
            public void onMessage(String uri, Map<String, Object> message) {
                NZGameServer.unregisterGameServerMessageListener(this);
            }
        };
        // Registering removed and then unregistering it before the request proves that removal
        // works. once removes itself during dispatch, and listener, added after it, must still be
        // called.
        NZGameServer.registerGameServerMessageListener(removed);
        NZGameServer.registerGameServerMessageListener(once);
        NZGameServer.registerGameServerMessageListener(listener);
        NZGameServer.unregisterGameServerMessageListener(removed);
        try {
            NZResult<Map<String, Object>> set = TestSupport.call(() -> NZGameServer.request("game://score/set", null, map("score", 42L), 0));
            assertTrue(String.valueOf(set), set.isSuccess());
            // The server stored the score before the changed message is checked.
            assertEquals(42L, StandIn.platform().gameScore);

            // Server messages arrive asynchronously after the request answers, so the test waits.
            TestSupport.awaitTrue(() -> !heard.isEmpty());
            assertEquals("game://score/changed 42", heard.get(0));
            assertTrue(unheard.isEmpty());
        } finally {
            // The listener list is shared, so it is cleared even when an assertion fails.
            NZGameServer.unregisterGameServerMessageListener(listener);
        }
    }

    @Test
    public void withoutGameServerUrlOrAuthorizationTheRequestFails() {
        MainNativeActivity activity = TestSupport.launch();
        TestSupport.click(TestSupport.awaitDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestSupport.awaitStart().isSuccess());

        // Before login any request answers 3002.
        assertEquals(3002, TestSupport.call(() -> NZGameServer.request("game://echo", null, null, 0)).getCode());

        // Copies the current configuration without gameServerUrl and reinitializes the game
        // session with it. Requests then answer 3001.
        Map<String, Object> withoutUrl = new HashMap<String, Object>(NZApplication.getConfiguration().getObject());
        withoutUrl.remove("gameServerUrl");
        GameSessionService.initialize(activity, new NZConfiguration(new Configuration(withoutUrl)));
        assertEquals(3001, TestSupport.call(() -> NZGameServer.request("game://echo", null, null, 0)).getCode());
    }

    @Test
    public void unansweredRequestEndsInTheTimeoutCode() {
        TestSupport.startAndLogin();

        long begin = System.currentTimeMillis();
        NZResult<Map<String, Object>> silent = TestSupport.call(() -> NZGameServer.request("game://silent", null, null, 700));
        long elapsed = System.currentTimeMillis() - begin;

        assertEquals(2002, silent.getCode());
        assertTrue("elapsed " + elapsed, elapsed >= 700 && elapsed < 3000);
    }
}
