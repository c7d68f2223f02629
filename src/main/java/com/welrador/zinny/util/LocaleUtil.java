package com.welrador.zinny.util;

import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;

import java.util.Locale;

/**
 * Utility class for locale.
 *
 */
public final class LocaleUtil {

    /**
     * This marker means no country could be found, and it is also treated as missing when it comes
     * from the network.
     */
    public static final String UNKNOWN_COUNTRY_CODE = "zz";

    // Tag
    private static final String TAG = "LocaleUtil";

    // Private constructor for utility class
    private LocaleUtil() {
    }

    /**
     * Gets country code of country.
     *
     * @param context Context.
     * @return ISO country code of current country. If we cannot find
     *         the country, return "zz" string.
     */
    public static String getCountry(Context context) {
        // check network country code is existing or not.
        String networkCountryCode = TelephonyUtil.getNetworkCountryCode(context);
        NZLog.d(TAG, "networkCountryCode: " + networkCountryCode);
        // An empty network code or "zz" falls back to the default locale's country.
        if (TextUtils.isEmpty(networkCountryCode)
                || UNKNOWN_COUNTRY_CODE.equalsIgnoreCase(networkCountryCode)) {

            String localeCountryCode = Locale.getDefault().getCountry();

            NZLog.d(TAG, "localeCountryCode: " + localeCountryCode);

            // check locale country code is existing or not.
            if (TextUtils.isEmpty(localeCountryCode)) {
                // country code that we cannot find
                networkCountryCode = UNKNOWN_COUNTRY_CODE;
            } else {
                // The locale country is upper-case, e.g. "TW", and is lowered here to "tw". A
                // network code is returned exactly as received.
                networkCountryCode = localeCountryCode.toLowerCase();
            }
        }

        return networkCountryCode;
    }

    /**
     * Gets language code of current country.
     *
     * @param context Context.
     * @return language set of current language.
     */
    public static String getLanguageCode(Context context) {
        String languageCode = null;
        String curLang = Locale.getDefault().getLanguage();
        NZLog.v(TAG, "getLanguageCode: " + curLang);
        // An empty language yields "" rather than null.
        if (TextUtils.isEmpty(curLang)) {
            languageCode = "";
        } else {
            languageCode = curLang.toLowerCase();
            // Longer codes keep only their first two letters, e.g. "fil" becomes "fi".
            if (languageCode.length() > 2) {
                languageCode = languageCode.substring(0, 2);
            }
            // Java's Locale reports Indonesian under the legacy code "in", which is rewritten to
            // "id".
            if ("in".equalsIgnoreCase(languageCode)) {
                languageCode = "id";
            }

            if (Locale.CHINESE.getLanguage().equalsIgnoreCase(languageCode)) {
                // Use country code to set language.
                // Taiwan uses traditional Chinese.
                if (Locale.TRADITIONAL_CHINESE.getCountry().equalsIgnoreCase(getCountry(context))) {
                    languageCode = languageCode + "-hant"; // zh-hant
                } else {
                    languageCode = languageCode + "-hans"; // zh-hans
                }
            }
        }

        return languageCode;
    }

}
