/*
 * Keeps two boolean flags per id, billing and downloading, each in its own preferences file opened
 * in private mode (0). The methods here only ever set a flag to true, and the readers return false
 * for an id never set, so once set a flag stays set because nothing here clears it.
 */
package com.zenretia.emojitap.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadChecker {

    public static void setBillingFlag(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("billing_preferences", 0);
        prefs.edit().putBoolean(id, true).apply();
    }

    public static boolean isBillingFlag(Context context, String id){
        SharedPreferences prefs = context.getSharedPreferences("billing_preferences", 0);
        return prefs.getBoolean(id, false);
    }

    public static void setDownloadingFlag(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("downloading_preferences", 0);
        prefs.edit().putBoolean(id, true).apply();
    }

    public static boolean isDownloadingFlag(Context context, String id){
        SharedPreferences prefs = context.getSharedPreferences("downloading_preferences", 0);
        return prefs.getBoolean(id, false);
    }

}
