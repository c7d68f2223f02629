package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.ui.LoginStatusManager;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.NetworkUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ZINNY SDK 의 <b>IdP 로그인 및 로그아웃, 서명 인증(Authorization)</b> 관련 기능을 제공합니다. <br>
 * <br>
 * 1. IdP 계정을 이용한 로그인 및 로그아웃 : {@link #login(Activity, String)}, {@link #logout()} <br>
 * 2. IdP 계정 정보를 이용한 서명 인증 : {@link #authorize(Activity, NZIdpAccount)}, {@link #unauthorize()} <br>
 *    기기 계정에 IdP 계정 연동 : {@link #connect(Activity, String)} <br>
 * 3. 로그인 정보 및 서명 인증 정보 반환 : {@link #getIdpAccount()}, {@link #getZinnyAccessToken()} <br>
 */
public class NZAuth {
	private static final String TAG = "NZAuth";
	
	/**
	 * True while login, connect or the private authorize is running, and read through
	 * isLoginProcess(). It is static, so all calls share one flag.
	 */
	private static boolean login = false;
	
	/**
	 * Registers the broker routes and forwards every NZAuthActivity result to CoreImpl.
	 */
	static void initialize(Context context) {
		initInterfaceBroker();
		NZAuthActivity.addResultListener(new NZAuthActivity.NZActivityResultListener() {
			
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				CoreImpl.onActivityResult(requestCode, resultCode, data);
			}
		});
	}
	
	private NZAuth() {}
	
	/**
	 * IdP 제공사의 로그인 화면 호출 후 로그인 요청을 시도합니다. <br>
	 * 성공시 서명 인증(Authorization)까지 자동으로 수행합니다. <br>
	 * 이 메서드가 호출되는 시점에 이미 서명 인증이 이루어져 있고 요청한 IDP 계정으로 요청이 들어왔다면 자동으로 성공 처리합니다. <br>
	 * 다른 IdP 계정으로 인증되어 있다면 먼저 로그아웃합니다. <br>
	 * 
	 * @param activity 현재 Activity
	 * @param idpCode IdP 코드
	 * @return 결과 코드
	 */
	public static NZResult<Void> login(final Activity activity, final String idpCode) {
		NZLog.i(TAG, "login: " + idpCode);
		try {
			// Set before the parameter checks so the finally block clears it on every path,
			// including the early returns and exceptions.
			login = true;
			if (activity == null) {
				return NZResult.getResult(4000, "activity is null");
			}
			if (TextUtils.isEmpty(idpCode)) {
				return NZResult.getResult(4000, "idpCode is null");
			}
			
			// The same IdP, compared case-insensitively, succeeds without showing the IdP login
			// screen. If getIdpAccount() returns null here, the exception is caught below and
			// reported as 4001.
			if (isAuthorized()) {
				NZIdpAccount currentAccount = getIdpAccount();
				if (idpCode.equalsIgnoreCase(currentAccount.getIdpCode())) {
					return NZResult.getSuccessResult();
				}
				
				// A different IdP is logged out first, and a failed logout aborts the login with
				// that logout's result.
				NZResult<Void> logoutResult = logout();
				if (!logoutResult.isSuccess()) {
					return NZResult.getResult(logoutResult);
				}
			}
			
			// This check comes after the logout above, so with no network an account from a
			// different IdP is already logged out when 1001 is returned.
			if (!NetworkUtil.isNetworkConnected(activity)) {
				return NZResult.getResult(1001);
			}
			
			NZResult<NZIdpAccount> idpLoginResult = IdpAuthManager.idpLogin(activity, idpCode);
			NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
			if (!idpLoginResult.isSuccess()) {
				return NZResult.getResult(idpLoginResult);
			}
			
			NZIdpAccount account = idpLoginResult.getContent();
			NZResult<Void> loginResult = authorize(activity, account, true);
			NZLog.d(TAG, "loginResult: " + loginResult);
			if (!loginResult.isSuccess()) {
				return NZResult.getResult(loginResult);
			}
			
			return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        } finally {
        	login = false;
        }
	}
	
	/**
	 * @see #login(Activity, String)
	 * @param callback 결과를 받을 콜백
	 */
    public static void login(final Activity activity, final String idpCode, final NZResultCallback<Void> callback) {
    	// The blocking login runs in doInBackground. The callback runs in onPostExecute, which
    	// AsyncTask runs on the main thread. A null callback discards the result.
    	AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() { }
			
			@Override
			protected NZResult<Void> doInBackground(final Object... params) {
				return login(activity, idpCode);
			}
			
			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	/**
	 * 로그아웃을 요청합니다. <br>
	 * 서명 인증되어 있지 않으면 실패합니다.
	 * 
	 * @return 결과 코드
	 */
	public static NZResult<Void> logout() {
		NZLog.i(TAG, "logout");
		try {
			// When not authorized, the call is reported through sendNotAuthLog and returns 3002
			// without contacting the core logout.
			if (!isAuthorized()) {
				CoreManager.getInstance().sendNotAuthLog("NZAuth.logout");
				return NZResult.getResult(3002);
			}

			NZResult<Void> logoutResult = CoreManager.getInstance().logout();
			// Local state is cleared only after the core logout succeeds. On failure, the SDK
			// state is left as it was.
			if (logoutResult.isSuccess()) {
				onLogout();

				return NZResult.getSuccessResult();
			} else {
				return NZResult.getResult(logoutResult);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}
    
	/**
	 * @see #logout()
	 * @param callback 결과를 받을 콜백
	 */
    public static void logout(final NZResultCallback<Void> callback) {
    	AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() { }
			
			@Override
			protected NZResult<Void> doInBackground(final Object... params) {
				return logout();
			}
			
			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
    /**
     * 회원 탈퇴를 요청한다. <br>
     * 서명 인증되어 있지 않으면 실패한다. <br>
     * 
     * @return 결과 코드
     */
    public static NZResult<Void> unregister() {
    	NZLog.i(TAG, "unregister");
    	try {
    		if (!isAuthorized()) {
    		    CoreManager.getInstance().sendNotAuthLog("NZAuth.unregister");
    			return NZResult.getResult(3002);
    		}

    		NZResult<Void> unregisterResult = CoreManager.getInstance().unregister();
    		if (unregisterResult.isSuccess()) {
    			// A successful unregister clears local state the same way a logout does.
    			onLogout();
    			
    			return NZResult.getSuccessResult();
    		} else {
    			return NZResult.getResult(unregisterResult);
    		}
    	} catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
    
    /**
	 * @see #unregister()
	 * @param callback 결과를 받을 콜백
	 */
    public static void unregister(final NZResultCallback<Void> callback) {
    	AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() { }
			
			@Override
			protected NZResult<Void> doInBackground(final Object... params) {
				return unregister();
			}
			
			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

    /**
     * IdP 계정 정보로 서명 인증을 수행한다. <br>
     * 성공하면 약관 동의 정보를 저장하고, 저장에 실패하면 로그아웃한다. <br>
     * 실패하면 로그인 결과에 따른 처리를 수행한다.
     * 
     * @param activity
     * @param account
     * @return <ul>
     *              <li>0000 : 서명 인증에 성공했을 경우.
     *              <li>4000 : 잘못된 매개변수 일 경우.
     *              <li>4001 : 예외가 발생한 경우.
     *         </ul>
     */
	private static NZResult<Void> authorize(Activity activity, NZIdpAccount account, boolean saveToPreference) {
    	NZLog.i(TAG, "authorize: " + account);
        try {
        	login = true;
			if (account == null) {
			    return NZResult.getResult(4000, "account is null");
            }

            NZResult<LoginData> loginResult = CoreManager.getInstance().authorize(account, saveToPreference);
            if (loginResult.isSuccess()) {
            	// Agreement info is saved right after core authorization. If saving fails, the
            	// core session is logged out again so it is not left authorized without agreement
            	// info. That logout's result is ignored and the save failure is returned.
            	NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
            	if(saveAgreementInfoResult.isSuccess() == false ) {
            		CoreManager.getInstance().logout();
            		return NZResult.getResult(saveAgreementInfoResult);
            	}
            	
                return NZResult.getSuccessResult();
            } else {
            	// A successful handleLoginResult only means no special handling happened, so the
            	// original failed loginResult is still returned below.
            	NZResult<Void> handleLoginResult = handleLoginResult(activity, account, loginResult);
				if (!handleLoginResult.isSuccess()) {
					if (handleLoginResult.getCode() == 9900) {
						AppUtil.terminateApp(activity);
					}
					return NZResult.getResult(handleLoginResult);
				}
            	
            	return NZResult.getResult(loginResult);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        } finally {
        	login = false;
        }
    }
    
	/**
	 * IdpAccount 정보를 이용해서 인증 요청을 시도합니다. <br>
	 * 인증에 성공한 후 새 약관이 있으면 약관 동의창을 보이고 동의 정보를 저장합니다. <br>
	 * 약관 동의 결과가 9900 또는 9001 이면 앱을 종료합니다. <br>
	 * 
	 * @param activity
	 * @param account
	 * @return 결과 코드
	 */
	public static NZResult<Void> authorize(Activity activity, NZIdpAccount account) {
	    NZLog.i(TAG, "authorize: " + account);
	    try {
	    	// Passes false for saveToPreference, whereas login passes true. The flag goes
	    	// unchanged to CoreManager.authorize.
	    	NZResult<Void> authorizeResult = authorize(activity, account, false);
	    	if (!authorizeResult.isSuccess()) {
	    		return NZResult.getResult(authorizeResult);
	    	}
	    	
	        // Terms are shown only after authorization has succeeded. A failure from the terms
	        // screen is returned without logging out.
	        if (NZTerms.hasNewTerms() == true) {
	        	AgreementManager agreementManager = new AgreementManager();
	        	NZResult<Void> agreementResult = agreementManager.showAgreement(activity);
	        	if(agreementResult.isSuccess() == false) {
	        		NZLog.w(TAG, "agreementResult failed: " + agreementResult);
	        		// Both 9900 and 9001 terminate the app before the result is returned. Other
	        		// failure codes are only returned.
	        		if (agreementResult.getCode() == 9900) {
	        			AppUtil.terminateApp(activity);
					} else if (agreementResult.getCode() == 9001) {
						AppUtil.terminateApp(activity);
					}
	        		return NZResult.getResult(agreementResult);
	        	}
	        	
	        	// Unlike the private authorize, a save failure here is returned without logging
	        	// out.
	        	NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
	        	if (saveAgreementInfoResult.isSuccess() == false) {
	        		return NZResult.getResult(saveAgreementInfoResult);
	        	}
	        }
			return NZResult.getSuccessResult();
	    } catch (Exception e) {
	        NZLog.e(TAG, e.toString(), e);
	        return NZResult.getResult(4001, e.toString());
	    }
	}
	
	/**
	 * @see #authorize(Activity, NZIdpAccount)
	 * @param callback 결과를 받을 콜백
	 */
    public static void authorize(final Activity activity, final NZIdpAccount account, final NZResultCallback<Void> callback) {
    	AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() { }
			
			@Override
			protected NZResult<Void> doInBackground(final Object... params) {
				return authorize(activity, account);
			}
			
			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
	
	/**
	 * 서명 인증을 해제한다.
	 * 
	 * @return 결과 코드
	 */
    public static NZResult<Void> unauthorize() {
        NZLog.i(TAG, "unauthorize");
        try {
    		if (!isAuthorized()) {
    		    CoreManager.getInstance().sendNotAuthLog("NZAuth.unauthorize");
    			return NZResult.getResult(3002);
    		}

    		NZResult<Void> unauthorizeResult = CoreManager.getInstance().unauthorize();
            if (unauthorizeResult.isSuccess()) {
                // A successful unauthorize clears local state the same way a logout does.
                onLogout();
                
                return NZResult.getSuccessResult();
            } else {
                return NZResult.getResult(unauthorizeResult);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
    
	/**
	 * @see #unauthorize()
	 * @param callback 결과를 받을 콜백
	 */
    public static void unauthorize(final NZResultCallback<Void> callback) {
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() { }
			
			@Override
			protected NZResult<Void> doInBackground(final Object... params) {
				return unauthorize();
			}
			
			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}
    
    
    /**
     * 기기 계정으로 서명 인증된 상태에서 지정한 IdP 계정을 연동한다.<br>
	 * 기기 IdP 로는 연동할 수 없다.<br>
	 * @param activity 현재 Activity <br>
	 * @param idpCode 연동할 IdP 코드 <br>
	 * @return <ul>
     *              <li>0000 : 성공적으로 연동 성공한 경우.
     *              <li>4000 : 잘못된 매개변수 일 경우.
	 *         </ul>
     */
	public static NZResult<Void> connect(final Activity activity, final String idpCode) {
		NZLog.i(TAG, "connect: " + idpCode);
    	try {
			login = true;
	    	if (activity == null) {
				return NZResult.getResult(4000, "activity is null");
			}
	    	if (TextUtils.isEmpty(idpCode)) {
				return NZResult.getResult(4000, "idpCode is null");
			}
	    	// Per the error text, "zd3" is the device IdP. It cannot be the target of a
	    	// connection, and any letter case is rejected.
	    	if ("zd3".equalsIgnoreCase(idpCode)) {
	    		return NZResult.getResult(4000, "device idp is not supported");
	    	}
	    	
	    	if (!isAuthorized()) {
	    		NZLog.e(TAG, "connect is called when not authorized");
	    		return NZResult.getResult(3002, "not authorized");
	    	}
	    	NZIdpAccount currentAccount = getIdpAccount();
	    	if (currentAccount == null) {
	    		return NZResult.getResult(3002, "current account is null");
	    	}
	    	// Connecting requires the current account to be the device IdP. Any other current IdP
	    	// gets 4002.
	    	if (!"zd3".equalsIgnoreCase(currentAccount.getIdpCode())) {
	    		return NZResult.getResult(4002, "current account is not device");
	    	}
			
			// The network is checked only after the local state checks, so those return their own
			// codes even when offline.
			if (!NetworkUtil.isNetworkConnected(activity)) {
				return NZResult.getResult(1001);
			}
			
			NZResult<NZIdpAccount> idpLoginResult = IdpAuthManager.idpLogin(activity, idpCode);
			NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
			if (!idpLoginResult.isSuccess()) {
				return NZResult.getResult(idpLoginResult);
			}
			
			NZIdpAccount account = idpLoginResult.getContent();
            NZResult<Void> mappingResult = CoreManager.getInstance().connect(account);
            NZLog.d(TAG, "mappingResult: " + mappingResult);
            if (!mappingResult.isSuccess()) {
            	// 연동 실패시 logout 을 호출하여 idp 상태를 로그아웃 한다.
            	NZResult<Void> connectLogoutResult = IdpAuthManager.logout(account);
            	NZLog.d(TAG, "connectLogoutResult: " + connectLogoutResult);
            	
                // The mapping failure is returned, not the result of the IdP logout above, which
                // is only logged.
                return NZResult.getResult(mappingResult);
            }
            
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        } finally {
        	login = false;
        }
    }
	
	/**
	 * @see NZAuth#connect(Activity, String)
	 * @param callback 결과를 받을 콜백
	 */
    public static void connect(final Activity activity, final String idpCode, final NZResultCallback<Void> callback) {
    	AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() { }
			
			@Override
			protected NZResult<Void> doInBackground(final Object... params) {
				return connect(activity, idpCode);
			}
			
			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

    /**
     * 서명 인증 여부를 반환한다.
     * 
     * @return 서명 인증의 여부 {@code true}: 서명 인증 되어 있음, {@code false}: 서명 인증 되어 있지 않음.
     */
    public static boolean isAuthorized() {
        // Exceptions are logged and reported as false, so callers treat an error as not
        // authorized, and logout, unregister and unauthorize then return 3002.
        boolean isAuthorized = false;
        try {
            isAuthorized = CoreManager.getInstance().isAuthorized();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return isAuthorized;
    }
    
    /**
     * 현재 로그인 된 IdP 계정 정보를 반환한다. <br>
     * 서명 인증 여부는 {@link #isAuthorized()}를 참조한다.
     * 
     * @return 현재 로그인된 IdP 계정 정보, 없거나 오류가 발생하면 {@code null}을 반환한다.
     * @see NZIdpAccount
     */
    public static NZIdpAccount getIdpAccount() {
    	// The result is null both when there is no account and when an exception occurs.
    	NZIdpAccount account = null;
        try {
            account = CoreManager.getInstance().getAuthData();
            if (account == null) {
            	return null;
            }
        } catch(Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return account;
    }
    
    /**
     * Access Token 정보를 반환한다.
     * 
     * @return Access Token
     * @deprecated {@link #getZinnyAccessToken()} 을 사용
     */
    @Deprecated
    public static String getAccessToken() {
    	return getZinnyAccessToken();
    }
    
    /**
     * ZINNY Access Token 정보를 반환한다.
     * 
     * @return ZINNY Access Token 정보
     */
	public static String getZinnyAccessToken() {
		// Exceptions from CoreManager are not caught here and reach the caller, unlike
		// isAuthorized and getIdpAccount.
		return CoreManager.getInstance().getAccessToken();
	}
	
	/**
	 * Only the punishment result code gets special handling here. Every other code, including
	 * other failures, comes back as success, so authorize then returns the original loginResult
	 * unchanged. The 9900 result means the notice was shown, and authorize terminates the app on
	 * it.
	 */
	static NZResult<Void> handleLoginResult(Activity activity, NZIdpAccount account, NZResult<LoginData> loginResult) {
		NZLog.d(TAG, "handleLoginResult: " + loginResult);
		
		if (loginResult.getCode() == NZPlayer.NZPlayerResultCode.PLAYER_PUNISHMENT) {
			// The IdP account is logged out before the notice is shown, so the punished account is
			// signed out even when the notice cannot be displayed and success is returned.
			NZResult<Void> logoutResult = CoreManager.getInstance().logout(account);
			NZLog.d(TAG, "logoutResult: " + logoutResult);
			
			// 제재 안내를 보이고, 표시되면 종료 코드를 반환한다.
			NZResult<Void> showResult = LoginStatusManager.showPunishment(activity, loginResult.getContent());
			NZLog.d(TAG, "showResult: " + showResult);
			if (showResult.isSuccess()) {
				return NZResult.getResult(9900);
			}
		}
		
		return NZResult.getSuccessResult();
	}
	
	/**
	 * Reads the shared flag set by login, connect and the private authorize.
	 */
	static boolean isLoginProcess() {
		return login;
	}
	
	/**
	 * Shared by logout, unregister and unauthorize. It notifies CoreImpl, then clears the stored
	 * agreement preferences.
	 */
	private static void onLogout() {
		CoreImpl.onLogout();
		AgreementManager.clearPreference();
	}
	
	// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	//
	//          interface broker
	//
	// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	
	private static void initInterfaceBroker() {
		// Only the key's presence is checked. A present but null or empty idpCode still reaches
		// login, which returns 4000.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.login", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				if (!request.containsParameterKey("idpCode")) {
					return NZResult.getResult(4000, "idpCode is null");
				}
				String idpCode = (String) request.getParameter("idpCode");
				return NZAuth.login(activity, idpCode);
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.logout", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				return NZAuth.logout();
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.unregister", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				return NZAuth.unregister();
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.authorize", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				if (!request.containsParameterKey("account")) {
					return NZResult.getResult(4000, "account is null");
				}
				// The account parameter is expected to be a Map, and NZIdpAccount is built from it
				// before authorize runs.
				NZIdpAccount account = new NZIdpAccount((Map) request.getParameter("account"));
				return NZAuth.authorize(activity, account);
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.unauthorize", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				return NZAuth.unauthorize();
			}
		});
		// Always succeeds. An error inside isAuthorized shows up as false, not as a failure code.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.isAuthorized", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				boolean isAuthorized = NZAuth.isAuthorized();
				
				Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
				responseMap.put("isAuthorized", isAuthorized);
				return NZResult.getSuccessResult(responseMap);
			}
		});
		// Succeeds even when no account exists, and then "idpAccount" maps to null.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.getIdpAccount", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZIdpAccount account = NZAuth.getIdpAccount();
				
				Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
				responseMap.put("idpAccount", account);
				return NZResult.getSuccessResult(responseMap);
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.getZinnyAccessToken", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String zinnyAccessToken = NZAuth.getZinnyAccessToken();
				
				Map<String, Object> responseMap = new LinkedHashMap<String, Object>();
				responseMap.put("zinnyAccessToken", zinnyAccessToken);
				return NZResult.getSuccessResult(responseMap);
			}
		});
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.connect", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				if (!request.containsParameterKey("idpCode")) {
					return NZResult.getResult(4000, "idpCode is null");
				}
				String idpCode = (String) request.getParameter("idpCode");
				return NZAuth.connect(activity, idpCode);
			}
		});
	}
}
