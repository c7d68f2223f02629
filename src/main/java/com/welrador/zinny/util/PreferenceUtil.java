/*
 * Reads and writes single typed values in named SharedPreferences files opened in private mode.
 * Every call opens the file by its name. A null context, name or key turns the call into a no-op:
 * getters return the caller's default, contains returns false and setters write nothing.
 * Exceptions from the preferences API are caught and logged, so a failed read falls back to the
 * default and a failed write is dropped without telling the caller. Writes go through commit(),
 * which finishes storing the change before it returns.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrador.zinny.NZLog;

/** 
 * 
 * Shared Preference를 통한 key/value 저장을 처리하기 위한 도우미 클래스다.
 */
public final class PreferenceUtil {

	private static final String TAG = "PreferenceUtil";
	/**
	 * MODE_PRIVATE limits each preferences file to this app.
	 */
	private static final int PREFERENCES_MODE =  Context.MODE_PRIVATE;
	
	private PreferenceUtil() {
		
	}
	
	/** 지정된 이름의 key가 존재하는지 여부를 반환한다. */
	public static boolean contains(
			final Context context,
			final String name,
			final String key){
		
		// False is also the answer when any argument is null or the lookup throws, so it cannot
		// tell a missing key from a failed check.
		boolean ret = false;
		
		if( context != null && name != null && key != null ){
			
			try{
				SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
				if( preferences != null ){
					ret = preferences.contains(key);
				}
			}catch( Exception e){
				NZLog.e(TAG, e.toString(), e);
			}
		}
		
		return ret;
	}
	
	public static boolean getBoolean(
			final Context context,
			final String name,
			final String key){
		// A missing key reads as false.
		return getBoolean(context, name, key, false);
	}
	
	/** 지정된 이름의 Boolean값을 반환한다. */
	public static boolean getBoolean(
			final Context context,
			final String name,
			final String key,
			final boolean defValue){
		
		// Preset to the default so the null-argument path and the exception path both return what
		// the caller passed.
		boolean ret = defValue;
		
		if( context != null && name != null && key != null ){
			
			try{
				SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
				if( preferences != null ){
					// If the key holds a value of another type, SharedPreferences throws
					// ClassCastException; the catch below logs it and the method returns defValue.
					ret = preferences.getBoolean(key, defValue);
				}
			}catch( Exception e){
				NZLog.e(TAG, e.toString(), e);
			}
		}
		
		return ret;
	}
	
	/** 지정된 이름으로 Boolean값을 설정한다. */
	public static void setBoolean(
			final Context context,
			final String name,
			final String key,
			final boolean value){
		
		if( context != null && name != null && key != null ){
			
			try{
				SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
				if( preferences != null ){
					SharedPreferences.Editor editor = preferences.edit();
					if( editor != null ){
						editor.putBoolean(key, value);
						// commit() writes synchronously on the calling thread before returning,
						// and its success flag is ignored here.
						editor.commit();
					}
				}
			}catch( Exception e){
				NZLog.e(TAG, e.toString(), e);
			}
		}
	}
	
	public static long getLong(
			final Context context,
			final String name,
			final String key){
		
		// A missing key reads as 0L, which looks the same as a stored 0; contains() can tell the
		// two apart.
		return getLong(context, name, key, 0L);
	}
	
	/** 지정된 이름의 Long값을 반환한다. */
	public static long getLong(
			final Context context,
			final String name,
			final String key,
			final long defValue){
		
		long ret = defValue;
		
		if( context != null && name != null && key != null ){
			
			try{
				SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
				if( preferences != null ){
					// A value of another type under this key throws ClassCastException, which is
					// caught below, and defValue is returned.
					ret = preferences.getLong(key, defValue);
				}
			}catch( Exception e){
				NZLog.e(TAG, e.toString(), e);
			}
		}
		
		return ret;
	}
	
	/** 지정된 이름으로 Long값을 설정한다. */
	public static void setLong(
			final Context context,
			final String name,
			final String key,
			final long value){
		
		if( context != null && name != null && key != null ){
			
			try{
				SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
				if( preferences != null ){
					SharedPreferences.Editor editor = preferences.edit();
					if( editor != null ){
						editor.putLong(key, value);
						editor.commit();
					}
				}
			}catch( Exception e){
				NZLog.e(TAG, e.toString(), e);
			}
		}
	}
	
	public static String getString(
			final Context context,
			final String name,
			final String key){
		
		// The default is null, so a missing key returns null rather than an empty string.
		return getString(context, name, key, null);
	}
	
	/** 지정된 이름의 String값을 반환한다. */
	public static String getString(
			final Context context,
			final String name,
			final String key,
			final String defValue){
		
		String ret = defValue;
		
		if( context != null && name != null && key != null ){
			
			try{
				SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
				if( preferences != null ){
					ret = preferences.getString(key, defValue);
				}
			}catch( Exception e){
				NZLog.e(TAG, e.toString(), e);
			}
		}
		
		return ret;
	}
	
	/** 지정된 이름으로 String값을 설정한다. */
	public static void setString(
			final Context context,
			final String name,
			final String key,
			final String value){
		
		if( context != null && name != null && key != null ){
			
			try{
				SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
				if( preferences != null ){
					SharedPreferences.Editor editor = preferences.edit();
					if( editor != null ){
						// The SharedPreferences API treats a null value passed to putString the
						// same as removing the key.
						editor.putString(key, value);
						editor.commit();
					}
				}
			}catch( Exception e){
				NZLog.e(TAG, e.toString(), e);
			}
		}
	}
	
	/** 지정된 이름의 preference를 제거한다. */
	public static void remove(
			final Context context,
			final String name){
		
		// Takes no key: clears every entry in the named preferences file.
		if( context != null && name != null ){
			
			try{
				SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
				if( preferences != null ){
					SharedPreferences.Editor editor = preferences.edit();
					if( editor != null ){
						editor.clear();
						editor.commit();
					}
				}
			}catch( Exception e){
				NZLog.e(TAG, e.toString(), e);
			}
		}
	}
	
	/** 지정된 key를 제거한다. */
	public static void removeKey(
			final Context context,
			final String name,
			final String key){
		
		if( context != null && name != null && key != null ){
			
			try{
				SharedPreferences preferences = context.getSharedPreferences(name, PREFERENCES_MODE);
				if( preferences != null ){
					SharedPreferences.Editor editor = preferences.edit();
					if( editor != null ){
						// Removing a key that is not present changes nothing but still commits.
						editor.remove(key);
						editor.commit();
					}
				}
			}catch( Exception e){
				NZLog.e(TAG, e.toString(), e);
			}
		}
	}
}
