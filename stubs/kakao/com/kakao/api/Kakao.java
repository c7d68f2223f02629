// Stand-in for com.kakao.api.Kakao of the Kakao SDK 1.x (sign-in service), with only the members the project calls.
// login/onActivityResult complete at once with generated tokens; the access token is "<user part>.<random>", where
// the user part comes from the client id and the app's package, and localUser's user_id is derived from that part.
// Callbacks are posted to the main looper.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class Kakao {
    private static final long EXPIRES_IN = 43199;

    public enum LogLevel {
        Release, Error, Debug
    }

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String clientId;
    private LogLevel logLevel = LogLevel.Release;
    private KakaoTokenListener tokenListener;
    private volatile String accessToken;
    private volatile String refreshToken;

    /**
     * `clientSecret` and `redirectUri` are ignored in this stub.
     */
    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        this.context = context;
        this.clientId = clientId;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setTokenListener(KakaoTokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        if (tokenListener != null) {
            tokenListener.onSetTokens(accessToken, refreshToken);
        }
    }

    public boolean hasTokens() {
        return accessToken != null && !accessToken.isEmpty();
    }

    /**
     * Logs in at once with generated tokens and no sign-in screen, unlike the Kakao SDK, which
     * sends the user to the Kakao app or web login.
     */
    public void login(Activity activity, KakaoResponseHandler handler) {
        completeLogin(handler);
    }

    /**
     * `requestCode`, `resultCode` and `data` are ignored, so any call here issues fresh tokens,
     * even after a cancelled login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
            KakaoResponseHandler handler) {
        completeLogin(handler);
    }

    /**
     * The user id is derived by hashing the token locally, with no request to Kakao's servers.
     */
    public void localUser(final KakaoResponseHandler responseHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String token = accessToken;
                if (token == null || token.isEmpty()) {
                    responseHandler.onError(401, -400, json("error", "no tokens"));
                    return;
                }
                int dot = token.indexOf('.');
                String userPart = dot < 0 ? token : token.substring(0, dot);
                long userId = Long.parseLong(sha256(userPart).substring(0, 15), 16);
                responseHandler.onComplete(200, 0, json("user_id", userId));
            }
        });
    }

    /**
     * Only clears the local tokens; no server is contacted, and `unregister` does the same.
     */
    public void logout(KakaoResponseHandler responseHandler) {
        clearAndComplete(responseHandler);
    }

    public void unregister(KakaoResponseHandler responseHandler) {
        clearAndComplete(responseHandler);
    }

    private void completeLogin(final KakaoResponseHandler responseHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String userPart = sha256(clientId + ":" + context.getPackageName()).substring(0, 32);
                String access = userPart + "." + UUID.randomUUID().toString().replace("-", "");
                String refresh = UUID.randomUUID().toString().replace("-", "");
                setTokens(access, refresh);
                JSONObject result = json("access_token", access);
                try {
                    result.put("refresh_token", refresh);
                    result.put("expires_in", EXPIRES_IN);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                responseHandler.onComplete(200, 0, result);
            }
        });
    }

    private void clearAndComplete(final KakaoResponseHandler responseHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setTokens(null, null);
                responseHandler.onComplete(200, 0, new JSONObject());
            }
        });
    }

    private static JSONObject json(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String sha256(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
