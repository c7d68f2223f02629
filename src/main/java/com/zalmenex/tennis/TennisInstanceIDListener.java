/*
 * Responds to a token refresh by starting RegistrationIntentService, which fetches the new token
 * and broadcasts it.
 */
package com.zalmenex.tennis;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TennisInstanceIDListener extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
