package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.push.PushOptionManager;
import org.json.simple.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class NZPush {
	static void initialize(Context context) {
		initInterfaceBroker();
	}
	
	public static final String PUSH_OPTION_PLAYER = "player";
	public static final String PUSH_OPTION_NIGHT = "night";
	
	private static final String TAG = "NZPush";
	
	/**
	 * Starts from true and replaces it only when PushOptionManager holds an entry for code, so
	 * unknown codes count as enabled. An exception while reading is logged and the true default is
	 * kept.
	 */
	public static boolean isEnablePush(String code) {
		NZLog.d(TAG, "isEnablePush: " + code);
		boolean ret = true;
		try {
			Map<String, Boolean> pushOptions = PushOptionManager.getPushOptions();
			if (pushOptions.containsKey(code)) {
				ret = pushOptions.get(code);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
		return ret;
	}
	
	/**
	 * 푸시 수신 정보를 설정합니다.
	 * <p><b>NZAuth의 인증이 필요합니다.</b></p>
	 * @param code 푸시수신정보 코드 or NZTerms.TERMS_CODE_XXX
	 * @param enable 수신유무
	 */
	public static NZResult<Void> enablePush(String code, boolean enable) {
		NZLog.d(TAG, "enablePush: " + code + " : " + enable);
		NZResult<Void> ret;
		try {
			// An unauthorized caller gets result 3002 and nothing is saved. The miss is also
			// reported through CoreManager.
			if (!NZAuth.isAuthorized()) {
				CoreManager.getInstance().sendNotAuthLog("NZPush.enablePush");
				
				ret = NZResult.getResult(3002);
			} else {
				// The match ignores case, so "Player" or "NIGHT" also goes to the terms path. The
				// option is then stored under NZTerms.TERMS_CODE_PUSH_PLAYER or
				// TERMS_CODE_PUSH_NIGHT rather than under its own code.
				if (PUSH_OPTION_PLAYER.equalsIgnoreCase(code)) {
					// 선수단 정보
					Map<String, Boolean> agreements = new LinkedHashMap<String, Boolean>();
					agreements.put(NZTerms.TERMS_CODE_PUSH_PLAYER, enable);
					// Saves with the current terms version from NZTerms.getTermsVersion. On
					// failure the terms result is wrapped, so the caller sees why the agreement
					// was rejected.
					NZResult<Void> agreementResult = NZTerms.saveAgreement(NZTerms.getTermsVersion(), agreements);
					if (!agreementResult.isSuccess()) {
						ret = NZResult.getResult(agreementResult);
					} else {
						ret = NZResult.getSuccessResult();
					}
				} else if (PUSH_OPTION_NIGHT.equalsIgnoreCase(code)) {
					// 야간 정보
					Map<String, Boolean> agreements = new LinkedHashMap<String, Boolean>();
					agreements.put(NZTerms.TERMS_CODE_PUSH_NIGHT, enable);
					NZResult<Void> agreementResult = NZTerms.saveAgreement(NZTerms.getTermsVersion(), agreements);
					if (!agreementResult.isSuccess()) {
						ret = NZResult.getResult(agreementResult);
					} else {
						ret = NZResult.getSuccessResult();
					}
				} else {
					// Any other code is sent as a one-entry map.
					Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
					options.put(code, enable);
					
					NZResult<Void> result = PushOptionManager.setPushOption(options);
					ret = NZResult.getResult(result);
				}
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			// Any exception becomes result 4001, carrying the exception text.
			ret = NZResult.getResult(4001, e.toString());
		}
		return ret;
	}
	
	/**
	 * 푸시 수신 정보를 설정합니다.
	 * <p><b>NZAuth의 인증이 필요합니다.</b></p>
	 * @param code 푸시수신정보 코드 or NZTerms.TERMS_CODE_XXX
	 * @param enable 수신유무
	 * @param callback NZResultCallback<Void>
	 */
	public static void enablePush(final String code, final boolean enable, final NZResultCallback<Void> callback) {
		// doInBackground runs the synchronous enablePush off the calling thread, and onPostExecute
		// passes its result to the callback. With a null callback the result is dropped.
		AsyncTask<Object, Integer, NZResult<Void>> worker = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() { }
			
			protected NZResult<Void> doInBackground(Object... params) {
				return enablePush(code, enable);
			}
			
			protected void onPostExecute(NZResult<Void> result) {
	            if (callback != null) {
	            	callback.onResult(result);
	            }
	        }
		};
		AsyncTaskManager.execute(worker);
	}
	
	private static void initInterfaceBroker() {
		// Reads the "pushOption" parameter and answers with a JSON object such as {"enable":
		// true}.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Push.isEnablePush", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String pushOption = (String)request.getParameter("pushOption");
				
				boolean enable = isEnablePush(pushOption);
				
				JSONObject content = new JSONObject();
				content.put("enable", enable);
				
				return NZResult.getSuccessResult(content);
			}
		});
		
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Push.enablePush", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String pushOption = (String)request.getParameter("pushOption");
				// "enable" must arrive as a Boolean. An absent value fails when it is unboxed,
				// before enablePush is called.
				boolean enable = (Boolean)request.getParameter("enable");
				
				return NZPush.enablePush(pushOption, enable);
			}
		});
	}
}
