package com.zenretia.emojitap.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Facts about the device and the soft keyboard.
 */
public class DeviceUtils {

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * From Android 5.1 on no other app's process or task can be read, so the app in front is
     * unknown and stickers are sent through the send view instead.
     */
    public static boolean isStickerMode() {
        // Greater than LOLLIPOP means API 22 (5.1) and later.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Android 5.0 hides the running tasks but still lists the processes with their state; older
     * versions read the top task.
     */
    public static boolean usesProcessScan() {
        // True only on API 21 exactly.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Whether the keyboard view can tell it is attached to a window, so it can be removed from
     * it (View.isAttachedToWindow came with KitKat).
     */
    public static boolean isKeyboardDetachable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isTablet() {
        // Uses the system configuration, so it works without a context.
        return isTablet(Resources.getSystem().getConfiguration());
    }

    public static boolean isTablet(Context context) {
        return isTablet(context.getResources().getConfiguration());
    }

    private static boolean isTablet(Configuration configuration) {
        // Compares only the size bits. LARGE and XLARGE count as tablets; SMALL and NORMAL do not.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no flags it hides the keyboard even when it was shown explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Being a toggle, this hides the keyboard if it is already showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * The screen width in pixels.
     */
    public static int getPhoneWidth(Context context) {
        // Follows the orientation, unlike getTabletWidth.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The shorter side of the screen in pixels, so the width fits in either orientation.
     */
    public static int getTabletWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
