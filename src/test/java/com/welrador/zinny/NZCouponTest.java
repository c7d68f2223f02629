/*
 * Tests NZCoupon both through its direct call and through its popup while logged in. The platform
 * records each coupon's state in StandIn.platform().coupons. The popup test types a code, confirms
 * it, and then cancels a second popup opened through the broker.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.welrador.zinny.NZCoupon.NZCouponResultCode;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.zalmenex.tennis.MainNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NZCouponTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset("device-coupon");
    }

    @Test
    public void useCouponAnswersTheServerCode() {
        TestSupport.startAndLogin();

        assertTrue(TestSupport.call(() -> NZCoupon.useCoupon("VALID-001")).isSuccess());
        // Using the same code twice answers COUPON_USED the second time.
        assertEquals(NZCouponResultCode.COUPON_USED, TestSupport.call(() -> NZCoupon.useCoupon("VALID-001")).getCode());
        // An empty code answers 4000.
        assertEquals(4000, TestSupport.call(() -> NZCoupon.useCoupon("")).getCode());
    }

    @Test
    public void popupUsesTheTypedCodeAndAlwaysCallsBack() {
        MainNativeActivity activity = TestSupport.startAndLogin();

        AtomicReference<NZResult<Void>> result = new AtomicReference<>();
        // result::set stores the answer so the test can wait for the callback, which arrives
        // asynchronously.
        NZCoupon.showCouponPopup(activity, result::set);
        AlertDialog popup = (AlertDialog) TestSupport.awaitDialog();
        ((EditText) shadowOf(popup).getView()).setText("VALID-002");
        TestSupport.click(popup, AlertDialog.BUTTON_POSITIVE);
        TestSupport.awaitTrue(() -> result.get() != null);

        assertTrue(result.get().toString(), result.get().isSuccess());
        // The server side marks the typed code as used, which proves the typed text and not some
        // other value was sent.
        assertEquals("USED", StandIn.platform().coupons.get("VALID-002"));
        // Success brings up a second dialog with the result message, and it must be closed before
        // the next popup.
        TestSupport.click(TestSupport.awaitDialog(), AlertDialog.BUTTON_POSITIVE); // the result message

        // the broker blocks until the callback: a cancelled popup must still answer
        Future<String> cancelled = TestSupport.background(() -> InterfaceBrokerHandler.request(activity,
                "{\"uri\":\"Zinny://Coupon.showCouponPopup\",\"parameters\":{}}"));
        // Cancelling must still call back, or the background broker request would never return.
        TestSupport.click(TestSupport.awaitDialog(), AlertDialog.BUTTON_NEGATIVE);
        // The cancel answer is checked as raw JSON text containing code 1001.
        assertTrue(TestSupport.await(cancelled).contains("\"code\":1001"));
    }
}
