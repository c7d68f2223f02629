/*
 * Tests NZPlayer lookups, NZTerms agreements and the terms page, and NZPush options against the
 * StandIn platform. Each test compares what the SDK answers with what the platform stores. The
 * final test checks that every one of these calls answers 3002 without login.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.iid.InstanceID;
import com.welrador.zinny.core.CoreManager;
import com.zalmenex.tennis.MainNativeActivity;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.Platform;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NZPlayerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset("device-players");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void loadPlayersAnswersTheGivenIdsWithCustomProperties() {
        TestSupport.startAndLogin();
        // The logged-in player's own id, read from the SDK's cached player object.
        String me = CoreManager.getInstance().getPlayer().getObject().get("playerId").toString();
        JSONObject friend = new JSONObject();
        friend.put("playerId", "P2000");
        friend.put("idpCode", "zd3");
        friend.put("idpId", "friend-device");
        friend.put("customProperty", new JSONObject(Collections.singletonMap("nickname", "ace")));
        // A second player with a custom nickname property. Its idpKeys entry joins idp code and
        // idp id with a colon so it can be found by idp id.
        StandIn.platform().players.put("P2000", friend);
        StandIn.platform().idpKeys.put("zd3:friend-device", "P2000");

        // The unknown id P9999 is dropped. The result keeps the request order of the ids that
        // exist, so it has two entries, P2000 then me.
        NZResult<List<NZPlayer>> players = TestSupport.call(() -> NZPlayer.loadPlayers(Arrays.asList("P2000", "P9999", me)));
        assertTrue(players.toString(), players.isSuccess());
        assertEquals(2, players.getContent().size());
        assertEquals("P2000", players.getContent().get(0).getPlayerId());
        assertEquals("ace", players.getContent().get(0).getCustomProperty("nickname"));
        assertEquals(me, players.getContent().get(1).getPlayerId());

        NZResult<Map<String, NZPlayer>> byIdp = TestSupport.call(() -> NZPlayer.loadPlayersWithIdpIds(Arrays.asList("friend-device", "nobody")));
        assertTrue(byIdp.toString(), byIdp.isSuccess());
        // Answers are keyed by idp id. The unknown nobody is absent, not mapped to null.
        assertEquals(Collections.singleton("friend-device"), byIdp.getContent().keySet());
        assertEquals("ace", byIdp.getContent().get("friend-device").getCustomProperty("nickname"));

        // An empty id list answers 4000.
        assertEquals(4000, TestSupport.call(() -> NZPlayer.loadPlayers(Collections.<String>emptyList())).getCode());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void saveAgreementStoresItAndRefreshesThePlayer() {
        TestSupport.startAndLogin();
        assertEquals("1", NZTerms.getTermsVersion());

        // Saving against version 0 still succeeds, but the terms stay new because the current
        // version is 1.
        NZResult<Void> older = TestSupport.call(() -> NZTerms.saveAgreement("0", Collections.singletonMap("N002", true)));
        assertTrue(older.toString(), older.isSuccess());
        assertTrue(NZTerms.hasNewTerms());

        // Saving the current version clears hasNewTerms, and a false agreement is stored as "N".
        NZResult<Void> saved = TestSupport.call(() -> NZTerms.saveAgreement(NZTerms.getTermsVersion(), Collections.singletonMap("N002", false)));
        assertTrue(saved.toString(), saved.isSuccess());
        assertFalse(NZTerms.hasNewTerms());
        String me = CoreManager.getInstance().getPlayer().getObject().get("playerId").toString();
        Map<String, Object> agreement = (Map<String, Object>) StandIn.platform().players.get(me).get("agreement");
        assertEquals("1", agreement.get("version"));
        assertEquals("N", agreement.get("N002"));
    }

    @Test
    public void showTermsViewOpensTheSupportPageInAWebDialog() {
        MainNativeActivity activity = TestSupport.startAndLogin();
        NZTerms.showTermsView(activity, NZTerms.TERMS_CODE_SERVICE);
        Dialog dialog = TestSupport.awaitDialog();

        WebView webView = findWebView(dialog.getWindow().getDecorView());
        // The dialog's WebView must have loaded the support policy page on the platform's base URL
        // with the service terms code.
        assertEquals(Platform.BASE_URL + "/support/policy?code=E001", shadowOf(webView).getLastLoadedUrl());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void nightGoesThroughTheTermsAndOtherCodesThroughPushOptions() {
        TestSupport.startAndLogin();
        String me = CoreManager.getInstance().getPlayer().getObject().get("playerId").toString();
        JSONObject player = StandIn.platform().players.get(me);

        // The night option is stored as a terms agreement under TERMS_CODE_PUSH_NIGHT. The player
        // option stays enabled.
        NZResult<Void> night = TestSupport.call(() -> NZPush.enablePush(NZPush.PUSH_OPTION_NIGHT, false));
        assertTrue(night.toString(), night.isSuccess());
        assertFalse(NZPush.isEnablePush(NZPush.PUSH_OPTION_NIGHT));
        assertTrue(NZPush.isEnablePush(NZPush.PUSH_OPTION_PLAYER));
        assertEquals("N", ((Map<String, Object>) player.get("agreement")).get(NZTerms.TERMS_CODE_PUSH_NIGHT));

        // Any other option name is stored in the player's pushOptions as a boolean.
        NZResult<Void> custom = TestSupport.call(() -> NZPush.enablePush("event", false));
        assertTrue(custom.toString(), custom.isSuccess());
        assertFalse(NZPush.isEnablePush("event"));
        assertEquals(false, ((Map<String, Object>) player.get("pushOptions")).get("event"));
        assertTrue(NZPush.isEnablePush(NZPush.PUSH_OPTION_PLAYER));
    }

    @Test
    public void loginRegistersTheGcmTokenWithThePlayer() throws Exception {
        MainNativeActivity activity = TestSupport.startAndLogin();
        String me = CoreManager.getInstance().getPlayer().getObject().get("playerId").toString();
        // The same token that InstanceID hands out for the platform's project id is expected on
        // the server.
        String token = InstanceID.getInstance(activity).getToken(StandIn.platform().gcmProjectId, "GCM");

        // Token registration happens in the background after login, so the test waits for it.
        TestSupport.awaitTrue(() -> StandIn.platform().pushTokens.containsKey(me));
        assertEquals(token, StandIn.platform().pushTokens.get(me));
    }

    @Test
    public void everyCallAnswers3002WhenNotAuthorized() {
        TestSupport.launchAndAgree();
        List<String> ids = Collections.singletonList("P1001");

        // Each lookup, agreement and push call answers 3002 when nobody is logged in.
        assertEquals(3002, TestSupport.call(() -> NZPlayer.loadPlayers(ids)).getCode());
        assertEquals(3002, TestSupport.call(() -> NZPlayer.loadPlayersWithIdpIds(ids)).getCode());
        assertEquals(3002, TestSupport.call(() -> NZTerms.saveAgreement("1", Collections.singletonMap("N002", true))).getCode());
        assertEquals(3002, TestSupport.call(() -> NZPush.enablePush(NZPush.PUSH_OPTION_NIGHT, false)).getCode());
        assertEquals(3002, TestSupport.call(() -> NZPush.enablePush("event", false)).getCode());
    }

    /**
     * Depth-first search over the view tree that answers the first WebView found, or null if there
     * is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
