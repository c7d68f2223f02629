/*
 * Process-wide singleton that holds the SDK state: configuration, infodesk, the IdP account, the
 * platform access token, the player, and a coarse CoreState. init runs first, initializing the
 * services in order and moving to INIT. authorize loads the infodesk, opens the session and logs
 * in. On success it sets the token, the player and START, optionally saves the account, and
 * notifies the listeners. logout, unauthorize and a successful unregister clear all of this back
 * to INIT, while pause closes the session and resume reopens it with the cached infodesk.
 */
package com.welrador.zinny.core;

import android.app.Activity;
import android.text.TextUtils;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.LocaleManager;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.infodesk.InfodeskService;
import com.welrador.zinny.player.Player;
import com.welrador.zinny.push.PushService;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.SessionService;
import com.welrador.zinny.util.PreferenceUtil;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's core: modules, infodesk, platform session, authorization and the current player.
 */
public class CoreManager {

    private static final String TAG = "CoreManager";
    /**
     * Preferences file and key under which authorize saves the logged-in account as JSON for
     * autoLogin.
     */
    private static final String PREF_NAME = "NZCoreManager";
    private static final String PREF_KEY_ACCOUNT = "account";

    public enum CoreState {
        /**
         * NONE before init. INIT after init or after authorization is cleared. START after a login
         * or a successful resume. PAUSE after pause.
         */
        NONE, INIT, START, PAUSE
    }

    public interface CoreStateListener {
        void onLogin();

        void onLogout();

        void onPause();
    }

    private static final CoreManager instance = new CoreManager();

    /**
     * Listeners are called in order on the thread that made the change. Copy-on-write allows
     * adding a listener during a notification.
     */
    private final List<CoreStateListener> listeners = new CopyOnWriteArrayList<CoreStateListener>();

    /**
     * Set by init and used by clearAuthorization to remove the saved account.
     */
    private Activity activity;
    private Configuration configuration;
    private volatile CoreState state = CoreState.NONE;
    private volatile InfodeskData infodesk;
    private volatile NZIdpAccount authData;
    private volatile String accessToken;
    private volatile Player player;

    private CoreManager() {}

    public static CoreManager getInstance() {
        return instance;
    }

