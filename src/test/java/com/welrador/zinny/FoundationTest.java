package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void resultCopiesIntoAnotherTypeAndDefaultsItsDescription() {
        Object content = new Object();
        NZResult<Object> failure = NZResult.getResult(461, "punished", content);
        NZResult<String> copy = NZResult.getResult(failure);

        assertFalse(copy.isSuccess());
        assertEquals(461, copy.getCode());
        assertEquals("punished", copy.getDescription());
        assertSame(content, copy.getContent());
        assertNotNull(NZResult.getResult(3002).getDescription());
        assertTrue(NZResult.getSuccessResult("x").isSuccess());
    }

    @Test
    public void mutexLockBlocksUntilUnlocked() throws Exception {
        final MutexLock<String> lock = MutexLock.createLock();
        Thread unlocker = new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            lock.setContent("done");
            lock.unlock();
        });
        long begin = System.currentTimeMillis();
        unlocker.start();

        lock.lock();

        assertTrue(System.currentTimeMillis() - begin >= 190);
        assertFalse(lock.isLock());
        assertEquals("done", lock.getContent());
    }

    @Test
    public void requestUrlEncodesParamsAndLeavesNullsOut() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("appId", "tennis");
        params.put("lang", null);
        params.put("deviceId", "a+b/c=");

        assertEquals("http://h/v2/app?appId=tennis&deviceId=a%2Bb%2Fc%3D", StringUtil.makeRequestUrl("http://h/v2/app", params));
        assertEquals("http://h/x?k=1&appId=tennis&deviceId=a%2Bb%2Fc%3D", StringUtil.makeRequestUrl("http://h/x?k=1", params));
    }
}
