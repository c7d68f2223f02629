/*
 * Gets an access token for this device from the app's open API and refreshes it later, storing the
 * token, device id and expiry in an NZIdpAccount under the code "zd3". idpLogin posts app, SDK,
 * OS, market, device id and serial details, with app id and app secret headers taken from the
 * configuration, to createZinnyDevice3Token. checkAuth either posts the stored token to
 * refreshZinnyDevice3Token or falls back to idpLogin. The remaining callbacks have no work to do
 * and report success. Any exception, including one from a malformed response, becomes a 4001
 * result.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZSystem;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.http.HttpService;
import com.welrador.zinny.util.DeviceUtil;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.LinkedHashMap;
import java.util.Map;

class NZDevice3Auth implements IdpAuthHandler {
    private static final String TAG = "NZDeviceAuth";
    /**
     * Key under which idpLogin and the refresh store the server's expiry value, and from which
     * checkAuth reads it back.
     */
    private static final String EXPIRY_TIME = "expiryTime";

    @Override
    public NZResult<Void> initialize(Activity activity) {
        return NZResult.getSuccessResult();
    }

    @Override
    public NZResult<NZIdpAccount> idpLogin(Activity activity) {
        NZLog.d(TAG, "idpLogin");
        try {
            // Login
            String loginUrl   = CoreManager.getInstance().getConfiguration().getServerInfo().getOpenApiUrl() + "/service/createZinnyDevice3Token";
            String deviceId   = DeviceUtil.getDeviceId(activity);

            Map<String, String> headerMap = new LinkedHashMap<>();
            headerMap.put("appId", CoreManager.getInstance().getConfiguration().getAppId());
            headerMap.put("appSecret", CoreManager.getInstance().getConfiguration().getAppSecret());

            JSONObject contentJsonObj = new JSONObject();
            contentJsonObj.put("appVer", CoreManager.getInstance().getConfiguration().getAppVersion());
            contentJsonObj.put("sdkVer", SdkManager.getSdkVersion());
            contentJsonObj.put("os", NZSystem.getOSName());
            contentJsonObj.put("market", CoreManager.getInstance().getConfiguration().getMarket());
            contentJsonObj.put("deviceId", deviceId);
            contentJsonObj.put("serialNo", DeviceUtil.getSerial());

            // The body is sent as a JSON string, and the response content is read back as a
            // string.
            NZResult<Object> result = HttpService.requestPOST(activity, loginUrl, headerMap, contentJsonObj.toJSONString(), HttpService.HttpContentType.STRING);

            // Check response
            NZLog.d(TAG, "idpLogin(result): " + result);
            if (!result.isSuccess()) {
                // HTTP request failed or the server returned an error
                return NZResult.getResult(result);
            }

            String responseString = (String) result.getContent();
            // A body that is not a JSON object, or one with no integer expiryTime, fails in the
            // cast or the unboxing and ends in the 4001 catch. A missing accessToken is stored as
            // null.
            JSONObject jsonObj = (JSONObject) JSONValue.parse(responseString);

            // access token
            String accessToken = (String) jsonObj.get("accessToken");
            long expiryTime = (Long) jsonObj.get("expiryTime");

            // "zd3" is the code under which IdpAuthManager.initialize registers this class, so
            // checkAuth and logout calls for these accounts are routed back here.
            NZIdpAccount idpAccount = NZIdpAccount.createIdpAccount("zd3", deviceId, accessToken);
            idpAccount.put("deviceId", deviceId);
            idpAccount.put(EXPIRY_TIME, expiryTime);

            return NZResult.getSuccessResult(idpAccount);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    @Override
    public NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount idpAccount) {
        NZLog.d(TAG, "checkAuth: " + idpAccount);
        try {
            // A missing expiry counts as 0, which sends the account to the fresh-login branch.
            long expiryTime = 0;
            if (idpAccount.containsKey(EXPIRY_TIME))
                 expiryTime = (Long) idpAccount.get(EXPIRY_TIME);

            NZLog.d(TAG, "checkAuth(expiryTime): " + expiryTime);
            // Refreshes only while the stored expiry is strictly later than CoreManager's clock.
            // For example, an expiry of 5000 with the clock at 4000 refreshes, while a clock at
            // 5000 or later goes to idpLogin.
            if (expiryTime > CoreManager.getInstance().currentTimeMillis()) {
                String loginUrl   = CoreManager.getInstance().getConfiguration().getServerInfo().getOpenApiUrl() + "/service/refreshZinnyDevice3Token";
                String deviceId   = DeviceUtil.getDeviceId(activity);

                Map<String, String> headerMap = new LinkedHashMap<>();
                headerMap.put("appId", CoreManager.getInstance().getConfiguration().getAppId());
                headerMap.put("appSecret", CoreManager.getInstance().getConfiguration().getAppSecret());

                JSONObject contentJsonObj = new JSONObject();
                contentJsonObj.put("appVer", CoreManager.getInstance().getConfiguration().getAppVersion());
                contentJsonObj.put("sdkVer", SdkManager.getSdkVersion());
                contentJsonObj.put("os", NZSystem.getOSName());
                contentJsonObj.put("market", CoreManager.getInstance().getConfiguration().getMarket());
                contentJsonObj.put("deviceId", deviceId);
                // The stored token is the only body field that idpLogin does not also send.
                contentJsonObj.put("accessToken", idpAccount.getIdpAccessToken());
                contentJsonObj.put("serialNo", DeviceUtil.getSerial());

                NZResult<Object> result = HttpService.requestPOST(activity, loginUrl, headerMap, contentJsonObj.toJSONString(), HttpService.HttpContentType.STRING);

                // Check response
                NZLog.d(TAG, "checkAuth(result): " + result);
                if (!result.isSuccess()) {
                    // Refresh failed, so log in with the device again
                    return idpLogin(activity);
                }

                String responseString = (String) result.getContent();
                JSONObject jsonObj = (JSONObject)JSONValue.parse(responseString);

                // access token
                String newAccessToken = (String) jsonObj.get("accessToken");
                // The same parsing rules as in idpLogin apply: a missing or non-integer expiryTime
                // ends in 4001.
                long newZdExpiryTime = (Long) jsonObj.get("expiryTime");
                // The passed-in account is not updated here; the new token and expiry exist only
                // in the returned account.
                NZIdpAccount newIdpAccount = NZIdpAccount.createIdpAccount("zd3", deviceId, newAccessToken);
                newIdpAccount.put("deviceId", deviceId);
                newIdpAccount.put(EXPIRY_TIME, newZdExpiryTime);

                return NZResult.getSuccessResult(newIdpAccount);
            } else {
                return idpLogin(activity);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }

    @Override
    public NZResult<Void> logout() {
        return NZResult.getSuccessResult();
    }

    @Override
    public NZResult<Void> unregister() {
        // not use
        return NZResult.getSuccessResult();
    }

    @Override
    public NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        return NZResult.getSuccessResult();
    }

    @Override
    public NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        }
    }
}
