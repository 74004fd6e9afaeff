/*
 * Reads the Parse configuration from the shared ConfigCache singleton; run through CallbackTask,
 * the result reaches the callback on the main thread, while getConfig gives the same read
 * synchronously.
 */
package com.zenretia.emojitap.data.task;

import com.zenretia.emojitap.store.ConfigCache;
import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.parse.ParseConfig;

public class ConfigLoadTask extends CallbackTask<ParseConfig> {

    public ConfigLoadTask(TaskCallback callback) {
        super(callback);
    }

    public ParseConfig getConfig() throws Exception {
        return ConfigCache.getInstance().getConfig();
    }
    @Override
    public ParseConfig call() throws Exception {
        return getConfig();
    }
}
