/*
 * Handles incoming GCM messages. A message whose "type" is "notice" carries a JSON "data" string;
 * its title, body, icon and link become a system notification that opens MainNativeActivity with
 * the link as an extra. Every other type, including a missing one, is only logged, and malformed
 * notice JSON is logged and dropped.
 */
package com.zalmenex.tennis;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class TennisGcmListener extends GcmListenerService {
    private static final String TAG = "TEN_GCM";
 
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "From: " + from);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        // check gcm message type
        String type = data.getString("type");
        // String.valueOf turns a missing type into "null", so a message without "type" falls to
        // the default branch instead of throwing in the switch.
        switch (String.valueOf(type)) {
            case "notice":
                // parse data
                try {
                    JSONObject dataJson = new JSONObject(data.getString("data"));
                    // getString throws JSONException when a key is absent, so all four fields are
                    // required; a payload with no "icon", for example, shows nothing.
                    String title = dataJson.getString("title");
                    String body = dataJson.getString("body");
                    String icon = dataJson.getString("icon");
                    String link = dataJson.getString("link");

                    // show notification
                    sendNotification(title, body, icon, link);
                    
                } catch (JSONException e) {
                    Log.d(TAG, "invalid notification format: " + e.getMessage() + "\n" + e.getStackTrace());
                }
                break;

            default:
                Log.d(TAG, "unhandled GCM type: " + type);
                break;
        }
    }

    private void sendNotification(String title, String body, String icon, String link) {
        Intent intent = new Intent(this, MainNativeActivity.class);
        intent.putExtra("link", link);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        // getIdentifier returns 0 when no drawable has that name: icon "ball" resolves only if a
        // drawable named ball exists, otherwise R.drawable.icon is used.
        int iconId = getResources().getIdentifier(icon, "drawable", getPackageName());
        if (iconId == 0) {
            iconId = R.drawable.icon;
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID means each new notice replaces the one still shown rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification reuse older one */, notificationBuilder.build());
    }
}
