// Stand-in for the AppLovin SDK's logger (the SDK is not served): writes to the Android log.
package com.applovin.impl.sdk;

import android.util.Log;

public class AdLogger {
    public void a(String tag, String message) {
        Log.d(tag, message);
    }

    public void c(String tag, String message) {
        Log.w(tag, message);
    }

    public void d(String tag, String message) {
        Log.e(tag, message);
    }
}
