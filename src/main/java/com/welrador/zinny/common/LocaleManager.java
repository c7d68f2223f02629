package com.welrador.zinny.common;

import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.core.Configuration;
import com.welrador.zinny.util.LocaleUtil;
import com.welrador.zinny.util.PreferenceUtil;

import java.util.Locale;

/**
 * Provides 언어/국가 Locale 정보 관리 서비스
 *
 * @hide
 */
public class LocaleManager {

    private static final String TAG = "LocaleManager";

    private static Context context;
    private static String prefName;
    private static String systemLanguageCode;
    private static String languageCode;

    private static String PREF_LANG_KEY = "language";

    /**
     * 언어와 국가 Locale 을 초기화한다.
     *
     * @param ctx Context
     * @param configuration NZCore configuration
     */
    public static void initialize(Context ctx, Configuration configuration) {
        context = ctx;
        // Must run before changeLocale below, because Locale.setDefault would change what
        // getSystemLanguageCode reads. It also needs context set on the line above, since Chinese
        // formatting reads the country through context.
        systemLanguageCode = getSystemLanguageCode();
        NZLog.i(TAG, "systemLanguageCode: " + systemLanguageCode);

        // Stored languages are kept per app id and server type, so each combination has its own
        // saved choice.
        prefName = "NZLocale-" + configuration.getAppId() + "-" + configuration.getServerType();
        if (PreferenceUtil.contains(context, prefName, PREF_LANG_KEY)) {
            languageCode = PreferenceUtil.getString(ctx, prefName, PREF_LANG_KEY);
            // Re-applies the saved code at startup. changeLocale also writes the same value back.
            changeLocale(languageCode);
        } else {
            languageCode = systemLanguageCode;
        }

        NZLog.i(TAG, "initialize: " + languageCode);
    }

    /**
     * 언어 Locale 을 반환한다.
     *
     * @return 언어 Locale 문자열
     */
    public static String getLanguageCode() {
        return languageCode;
    }

    /**
     * 언어 Locale 을 설정한다.
     *
     * @param code 언어 Locale 문자열
     */
    public static void setLanguageCode(String code) {
        NZLog.d(TAG, "setLanguageCode: " + code);
        if (TextUtils.isEmpty(code)) {
            // An empty or null code falls back to the system language, which is then applied and
            // saved like any other code.
            languageCode = systemLanguageCode;
        } else {
            languageCode = getFormattedLanguageCode(code);
        }
        changeLocale(languageCode);
    }

    /**
     * 국가 Locale 을 반환한다.
     *
     * @return 국가 Locale 문자열
     */
    public static String getCountryCode() {
        return LocaleUtil.getCountry(context);
    }


    /*
     * System 에 설정된 언어 Locale 을 반환한다.
     */
    private static String getSystemLanguageCode() {
        String code = Locale.getDefault().getLanguage();
        NZLog.v(TAG, "Locale.getDefault().getLanguage: " + code);
        code = getFormattedLanguageCode(code);
        return code;
    }

    /*
     * 언어 Locale 을 2자리 문자열로 규격화하고,
     * 중국어의 경우 국가 Locale 에 따라 번체(zh-hant) 또는 간체(zh-hans) 를 지정한다.
     */
    private static String getFormattedLanguageCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }

        code = code.toLowerCase();
        // Keeps only the primary language. For example, "en-US" becomes "en".
        if (code.length() > 2) code = code.substring(0, 2);

        // Java's Locale reports Indonesian with the legacy code "in", so it is normalized to "id".
        if ("in".equalsIgnoreCase(code)) {
            code = "id";
        }

        if (Locale.CHINESE.getLanguage().equalsIgnoreCase(code)) {
            // Only the country matching Locale.TRADITIONAL_CHINESE selects "zh-hant". Every other
            // country, including an empty one, gets "zh-hans".
            if (Locale.TRADITIONAL_CHINESE.getCountry().equalsIgnoreCase(getCountryCode())) {
                code += "-hant";
            } else {
                code += "-hans";
            }
        }

        return code;
    }

    /*
     * 입력된 언어 Locale 로 System Locale 을 변경하고 저장한다.
     */
    private static void changeLocale(String code) {
        NZLog.d(TAG, "changeLocale: " + code);
        // An empty code changes nothing and saves nothing.
        if (!TextUtils.isEmpty(code)) {
            // Tags such as "zh-hant" parse as language zh with script Hant.
            Locale locale = Locale.forLanguageTag(code);
            Locale.setDefault(locale);

            android.content.res.Configuration config = new android.content.res.Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

            // Saved so that initialize restores this code on the next start.
            PreferenceUtil.setString(context, prefName, PREF_LANG_KEY, code);
        }
    }

}
