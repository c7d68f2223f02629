/*
 * Fetches a GCM registration token on the service's worker thread, then broadcasts it with the
 * TOKEN_REGISTERED action and a "token" extra; if fetching fails with an IOException, no broadcast
 * is sent.
 */
package com.zalmenex.tennis;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Prefixed with the class's canonical name, giving
     * "com.zalmenex.tennis.RegistrationIntentService.TOKEN_REGISTERED", which receivers must match
     * exactly.
     */
    public static final String TOKEN_REGISTERED = RegistrationIntentService.class.getCanonicalName() + ".TOKEN_REGISTERED";

    public RegistrationIntentService() {
        super(TAG);
    }
 
    @Override
    protected void onHandleIntent(Intent intent) { 
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // This call blocks on the network, which is acceptable because onHandleIntent runs off
            // the main thread.
            String token = instanceID.getToken(SENDER_ID, "GCM");
            Log.d(TAG, "GCM Registration Token: " + token);

            Intent registeredToken = new Intent(TOKEN_REGISTERED);
            registeredToken.putExtra("token", token);
            sendBroadcast(registeredToken);

        } catch (IOException e) {
            Log.e(TAG, "GCM Registration Failed:\n" + e.getStackTrace());
        }
    }

}
