/*
 * Tests the game's push handling in Robolectric. A token refresh starts
 * `RegistrationIntentService`, which the test runs by hand and which broadcasts `TOKEN_REGISTERED`
 * carrying the `InstanceID` token. GCM messages are fed straight to `TennisGcmListener`. A
 * "notice" with valid JSON posts a notification that opens `MainNativeActivity` with the link, and
 * anything else posts nothing.
 */
package com.zalmenex.tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TennisPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lists every notification posted through the shadowed `NotificationManager` since the test
     * began.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Builds the message with the "type" and "data" keys the listener reads, and uses a fresh
     * service instance and a fixed sender for each call.
     */
    private void receive(String type, String data) {
        Bundle message = new Bundle();
        message.putString("type", type);
        message.putString("data", data);
        Robolectric.buildService(TennisGcmListener.class).create().get().onMessageReceived("123456", message);
    }

    @Test
    public void tokenRefreshRegistersAndBroadcastsTheToken() throws Exception {
        Robolectric.buildService(TennisInstanceIDListener.class).create().get().onTokenRefresh();
        // `onTokenRefresh` only starts the service; Robolectric records the intent without running
        // it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // `handleIntent` runs the service's work synchronously on the test thread, so the
        // broadcast exists right after this line.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent registered = broadcasts.get(broadcasts.size() - 1);
        assertEquals(RegistrationIntentService.TOKEN_REGISTERED, registered.getAction());
        // `getToken` yields the same value for the same sender, scope and package, so the
        // broadcast token can be compared with a fresh call.
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM"), registered.getStringExtra("token"));
    }

    @Test
    public void noticePostsNotificationOpeningTheGame() {
        receive("notice", "{\"title\":\"Match\",\"body\":\"Your turn\",\"icon\":\"no_such_icon\",\"link\":\"tennis://match/7\"}");

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Match", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your turn", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // unknown icon name: the app icon
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.contentIntent);
        // The saved intent is the one wrapped in the `PendingIntent`, so its target and extras can
        // be checked.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainNativeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("tennis://match/7", opens.getStringExtra("link"));
    }

    @Test
    public void badNoticeOrOtherTypePostsNothing() {
        receive("notice", "{not json");
        receive("chat", "{\"title\":\"t\",\"body\":\"b\",\"icon\":\"icon\",\"link\":\"\"}");
        // Malformed JSON, another type and a missing type must each return without throwing as
        // well as post nothing.
        receive(null, "{}");

        assertTrue(notifications().isEmpty());
    }
}
