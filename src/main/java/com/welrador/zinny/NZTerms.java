package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.profile.AgreementService;
import com.welrador.zinny.ui.AgreementManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class NZTerms {
	static void initialize(Context context) {
		initInterfaceBroker();
	}
	
	/**
	 * 이용약관
	 */
	public static final String TERMS_CODE_SERVICE = "E001";
	/**
	 * 개인정보취급방침
	 */
	public static final String TERMS_CODE_PRIVACY = "E002";
	
	/**
	 * 선수단 정보 수신 동의
	 */
	public static final String TERMS_CODE_PUSH_PLAYER = "N002";
	
	/**
	 * 야간 푸시 수신 동의
	 */
	public static final String TERMS_CODE_PUSH_NIGHT = "N003";
	
	private static final String TAG = "NZTerms";
	
	/**
	 * 새로운 약관 유무를 반환합니다.
	 * <p>서버사이드(서비스관리창)에서 약관버전을 빈값으로 설정하면 false를 반환합니다.
	 * (기존값에 따라 true 반환 가능)</p>
	 * @return 새로운 약관 유무
	 */
	public static boolean hasNewTerms() {
		String agreedVersion = getAgreedVersion();
		NZLog.d(TAG, "hasNewTerms(agreedVersion): " + agreedVersion);
		// With no agreed version (no current player, no "agreement" map, or an empty "version"),
		// the answer is true even when the current version is empty.
		if (TextUtils.isEmpty(agreedVersion)) {
			return true;
		}
		
		boolean ret = false;
		String currentVersion = getTermsVersion();
		NZLog.d(TAG, "hasNewTerms(currentVersion): " + currentVersion);
		// An empty current version gives false. Otherwise the two are compared ignoring case:
		// agreed "1.0" against current "1.1" gives true, and "1.0" against "1.0" gives false.
		if (!TextUtils.isEmpty(currentVersion)) {
			ret = !agreedVersion.equalsIgnoreCase(currentVersion);
		}
		return ret;
	}
	
	/**
	 * 현재 약관 버전을 반환합니다.
	 */
	public static String getTermsVersion() {
		return AgreementManager.getTermsVersion();
	}
	
	/**
	 * 약관내용을 화면에 표시합니다.
	 * @param activity Activity
	 * @param code "이용약관 : NZTerms.TERMS_CODE_SERVICE, 개인정보취급방침 : NZTerms.TERMS_CODE_PRIVACY"
	 */
	public static void showTermsView(Activity activity, String code) {
		try {
			// An empty or null code opens nothing. Otherwise, for example, E001 opens the page
			// "policy?code=E001" through NZSupport. Errors are logged, not thrown.
			if (!TextUtils.isEmpty(code)) {
				NZSupport.showView(activity, "policy?code=" + code);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
	}
	
	/**
	 * 약관에 대한 동의여부를 입력합니다.
	 * <p><b>NZAuth의 인증이 필요합니다.</b></p>
	 * @param termsVersion 약관 버전
	 * @param agreements 각각의 기호에 대한 약관 동의유무 Map
	 */
	public static NZResult<Void> saveAgreement(String termsVersion, Map<String, Boolean> agreements) {
		NZLog.d(TAG, "saveAgreement: " + termsVersion + " : " + agreements);
		NZResult<Void> ret;
		try {
			// Authorization is checked before the parameters, so an unauthorized caller gets 3002
			// even when its arguments are invalid.
			if (!NZAuth.isAuthorized()) {
				CoreManager.getInstance().sendNotAuthLog("NZTerms.saveAgreement");
				
				ret = NZResult.getResult(3002);
			} else {
				// check param
				if (TextUtils.isEmpty(termsVersion)) {
					return NZResult.getResult(4000, "termsVersion is null: " + termsVersion);
				}
				if (agreements == null || agreements.isEmpty()) {
					return NZResult.getResult(4000, "agreements is empty: " + agreements);
				}
				
				// The LinkedHashMap keeps "version" first, followed by the codes in the caller's
				// order. For version "2" and {N002: true}, this gives version=2 and
				// N002=getValueString(true). An agreements key named "version" would replace the
				// terms version.
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("version", termsVersion);
				for (Map.Entry<String, Boolean> entry : agreements.entrySet()) {
					params.put(entry.getKey(), AgreementService.getValueString(entry.getValue()));
				}
				
				NZResult<Void> setResult = AgreementService.setAgreement(params);
				if (!setResult.isSuccess()) {
					ret = NZResult.getResult(setResult);
				} else {
					// The refresh result is only logged. A failed refresh still returns success,
					// because the agreement itself was stored.
					NZResult<Void> refreshResult = CoreManager.getInstance().refreshPlayer();
					NZLog.d(TAG, "refreshResult: " + refreshResult);
					ret = NZResult.getSuccessResult();
				}
			}
		} catch (Exception e) {
			// Any exception becomes result 4001, carrying the exception text.
			NZLog.e(TAG, e.toString(), e);
			ret = NZResult.getResult(4001, e.toString());
		}
		return ret;
	}
	
	/**
	 * 약관에 대한 동의여부를 입력합니다.
	 * <p><b>NZAuth의 인증이 필요합니다.</b></p>
	 * @param termsVersion 약관 버전
	 * @param agreements 각각의 기호에 대한 약관 동의유무 Map
	 * @param callback NZResultCallback<Void>
	 */
	public static void saveAgreement(final String termsVersion, final Map<String, Boolean> agreements, final NZResultCallback<Void> callback) {
		// The worker runs the synchronous saveAgreement in the background and delivers its result
		// to the callback, unless the callback is null.
		AsyncTask<Object, Integer, NZResult<Void>> worker = new AsyncTask<Object, Integer, NZResult<Void>>() {
			@Override
			protected void onPreExecute() { }
			
			protected NZResult<Void> doInBackground(Object... params) {
				return saveAgreement(termsVersion, agreements);
			}
			
			protected void onPostExecute(NZResult<Void> result) {
	            if (callback != null) {
	            	callback.onResult(result);
	            }
	        }
		};
		AsyncTaskManager.execute(worker);
	}
	
	/**
	 * 현재 플레이어에 대한 동의된 약관 버전을 반환합니다.
	 */
	private static String getAgreedVersion() {
		// Returns null when there is no current player or no "agreement" entry. The entry is
		// assumed to be a map with String values.
		String ret = null;
		NZLocalPlayer localPlayer = NZLocalPlayer.getCurrentPlayer();
		if (localPlayer != null) {
			@SuppressWarnings("unchecked")
			Map<String, String> agreements = (Map<String, String>)localPlayer.get("agreement");
			if (agreements != null) {
				ret = agreements.get("version");
			}
		}
		return ret;
	}
	
	private static void initInterfaceBroker() {
		// Answers with content such as {"hasNewTerms": true}.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Terms.hasNewTerms", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				boolean hasNewTerms = NZTerms.hasNewTerms();
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("hasNewTerms", hasNewTerms);
				
				return NZResult.getSuccessResult(content);
			}
		});
		
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Terms.getTermsVersion", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String termsVersion = NZTerms.getTermsVersion();
				
				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("termsVersion", termsVersion);
				
				return NZResult.getSuccessResult(content);
			}
		});
		
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Terms.showTermsView", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Always reports success, even when termsCode is empty or the view fails, because
				// showTermsView swallows its errors.
				String termsCode = (String)request.getParameter("termsCode");
				
				NZTerms.showTermsView(activity, termsCode);
				
				return NZResult.getSuccessResult();
			}
		});
		
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Terms.saveAgreement", new InterfaceBrokerHandler.InterfaceBroker() {
			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				// Both parameters are passed through unchecked. saveAgreement rejects an empty
				// version or an empty map with 4000, and a failure result is wrapped before it is
				// returned.
				String termsVersion = (String)request.getParameter("termsVersion");
				@SuppressWarnings("unchecked")
				Map<String, Boolean> agreements = (Map<String, Boolean>)request.getParameter("agreements");
				
				NZResult<Void> result = NZTerms.saveAgreement(termsVersion, agreements);
				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}
				
				return NZResult.getSuccessResult();
			}
		});
	}
}
