package com.zenretia.emojitap.core.task.country;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the country code that pack restrictions are checked against.
 */
public class CountryCodeProvider {

    private static final String PREFS_NAME = "country_code";
    private static final String KEY_COUNTRY_CODE = "country_code";

    /**
     * The saved code, or null when none was fetched yet.
     */
    public static String getSavedCountryCode(Context context) {
        // The null default tells fetchCountryCode no lookup was done; an empty code is never
        // saved.
        return getPrefs(context).getString(KEY_COUNTRY_CODE, null);
    }

    static void saveCountryCode(Context context, String countryCode) {
        getPrefs(context).edit().putString(KEY_COUNTRY_CODE, countryCode).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        // The file name carries the package name, so for package p it is p.country_code.
        return context.getSharedPreferences(context.getPackageName() + "." + PREFS_NAME, Context.MODE_PRIVATE);
    }
}
