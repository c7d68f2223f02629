/*
 * Registers the device for push messages after a login, then stores the resulting token on the
 * current player. initialize keeps the first context it gets and adds a login listener that runs
 * register on a pooled thread. register reads the project id from the app profile, caches it, gets
 * a registration id from GCMPushManager and hands it to registerPushToken. registerPushToken sends
 * that id and the device id through updatePlayer. initialize must run first, because register and
 * registerPushToken both use the stored context.
 */
package com.welrador.zinny.push;

import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.profile.AppProfileService;
import com.welrador.zinny.util.DeviceUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushService {
    private static final String FIELD_KEY_GCM_PROJECT_ID = "gcmProjectId";
    private static final String TAG = "PushService";

    /**
     * Only the first initialize call sets this; later calls keep it.
     */
    private static Context context;
    /**
     * Cached after a profile lookup gives a non-empty value; while it is empty, each register call
     * looks it up again.
     */
    private static String gcmProjectId;

    private PushService() {

    }

    public static void initialize(Context ctx) {
        NZLog.i(TAG, "initialize");
        // This guard adds the listener only once, so a login does not start duplicate
        // registrations.
        if (null == context) {
            context = ctx;

            // New Core Manager Listener
            CoreManager.getInstance().addCoreStateListener(new CoreManager.CoreStateListener() {
                /**
                 * Manager 에서 로그인이 수행된 후 호출된다.
                 * 이후 플레이어 정보를 조회할 수 있다.
                 */
                @Override
                public void onLogin() {
                    // register waits for the profile lookup and the GCM call to return, so it runs
                    // on a pooled thread instead of the listener's calling thread.
                    ThreadPoolManager.run(new Runnable() {
                        @Override
                        public void run() {
                            register();
                        }
                    });
                }

                /**
                 * Manager 에서의 로그아웃 성공시 호출된다.
                 */
                @Override
                public void onLogout() {

                }

                @Override
                public void onPause() {

                }
            });
        }
    }

    public static void register() {
        NZLog.i(TAG, "register");
        // Once the id is cached, later calls skip the profile request and go straight to GCM
        // registration.
        if (TextUtils.isEmpty(gcmProjectId)) {
            final List<String> fieldList = Arrays.asList(FIELD_KEY_GCM_PROJECT_ID);
            final NZResult<Map<String, Object>> getAppInfoResult = AppProfileService.getAppInfo(fieldList);
            if (!getAppInfoResult.isSuccess()) {
                NZLog.e(TAG, "getAppInfoResult: " + getAppInfoResult);
                return;
            }

            final Map<String, Object> fieldMap = getAppInfoResult.getContent();
            if (!fieldMap.containsKey(FIELD_KEY_GCM_PROJECT_ID)) {
                NZLog.e(TAG, "gcm project id is not registered in app profile");
                return;
            }

            // An empty stored value is kept here but still counts as missing, so the next call
            // queries the profile again.
            gcmProjectId = (String) fieldMap.get(FIELD_KEY_GCM_PROJECT_ID);
            if (TextUtils.isEmpty(gcmProjectId)) {
                NZLog.e(TAG, "gcm project id is invalid: " + gcmProjectId);
                return;
            }
        }

        final String regId = GCMPushManager.register(context, gcmProjectId);
        // A null or empty id ends the attempt with only a warning, and no token is sent.
        if (TextUtils.isEmpty(regId)) {
            NZLog.w(TAG, "GCM Push Register Failed");
        } else {
            final NZResult<Void> registerPushTokenResult = registerPushToken(regId);
            NZLog.i(TAG, "registerDeviceToken: " + registerPushTokenResult);
        }
    }

    private static NZResult<Void> registerPushToken(final String pushToken) {
        NZLog.i(TAG, "registerPushToken: " + pushToken);

        // A LinkedHashMap keeps the fields in insertion order: pushToken first, then deviceId.
        final Map<String, Object> fieldMap = new LinkedHashMap<String, Object>();
        fieldMap.put("pushToken", pushToken);
        fieldMap.put("deviceId", DeviceUtil.getDeviceId(context));

        return CoreManager.getInstance().getPlayer().updatePlayer(fieldMap);
    }

}
