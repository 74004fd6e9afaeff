/*
 * Keeps a usage history of images in a private preferences file. Each key is an image path, and
 * its value is a JSON object holding that path, a time in milliseconds and a use count. recordUse
 * creates or increments an entry, while removeImage and hasImage act on the key directly.
 * getHistory parses every stored value and returns the paths with the most used first. All writes
 * go through one Editor created in the constructor and are applied asynchronously.
 */
package com.zenretia.emojitap.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesManager {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * The TreeMap orders keys by comparing the values they map to in the given map, so the result
     * iterates in usage order rather than by key.
     */
    private <V> Map<String, V> sortByUsage(Map<String, V> map) {
        Map<String, V> sortedEntries = new TreeMap<String, V>(new UsageComparator(map));
        sortedEntries.putAll(map);
        return sortedEntries;
    }

    /**
     * Stored values that are not valid JSON are printed and skipped. Entries are keyed by the path
     * read from the JSON, then reordered through sortByUsage.
     */
    public List<String> getHistory() {
        Map<String, ?> map = prefs.getAll();
        Map<String, HistoryEntry> entries = new TreeMap<String, HistoryEntry>();
        for (Object o : map.values()) {
            String s = null;
            try {
                s = (String)o;
                HistoryEntry entry = new HistoryEntry(new JSONObject(s));
                entries.put(entry.getImagePath(), entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        entries = sortByUsage(entries);
        return new ArrayList<String>(entries.keySet());
    }

    public void removeImage(String imagePath){
        if(!TextUtils.isEmpty(imagePath)){
            editor.remove(imagePath);
            editor.apply();
        }
    }

    public boolean hasImage(String imagePath){
        return prefs.contains(imagePath);
    }

    /**
     * A path with no entry, or with one that fails to parse, starts a new entry at zero and ends
     * at one use. An entry stored with 2 uses is rewritten with 3.
     */
    public void recordUse(String imagePath) {
        HistoryEntry entry = null;
        if (prefs.contains(imagePath)) {
            String data = prefs.getString(imagePath, null);
            try {
                entry = new HistoryEntry(new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (entry == null) {
            entry = new HistoryEntry(imagePath);
        }

        entry.incrementUsage();

        try {
            editor.putString(imagePath, entry.toJson());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The time in lastUsed is set when an entry is first created and is then only carried through
     * JSON. incrementUsage changes the count alone.
     */
    private class HistoryEntry implements Comparable {

        private Date lastUsed;
        private int timesUsed;
        private String imagePath;

        public HistoryEntry(String imagePath) {
            this.imagePath = imagePath;
            this.lastUsed = new Date();
            this.timesUsed = 0;
        }

        public HistoryEntry(JSONObject json) throws JSONException {
            this.imagePath = json.getString("imagePath");
            this.lastUsed = new Date(json.getLong("lastUsed"));
            this.timesUsed = json.getInt("timesUsed");
        }

        /**
         * A negative result sorts this entry first. With 5 uses against 3, this entry comes first.
         * With equal counts, the later lastUsed time comes first, and equal times also return -1.
         */
        public int compareUsage(HistoryEntry other) {
            if (this.timesUsed > other.timesUsed) {
                return -1;
            } else if (other.timesUsed > this.timesUsed) {
                return 1;
            }
            if (lastUsed.getTime() >= other.lastUsed.getTime()) {
                return -1;
            }
            return 1;
        }

        public String toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("imagePath", this.imagePath);
            json.put("lastUsed", this.lastUsed.getTime());
            json.put("timesUsed", this.timesUsed);
            return json.toString();
        }

        public void incrementUsage() {
            this.timesUsed++;
        }

        public String getImagePath() {
            return this.imagePath;
        }

        @Override
        public int compareTo(Object another) {
            return compareUsage((HistoryEntry)another);
        }
    }

    /**
     * One Editor is created here and reused by every write.
     */
    public FavoritesManager(Context context) {
        prefs = context.getSharedPreferences("com.zenretia.emojitap" +
                ".history", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Looks up both keys in the map given at construction and compares their values, so every key
     * compared must be present in that map.
     */
    private class UsageComparator implements Comparator {

        Map usage;

        public UsageComparator(Map usage) {
            this.usage = usage;
        }

        @Override
        public int compare(Object lhsName, Object rhsName) {
            java.lang.Comparable lhs = (java.lang.Comparable)usage.get(lhsName);
            java.lang.Comparable rhs = (Comparable)usage.get(rhsName);
            System.out.println(lhs + " - " + rhs);
            return lhs.compareTo(rhs);
        }

    }
}
