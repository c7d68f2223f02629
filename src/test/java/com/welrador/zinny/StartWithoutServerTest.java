package com.welrador.zinny;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-ins are not started in this JVM: there is no infodesk to reach. */
@RunWith(RobolectricTestRunner.class)
public class StartWithoutServerTest {

    @Test
    public void startWithoutInfodeskAnswersTheHttpFailure() {
        TestSupport.launch();

        NZResult<Boolean> result = TestSupport.awaitStart();

        assertEquals(2001, result.getCode());
        assertEquals(Boolean.FALSE, result.getContent());
    }
}
