/*
 * Tests the SDK's promotion popups end to end in Robolectric, reading and changing the `Platform`
 * object from `StandIn.platform()`. Each test starts the game, agrees to the terms and logs in
 * with the device. It then calls `NZPromotionUI` on a worker thread through `TestSupport.call`
 * while the main looper shows the dialogs. `showStarting` collects only the starting popups that
 * call opened, and `clickImage` waits for the image to load before clicking it. Assertions read
 * `platform.appliedPromotions`, in the order promotions were applied, and check what a followed
 * link opens.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrador.zinny.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.Platform;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NZPromotionTest {

    /**
     * Shared with the server side: tests clear or add entries in `promotions`, and read
     * `appliedPromotions` to see which sequences were applied.
     */
    private final Platform platform = StandIn.platform();

    @Before
    public void setUp() throws Exception {
        // Every test starts from an SDK that has not started, with `ANDROID_ID` set to this value.
        TestSupport.reset("device-promotion");
    }

    /** Shows the starting popups and returns the ones now showing, topmost last. */
    private static List<Dialog> showStarting(Activity activity) {
        // `ShadowDialog` keeps every dialog shown so far, so the count taken here lets only the
        // dialogs from this call be considered.
        int before = ShadowDialog.getShownDialogs().size();
        assertTrue(TestSupport.call(() -> NZPromotionUI.showStartingPromotionPopups(activity)).isSuccess());
        TestSupport.idle();
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            // Closed popups and any other dialog, such as an error alert, are skipped, because
            // only a showing dialog that holds the start-popup image is kept.
            if (dialog.isShowing() && dialog.findViewById(R.id.zinny_sdk_promotion_start_popup_image) != null) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** Clicks a popup's image once the image has loaded (the click listener is set then). */
    private static void clickImage(Dialog dialog, int imageId, int progressId) {
        // Clicking before the progress view is gone would find no click listener, and
        // `performClick` would return false and fail the assert.
        TestSupport.awaitTrue(() -> dialog.findViewById(progressId).getVisibility() == View.GONE);
        assertTrue(dialog.findViewById(imageId).performClick());
        TestSupport.idle();
    }

    @Test
    public void startingPopupsShowOnePerPromotionAndHideToday() {
        Activity activity = TestSupport.startAndLogin();

        List<Dialog> popups = showStarting(activity);
        // There is one popup per starting promotion, in shown order, so index 1 is the later
        // popup, drawn on top.
        assertEquals(2, popups.size());
        // the SHOW promotion (sequence 1, shown on top) is applied when shown
        TestSupport.awaitTrue(() -> platform.appliedPromotions.equals(Arrays.asList(1L)));

        // The "don't show today" box is ticked on the top popup (sequence 1), but the close button
        // is pressed on the lower one (sequence 2). The next show proves that only the ticked one
        // is hidden.
        popups.get(1).findViewById(R.id.zinny_sdk_promotion_start_popup_check).performClick();
        popups.get(0).findViewById(R.id.zinny_sdk_promotion_start_popup_close).performClick();
        TestSupport.idle();

        // "don't show today" hid sequence 1 only: the one popup left is sequence 2, whose click is applied
        List<Dialog> next = showStarting(activity);
        assertEquals(1, next.size());
        clickImage(next.get(0), R.id.zinny_sdk_promotion_start_popup_image, R.id.zinny_sdk_promotion_start_popup_progress);
        TestSupport.awaitTrue(() -> platform.appliedPromotions.contains(2L));
        // The exact list shows that sequence 1 was applied once, when shown, and sequence 2 once,
        // on its click; showing again added nothing for the hidden sequence 1.
        assertEquals(Arrays.asList(1L, 2L), platform.appliedPromotions);
    }

    @Test
    public void clickPromotionIsAppliedAndFollowsItsLink() {
        Activity activity = TestSupport.startAndLogin();
        int orientation = activity.getRequestedOrientation();
        List<Dialog> popups = showStarting(activity);

        // sequence 2 (CLICK, web link) is the lower popup
        clickImage(popups.get(0), R.id.zinny_sdk_promotion_start_popup_image, R.id.zinny_sdk_promotion_start_popup_progress);
        TestSupport.awaitTrue(() -> platform.appliedPromotions.contains(2L));
        // An http link opens inside the app, as a dialog whose content view's first child is a
        // `WebView`.
        TestSupport.awaitTrue(() -> ShadowDialog.getLatestDialog().isShowing()
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Platform.BASE_URL + "/support/promo2", shadowOf(web).getLastLoadedUrl());
        // following a link closes every starting popup
        assertTrue(!popups.get(0).isShowing() && !popups.get(1).isShowing());
        TestSupport.idle();
        // After the link is followed and the looper has run, the activity's requested orientation
        // is back to its value from before the popups.
        assertEquals(orientation, activity.getRequestedOrientation());

        // a non-web link goes to an ACTION_VIEW intent
        platform.promotions.clear();
        // With only sequence 5 left, the first popup from `showStarting` is this one.
        platform.addPromotion("start", 5, "CLICK", "tennis://shop");
        Dialog deepLink = showStarting(activity).get(0);
        clickImage(deepLink, R.id.zinny_sdk_promotion_start_popup_image, R.id.zinny_sdk_promotion_start_popup_progress);
        TestSupport.awaitTrue(() -> platform.appliedPromotions.contains(5L));
        TestSupport.awaitTrue(() -> !deepLink.isShowing());
        // A link with a non-web scheme is started as an activity; Robolectric records the intent
        // instead of resolving it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tennis://shop", intent.getDataString());
    }

    @Test
    public void unknownEndingPromotionShowsNotExistError() {
        Activity activity = TestSupport.startAndLogin();
        AtomicReference<NZResult<Void>> closed = new AtomicReference<>();
        // The call returns once the popup is requested, while `closed` gets its result only when
        // the popup is dismissed.
        assertTrue(TestSupport.call(() -> NZPromotionUI.showEndingPromotionPopup(activity, closed::set)).isSuccess());
        Dialog ending = TestSupport.awaitDialog();
        // the client has the promotion, the server no longer knows it
        platform.promotions.clear();

        clickImage(ending, R.id.zinny_sdk_promotion_ending_popup_image, R.id.zinny_sdk_promotion_ending_popup_progress);
        TestSupport.awaitTrue(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.zinny_sdk_promotion_error_not_exist),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // A failed apply records nothing.
        assertTrue(platform.appliedPromotions.isEmpty());

        // Cancelling the ending popup after the error still reports success to the callback.
        ending.findViewById(R.id.zinny_sdk_promotion_ending_popup_cancel).performClick();
        TestSupport.idle();
        assertTrue(closed.get().isSuccess());
    }
}
