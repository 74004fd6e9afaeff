/*
 * Sends analytics events through the application's tracker. Each public method picks a fixed
 * category and action, plus a label for some, and sendEvent builds the hit as a map with &t, &ec,
 * &ea and, when a label is given, &el keys. The application context must be an
 * AnalyticsApplication, or the cast in sendEvent throws a ClassCastException.
 */
package com.zenretia.emojitap.util;

import android.content.Context;

import com.zenretia.emojitap.main.AnalyticsApplication;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.model.ImageFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's events (category, action, label) through the application's tracker.
 */
public class AnalyticsTracker {

    public static void enableAdvertisingId() {
        // This reaches the tracker through EmojiTapApplication.getInstance, so it needs no
        // context.
        EmojiTapApplication.getInstance().getTracker().enableAdvertisingIdCollection(true);
    }

    public static void trackKeyboardOpened(Context context) {
        sendEvent(context, "Keyboard", "Opened", null);
    }

    public static void trackStoreView(Context context) {
        sendEvent(context, "Store", "Viewed", null);
    }

    public static void trackStorePackOpened(Context context, String productId) {
        sendEvent(context, "Store", "Pack Opened", productId);
    }

    public static void trackPackDescriptionLinkTap(Context context, String packName, String url) {
        // The label joins name and URL with a space: pack Cats and url u give the label "Cats u".
        sendEvent(context, "Store", "Description Link", packName + " " + url);
    }

    public static void trackPackPurchase(Context context, String productId) {
        sendEvent(context, "Purchase", "Pack Bought", productId);
    }

    public static void trackFreePackBought(Context context, String productId) {
        sendEvent(context, "Purchase", "Free Pack", productId);
    }

    public static void trackPhotoExtensionOpened(Context context) {
        sendEvent(context, "Photo", "Extension Opened", null);
    }

    /**
     * The label is the sticker's pack and file name.
     */
    public static void trackStickerSentToApp(Context context, ImageFile imageFile, String pkg) {
        // The app package becomes the action. Pack id p1 and file smile.gif give the label
        // p1/smile.gif.
        sendEvent(context, "Sticker Sent", pkg, imageFile.getPackId() + "/" + imageFile.getFile().getName());
    }

    private static void sendEvent(Context context, String category, String action, String label) {
        Map<String, String> event = new HashMap<>();
        event.put("&t", "event");
        event.put("&ec", category);
        event.put("&ea", action);
        // A null label leaves the &el key out of the hit rather than sending it empty.
        if (label != null) {
            event.put("&el", label);
        }
        ((AnalyticsApplication) context.getApplicationContext()).getTracker().send(event);
    }
}
