// Stand-in for com.google.android.gms.gcm.GcmListenerService of Google Play services (GCM);
// a plain Service whose onMessageReceived subclasses override.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public GcmListenerService() {
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
