/*
 * Stores per-sticker scale coefficients as JSON in "stickers.json" in the app's private files
 * directory, grouped by pack name. getCoefficient reads the file on each call and matches sticker
 * names ignoring case. setCoefficient reads the whole map, updates the matching entry or appends a
 * new one, and rewrites the file. A pack not yet in the map gets a new one-element list through
 * addSticker. The stickers field holds only the map loaded by the latest setCoefficient;
 * getCoefficient never uses it.
 */
package com.zenretia.emojitap.store;

import android.content.Context;

import com.zenretia.emojitap.model.StickerMap;
import com.zenretia.emojitap.model.StickerWithSize;
import com.zenretia.emojitap.util.AppLogger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerCache {

    /**
     * Reloaded on each setCoefficient; addSticker needs it to be non-null.
     */
    private HashMap<String, List<StickerWithSize>> stickers;
    private final Gson gson = new Gson();
    private final String fileName = "stickers.json";
    private Context context;

    public StickerCache(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the file is missing or can't be read; lines are joined without separators
     * before Gson parses them.
     */
    private HashMap<String, List<StickerWithSize>> readStickers() {
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            return gson.fromJson(stringBuilder.toString(), StickerMap.class).getStickers();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the file's content with the string's bytes in the platform default charset; any
     * exception is only printed.
     */
    private void writeFile(String string) {
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(string.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a new list holding only this sticker, replacing any list already stored for the pack,
     * so it is reached only when the pack is absent.
     */
    private void addSticker(String pack, StickerWithSize sticker) {
        List<StickerWithSize> stickerWithSizes = new ArrayList<>();
        stickerWithSizes.add(sticker);
        stickers.put(pack, stickerWithSizes);
        StickerMap stickerWithSizeMap = new StickerMap(stickers);
        String json = gson.toJson(stickerWithSizeMap);
        AppLogger.logMessage(StickerCache.class, json);
        writeFile(json);
    }


    /**
     * Returns 0 for a missing file, pack or sticker, so a stored 0 looks the same as not found.
     * Example: with pack "a" holding "Smile" at 1.5, getCoefficient("a", "smile") returns 1.5.
     */
    public float getCoefficient(String pack, String stickerName) {
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) {
                return 0;
            }
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            HashMap<String, List<StickerWithSize>> stickers = gson.fromJson(stringBuilder.toString(), StickerMap.class).getStickers();
            if (stickers.containsKey(pack)) {
                List<StickerWithSize> stickerWithSizes = stickers.get(pack);
                for (StickerWithSize stickerWithSize : stickerWithSizes) {
                    if (stickerWithSize.getStickerName().equalsIgnoreCase(stickerName)) {
                        return stickerWithSize.getCoefficient();
                    }
                }
            }
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Three cases: an existing sticker gets its value changed in place, a new sticker in a known
     * pack is appended, and an unknown pack or a missing file goes through addSticker.
     */
    public void setCoefficient(String pack, String sticker, float coefficient) {
        stickers = readStickers();
        StickerWithSize stickerWithSize = new StickerWithSize(sticker, coefficient);
        if (stickers != null) {
            if (stickers.containsKey(pack)) {
                boolean contains = false;
                List<StickerWithSize> stickerWithSizes = stickers.get(pack);
                for (StickerWithSize item : stickerWithSizes) {
                    if (item.getStickerName().equalsIgnoreCase(sticker)) {
                        // Changes the object held in the map, so serialising the same map saves
                        // the new value.
                        item.setCoefficient(coefficient);
                        contains = true;
                        break;
                    }
                }
                StickerMap stickerWithSizeMap = new StickerMap(stickers);
                String json;
                if (contains) {
                    json = gson.toJson(stickerWithSizeMap);
                    writeFile(json);
                } else {
                    // Appends to the list already stored in the map; put stores the same list
                    // again under the pack.
                    stickerWithSizes.add(stickerWithSize);
                    stickers.put(pack, stickerWithSizes);
                    json = gson.toJson(stickerWithSizeMap);
                }
                writeFile(json);
                return;
            }
        } else {
            // With no file yet, an empty map is started so addSticker can add the first pack.
            stickers = new HashMap<>();
        }
        addSticker(pack, stickerWithSize);
    }
}
