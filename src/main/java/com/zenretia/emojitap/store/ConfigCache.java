/*
 * Keeps a JSON copy of the server config in a file on external storage, plus short-lived in-memory
 * lists of "Pack" and "DownloadPackAndroid" objects, behind a lazily created singleton. getConfig
 * reads the file through Gson and adopts it when its last-update stamp is positive. It fetches a
 * fresh config when none is held or the held one is over four hours old, and saves the fresh one
 * only if it carries a "packsOrder" list. getConfigFile reads the file but never fetches. getPacks
 * and getDownloads query again when their list is null or over two minutes old.
 */
package com.zenretia.emojitap.store;

import android.os.Environment;
import android.util.Log;

import com.zenretia.emojitap.model.ParseConfigFile;
import com.google.gson.Gson;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;

public class ConfigCache {

    /**
     * Root of external storage; getInstance and getConfig create this file, readFile and writeFile
     * use it.
     */
    private static final String configPath = Environment.getExternalStorageDirectory() + "/ETConfig.cfg";
    /**
     * Static and set from the file or a fresh fetch; nothing here ever clears it, so a later
     * failed read keeps the last good value.
     */
    private static ParseConfigFile cachedConfig;
    private static ConfigCache instance;
    /**
     * Starts at construction time; packs is null then, so the first getPacks call still queries.
     */
    private long packsTime = Calendar.getInstance().getTimeInMillis();
    private long downloadsTime = Calendar.getInstance().getTimeInMillis();
    private List<ParseObject> packs;
    private List<ParseObject> downloads;

    private ConfigCache() {
    }

    /**
     * Makes the instance on first call and makes sure the config file exists, so readFile later
     * finds it; a failure to create it is only printed.
     */
    public static ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
            File file = new File(configPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the whole file with the text, using the platform default charset; an IOException is
     * logged and swallowed, so callers never learn that a write failed.
     */
    private void writeFile(String string) {
        try {
            FileOutputStream fileout = new FileOutputStream(configPath);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
            outputWriter.write(string);
            outputWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed");
            e.printStackTrace();
        }
    }

    /**
     * Appends '\n' after each line read; on a read error it logs and returns whatever text was
     * gathered so far.
     */
    private String readFile() {
        File file = new File(configPath);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            Log.e("Exception", "File read failed");
            e.printStackTrace();
        }
        return text.toString();
    }


    /**
     * Returns the wrapped ParseConfig, or null when neither the file nor the server gave one or a
     * ParseException or IOException was caught. ParseConfig.get blocks until the server answers.
     */
    public ParseConfig getConfig() {
        try {
            Gson gson = new Gson();
            ParseConfigFile file = gson.fromJson(readFile(), ParseConfigFile.class);
            // A positive lastUpdate is the only test of a usable file; an old file is still
            // adopted and then triggers the refresh below.
            if (file != null && file.getLastUpdate() > 0) {
                cachedConfig = file;
            }
            // refresh the config once it is older than four hours
            if (cachedConfig == null || Calendar.getInstance().getTimeInMillis() - cachedConfig.getLastUpdate() > 14400000L) {
                ParseConfig freshConfig = ParseConfig.get();
                long lastUpdate = Calendar.getInstance().getTimeInMillis();
                List packOrder = null;
                if (freshConfig != null) {
                    packOrder = freshConfig.getList("packsOrder");
                }
                // Without "packsOrder" the fresh config is dropped, and the older cachedConfig,
                // which may be null, is returned.
                if (freshConfig != null && packOrder != null) {
                    cachedConfig = new ParseConfigFile(freshConfig, lastUpdate);
                    File configFile = new File(configPath);
                    if (!configFile.exists()) {
                        configFile.createNewFile();
                    }
                    writeFile(gson.toJson(cachedConfig));
                }
            }
            return cachedConfig == null ? null : cachedConfig.getConfig();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the file only while nothing is cached and skips the age check, so the result may be
     * old or null.
     */
    public ParseConfigFile getConfigFile() {
        if (cachedConfig == null) {
            ParseConfigFile file = new Gson().fromJson(readFile(), ParseConfigFile.class);
            if (file != null && file.getLastUpdate() > 0) {
                cachedConfig = file;
            }
        }
        return cachedConfig;
    }

    /**
     * 120000 ms is two minutes; at most 1000 rows are fetched, and they are pinned locally in the
     * background.
     */
    public List<ParseObject> getPacks() throws ParseException {
        // query again once the cached list is older than two minutes
        if (packs == null || Calendar.getInstance().getTimeInMillis() - packsTime > 120000L) {
            ParseQuery query = ParseQuery.getQuery("Pack");
            query.setLimit(1000);
            packsTime = Calendar.getInstance().getTimeInMillis();
            packs = query.find();
            ParseObject.pinAllInBackground(packs);
        }
        return packs;
    }

    /**
     * Follows the same two-minute rule as getPacks, for "DownloadPackAndroid" rows, without
     * pinning.
     */
    public List<ParseObject> getDownloads() throws ParseException {
        if (downloads == null || Calendar.getInstance().getTimeInMillis() - downloadsTime > 120000L) {
            ParseQuery query = ParseQuery.getQuery("DownloadPackAndroid");
            query.setLimit(1000);
            downloadsTime = Calendar.getInstance().getTimeInMillis();
            downloads = query.find();
        }
        return downloads;
    }
}
