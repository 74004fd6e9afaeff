/*
 * Checks and requests the write-storage runtime permission and the draw-over-other-apps setting;
 * answers come back to the activity under request code 201 for storage and 204 for overlays.
 */
package com.zenretia.emojitap.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {

    /**
     * Returns false as soon as any listed permission isn't granted; the list holds only
     * write-storage.
     */
    public static boolean hasStoragePermission(Activity activity) {
        boolean result = true;
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }

        return result;
    }

    public static void requestStoragePermission(Activity activity) {
        PermissionUtils.requestWriteStoragePermission(activity);
    }

    public static boolean canDrawOverlays(Activity activity) {
        // Before Android M overlay drawing needs no runtime grant, so older versions report true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            // Opens the system overlay settings screen for this package; that screen returns no
            // grant result, so canDrawOverlays has to be checked again afterwards.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 204);
        }
    }

    private static void requestWriteStoragePermission(Activity activity) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Below M permissions are granted at install and requestPermissions doesn't exist, so
        // nothing is requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 201);
        }
    }
}
