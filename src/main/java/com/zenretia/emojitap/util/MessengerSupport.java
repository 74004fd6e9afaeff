/*
 * Checks through the package manager whether Facebook Messenger's package is installed, and opens
 * its store listing so the user can install it.
 */
package com.zenretia.emojitap.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Facebook Messenger's presence on the device.
 */
public class MessengerSupport {

    private static final String PACKAGE = "com.facebook.orca";

    public boolean isInstalled(Activity activity) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            activity.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens Messenger's page in the store app.
     */
    public void promptInstall(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)));
    }
}
