/*
 * Decides whether to show an update prompt. It reports true only when the installed versionCode is
 * below the remote "androidMinVersion" and the prompt has not been dismissed, a flag
 * EmojiTapApplication clears on every launch.
 */
package com.zenretia.emojitap.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.parse.ParseConfig;

public class UpdatePromptHelper {

    public static boolean shouldShowUpdate(Context context, ParseConfig config) {
        return isBelowMinVersion(context, config)
                && !Prefs.isUpdatePromptDismissed(context);
    }

    public static boolean isBelowMinVersion(Context context, ParseConfig config) {
        // With no config there is nothing to compare against, so the answer is false.
        if (config == null) return false;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            double currentVersion = pInfo.versionCode;
            // Parsing as a double also accepts values like "32.0". A missing or non-numeric value
            // throws, is caught below, and yields false. Example: versionCode 31 with "32" gives
            // 32 > 31, so true.
            double minVersion = Double.parseDouble(config.getString("androidMinVersion"));

            return minVersion > currentVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
