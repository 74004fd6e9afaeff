// Stand-in for Heyzap's com.heyzap.sdk.ads.VideoAd (the Heyzap SDK is not served): fetch() makes one ad
// ready at once; display() uses it up, showing nothing.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class VideoAd {
    private static boolean available;

    public static synchronized void fetch() {
        available = true;
    }

    public static synchronized boolean isAvailable() {
        return available;
    }

    public static synchronized void display(Activity activity) {
        available = false;
    }
}
