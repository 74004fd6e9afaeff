/*
 * Refreshes startup state. When no network is connected, it reports an offline error and returns
 * null. Otherwise it runs the country check and the image pack setup in parallel and waits for
 * both. It then resyncs the free images if a config file is cached and at least four hours have
 * passed since the last sync. Finally it returns the config held in the cache.
 */
package com.zenretia.emojitap.core.task.startup;

import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.OfflineException;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.store.ConfigCache;
import com.zenretia.emojitap.util.NetworkUtils;
import com.zenretia.emojitap.util.Prefs;
import com.parse.ParseConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfigRefreshTask extends CallbackTask<ParseConfig> {
    public ConfigRefreshTask(TaskCallback<ParseConfig>callback) {
        super(callback);
    }

    public ParseConfig refreshConfig() throws Exception {
        EmojiTapApplication application=EmojiTapApplication.getInstance();
        if(!NetworkUtils.isAnyNetworkConnected(application)) {
            // The offline case goes through onError and returns null rather than throwing.
            onError(new OfflineException("No Internet"));
            return null;
        }
        Collection<Callable<Boolean>> tasks=new ArrayList<>();
        tasks.add(new CountryCheckTask());
        tasks.add(new ImagePackSetupTask());
        // One thread per task. invokeAll blocks until both finish, and the returned futures are
        // not inspected, so a failure in either task does not stop the refresh.
        ExecutorService executor= Executors.newFixedThreadPool(tasks.size());
        executor.invokeAll(tasks);
        executor.shutdown();
        long now= Calendar.getInstance().getTimeInMillis();
        long lastCheck=Prefs.getLastFreeImageUpdate(application);
        // sync the free images at most every four hours
        if (ConfigCache.getInstance().getConfigFile()!=null&&now-lastCheck>14400000L) {
            new ImageDownloadTask(application,null).downloadImages();
            Prefs.setLastFreeImageUpdate(application, Calendar.getInstance().getTimeInMillis());
        }
        return ConfigCache.getInstance().getConfig();
    }

    @Override
    public ParseConfig call() throws Exception {
        return refreshConfig();
    }
}
