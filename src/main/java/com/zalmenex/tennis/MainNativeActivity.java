/*
 * Host activity that ties the SDK to the Android lifecycle. onCreate starts NZApplication and the
 * registration service. onResume resumes the SDK and onPause pauses it, each logging the answer.
 */
package com.zalmenex.tennis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welrador.zinny.NZApplication;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;

public class MainNativeActivity extends Activity {
    private static final String TAG = "MainNativeActivity";

    /**
     * Written from the start callback and read by other threads, hence volatile. It stays null
     * until start answers, and tests reset it to null before a relaunch.
     */
    public static volatile NZResult<Boolean> startResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NZApplication.start(this, new NZResultCallback<Boolean>() {
            @Override
            public void onResult(NZResult<Boolean> result) {
                Log.i(TAG, "start: " + result);
                startResult = result;
            }
        });
        // Runs on every onCreate, independently of whether start has answered yet.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        NZApplication.resume(this, new NZResultCallback<Void>() {
            @Override
            public void onResult(NZResult<Void> result) {
                Log.i(TAG, "resume: " + result);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        NZApplication.pause();
    }
}
