/*
 * Typed getters and setters over one private SharedPreferences file for app flags, a sticker size,
 * a timestamp, a pending purchase id and a pack id map. Every setter writes with apply, so the new
 * value is readable at once while the disk write finishes in the background. Getters fall back to
 * per-key defaults, several of them true, when nothing is stored, and the pack id map is kept as a
 * single JSON string through Gson.
 */
package com.zenretia.emojitap.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public class Prefs {
    /**
     * These strings are the keys on disk; renaming one makes its getter return the default again.
     */
    private static final String PREFS_PACK_ID_LIST = "PREFS_PACK_ID_LIST";
    private static final String EMOJI_TUTORIAL_VIEWED = "EMOJI_TUTORIAL_VIEWED";
    private static final String EMOJI_SERVICE_ENABLED = "EMOJI_SERVICE_ENABLED";
    private static final String INDEX_STICKERS = "INDEX_STICKERS";
    private static final String UPDATE_INDEX_STICKERS = "UPDATE_INDEX_STICKERS";
    private static final String prefsFileSuffix = "com.zenretia.emojitap.MAIN_PREFS";
    private static final String EMOJI_TUTORIAL_UPDATED = "EMOJI_TUTORIAL_UPDATED";
    private static final String PARSE_INSTALLATION = "PARSE_INSTALLATION";
    private static final String EMOJI_SAVE_PHOTO = "EMOJI_SAVE_PHOTO";
    private static final String APP_UPDATED = "APP_UPDATED";
    private static final String LAST_FREE_IMAGE_UPDATE = "LAST_FREE_IMAGE_UPDATE";
    private static final String PROMO_CODE = "PROMO_CODE";
    private static final String prefsPushPack = "prefs_push_pack";
    private static final String prefsUpdatePromptDismissed = "prefs_need_update";
    private static final String prefsLatestBoughtGroupId = "prefs_latest_bought_group_id";
    private static final String prefsStickerSize = "STICKER_SIZE";
    private static final String prefsAssetsCopied = "prefs_assets_copied";

    public static void setStickerSize(Context context, int size) {
        getPrefs(context).edit().putInt(prefsStickerSize, size).apply();
    }

    public static void setLastFreeImageUpdate(Context context, long timeInMillis) {
        getPrefs(context).edit().putLong(LAST_FREE_IMAGE_UPDATE, timeInMillis).apply();
    }

    /**
     * Passing null removes the key, so getLatestBoughtGroupId returns null again; PackPager does
     * this after acting on a purchase.
     */
    public static void setLatestBoughtGroupId(Context context, String groupId) {
        getPrefs(context).edit().putString(prefsLatestBoughtGroupId, groupId).apply();
    }

    /**
     * Read-modify-write of the whole map: adding ("b","y") to {"a":"x"} stores {"a":"x","b":"y"},
     * and an existing key is overwritten.
     */
    public static void putPackId(Context context, String firstPackId, String secondPackId) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Copying into a TreeMap keeps keys sorted in the stored JSON, whatever map type Gson
        // returned from getPackIdMap.
        Map<String, String> packMap = new TreeMap<>(getPackIdMap(context));
        packMap.put(firstPackId, secondPackId);
        String packJson = new Gson().toJson(packMap);
        editor.putString(PREFS_PACK_ID_LIST, packJson).apply();
    }

    public static void setTutorialViewed(Context context, boolean tutorialViewed) {
        getPrefs(context).edit().putBoolean(EMOJI_TUTORIAL_VIEWED, tutorialViewed).apply();
    }

    public static boolean isTutorialViewed(Context context) {
        return getPrefs(context).getBoolean(EMOJI_TUTORIAL_VIEWED, false);
    }

    public static void setAppUpdated(Context context, int appUpdated) {
        getPrefs(context).edit().putInt(APP_UPDATED, appUpdated).apply();
    }

    public static void setTutorialUpdated(Context context, boolean updated) {
        getPrefs(context).edit().putBoolean(EMOJI_TUTORIAL_UPDATED, updated).apply();
    }

    public static boolean isTutorialUpdated(Context context) {
        // Defaults to true when nothing was ever written.
        return getPrefs(context).getBoolean(EMOJI_TUTORIAL_UPDATED, true);
    }

    public static void setParseInstallation(Context context, boolean installed) {
        getPrefs(context).edit().putBoolean(PARSE_INSTALLATION, installed).apply();
    }

    public static boolean isParseInstallation(Context context) {
        return getPrefs(context).getBoolean(PARSE_INSTALLATION, false);
    }

    public static void setPushPack(Context context, boolean push) {
        getPrefs(context).edit().putBoolean(prefsPushPack, push).apply();
    }

    public static boolean isPushPack(Context context) {
        // Push packs and photo saving (isSavePhoto) also default to true.
        return getPrefs(context).getBoolean(prefsPushPack, true);
    }

    public static void setSavePhoto(Context context, boolean savePhoto) {
        getPrefs(context).edit().putBoolean(EMOJI_SAVE_PHOTO, savePhoto).apply();
    }

    public static boolean isSavePhoto(Context context) {
        return getPrefs(context).getBoolean(EMOJI_SAVE_PHOTO, true);
    }

    public static void setServiceEnabled(Context context, boolean serviceEnabled) {
        getPrefs(context).edit().putBoolean(EMOJI_SERVICE_ENABLED, serviceEnabled).apply();
    }

    public static boolean isServiceEnabled(Context context) {
        // With nothing stored, the service starts disabled when DeviceUtils.isTablet() is true and
        // enabled otherwise; once set, the stored value is used on both.
        return DeviceUtils.isTablet() ? getPrefs(context).getBoolean(EMOJI_SERVICE_ENABLED,
                false) : getPrefs(context).getBoolean(EMOJI_SERVICE_ENABLED, true);
    }

    public static void setUpdatePromptDismissed(Context context, boolean dismissed) {
        getPrefs(context).edit().putBoolean(prefsUpdatePromptDismissed, dismissed).apply();
    }

    public static boolean isUpdatePromptDismissed(Context context) {
        return getPrefs(context).getBoolean(prefsUpdatePromptDismissed, false);
    }

    public static void setAssetsCopied(Context context, boolean assetsCopied) {
        getPrefs(context).edit().putBoolean(prefsAssetsCopied, assetsCopied).apply();
    }

    public static boolean isAssetsCopied(Context context) {
        return getPrefs(context).getBoolean(prefsAssetsCopied, false);
    }

    public static String getLatestBoughtGroupId(Context context) {
        return getPrefs(context).getString(prefsLatestBoughtGroupId, null);
    }


    public static void setIndexStickers(Context context, boolean indexStickers) {
        getPrefs(context).edit().putBoolean(INDEX_STICKERS, indexStickers).apply();
    }

    /**
     * A missing or empty entry yields a new empty TreeMap; otherwise Gson builds the map from the
     * stored JSON.
     */
    public static Map<String, String> getPackIdMap(Context context) {
        Map<String, String> map = null;
        String mapJson = getPrefs(context).getString(PREFS_PACK_ID_LIST, null);
        if (!TextUtils.isEmpty(mapJson)) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // Malformed stored JSON makes Gson throw JsonSyntaxException here.
            map = new Gson().fromJson(mapJson, type);
        } else {
            map = new TreeMap<>();
        }
        return map;
    }

    public static void setUpdateIndexStickers(Context context, boolean updateIndexStickers) {
        getPrefs(context).edit().putBoolean(UPDATE_INDEX_STICKERS, updateIndexStickers).apply();
    }

    public static int getStickerSize(Context context) {
        // 100 when no size has been stored.
        return getPrefs(context).getInt(prefsStickerSize, 100);
    }

    public static long getLastFreeImageUpdate(Context context) {
        // Returns 0 when no time has been stored yet.
        return getPrefs(context).getLong(LAST_FREE_IMAGE_UPDATE, 0);
    }

    /**
     * Only ever writes true; nothing here clears the flag.
     */
    public static void setPromoCodeUsed(Context context) {
        getPrefs(context).edit().putBoolean(PROMO_CODE, true).apply();
    }

    public static boolean isPromoCodeUsed(Context context) {
        return getPrefs(context).getBoolean(PROMO_CODE, false);
    }

    public static boolean isIndexStickers(Context context) {
        return getPrefs(context).getBoolean(INDEX_STICKERS, false);
    }

    public static boolean isUpdateIndexStickers(Context context) {
        return getPrefs(context).getBoolean(UPDATE_INDEX_STICKERS, false);
    }

    /**
     * A stored APP_UPDATED below 32, or none at all (read as 0), means migration is needed: 31
     * gives true, 32 gives false. setAppUpdated stores the value compared here.
     */
    public static boolean needsAppUpdateMigration(Context context) {
        boolean needsUpdate = false;

        int oldAppVersion = getPrefs(context).getInt(APP_UPDATED, 0);
        if (oldAppVersion < 32) {
            needsUpdate = true;
        }

        return needsUpdate;
    }

    /**
     * The file name is the package name followed by prefsFileSuffix; changing either starts from an
     * empty file.
     */
    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(context.getPackageName() + prefsFileSuffix, Context.MODE_PRIVATE);
    }
}
