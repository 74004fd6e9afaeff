/*
 * Caches FreeImage records in a private preferences file, as one Gson JSON string per image keyed
 * by its file name. A Parse object is first mapped to a FreeImage from its fileName, packName and
 * lastUpdateDate fields. As a result, saving and loading by ParseObject use the same key as the
 * plain methods.
 */
package com.zenretia.emojitap.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenretia.emojitap.model.FreeImage;
import com.google.gson.Gson;
import com.parse.ParseObject;

import java.util.Date;

public class ImageStore {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                context.getPackageName() + "com.zenretia.emojitap.FREE_IMAGES_CACHE",
                Context.MODE_PRIVATE
        );
    }

    /**
     * Returns null when nothing is stored under the file name.
     */
    public static FreeImage loadImage(Context context, String filename) {
        SharedPreferences prefs = getPrefs(context);
        String json = prefs.getString(filename, null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, FreeImage.class);
        }
        return null;
    }

    private static FreeImage parseImage(ParseObject object) {
        String fileName = object.getString("fileName");
        String packName = object.getString("packName");
        Date lastUpdateDate = object.getDate("lastUpdateDate");

        return new FreeImage(fileName, packName, lastUpdateDate);
    }

    /**
     * Overwrites any earlier record with the same file name. The write is applied asynchronously.
     */
    public static void saveImage(Context context, FreeImage image) {
        SharedPreferences prefs = getPrefs(context);
        Gson gson = new Gson();
        String json = gson.toJson(image);
        prefs.edit().putString(image.getFileName(), json).apply();
    }

    public static void saveParseImage(Context context, ParseObject object) {
        FreeImage image = parseImage(object);
        saveImage(context, image);
    }

    /**
     * Only the object's fileName is used for the lookup. The result is the record as it was saved,
     * not the fields of this object.
     */
    public static FreeImage loadParseImage(Context context, ParseObject object) {
        FreeImage image = parseImage(object);
        return loadImage(context, image == null ? null : image.getFileName());
    }
}
