/*
 * Holds one process-wide Kakao SDK instance, the client credentials and tokens it uses, and
 * persists tokens and the last local user response in a private SharedPreferences file. initKakao
 * must run first. It builds the instance, registers a token listener that keeps the preference
 * file and the static token fields in step, then restores the saved tokens into the SDK.
 */
package com.welrador.zinny.idp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.Configuration;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NZKakaoManager {
    private static final String TAG = "NZKakaoManager";

    /**
     * Created once by initKakao. While it is non-null, later initKakao calls return success at
     * once without rereading resources.
     */
    private static Kakao kakao;

    private static String clientId;
    private static String clientSecret;
    private static String accessToken;
    private static String refreshToken;

    private static String prefKey = "kakao_token_pref_key";

    public static Kakao getKakao() {
        return kakao;
    }

    static NZResult<Void> initKakao(Context context) {
        if (kakao != null) {
            return NZResult.getSuccessResult();
        }

        clientId = ResourceUtil.getString(context, "kakao_client_id");
        clientSecret = ResourceUtil.getString(context, "kakao_client_secret");

        if (TextUtils.isEmpty(clientId)) {
            return NZResult.getResult(3000, "kakao_client_id is not defined in res/values/zinny_sdk_kakao_auth.xml");
        }
        if (TextUtils.isEmpty(clientSecret)) {
            return NZResult.getResult(3000, "kakao_client_secret is not defined in res/values/zinny_sdk_kakao_auth.xml");
        }

        NZLog.v(TAG, "clientId: " + clientId);
        // Logs a mask in place of the secret.
        NZLog.v(TAG, "clientSecret: " + (TextUtils.isEmpty(clientSecret) ? "" : "****"));

        // Check 'kakao' auth activity's ('kakao${Client ID}://exec') scheme
        String redirectUrl = "kakao" + clientId + "://exec";

        NZLog.v(TAG, "redirectUrl: " + redirectUrl);

        String dataScheme = "kakao" + clientId;
        Intent actionViewIntent = new Intent(Intent.ACTION_VIEW);
        actionViewIntent.addCategory(Intent.CATEGORY_DEFAULT);
        actionViewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        actionViewIntent.setData(Uri.parse(redirectUrl));
        ComponentName componentName = actionViewIntent.resolveActivity(context.getPackageManager());
        if (componentName == null) {
            return NZResult.getResult(3000, "<data android:scheme=\"" + dataScheme + "\" /> is not defined in AndroidManifest.xml");
        }

        kakao = new Kakao(context, clientId, clientSecret, redirectUrl);
        // NONE maps to the SDK's Release level, ERROR to Error, and every other debug level to
        // Debug.
        if (CoreManager.getInstance().getConfiguration().getDebugLevel() == Configuration.DebugLevel.NONE) {
            // KAKAO SDK LOG
            kakao.setLogLevel(Kakao.LogLevel.Release);
        } else if (CoreManager.getInstance().getConfiguration().getDebugLevel() == Configuration.DebugLevel.ERROR) {
            // KAKAO SDK LOG
            kakao.setLogLevel(Kakao.LogLevel.Error);
        } else {
            kakao.setLogLevel(Kakao.LogLevel.Debug);
        }

        final SharedPreferences pref = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {

            @Override
            public void onSetTokens(String accessToken, String refreshToken) {
                NZLog.d(TAG, "onSetTokens");
                // If either token is empty, both saved entries are removed, so the file never
                // keeps half a pair. The static fields still take the values given, even empty
                // ones.
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
                    pref.edit().remove("access_token").remove("refresh_token").commit();
                } else {
                    pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
                }

                NZKakaoManager.accessToken = accessToken;
                NZKakaoManager.refreshToken = refreshToken;
            }
        };
        kakao.setTokenListener(tokenListener);

        // The listener is registered before this point, so any listener call made by setTokens
        // finds it in place. Both values are null when nothing has been saved yet.
        accessToken = pref.getString("access_token", null);
        refreshToken = pref.getString("refresh_token", null);
        kakao.setTokens(accessToken, refreshToken);

        return NZResult.getSuccessResult();
    }

    public static String getSdkVer() {
        return "1.3.2";
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * Removes every saved entry, tokens and local user alike, but leaves the static token fields
     * and the Kakao instance unchanged.
     */
    static void clear(Context context) {
        final SharedPreferences pref = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    static void setLocalUser(Context context, JSONObject localuser) {
        final SharedPreferences pref = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        pref.edit().putString("local_user_key", localuser.toString()).commit();
    }

    /**
     * Returns null when nothing was saved or the saved text does not parse as JSON; a parse error
     * is printed, not thrown.
     */
    static JSONObject localUser(Context context) {
        final SharedPreferences pref = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        String localUserStr = pref.getString("local_user_key", null);
        if (localUserStr == null) {
            return null;
        }

        JSONObject localuser = null;
        try {
            localuser = new JSONObject(localUserStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localuser;
    }
}
