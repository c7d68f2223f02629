package com.welrador.zinny;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the stand-in servers, then MainNativeActivity launched through Robolectric
 * as on a new install (the terms are agreed), printing the SDK's log lines and what start returned.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        TestSupport.reset("tennis-device");
        // Prints start's result after agreeing to the terms dialog.
        System.out.println("NZApplication.start: " + TestSupport.launchAndAgree());
    }
}
