/*
 * Stores Parse-derived download state in one private preferences file whose name comes from the
 * package. The file holds a last-update time in milliseconds for each product id, and, under the
 * key META_INFO_MAP, a Gson JSON map from sticker name to StickerMetaInfo. savePurchase writes the
 * time that getUpdateTime and isCached read. saveMetaInfo and getMetaInfo each load the whole map,
 * and saveMetaInfo serializes it back in full.
 */
package com.zenretia.emojitap.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenretia.emojitap.model.StickerMetaInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseObject;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class DownloadState {

    /**
     * Returns -1 when no time is stored under the name, the same value as the getLong default.
     */
    public static long getUpdateTime(Context context, String fileName) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.contains(fileName))
            return prefs.getLong(fileName, -1);
        return -1;
    }

    /**
     * Returns an empty TreeMap when the key is missing or holds an empty string, so callers can
     * read it or put into it without a null check.
     */
    private static Map<String, StickerMetaInfo> loadMetaInfoMap(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String json = prefs.getString("META_INFO_MAP", null);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type mapType = new TypeToken<Map<String, StickerMetaInfo>>() {}.getType();
            return gson.fromJson(json, mapType);
        }
        return new TreeMap<>();
    }

    /**
     * The product id from the record becomes the key. If the record has no lastUpdateDate, the
     * current time is stored, so the product still reads as cached afterwards.
     */
    public static void savePurchase(Context context, ParseObject item) {
        String productId = item.getString("productIDGoogle");
        Log.d("ParseCache", "savePurchasedItem, " + productId);
        Date recordUpdateDate = item.getDate("lastUpdateDate");
        long currentTime = System.currentTimeMillis();
        long recordUpdateTime = recordUpdateDate != null ?
                recordUpdateDate.getTime() : currentTime;
        getPrefs(context).edit().putLong(productId, recordUpdateTime).apply();
    }

    public static void saveMetaInfo(Context context, String name, StickerMetaInfo info) {
        SharedPreferences.Editor editor = getPrefs(context).edit();

        // Each save reads the whole stored map, changes one entry and writes the whole map back,
        // so the stored JSON grows with every distinct name.
        Map<String, StickerMetaInfo> metaInfoMap = loadMetaInfoMap(context);
        // Copying into a TreeMap writes the saved JSON keys in name order. The put then replaces
        // any earlier entry with the same name.
        Map<String, StickerMetaInfo> uniqueMetaInfoMap = new TreeMap<>(metaInfoMap);

        uniqueMetaInfoMap.put(name, info);

        Gson gson = new Gson();
        String json = gson.toJson(uniqueMetaInfoMap);
        editor.putString("META_INFO_MAP", json)
              .apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName()
                + "PARSE_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Only a positive time counts as cached. A missing key gives -1, and a stored 0 or negative
     * time also reads as not cached.
     */
    public static boolean isCached(Context context, String fileName) {
        return getUpdateTime(context, fileName) > 0;
    }

    public static StickerMetaInfo getMetaInfo(Context context, String name) {
        Map<String, StickerMetaInfo> metaInfoMap = loadMetaInfoMap(context);
        return metaInfoMap.get(name);
    }
}