    public NZResult<Void> init(Activity activity, Configuration configuration) {
        NZLog.d(TAG, "init: " + configuration);
        try {
            this.activity = activity;
            this.configuration = configuration;
            // The services initialize in this order. An exception from any of them skips the rest,
            // leaves the state unchanged, and returns 3000.
            SdkManager.initialize(activity);
            LocaleManager.initialize(activity, configuration);
            ErrorLogManager.initialize(activity);
            InfodeskService.initialize(activity, configuration);
            IdpAuthManager.initialize(activity);
            PushService.initialize(activity);
            state = CoreState.INIT;
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(3000, e.toString());
        }
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public CoreState getState() {
        return state;
    }

    public void addCoreStateListener(CoreStateListener listener) {
        listeners.add(listener);
    }

    /** The infodesk by session when one is open, else by HTTP. */
    public NZResult<InfodeskData> loadInfodesk() {
        // Only a successful load replaces the cached infodesk, so a failure keeps the previous
        // one.
        NZResult<InfodeskData> result = SessionService.isOpen() ? InfodeskService.loadInfodeskBySession() : InfodeskService.loadInfodeskByHttp();
        if (result.isSuccess()) {
            infodesk = result.getContent();
        }
        return result;
    }

    public InfodeskData getInfodesk() {
        return infodesk;
    }

    /** The infodesk server's time. */
    public long currentTimeMillis() {
        InfodeskData current = infodesk;
        // Before any infodesk is loaded, this falls back to the device clock.
        return (current != null) ? current.getServerTimestamp() : System.currentTimeMillis();
    }

    @SuppressWarnings("unchecked")
    public NZResult<LoginData> autoLogin(Activity activity) {
        NZLog.d(TAG, "autoLogin");
        try {
            // This is the JSON that authorize wrote when saveToPreference was true. Without it,
            // the result is 3002.
            String saved = PreferenceUtil.getString(activity, PREF_NAME, PREF_KEY_ACCOUNT);
            if (TextUtils.isEmpty(saved)) {
                return NZResult.getResult(3002, "no saved account");
            }
            // The saved account is parsed back into an NZIdpAccount and checked with the IdP. The
            // account returned by that check is the one used to log in.
            NZResult<NZIdpAccount> checkResult = IdpAuthManager.checkAuth(activity, new NZIdpAccount((Map<String, Object>) JSONValue.parse(saved)));
            if (!checkResult.isSuccess()) {
                // Re-typed so that the check's code and description reach the LoginData caller.
                return NZResult.getResult(checkResult);
            }
            // Passing true makes the checked account overwrite the saved one.
            return authorize(checkResult.getContent(), true);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /** Logs in to the platform with the IdP account: infodesk, session, then the auth request. */
    public NZResult<LoginData> authorize(NZIdpAccount account, boolean saveToPreference) {
        NZLog.d(TAG, "authorize: " + account);
        try {
            NZResult<InfodeskData> infodeskResult = loadInfodesk();
            if (!infodeskResult.isSuccess()) {
                return NZResult.getResult(infodeskResult);
            }
            // The session is opened with the infodesk field just set by the successful
            // loadInfodesk.
            NZResult<Void> openResult = SessionService.open(infodesk);
            if (!openResult.isSuccess()) {
                return NZResult.getResult(openResult);
            }
            // authData is set before the login request, so it holds this account even when the
            // request fails.
            authData = account;
            ServerRequest request = new ServerRequest("auth://login");
            request.putBody("idpCode", account.getIdpCode());
            request.putBody("idpAccount", account);
            ServerResult result = SessionService.requestSession(request);
            if (!result.isSuccess()) {
                JSONObject content = result.getContent();
                // Failure content, such as the 461 punishment, is returned as LoginData along with
                // the server's code and description.
                return NZResult.getResult(result.getCode(), result.getDescription(), (content == null) ? null : new LoginData(content));
            }
            LoginData loginData = new LoginData(result.getContent());
            accessToken = loginData.getAccessToken();
            player = new Player(loginData.getPlayer());
            // The session carries this token on later requests.
            SessionService.setAccessToken(accessToken);
            state = CoreState.START;
            if (saveToPreference) {
                // The account is saved only after a successful login, and only when asked.
                PreferenceUtil.setString(activity, PREF_NAME, PREF_KEY_ACCOUNT, JSONValue.toJSONString(account));
            }
            for (CoreStateListener listener : listeners) {
                // Listeners run after the token, player and state are set, so they see the
                // logged-in state.
                listener.onLogin();
            }
            return NZResult.getSuccessResult(loginData);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    /** Auth failures, as opposed to network failures. */
    public boolean isAuthError(NZResult<?> result) {
        int code = result.getCode();
        // For example, 3002 or 401 gives true, while 2001 or 500 gives false.
        return code == 3002 || (code >= 400 && code < 500);
    }

    public boolean isAuthorized() {
        // Authorization means only that a token is held. clearAuthorization resets it to null.
        return accessToken != null;
    }

    public NZIdpAccount getAuthData() {
        return authData;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Player getPlayer() {
        return player;
    }

    public NZResult<Void> refreshPlayer() {
        ServerResult result = SessionService.requestSession(new ServerRequest("player://me"));
        if (result.isSuccess()) {
            // The player is read from the response's "player" key through LoginData. On failure
            // the previous player is kept.
            player = new Player(new LoginData(result.getContent()).getPlayer());
        }
        return result.withoutContent();
    }

    public NZResult<Void> connect(NZIdpAccount account) {
        ServerRequest request = new ServerRequest("auth://connect");
        request.putBody("idpCode", account.getIdpCode());
        request.putBody("idpAccount", account);
        // Only the server result is returned. authData, the saved account and the token are not
        // changed.
        return SessionService.requestSession(request).withoutContent();
    }

    public NZResult<Void> logout() {
        // The server logout runs first. The IdP logout and the local clearing run even if it
        // fails, and a server failure takes precedence in the returned result.
        NZResult<Void> result = SessionService.requestSession(new ServerRequest("auth://logout")).withoutContent();
        NZResult<Void> idpResult = logout(authData);
        return result.isSuccess() ? idpResult : result;
    }

    /** Logs the IdP account out and forgets the authorization. */
    public NZResult<Void> logout(NZIdpAccount account) {
        // A null account, when nothing is logged in, skips the IdP logout but still clears state
        // and notifies listeners.
        NZResult<Void> result = (account == null) ? NZResult.<Void>getSuccessResult() : IdpAuthManager.logout(account);
        clearAuthorization();
        for (CoreStateListener listener : listeners) {
            // Listeners run after clearing, so they already see isAuthorized as false.
            listener.onLogout();
        }
        return result;
    }

    public NZResult<Void> unauthorize() {
        NZResult<Void> result = SessionService.requestSession(new ServerRequest("auth://unauthorize")).withoutContent();
        // Local authorization is cleared whatever the server answered, without an IdP logout or
        // listener calls.
        clearAuthorization();
        return result;
    }

    public NZResult<Void> unregister() {
        NZResult<Void> result = SessionService.requestSession(new ServerRequest("auth://unregister")).withoutContent();
        // On a server failure nothing local changes. Otherwise the IdP result is returned, and
        // authorization is cleared either way.
        if (result.isSuccess()) {
            result = IdpAuthManager.unregister(authData);
            clearAuthorization();
        }
        return result;
    }

    private void clearAuthorization() {
        accessToken = null;
        player = null;
        authData = null;
        SessionService.setAccessToken(null);
        // Removing the saved account makes a later autoLogin return 3002.
        PreferenceUtil.removeKey(activity, PREF_NAME, PREF_KEY_ACCOUNT);
        // Goes back to INIT, the state reached by init.
        state = CoreState.INIT;
    }

    public NZResult<Void> resume() {
        if (!isAuthorized()) {
            return NZResult.getResult(3002);
        }
        // The session reopens with the cached infodesk. The state becomes START only on success,
        // and a failure leaves the state as it was.
        NZResult<Void> result = SessionService.open(infodesk);
        if (result.isSuccess()) {
            state = CoreState.START;
        }
        return result;
    }

    public NZResult<Void> pause() {
        // pause always returns success. Listeners hear onPause after the state is set to PAUSE.
        SessionService.close();
        state = CoreState.PAUSE;
        for (CoreStateListener listener : listeners) {
            listener.onPause();
        }
        return NZResult.getSuccessResult();
    }

    public void sendNotAuthLog(String apiName) {
        // Records the refused API name under "NotAuth" in the error log.
        ErrorLogManager.writeLog("NotAuth", apiName, null, null);
    }
}
