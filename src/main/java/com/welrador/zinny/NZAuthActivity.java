/*
 * Hosts a short-lived activity that runs a caller-supplied action with itself as the Activity,
 * passing that state through a static map instead of the intent. start() stores an
 * ActivityParameters under a fresh transaction id and puts only that id in the intent; onCreate()
 * looks the entry up, records itself in it and runs the action. onDestroy() unlocks the caller's
 * MutexLock if it is still locked and drops the entry. Activity results go to every registered
 * static listener, and permission results go to the callback given to start().
 */
package com.welrador.zinny;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;

import com.welrador.zinny.util.MutexLock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class NZAuthActivity extends Activity implements OnRequestPermissionsResultCallback {
    private static final String TAG = "NZAuthActivity";
    private static final String EXTRA_NAME_TX_ID = "txId";
    /**
     * Shared by all instances and guarded by synchronizing on the list itself.
     */
    private static final List<NZActivityResultListener> resultListeners = new ArrayList<NZActivityResultListener>();
    /**
     * Maps transaction id to launch state; every access synchronizes on the map. start() adds
     * entries and onDestroy() removes them.
     */
    private static final Map<Long, ActivityParameters> activityParametersMap = new LinkedHashMap<Long, ActivityParameters>();
    /**
     * Seeded with the current time and incremented once per start, so ids in one process never
     * repeat; a seed of 1000 gives 1001, then 1002.
     */
    private static final AtomicLong lastTxId = new AtomicLong(System.currentTimeMillis());

    /**
     * Filled in onCreate from the map; stays null when no entry matched the intent's id.
     */
    private ActivityParameters parameters;

    public static interface NZActivityAction {
        void onActivityAction(Activity activity);
    }

    public static interface NZActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Per-launch state; activity is set by onCreate so that finishActivity can reach the running
     * instance.
     */
    private static class ActivityParameters {
        private long txId;
        private NZActivityAction action;
        private MutexLock<?> resultLock;
        private Activity activity;
        private OnRequestPermissionsResultCallback permissionResultCallback;
    }

    public static void start(Activity activity, NZActivityAction action, MutexLock<?> resultLock) {
        NZLog.d(TAG, "start: " + activity + " : " + action);
        // Passes no permission callback, so permission results for this launch are dropped.
        start(activity, action, resultLock, null);
    }

    public static void start(
        Activity activity, 
        NZActivityAction action, 
        MutexLock<?> resultLock, 
        OnRequestPermissionsResultCallback permissionResultCallback) {
        
        NZLog.d(TAG, "start: " + activity + " : " + action + " : " + permissionResultCallback);

        // With a null activity or action nothing is stored and nothing is started, silently.
        if (activity == null || action == null) {
            return;
        }

        try {
            long txId = lastTxId.incrementAndGet();

            ActivityParameters parameters = new ActivityParameters();
            parameters.txId = txId;
            parameters.action = action;
            parameters.resultLock = resultLock;
            parameters.permissionResultCallback = permissionResultCallback;

            // The entry is stored before startActivity so that it already exists when the new
            // instance's onCreate looks it up.
            synchronized (activityParametersMap) {
                activityParametersMap.put(txId, parameters);
            }

            Intent intent = new Intent(activity, NZAuthActivity.class);
            intent.putExtra(EXTRA_NAME_TX_ID, txId);
            activity.startActivity(intent);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    public static void addResultListener(NZActivityResultListener listener) {
        NZLog.d(TAG, "addResultListener: " + listener);

        if (listener == null) {
            return;
        }

        try {
            synchronized (resultListeners) {
                resultListeners.add(listener);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    public static void removeResultListener(NZActivityResultListener listener) {
        NZLog.d(TAG, "removeResultListener: " + listener);

        if (listener == null) {
            return;
        }

        try {
            synchronized (resultListeners) {
                resultListeners.remove(listener);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * Finishes each running instance whose parameters hold this exact lock object (reference
     * comparison); entries whose activity is not yet set are skipped. Entries leave the map later,
     * in onDestroy, not here.
     */
    public static void finishActivity(MutexLock<?> resultLock) {
        synchronized (activityParametersMap) {
            Set<Entry<Long, ActivityParameters>> set = activityParametersMap.entrySet();

            for (Entry<Long, ActivityParameters> entry : set) {
                ActivityParameters parameters = entry.getValue();

                if (parameters.resultLock == resultLock) {
                    if (parameters.activity != null) {
                        parameters.activity.finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields -1, which is never an issued id because ids start above the
        // current time, so the lookup returns null.
        long txId = getIntent().getLongExtra(EXTRA_NAME_TX_ID, -1);
        synchronized (activityParametersMap) {
            parameters = activityParametersMap.get(txId);
        }

        NZLog.d(TAG, "onCreate: " + parameters);

        if (parameters == null) {
            NZLog.e(TAG, "parameters is null");
            finish();
            return;
        }

        // Recorded before the action runs so finishActivity can find this instance even while the
        // action is still running.
        parameters.activity = this;

        if (parameters.action != null) {
            try {
                parameters.action.onActivityAction(this);
                // Cleared only after the action returns normally; if it throws, the field stays
                // set.
                parameters.action = null;
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NZLog.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        NZLog.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NZLog.d(TAG, "onDestroy");

        if (parameters != null) {
            // Releases a caller still waiting on the lock, for example when the screen closes
            // before the action's own flow unlocks it.
            if (parameters.resultLock != null && parameters.resultLock.isLock()) {
                parameters.resultLock.unlock();
            }

            synchronized (activityParametersMap) {
                // After removal, a recreated instance carrying the same intent finds no entry and
                // finishes immediately.
                activityParametersMap.remove(parameters.txId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);

        try {
            synchronized (resultListeners) {
                // Iterates a copy so a listener may add or remove listeners during its callback;
                // each call is wrapped so one throwing listener does not stop the rest.
                for (NZActivityResultListener listener : new ArrayList<NZActivityResultListener>(resultListeners)) {
                    try {
                        listener.onActivityResult(requestCode, resultCode, data);
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        NZLog.d(TAG, "onRequestPermissionsResult: " + requestCode + " : " + permissions + " : " + grantResults);

        // Forwards only when a callback was given through the four-argument start.
        if (parameters.permissionResultCallback != null) {
            parameters.permissionResultCallback.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        }

    }
}
