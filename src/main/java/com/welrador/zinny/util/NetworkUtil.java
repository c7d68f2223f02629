/*
 * Answers questions about the device's current connection by asking the system ConnectivityManager
 * for its active NetworkInfo, and reads the Wi-Fi MAC address through WifiManager. Each public
 * method returns a fixed fallback instead of a result when the context, the system service or the
 * active network is null: false, "unknown" or an empty string. These cases are logged through
 * NZLog. Nothing is cached between calls, so each call queries the system service again.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;

import java.util.Locale;

/** 
 * 
 * 네트웍 접속과 관련된 도우미 클래스다.
 */
public final class NetworkUtil {

	private static final String TAG = "NetworkUtil";
	private NetworkUtil() {
		
	}
	
	/** 네트웍 접속여부를 반환한다. */
	public static boolean isNetworkConnected(Context context) {
		// Starts as false, so a null context, a missing manager or no active network all report
		// the device as disconnected.
		boolean isConnected = false;
		
		NZLog.v(TAG, "isNetworkConnected()");
		if (context != null) {
			
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				NZLog.e(TAG, "[isNetworkConnected] ConnectivityManager is null");
				
			} else {
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				if (networkInfo == null) {
					NZLog.e(TAG, "[isNetworkConnected] getActiveNetworkInfo is null");
					
				} else {
					// An active network that exists but is not yet connected, or is dropping,
					// still yields false; its details are logged below to help trace that case.
					isConnected = networkInfo.isConnected();
					if (!isConnected) {
						NZLog.v(TAG, "[isNetworkConnected] ActiveNetworkInfo: " + networkInfo.toString());
					}
				}
			}
		}
		
		return isConnected;
	}
	
	/**
	 * Reduces the active network to one of three labels: "unknown" when there is no context,
	 * manager, network or type name, "wifi" for TYPE_WIFI, and "cellular" for every other type, so
	 * a non-Wi-Fi network of any kind is also reported as "cellular".
	 */
	public static String getNetworkType(Context context) {
		if(context == null) return "unknown";
		
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			NZLog.e(TAG, "[getNetworkTypeName] ConnectivityManager is null");
			return "unknown";
		} else {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo == null) {
				NZLog.e(TAG, "[getNetworkTypeName] NetworkInfo is null");
				return "unknown";
			} else {
				String networkTypeName = networkInfo.getTypeName();
				NZLog.d(TAG, "[getNetworkTypeName] networkTypeName: " + networkTypeName);
				
				// The type name only serves as a presence check; the label itself comes from
				// getType().
				if (TextUtils.isEmpty(networkTypeName)) {
					return "unknown";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return "wifi";
				} else {
					return "cellular";
				}
			}
		}
	}
		
	
	/** 네트웍 타입을 반환한다. */
	private static String getNetworkTypeName(Context context) {
		// Unlike getNetworkType, returns the platform's own type name in lower case, so "WIFI"
		// becomes "wifi" and "MOBILE" becomes "mobile"; Locale.US keeps the lower-casing the same
		// whatever the device locale.
		if(context == null) return "unknown";
		
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			NZLog.e(TAG, "[getNetworkTypeName] ConnectivityManager is null");
			return "unknown";
		} else {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo == null) {
				NZLog.e(TAG, "[getNetworkTypeName] NetworkInfo is null");
				return "unknown";
			} else {
				String networkTypeName = networkInfo.getTypeName();
				NZLog.d(TAG, "[getNetworkTypeName] networkTypeName: " + networkTypeName);
				
				return TextUtils.isEmpty(networkTypeName) ? "unknown" : networkTypeName.toLowerCase(Locale.US);
			}
		}
	}
	
	
	/** Mac주소를 반환한다. */
	public static String getMacAddress(Context context) {
		// The empty string is the result for a null context, a missing WifiManager, no connection
		// info or a null MAC, so callers never receive null.
		String macAddress = "";
		
		if(context == null)	return macAddress;
		
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
		
		if(wifiInfo != null && wifiInfo.getMacAddress() != null) {
			macAddress = wifiInfo.getMacAddress();
		}
		
		NZLog.d(TAG, "getMacAddress: " + macAddress);
		
		return macAddress;
	}
}
