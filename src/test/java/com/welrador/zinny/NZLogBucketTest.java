/*
 * Tests NZLogBucket and the basic logs the SDK sends on its own. Action logs must reach
 * StandIn.platform().logBucket, and sendActionLog must check its required fields. Error logs, logs
 * for calls made without authorization, and crash logs must reach basicLogs. basicLogs fills
 * asynchronously, so those checks wait through awaitBasicLog.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NZLogBucketTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset("device-logbucket");
    }

    @Test
    public void writeActionLogBodyReachesTheServer() {
        TestSupport.startAndLogin();
        Map<String, Object> body = new HashMap<>();
        body.put("stage", "3-1");
        body.put("score", 1200L);

        assertTrue(TestSupport.call(() -> NZLogBucket.writeActionLog(body)).isSuccess());
        JSONObject log = StandIn.platform().logBucket.get(0);
        assertEquals("logbucket://writeActionLog", log.get("uri"));
        // The map reaches the server unchanged, so equal keys and values, including the Long
        // score, compare equal.
        assertEquals(body, log.get("body"));
    }

    @Test
    public void sendActionLogNeedsCategoryAndActionThenSendsItsFields() {
        TestSupport.startAndLogin();

        // A null category and an empty action each answer 4000. Both are rejected before sending,
        // as the empty logBucket shows.
        assertEquals(4000, TestSupport.call(() -> NZLogBucket.sendActionLog(null, "buy", 1L, "shop", "sword", 5L)).getCode());
        assertEquals(4000, TestSupport.call(() -> NZLogBucket.sendActionLog("item", "", 1L, "shop", "sword", 5L)).getCode());
        assertTrue(StandIn.platform().logBucket.isEmpty());
        assertTrue(TestSupport.call(() -> NZLogBucket.sendActionLog("item", "buy", 1L, "shop", "sword", 5L)).isSuccess());
        Map<?, ?> sent = (Map<?, ?>) StandIn.platform().logBucket.get(0).get("body");
        assertEquals("item", sent.get("category"));
        assertEquals("buy", sent.get("action"));
        // The last argument is sent as valueNo, which comes back as 5L.
        assertEquals(5L, sent.get("valueNo"));
    }

    @Test
    public void errorAndNotAuthLogsReachTheBasicLogWithTheAppVersion() {
        TestSupport.launchAndAgree();

        // NZLog.e must produce an androidErrorLog whose message starts with "[tag] message" and
        // carries appVer 1.0.0.
        NZLog.e("SomeGame", "boom");
        JSONObject error = awaitBasicLog(l -> "androidErrorLog".equals(l.get("logCode")));
        Map<?, ?> body = (Map<?, ?>) error.get("body");
        assertTrue(String.valueOf(body.get("message")).startsWith("[SomeGame] boom"));
        assertEquals("1.0.0", body.get("appVer"));

        // Not being authorized answers 3002 and also sends an androidNotAuth log with tag1 naming
        // the method.
        assertEquals(3002, TestSupport.call(() -> NZLogBucket.writeRoundLog(new HashMap<>())).getCode());
        awaitBasicLog(l -> "androidNotAuth".equals(l.get("logCode")) && "NZLogBucket.writeRoundLog".equals(l.get("tag1")));
    }

    @Test
    public void crashLogIsSentBeforeTheDefaultHandlerEndsTheProcess() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicBoolean sentBefore = new AtomicBoolean();
        // Set before launch, so the SDK's crash handler hands on to this one. It records whether
        // the crash log was already in basicLogs when it was reached.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> sentBefore.set(
                StandIn.platform().basicLogs.stream().anyMatch(l -> "androidClientCrash".equals(l.get("logCode")))));
        try {
            TestSupport.launchAndAgree();
            // Calls the handler installed by the SDK directly, without throwing on a thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            assertTrue(sentBefore.get());
            // Waits for the crash's error log so it does not arrive during the next test.
            awaitBasicLog(l -> "androidErrorLog".equals(l.get("logCode"))); // the crash's error log, before the next test
        } finally {
            // The default handler is process-wide, so it is restored whatever happens.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * Polls until a matching log exists, then answers the first match in list order.
     */
    private static JSONObject awaitBasicLog(Predicate<JSONObject> match) {
        TestSupport.awaitTrue(() -> StandIn.platform().basicLogs.stream().anyMatch(match));
        return StandIn.platform().basicLogs.stream().filter(match).findFirst().get();
    }
}
