/*
 * Exercises NZAuth against the StandIn platform. It covers device login and reauthorization, login
 * through NZAuthActivity for another idp, connecting that idp to the device player, and
 * unregistering. It also covers a punished account, unknown idp codes, auto-login on a fresh
 * start, and listener removal during an activity result. Player identity is checked by looking up
 * the current Zinny access token on the platform. Logins that open NZAuthActivity have to be run
 * through viaAuthActivity, because the test must launch that activity itself.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.session.SessionService;
import com.zalmenex.tennis.MainNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NZAuthTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset("device-auth");
    }

    @Test
    public void deviceLoginAuthorizes() {
        Activity activity = TestSupport.startAndLogin();

        assertTrue(NZAuth.isAuthorized());
        NZIdpAccount account = NZAuth.getIdpAccount();
        assertEquals("zd3", account.getIdpCode());
        assertNotNull(NZAuth.getZinnyAccessToken());
        Object player = playerId();

        // unauthorize only drops the session. Authorizing again with the same account must land on
        // the same player id.
        assertEquals(0, TestSupport.call(NZAuth::unauthorize).getCode());
        assertFalse(NZAuth.isAuthorized());
        assertEquals(0, TestSupport.call(() -> NZAuth.authorize(activity, account)).getCode());
        assertEquals(player, playerId());
    }

    @Test
    public void kakaoLoginThenLogoutAndNotAuthorizedCalls() {
        Activity activity = startAndAgree();

        // This login opens NZAuthActivity, so it would block forever unless viaAuthActivity
        // launches that activity.
        assertEquals(0, viaAuthActivity(activity, () -> NZAuth.login(activity, "kakao1")).getCode());
        assertEquals("kakao1", NZAuth.getIdpAccount().getIdpCode());
        // The token the SDK holds must belong to a platform player whose idpCode matches the
        // login.
        assertEquals("kakao1", StandIn.platform().playerByToken(NZAuth.getZinnyAccessToken()).get("idpCode"));

        assertEquals(0, TestSupport.call(NZAuth::logout).getCode());
        assertFalse(NZAuth.isAuthorized());
        assertNull(NZAuth.getIdpAccount());
        assertNull(NZAuth.getZinnyAccessToken());
        // Once logged out, logout, unauthorize and unregister each answer 3002 instead of 0.
        assertEquals(3002, TestSupport.call(NZAuth::logout).getCode());
        assertEquals(3002, TestSupport.call(NZAuth::unauthorize).getCode());
        assertEquals(3002, TestSupport.call(NZAuth::unregister).getCode());
    }

    @Test
    public void connectedKakaoReachesTheDevicePlayer() {
        Activity activity = TestSupport.startAndLogin();
        Object devicePlayer = playerId();

        // Connecting links the idp to the current device player, so the login that follows must
        // reach that same player.
        assertEquals(0, viaAuthActivity(activity, () -> NZAuth.connect(activity, "kakao1")).getCode());
        assertEquals(0, viaAuthActivity(activity, () -> NZAuth.login(activity, "kakao1")).getCode());

        assertEquals("kakao1", NZAuth.getIdpAccount().getIdpCode());
        assertEquals(devicePlayer, playerId());
        // Connecting an idp that is already connected answers 4002. This call needs no
        // NZAuthActivity because it fails first.
        assertEquals(4002, TestSupport.call(() -> NZAuth.connect(activity, "kakao1")).getCode());
    }

    @Test
    public void unregisterThenDeviceLoginGivesNewPlayer() {
        Activity activity = TestSupport.startAndLogin();
        Object first = playerId();

        assertEquals(0, TestSupport.call(NZAuth::unregister).getCode());
        assertFalse(NZAuth.isAuthorized());
        // Unregister deletes the player on the platform, so the next device login must create a
        // new player.
        assertFalse(StandIn.platform().players.containsKey(first));

        assertEquals(0, TestSupport.call(() -> NZAuth.login(activity, "zd3")).getCode());
        assertNotEquals(first, playerId());
    }

    @Test
    public void punishedAccountGives9900WithTheDialog() {
        Activity activity = TestSupport.startAndLogin();
        // The device id is taken from the idp account so the platform can mark exactly this
        // account as punished.
        String deviceId = (String) NZAuth.getIdpAccount().get("id");
        TestSupport.call(NZAuth::logout);
        StandIn.platform().punish("zd3", deviceId);

        // Runs in the background because login waits for the punishment dialog, which must be
        // clicked from this thread.
        Future<NZResult<Void>> login = TestSupport.background(() -> NZAuth.login(activity, "zd3"));
        AlertDialog dialog = (AlertDialog) TestSupport.awaitDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("broke the terms of service"));
        TestSupport.click(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals(9900, TestSupport.await(login).getCode());
        assertFalse(NZAuth.isAuthorized());
        // Lets posted work run so that the host activity's finish takes effect before it is
        // checked.
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownIdpGives3001AndDeviceConnectGives4000() {
        Activity activity = startAndAgree();

        assertEquals(3001, TestSupport.call(() -> NZAuth.login(activity, "facebook")).getCode());
        // An idp code the SDK does not know answers 3001, and connecting the device idp to itself
        // answers 4000.
        assertEquals(4000, TestSupport.call(() -> NZAuth.connect(activity, "zd3")).getCode());
    }

    @Test
    public void startAfterDeviceLoginAutoLogsIn() throws Exception {
        TestSupport.startAndLogin();
        Object player = playerId();

        // a new app start: the SDK forgets its state, the saved account stays in the preferences
        TestSupport.setField(CoreImpl.class, null, "initialized", false);
        for (String name : new String[] {"accessToken", "authData", "infodesk"}) {
            TestSupport.setField(CoreManager.class, CoreManager.getInstance(), name, null);
        }
        SessionService.close();
        // Clears the previous start's result so the one read next belongs to this launch.
        MainNativeActivity.startResult = null;
        TestSupport.launch();

        NZResult<Boolean> start = TestSupport.awaitStart();
        assertTrue(start.toString(), start.getContent());
        assertEquals(player, playerId());
    }

    @Test
    public void activityResultReachesEveryListenerWhenOneRemovesItself() {
        List<Integer> heard = new ArrayList<Integer>();
        // This listener removes itself while results are being dispatched. The one added after it
        // must still hear requestCode 7, so dispatch cannot skip entries or fail when the list
        // changes mid-loop.
        NZAuthActivity.addResultListener(new NZAuthActivity.NZActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                NZAuthActivity.removeResultListener(this);
            }
        });
        NZAuthActivity.NZActivityResultListener listener = (requestCode, resultCode, data) -> heard.add(requestCode);
        NZAuthActivity.addResultListener(listener);
        try {
            Robolectric.buildActivity(NZAuthActivity.class).create().get().onActivityResult(7, Activity.RESULT_OK, null);
            assertEquals(Arrays.asList(7), heard);
        } finally {
            // The listener list is static, so it is removed even on failure to keep it out of
            // later tests.
            NZAuthActivity.removeResultListener(listener);
        }
    }

    /**
     * Starts the app and accepts the terms without logging in, for tests that choose the login
     * themselves.
     */
    private static Activity startAndAgree() {
        Activity activity = TestSupport.launch();
        TestSupport.click(TestSupport.awaitDialog(), AlertDialog.BUTTON_POSITIVE);
        TestSupport.awaitStart();
        return activity;
    }

    /**
     * Resolves the current access token to its platform player and answers that player's playerId.
     */
    private static Object playerId() {
        return StandIn.platform().playerByToken(NZAuth.getZinnyAccessToken()).get("playerId");
    }

    /** Runs the call while playing the host: launches the NZAuthActivity the SDK starts. */
    private static <T> T viaAuthActivity(Activity host, Callable<T> call) {
        // The call runs off the test thread so this thread can act as the host and launch
        // NZAuthActivity when asked.
        Future<T> future = TestSupport.background(call);
        TestSupport.awaitTrue(() -> {
            // getNextStartedActivity removes the intent it returns, so each start request is
            // launched only once.
            Intent next = shadowOf(host).getNextStartedActivity();
            if (next != null && NZAuthActivity.class.getName().equals(next.getComponent().getClassName())) {
                TestSupport.idle(); // what the SDK posted before starting it runs first, as on a device
                // setup takes the activity through create, start and resume with the SDK's own
                // intent, as the system would.
                Robolectric.buildActivity(NZAuthActivity.class, next).setup();
            }
            // Polling continues until the call finishes, so a call that never starts
            // NZAuthActivity still ends here.
            return future.isDone();
        });
        return TestSupport.await(future);
    }
}
