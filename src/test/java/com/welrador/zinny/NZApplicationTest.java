package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NZApplicationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset("device-start");
    }

    @Test
    public void freshStartShowsTermsAndAnswersNotAuthorized() {
        NZResult<Boolean> result = TestSupport.launchAndAgree();

        assertTrue(result.toString(), result.isSuccess());
        assertFalse(result.getContent());
        assertEquals("1.0.0", NZApplication.getSdkVersion());
    }

    @Test
    public void declinedTermsGive9001() {
        TestSupport.launch();
        TestSupport.click(TestSupport.awaitDialog(), AlertDialog.BUTTON_NEGATIVE);

        assertEquals(9001, TestSupport.awaitStart().getCode());
    }
}
