/*
 * Wraps a parsed server response as a map and reads typed settings out of it, falling back to
 * defaults when a key is absent or has the wrong type. The constructor measures once how far the
 * local clock is from the response's "timestamp", and getServerTimestamp and isNeedToRefresh reuse
 * that offset to judge age in server time.
 */
package com.welrador.zinny.infodesk;

import com.welrador.zinny.NZLog;
import org.json.simple.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Infodesk 응답 값 저장
 * <p> Parsing 전의 JSONObject
 */
public class InfodeskData extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = -7607538319351441650L;

	private static final String TAG = "InfodeskData";

	/**
	 * Local minus server milliseconds at construction, or zero when the gap is under five seconds
	 * either way.
	 */
	private final long serverTimeDiffer; // 서버의 시간 차이


	public InfodeskData(Map<String, Object> map) {
		super(map);
        NZLog.i(TAG, "InfodeskData: " + map);

        long timestamp = 0;
        // A missing or unreadable timestamp reads as -1 here, so no offset is applied.
        if (getTimestamp() > 0) {
        	timestamp = System.currentTimeMillis() - getTimestamp();
        }
        // For example, local 1,008,000 against server 1,000,000 gives 8000, while a gap of 3000 or
        // -3000 gives 0.
        serverTimeDiffer = (Math.abs(timestamp) < 5000) ? 0 : timestamp; // 5초 이상일 경우에만 적용
        NZLog.i(TAG, "serverTimeDiffer: " + serverTimeDiffer);
	}

	/**
     * 서버 기준의 현재 시간 값 반환
     */
	public long getServerTimestamp() {
		// With the 8000 example, this subtracts 8000 from the local clock to approximate the
		// server's current time.
		return System.currentTimeMillis() - serverTimeDiffer;
	}

	/**
     * timestamp 반환
     * 현재 시간과의 시간 차이를 계산하는데 사용
     */
	public long getTimestamp() {
		long timestamp = -1;
		try {
			// A missing key makes get return null and this cast throw, so the caught exception
			// leaves -1.
			timestamp = ((Number) get("timestamp")).longValue();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
        return timestamp;
	}

    /**
     * App Options
     */
    public JSONObject getAppOption() {
        JSONObject appOption = null;
        try {
            appOption = (JSONObject) get("appOption");
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return appOption;
    }

	/**
     * Zinny SDK Config
     */
	public JSONObject getSdk() {
		JSONObject sdkData = null;
		try {
			sdkData = (JSONObject) get("sdk");
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
		return sdkData;
	}

	/**
     * Session Request URL
     */
	public String getSessionUrl() {
		String sessionUrl = "";
		try {
			JSONObject sdkData = getSdk();
			if (sdkData != null && sdkData.containsKey("session")) {
				sessionUrl = (String) sdkData.get("session");
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
		return sessionUrl;
	}

	/**
     * Session Timeout
     */
	public long getSessionTimeout() {
		// default 20 sec
		long sessionTimeout = 20 * 1000;
		// The sdk value is read first and an appOption value, when present, overrides it; if the
		// sdk value is not a Number, the exception also skips the appOption check.
		try {
			JSONObject sdkData = getSdk();
			if (sdkData != null && sdkData.containsKey("sessionTimeout")) {
				sessionTimeout = ((Number) sdkData.get("sessionTimeout")).longValue();
			}
			
			JSONObject appOptionData = getAppOption();
			if (appOptionData != null && appOptionData.containsKey("sessionTimeout")) {
				sessionTimeout = ((Number) appOptionData.get("sessionTimeout")).longValue();
			}

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
        return sessionTimeout;
	}

	/**
     * Heartbeat Interval
     */
	public long getHeartbeatInterval() {
		// default 2 min
		long heartbeatInterval = 2 * 60 * 1000;
		try {
			JSONObject sdkData = getSdk();
			if (sdkData != null && sdkData.containsKey("heartbeatInterval")) {
				heartbeatInterval = ((Number) sdkData.get("heartbeatInterval")).longValue();
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}

		return heartbeatInterval;
	}

	/**
     * Need to Refresh InfodeskData
     */
	public boolean isNeedToRefresh() {
		boolean refresh = true;
		try {
			long timestamp = getTimestamp();
	        long now = getServerTimestamp();
	        // The data counts as fresh only within 60 seconds of the response timestamp; with a
	        // timestamp of -1 this check fails and a refresh is requested.
	        if (now < timestamp + 1000 * 60) {
	        	refresh = false;
	    	}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
        return refresh;
	}
}
