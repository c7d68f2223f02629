/*
 * Implements Kakao sign-in, session check, logout and unregister by turning the Kakao SDK's
 * callback-based calls into blocking calls that return an NZResult. Each operation creates a
 * MutexLock, hands SDK work to UiThreadManager, then waits on lock() until a KakaoResponseHandler
 * callback stores a result with setContent and calls unlock. initialize must succeed first,
 * because it takes the shared Kakao instance from NZKakaoManager; the other methods return 3001
 * while that instance is null. A login has two steps: get an access token, then request the local
 * user, whose user_id is combined with the token into an NZIdpAccount.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.AndroidManifestUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.NetworkUtil;

import org.json.JSONObject;

class NZForKakaoAuth implements IdpAuthHandler {
    private static final String TAG = "NZKakaoAuth";

    /**
     * Set only by idpLogin, inside its UI-thread runnable. It is read both by the auth activity's
     * action and by onActivityResult, which hands it to the SDK. It stays null until idpLogin has
     * run that step.
     */
    private KakaoResponseHandler loginResponseHandler;

    /**
     * Set by initialize and again by each idpLogin. logout and unregister build their handlers
     * with it, and onActivityResult passes it to the SDK.
     */
    private Activity activity;
    /**
     * Kakao instance shared through NZKakaoManager, set after a successful initKakao; null means
     * initialize has not yet succeeded.
     */
    private Kakao kakao;

    /**
     * Stops at the first failing check and passes its result on unchanged. First NZAuthActivity
     * must be declared in the manifest, then NZKakaoManager.initKakao must succeed. Any thrown
     * exception becomes 4001 carrying the exception text.
     */
    @Override
    public NZResult<Void> initialize(Activity activity) {
        NZLog.d(TAG, "intialize");

        try {
            // Stored before the checks, so the activity is kept even when a later check fails.
            this.activity = activity;

            // Check manifest settings
            NZResult<Void> checkResult = AndroidManifestUtil.checkActivity(activity, NZAuthActivity.class.getName());
            if (!checkResult.isSuccess()) {
                return NZResult.getResult(checkResult);
            }

            // Static init
            NZResult<Void> initResult = NZKakaoManager.initKakao(activity);
            if (!initResult.isSuccess()) {
                return NZResult.getResult(initResult);
            }
            // initKakao only reports success once its static Kakao instance is set, so the value
            // taken here is non-null.
            this.kakao = NZKakaoManager.getKakao();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }

        return NZResult.getSuccessResult();
    }

    /**
     * Runs the interactive login. It builds the login handler on the UI thread, then starts
     * NZAuthActivity, whose action calls kakao.login. It waits for the token, finishes the
     * activity, then waits for the local user request. It returns 1001 without a network, 3001
     * before initialize, the first failing step's result otherwise, and 4001 with the text of any
     * exception thrown on this thread.
     */
    @Override
    public NZResult<NZIdpAccount> idpLogin(final Activity activity) {
        NZLog.d(TAG, "idpLogin");

        try {
            if (!NetworkUtil.isNetworkConnected(activity)) {
                return NZResult.getResult(1001);
            }

            if (this.kakao == null) {
                return NZResult.getResult(3001, "Kakao instance is not initialized");
            }

            this.activity = activity;

            // Login to Kakao
            final MutexLock<NZResult<String>> idpLoginLock = MutexLock.createLock();

            // The handler goes into the field, not a local, because onActivityResult later passes
            // that same field to the SDK so the login outcome reaches these callbacks.
            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loginResponseHandler = new KakaoResponseHandler(activity) {
                        @Override
                        protected void onComplete(int priority, int status, JSONObject resultObject) {
                            try {
                                NZLog.d(TAG, "kakao.login.onComplete: " + priority + " : " + status);
                                String accessToken = resultObject.getString("access_token");
                                // Required fields; a missing one fails the login
                                resultObject.getString("refresh_token");
                                resultObject.getLong("expires_in");

                                NZResult<String> idpLoginResult = NZResult.getSuccessResult(accessToken);
                                idpLoginLock.setContent(idpLoginResult);
                                idpLoginLock.unlock();
                            } catch (Exception e) {
                                // Any exception, including a missing required field, becomes a
                                // 4001 result. Both branches set content and unlock, so the
                                // waiting caller always resumes.
                                NZResult<String> idpLoginResult = NZResult.getResult(4001, e.toString());
                                idpLoginLock.setContent(idpLoginResult);
                                idpLoginLock.unlock();
                            }
                        }

                        @Override
                        protected void onError(int priority, int status, JSONObject resultObject) {
                            NZLog.e(TAG, "kakao.login.onError: " + priority + " : " + status + " : " + resultObject);
                            // The SDK status survives only inside the message text; the result
                            // code is 4010 whatever the status.
                            NZResult<String> idpLoginResult = NZResult.getResult(4010, "kakaoStatus: " + status);
                            idpLoginLock.setContent(idpLoginResult);
                            idpLoginLock.unlock();
                        }
                    };
                }
            });

            // Open auth activity
            NZAuthActivity.start(activity, new NZAuthActivity.NZActivityAction() {
                @Override
                public void onActivityAction(Activity activity) {
                    // Reads the handler field at the moment the action runs, so it depends on the
                    // UI-thread runnable above having already assigned it; otherwise kakao.login
                    // receives null.
                    NZForKakaoAuth.this.kakao.login(activity, NZForKakaoAuth.this.loginResponseHandler);
                }
            }, idpLoginLock);

            // Wait for the auth activity is finished.
            idpLoginLock.lock();
            // Runs after the wait whatever the outcome, so the auth activity opened for this lock
            // is finished on success and failure alike.
            NZAuthActivity.finishActivity(idpLoginLock);

            // Check result
            NZResult<String> idpLoginResult = idpLoginLock.getContent();

            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            // Content is null only if the lock was released with nothing set, which neither
            // handler above does. The lock was also handed to NZAuthActivity.start, and this case
            // is reported as a destroyed activity.
            if (idpLoginResult == null) {
                return NZResult.getResult(4010, "activity is destroyed");
            }

            if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            }

            // The token comes from the login response itself, not from NZKakaoManager, and is kept
            // for building the account.
            final String accessToken = idpLoginResult.getContent();

            // Request local user
            final MutexLock<NZResult<String>> localUserLock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    kakao.localUser(new KakaoResponseHandler(activity) {
                        @Override
                        protected void onComplete(int priority, int status, JSONObject resultObject) {
                            NZLog.d(TAG, "kakao.localUser.onComplete: " + priority + " : " + status + " : " + resultObject);
                            // Saves the whole response JSON in NZKakaoManager's preference file
                            // before the ID is taken out, so NZKakaoManager.localUser can return
                            // it later.
                            NZKakaoManager.setLocalUser(activity, resultObject);

                            // optString yields an empty string when user_id is absent, so such a
                            // response still counts as success with an empty ID.
                            String kakaoUserId = resultObject.optString("user_id");
                            NZResult<String> localUserResult = NZResult.getSuccessResult(kakaoUserId);
                            localUserLock.setContent(localUserResult);
                            localUserLock.unlock();
                        }

                        @Override
                        protected void onError(int priority, int status, JSONObject resultObject) {
                            NZLog.e(TAG, "kakao.localUser.onError: " + priority + " : " + status + " : " + resultObject);
                            // On -400 the SDK's tokens are set to null. Nulls are the input that
                            // NZKakaoManager's token listener handles by removing the saved pair.
                            if (status == -400) {
                                kakao.setTokens(null, null);
                            }
                            NZResult<String> localUserResult = NZResult.getResult(4010, "kakaoStatus: " + status);
                            localUserLock.setContent(localUserResult);
                            localUserLock.unlock();
                        }
                    });
                }
            });

            // Both handlers set content before unlocking, so the result is present after this
            // wait.
            localUserLock.lock();
            NZResult<String> localUserResult = localUserLock.getContent();

            NZLog.d(TAG, "localUserResult: " + localUserResult);

            if (!localUserResult.isSuccess()) {
                return NZResult.getResult(localUserResult);
            }

            String kakaoUserId = localUserResult.getContent();

            // Builds the account from the Kakao user ID, the fresh token, and the client ID and
            // SDK version reported by NZKakaoManager.
            NZIdpAccount idpAccount = NZIdpAccount.createKakao1Account(kakaoUserId, accessToken, NZKakaoManager.getClientId(), NZKakaoManager.getSdkVer());
            return NZResult.getSuccessResult(idpAccount);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Checks an existing session without UI. A successful local user request shows the SDK's
     * current tokens still work. The access token cached in NZKakaoManager is then written into
     * the given account under "accessToken", and that same object is returned. Unlike idpLogin, it
     * does not update the activity field.
     */
    @Override
    public NZResult<NZIdpAccount> checkAuth(final Activity activity, final NZIdpAccount idpAccount) {
        NZLog.d(TAG, "checkAuth");

        try {
            if (!NetworkUtil.isNetworkConnected(activity)) {
                return NZResult.getResult(1001);
            }

            if (this.kakao == null) {
                return NZResult.getResult(3001, "Kakao instance is not initialized");
            }

            // Request local user
            final MutexLock<NZResult<String>> localUserLock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    kakao.localUser(new KakaoResponseHandler(activity) {
                        @Override
                        protected void onError(int priority, int status, JSONObject resultObject) {
                            NZLog.e(TAG, "kakao.localUser.onError: " + priority + " : " + status + " : " + resultObject);
                            // Same -400 token reset as in idpLogin.
                            if (status == -400) {
                                kakao.setTokens(null, null);
                            }
                            NZResult<String> localUserResult = NZResult.getResult(4010, "kakaoStatus: " + status);
                            localUserLock.setContent(localUserResult);
                            localUserLock.unlock();
                        }

                        @Override
                        protected void onComplete(int priority, int status, JSONObject resultObject) {
                            NZLog.d(TAG, "kakao.localUser.onComplete: " + priority + " : " + status + " : " + resultObject);
                            NZKakaoManager.setLocalUser(activity, resultObject);

                            String kakaoUserId = resultObject.optString("user_id");
                            NZResult<String> localUserResult = NZResult.getSuccessResult(kakaoUserId);
                            localUserLock.setContent(localUserResult);
                            localUserLock.unlock();
                        }
                    });
                }
            });

            localUserLock.lock();
            NZResult<String> localUserResult = localUserLock.getContent();

            NZLog.d(TAG, "localUserResult: " + localUserResult);

            if (!localUserResult.isSuccess()) {
                return NZResult.getResult(localUserResult);
            }

            // Is valid the current access token
            String accessToken = NZKakaoManager.getAccessToken();

            // A null or empty token fails with 4010 even though the local user request succeeded.
            if (TextUtils.isEmpty(accessToken)) {
                return NZResult.getResult(4010, "access token is null");
            }

            // Mutates the caller's account in place; the success result wraps that same object.
            idpAccount.put("accessToken", accessToken);

            return NZResult.getSuccessResult(idpAccount);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Returns 3001 before initialize and 4010 when the SDK holds no tokens, so no request is sent
     * in either case. Otherwise it waits for kakao.logout and returns the handler's result
     * unchanged.
     */
    @Override
    public NZResult<Void> logout() {
        NZLog.d(TAG, "logout");

        try {
            if (this.kakao == null) {
                return NZResult.getResult(3001, "Kakao instance is not initialized");
            }

            if (!this.kakao.hasTokens()) {
                return NZResult.getResult(4010, "Token is not exist");
            }

            final MutexLock<NZResult<Void>> logoutLock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Built with the activity field, so initialize or idpLogin must have set it
                    // before this runs.
                    KakaoResponseHandler logoutResponseHandler = new KakaoResponseHandler(activity) {
                        @Override
                        protected void onComplete(int priority, int status, JSONObject resultObject) {
                            NZLog.d(TAG, "kakao.logout.onComplete: " + priority + " : " + status + " : " + resultObject);
                            NZResult<Void> logoutResult = NZResult.getSuccessResult();
                            logoutLock.setContent(logoutResult);
                            logoutLock.unlock();
                        }

                        @Override
                        protected void onError(int priority, int status, JSONObject resultObject) {
                            NZLog.e(TAG, "kakao.logout.onError: " + priority + " : " + status + " : " + resultObject);
                            NZResult<Void> logoutResult = NZResult.getResult(4010, "kakaoStatus: " + status);
                            logoutLock.setContent(logoutResult);
                            logoutLock.unlock();
                        }
                    };

                    kakao.logout(logoutResponseHandler);
                }
            });

            // Both handlers set content before unlocking, and the result is returned as received.
            logoutLock.lock();
            NZResult<Void> logoutResult = logoutLock.getContent();

            NZLog.d(TAG, "logoutResult: " + logoutResult);

            return logoutResult;

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Same shape as logout, but it calls kakao.unregister. Because of the token check, an account
     * with no stored tokens cannot be unregistered through this method.
     */
    @Override
    public NZResult<Void> unregister() {
        NZLog.d(TAG, "unregister");

        try {
            if (this.kakao == null) {
                return NZResult.getResult(3001, "Kakao instance is not initialized");
            }

            if (!this.kakao.hasTokens()) {
                return NZResult.getResult(4010, "Token is not exist");
            }

            final MutexLock<NZResult<Void>> unregisterLock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    KakaoResponseHandler unregisterResponseHandler = new KakaoResponseHandler(activity) {
                        @Override
                        protected void onComplete(int priority, int status, JSONObject resultObject) {
                            NZLog.d(TAG, "kakao.unregister.onComplete: " + priority + " : " + status + " : " + resultObject);
                            NZResult<Void> unregisterResult = NZResult.getSuccessResult();
                            unregisterLock.setContent(unregisterResult);
                            unregisterLock.unlock();
                        }

                        @Override
                        protected void onError(int priority, int status, JSONObject resultObject) {
                            NZLog.e(TAG, "kakao.unregister.onError: " + priority + " : " + status + " : " + resultObject);
                            NZResult<Void> unregisterResult = NZResult.getResult(4010, "kakaoStatus: " + status);
                            unregisterLock.setContent(unregisterResult);
                            unregisterLock.unlock();
                        }
                    };

                    kakao.unregister(unregisterResponseHandler);
                }
            });

            unregisterLock.lock();
            NZResult<Void> unregisterResult = unregisterLock.getContent();

            NZLog.d(TAG, "unregisterResult: " + unregisterResult);

            return unregisterResult;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Forwards an activity result to the SDK together with the activity field and the login
     * handler left by idpLogin; this is how the interactive login's callbacks receive their
     * outcome. Exceptions are only logged, so success is returned even after one. Only a missing
     * Kakao instance yields 3001.
     */
    @Override
    public NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);

        try {
            if (this.kakao == null) {
                return NZResult.getResult(3001, "Kakao instance is not initialized");
            }

            this.kakao.onActivityResult(requestCode, resultCode, data, this.activity, this.loginResponseHandler);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }

        return NZResult.getSuccessResult();
    }

    /**
     * Completes a login from an activity result without NZAuthActivity. A local handler, not the
     * field, receives the SDK's outcome. The same local user step as in idpLogin then builds the
     * account. There is no network check, and no auth activity is finished.
     */
    @Override
    public NZResult<NZIdpAccount> onActivityResultAndIdpLogin(final Activity activity, int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResultAndIdpLogin: " + requestCode + " : " + resultCode + " : " + data);

        try {
            if (this.kakao == null) {
                return NZResult.getResult(3001, "Kakao instance is not initialized");
            }

            // Login to Kakao
            final MutexLock<NZResult<String>> idpLoginLock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    KakaoResponseHandler loginResponseHandler = new KakaoResponseHandler(activity) {
                        @Override
                        protected void onComplete(int priority, int status, JSONObject resultObject) {
                            NZLog.d(TAG, "kakao.onActivityResult.onComplete: " + priority + " : " + status);
                            try {
                                String accessToken = resultObject.getString("access_token");
                                // Required fields; a missing one fails the login
                                resultObject.getString("refresh_token");
                                resultObject.getLong("expires_in");

                                NZResult<String> idpLoginResult = NZResult.getSuccessResult(accessToken);
                                idpLoginLock.setContent(idpLoginResult);
                                idpLoginLock.unlock();
                            } catch (Exception e) {
                                NZResult<String> idpLoginResult = NZResult.getResult(4001, e.toString());
                                idpLoginLock.setContent(idpLoginResult);
                                idpLoginLock.unlock();
                            }
                        }

                        @Override
                        protected void onError(int priority, int status, JSONObject resultObject) {
                            NZLog.e(TAG, "kakao.onActivityResult.onError: " + priority + " : " + status + " : " + resultObject);
                            NZResult<String> idpLoginResult = NZResult.getResult(4010, "kakaoStatus: " + status);
                            idpLoginLock.setContent(idpLoginResult);
                            idpLoginLock.unlock();
                        }
                    };

                    // Passes null where onActivityResult passes the activity field; the handler
                    // built just above receives the result.
                    kakao.onActivityResult(requestCode, resultCode, data, null, loginResponseHandler);
                }
            });

            // Wait for the login result.
            idpLoginLock.lock();

            // Check result
            NZResult<String> idpLoginResult = idpLoginLock.getContent();

            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            // Same null case as in idpLogin, reported the same way.
            if (idpLoginResult == null) {
                return NZResult.getResult(4010, "activity is destroyed");
            }

            if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            }

            final String accessToken = idpLoginResult.getContent();

            // Request local user
            final MutexLock<NZResult<String>> localUserLock = MutexLock.createLock();

            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    kakao.localUser(new KakaoResponseHandler(activity) {
                        @Override
                        protected void onError(int priority, int status, JSONObject resultObject) {
                            NZLog.e(TAG, "kakao.localUser.onError: " + priority + " : " + status + " : " + resultObject);
                            if (status == -400) {
                                kakao.setTokens(null, null);
                            }
                            NZResult<String> localUserResult = NZResult.getResult(4010, "kakaoStatus: " + status);
                            localUserLock.setContent(localUserResult);
                            localUserLock.unlock();
                        }

                        @Override
                        protected void onComplete(int priority, int status, JSONObject resultObject) {
                            NZLog.d(TAG, "kakao.localUser.onComplete: " + priority + " : " + status + " : " + resultObject);
                            NZKakaoManager.setLocalUser(activity, resultObject);

                            String kakaoUserId = resultObject.optString("user_id");
                            NZResult<String> localUserResult = NZResult.getSuccessResult(kakaoUserId);
                            localUserLock.setContent(localUserResult);
                            localUserLock.unlock();
                        }
                    });
                }
            });

            localUserLock.lock();
            NZResult<String> localUserResult = localUserLock.getContent();

            NZLog.d(TAG, "localUserResult: " + localUserResult);

            if (!localUserResult.isSuccess()) {
                return NZResult.getResult(localUserResult);
            }

            String kakaoUserId = localUserResult.getContent();

            NZIdpAccount idpAccount = NZIdpAccount.createKakao1Account(kakaoUserId, accessToken, NZKakaoManager.getClientId(), NZKakaoManager.getSdkVer());
            return NZResult.getSuccessResult(idpAccount);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
}
