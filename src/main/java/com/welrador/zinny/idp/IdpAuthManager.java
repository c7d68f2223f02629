/*
 * Keeps one shared registry of identity-provider handlers, keyed by a short code, and sends login,
 * token check, logout, unregister and activity-result calls to the handler for a code. initialize
 * must run first: it saves the Activity used for preference access, loads the built-in handlers by
 * class name and initializes every registered handler. idpLogin records the active code in
 * preferences while the handler call runs, and the two activity-result methods read that record to
 * pick a handler. Each public routing method returns a 4001 result when an exception is thrown,
 * instead of letting it propagate.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.ErrorLogManager;
import com.welrador.zinny.util.PreferenceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class IdpAuthManager {
    private static final String TAG = "IdpAuthManager";

    /**
     * Lets callers register extra handlers. A code that is already present gets the new handler
     * but keeps its original position in the insertion-ordered map. Handlers added before
     * initialize are initialized there; handlers added later are not.
     */
    public static class Settings {
        public static void addAuthHandler(String idpCode, IdpAuthHandler authHandler) {
            NZLog.d(TAG, "addAuthHandler: " + idpCode);
            // An empty or null code, or a null handler, is dropped without any error, so the
            // problem only appears later as a 3001 result from the routing methods.
            if (!TextUtils.isEmpty(idpCode) && authHandler != null) {
                IdpAuthManager.authHandlerMap.put(idpCode, authHandler);
            }
        }
    }

    /**
     * Set by initialize and read by IdpLoginStateManager for every preference access, so it stays
     * null until initialize has run.
     */
    private static Context activity = null;
    private static final Map<String, IdpAuthHandler> authHandlerMap = new LinkedHashMap<>();

    public static void initialize(Activity activity) {
        IdpAuthManager.activity = activity;

        // Built-in handlers by code. A class that cannot be loaded or built is skipped, so the
        // registry holds only the built-ins that load.
        Map<String, String> idpClassNameMap = new LinkedHashMap<>();
        idpClassNameMap.put("zd3", "com.welrador.zinny.idp.NZDevice3Auth");
        idpClassNameMap.put("facebook", "com.welrador.zinny.idp.NZFacebookAuth");
        idpClassNameMap.put("google", "com.welrador.zinny.idp.NZGoogleAuth");
        idpClassNameMap.put("kakao1", "com.welrador.zinny.idp.NZForKakaoAuth");
        idpClassNameMap.put("kakao2", "com.welrador.zinny.idp.NZKakao2Auth");

        // A built-in code replaces any handler that Settings registered earlier under the same
        // code.
        for (Map.Entry<String, String> entry : idpClassNameMap.entrySet()) {
            IdpAuthHandler authHandler = getIdpClass(entry.getValue());
            if (authHandler != null) {
                authHandlerMap.put(entry.getKey(), authHandler);
            }
        }

        // Initializes the handlers in insertion order. The first failure throws
        // IllegalStateException, and the handlers after it stay uninitialized even though every
        // loaded built-in is already in the map.
        for (Map.Entry<String, IdpAuthHandler> entry : authHandlerMap.entrySet()) {
            NZResult<Void> initResult = entry.getValue().initialize(activity);
            NZLog.i(TAG, entry.getKey() + " init result: " + initResult);
            if (!initResult.isSuccess()) {
                throw new IllegalStateException("IDP " + entry.getKey() + " init falied: " + initResult);
            }
        }
    }

    /**
     * Loads the class by name and builds it with its no-argument constructor. Any failure, such as
     * an unknown class, an inaccessible constructor or a class that does not implement
     * IdpAuthHandler, is logged and yields null.
     */
    private static IdpAuthHandler getIdpClass(String className) {
        NZLog.d(TAG, "getIdpClass: " + className);

        IdpAuthHandler idpHandler = null;

        try {
            Class<?> idpClass = Class.forName(className);
            if (idpClass != null) {
                idpHandler = (IdpAuthHandler)idpClass.newInstance();
            }
        } catch(Exception ignore) {
            NZLog.d(TAG, "getIdpClass(not exist)" + className);
        }

        return idpHandler;
    }

    /**
     * Example: idpLogin(a, "google") with the google handler loaded stores "google" as the current
     * login and calls the handler. On failure it writes an IDPLoginError log tagged "google" and
     * returns a failed result.
     */
    public static NZResult<NZIdpAccount> idpLogin(Activity activity, String idpCode) {
        NZLog.d(TAG, "idpLogin: " + idpCode);
        try {
            IdpAuthHandler handler = authHandlerMap.get(idpCode);

            if (handler == null) {
                return NZResult.getResult(3001, idpCode + " is not defined in IDPAuthManager");
            }

            // Stored before the handler call so that onActivityResult and isIdpLoginProcess can
            // find this code while the handler is still running.
            IdpLoginStateManager.setIdpLoginStart(idpCode);
            NZResult<NZIdpAccount> idpLoginResult = handler.idpLogin(activity);
            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            if (!idpLoginResult.isSuccess()) {
                Map<String, Object> logBody = new LinkedHashMap<>();
                logBody.put("result", idpLoginResult);

                ErrorLogManager.writeLog("IDPLoginError", idpCode, null, logBody);
                return NZResult.getResult(idpLoginResult);
            }

            // On success only the account is carried into a new success result.
            return NZResult.getSuccessResult(idpLoginResult.getContent());
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        } finally {
            // Runs on every exit, including the unknown-code return and exceptions, and removes
            // the stored code whatever code it holds.
            IdpLoginStateManager.setIdpLoginEnd(idpCode);
        }
    }

    /**
     * The handler is chosen by the account's own code. A null account fails in the lookup and
     * comes back as 4001. A failed check is logged as IDPCheckAuthError but returned unchanged.
     */
    public static NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount authData) {
        NZLog.d(TAG, "checkAuth: " + authData);
        try {
            IdpAuthHandler handler = authHandlerMap.get(authData.getIdpCode());

            if (handler == null) {
                NZLog.i(TAG, "checkAuth - not found idp: " + authData.getIdpCode());
                return NZResult.getResult(3001, authData.getIdpCode() + " handler is not registered");
            } else {
                NZResult<NZIdpAccount> checkResult = handler.checkAuth(activity, authData);

                if (!checkResult.isSuccess()) {
                    Map<String, Object> logBody = new LinkedHashMap<>();
                    logBody.put("result", checkResult);

                    ErrorLogManager.writeLog("IDPCheckAuthError", authData.getIdpCode(), null, logBody);
                }

                return checkResult;
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Unlike unregister, an unknown code here is reported as a 3001 failure.
     */
    public static NZResult<Void> logout(NZIdpAccount authData) {
        NZLog.d(TAG, "logout: " + authData);
        try {
            IdpAuthHandler handler = authHandlerMap.get(authData.getIdpCode());

            if (handler == null) {
                NZLog.i(TAG, "logout - not found idp: " + authData.getIdpCode());
                return NZResult.getResult(3001, authData.getIdpCode() + " handler is not registered");
            } else {
                return handler.logout();
            }
        } catch(Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    public static NZResult<Void> unregister(NZIdpAccount authData) {
        NZLog.d(TAG, "unregister: " + authData);
        try {
            IdpAuthHandler handler = authHandlerMap.get(authData.getIdpCode());

            if (handler == null) {
                NZLog.i(TAG, "unregister - not found idp: " + authData.getIdpCode());
                // An unknown code is treated as nothing to unregister and reports success.
                return NZResult.getSuccessResult();
            } else {
                return handler.unregister();
            }
        } catch(Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Forwards the result to the handler whose code idpLogin stored. With no stored code it
     * returns 3000; with a stored code that has no handler it returns 3001.
     */
    public static NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode);
        try {
            String currentIdpLogin = IdpLoginStateManager.getCurrentIdpLogin();
            if(TextUtils.isEmpty(currentIdpLogin)) {
                return NZResult.getResult(3000, "currentIdpLogin is not set");
            } else {
                IdpAuthHandler handler = authHandlerMap.get(currentIdpLogin);

                if (handler != null) {
                    return handler.onActivityResult(requestCode, resultCode, data);
                } else {
                    NZLog.w(TAG, currentIdpLogin + " handler is not registered");
                    return NZResult.getResult(3001, currentIdpLogin + " handler is not registered");
                }
            }
        } catch(Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Uses the same routing as onActivityResult, but the handler also finishes the login and
     * returns the account.
     */
    public static NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResultAndIdpLogin: " + requestCode);
        try {
            String currentIdpLogin = IdpLoginStateManager.getCurrentIdpLogin();
            if(TextUtils.isEmpty(currentIdpLogin)) {
                return NZResult.getResult(3000, "currentIdpLogin is not set");
            } else {
                IdpAuthHandler handler = authHandlerMap.get(currentIdpLogin);

                if (handler != null) {
                    return handler.onActivityResultAndIdpLogin(activity, requestCode, resultCode, data);
                } else {
                    NZLog.w(TAG, currentIdpLogin + " handler is not registered");
                    return NZResult.getResult(3001, currentIdpLogin + " handler is not registered");
                }
            }
        } catch(Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * True only while a code is stored, which is between setIdpLoginStart and the finally block of
     * idpLogin.
     */
    public static boolean isIdpLoginProcess() {
        String currentIdpLogin = IdpLoginStateManager.getCurrentIdpLogin();
        return !TextUtils.isEmpty(currentIdpLogin);
    }

    /**
     * Keeps the active login code under one fixed preference name and key, through the Context
     * saved by initialize.
     */
    private static class IdpLoginStateManager {
        private static final String PREF_NAME = "IdpLoginStateManager";
        private static final String PREF_KEY = "IdpCode";

        public static void setIdpLoginStart(String code) {
            NZLog.d(TAG, "setIdpLoginStart: " + code);
            PreferenceUtil.setString(activity, PREF_NAME, PREF_KEY, code);
        }

        /**
         * The code argument is used only for logging; the single stored key is removed whatever
         * its value.
         */
        public static void setIdpLoginEnd(String code) {
            NZLog.d(TAG, "setIdpLoginEnd: " + code);
            PreferenceUtil.removeKey(activity, PREF_NAME, PREF_KEY);
        }

        public static String getCurrentIdpLogin() {
            return PreferenceUtil.getString(activity, PREF_NAME, PREF_KEY);
        }
    }
}
