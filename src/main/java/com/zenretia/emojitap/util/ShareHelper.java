/*
 * Finds share targets for images and keeps a fixed whitelist of packages. queryShareTargets lists
 * activities that accept an image ACTION_SEND. isWhitelisted checks a package against the list
 * that initWhitelist builds once, so initWhitelist must run first; EmojiTapApplication.onCreate
 * does this.
 */
package com.zenretia.emojitap.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    public static List<ResolveInfo> queryShareTargets(Context context) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager pm = context.getPackageManager();

        // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, the ones startActivity
        // could actually launch for this intent.
        return pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    private static List<String> whitelistedPackages;

    public static void initWhitelist() {
        // The null guard makes repeated calls no-ops, so the list is never refilled or duplicated.
        if (whitelistedPackages == null) {
            whitelistedPackages = new ArrayList<>();

            whitelistedPackages.add("com.facebook.orca");
            whitelistedPackages.add("com.google.android.apps.plus");
            whitelistedPackages.add("com.google.android.talk");
        }
    }

    public static boolean isWhitelisted(String appPackage) {
        if (TextUtils.isEmpty(appPackage)) {
            return false;
        }

        for (String whitelistedPackage : whitelistedPackages) {
            // Only the input is lowercased, and the stored entries are already lowercase, so
            // "Com.Facebook.Orca" matches.
            if (appPackage.toLowerCase().equals(whitelistedPackage)) {
                return true;
            }
        }

        return false;
    }
}
