/*
 * Reports whether the device has any connected network, by asking the connectivity service for
 * every network it knows.
 */
package com.zenretia.emojitap.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when any network (Wi-Fi, mobile or other) is connected.
     */
    public static boolean isAnyNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns at the first connected entry; an empty list falls through to false.
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            if (info.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
