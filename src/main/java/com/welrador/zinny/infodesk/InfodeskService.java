/*
 * Fetches infodesk settings either through the session server or by a direct HTTP GET, and turns
 * both replies into an InfodeskData through one shared handler. Both paths build the same
 * parameters from the Configuration and Context stored by initialize, so initialize must run
 * first. Settings holds static, mutable request targets and extra parameters that every later
 * request picks up.
 */
package com.welrador.zinny.infodesk;

import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZSystem;
import com.welrador.zinny.common.LocaleManager;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.core.Configuration;
import com.welrador.zinny.http.HttpService;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResponse;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.session.SessionService;
import com.welrador.zinny.util.DeviceUtil;
import com.welrador.zinny.util.StringUtil;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Infodesk 설정값을 가져오는 서비스
 */
public class InfodeskService {

    private static final String TAG = "InfodeskService";


    /**
     * Shared by all the static methods and null until initialize runs, so a call made earlier
     * fails when the parameters are built.
     */
    private static Context context;
    private static Configuration configuration;


    private InfodeskService() {}


    /**
     * 서비스 초기화
     */
    public static void initialize(Context context, Configuration configuration) {
        InfodeskService.context = context;
        InfodeskService.configuration = configuration;
    }


    /**
     * Infodesk 정보를 Session Server를 통해 불러오기
     */
    public static NZResult<InfodeskData> loadInfodeskBySession() {
        NZLog.d(TAG, "loadInfodeskBySession");

        // The parameters go into the request body here, while the HTTP path puts them into the
        // URL.
        ServerRequest requestData = getGetInfodeskRequest();
        ServerResult result = SessionService.requestSession(requestData);
        return handleGetInfodeskResult(result);
    }

    /**
     * Infodesk 정보를 HTTP로 직접 불러오기
     */
    public static NZResult<InfodeskData> loadInfodeskByHttp() {
        NZLog.d(TAG, "loadInfodeskByHttp");

        NZResult<InfodeskData> nzResult;
        try {
            // The path from Settings is appended to the configured infodesk base URL; any
            // exception in this block, including one from a missing initialize, becomes a 4001
            // result.
            String infodeskUrl = configuration.getServerInfo().getInfodeskUrl() + Settings.httpInfodeskUri;
            Map<String, Object> requestParam = getInfodeskParamMap();
            String requestUrl = StringUtil.makeRequestUrl(infodeskUrl, requestParam);

            NZResult<Object> result = HttpService.requestGET(context, requestUrl, null, HttpService.HttpContentType.STRING);
            if (result.isSuccess()) {
                String jsonString = (String) result.getContent();
                // An empty body, or a body that parses to anything other than a JSON object, ends
                // in a 2003 result and never reaches the handler.
                if (TextUtils.isEmpty(jsonString)) {
                    nzResult = NZResult.getResult(2003, "response is null");
                } else {
                    Object obj = JSONValue.parse(jsonString);
                    if (obj instanceof JSONObject) {
                        // Wrapping the parsed object with ServerResponse lets the reply go through
                        // the same handler as the session path.
                        NZResult<JSONObject> serverResult = ServerResponse.getResult((JSONObject) obj);
                        nzResult = handleGetInfodeskResult(serverResult);
                    } else {
                        nzResult = NZResult.getResult(2003, "response is not JSONObject");
                    }
                }
            } else {
                // HTTP-level failures are passed on as they are, without parsing.
                nzResult = NZResult.getResult(result);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            nzResult = NZResult.getResult(4001, e.toString());
        }

        return nzResult;
    }


    /**
     * Infodesk 요청 생성
     */
    public static ServerRequest getGetInfodeskRequest() {
        // The target is read from Settings at call time, so setGetInfodeskUri affects only
        // requests built afterwards.
        ServerRequest requestData = new ServerRequest(Settings.getInfodeskUri);

        Map<String, Object> requestParam = getInfodeskParamMap();
        for (Map.Entry<String, Object> entry : requestParam.entrySet()) {
            requestData.putBody(entry.getKey(), entry.getValue());
        }

        return requestData;
    }

    /**
     * Infodesk 응답 결과 처리
     */
    public static NZResult<InfodeskData> handleGetInfodeskResult(NZResult<JSONObject> result) {
        NZLog.d(TAG, "handleGetInfodeskResult: " + result);

        NZResult<InfodeskData> nzResult;
        // A null result gives 2001, a success without content gives 2003, and any other failure is
        // passed on. Only a success with content builds an InfodeskData, whose constructor also
        // computes the clock offset.
        if (result == null) {
            nzResult = NZResult.getResult(2001);
        } else if (result.isSuccess()) {
            JSONObject content = result.getContent();
            if (content == null) {
                nzResult = NZResult.getResult(2003, "content is null");
            } else {
                InfodeskData infodeskData = new InfodeskData(content);
                nzResult = NZResult.getSuccessResult(infodeskData);
            }
        } else {
            nzResult = NZResult.getResult(result);
        }
        return nzResult;
    }


    /**
     * Infodesk 호출에 필요한 파라미터
     */
    private static Map<String, Object> getInfodeskParamMap() {
        // The fixed keys go in first and the Settings entries are added last, so an extra
        // parameter with the same key, such as "lang", replaces the built-in value while keeping
        // its place in the insertion order.
        Map<String, Object> requestParam = new LinkedHashMap<String, Object>();

        // Basic Request Parameter
        requestParam.put("appId", configuration.getAppId());
        requestParam.put("appVer", configuration.getAppVersion());
        requestParam.put("market", configuration.getMarket());
        requestParam.put("sdkVer", SdkManager.getSdkVersion());
        requestParam.put("os", NZSystem.getOSName());
        requestParam.put("lang", LocaleManager.getLanguageCode());

        requestParam.put("deviceId", DeviceUtil.getDeviceId(context));

        // Extended settings
        requestParam.putAll(Settings.getInfodeskParamMap);

        return requestParam;
    }


    /**
     * Infodesk 정보를 요청하기 위한 설정
     */
    public static class Settings {
        /**
         * Infodesk 정보 요청 Zinny Scheme
         */
        private static String getInfodeskUri = "infodesk://v2/GetAppClient";
        
        /**
         * Infodesk 정보 직접 요청 HTTP URI
         */
        private static String httpInfodeskUri = "/v2/app";

        /**
         * Infodesk 정보 요청시 삽입할 파라미터
         */
        private static final Map<String, Object> getInfodeskParamMap = new LinkedHashMap<String, Object>();

        public static void setGetInfodeskUri(String infodeskUri) {
            getInfodeskUri = infodeskUri;
        }
        
        public static void setHttpInfodeskUri(String httpUri) {
            httpInfodeskUri = httpUri;
        }

        /**
         * Entries are merged into the existing map, so repeated calls accumulate keys and a
         * repeated key keeps only its newest value; nothing here removes an entry.
         */
        public static void setGetInfodeskParams(Map<String, Object> paramMap) {
            getInfodeskParamMap.putAll(paramMap);
        }
    }

}
