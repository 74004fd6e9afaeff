/*
 * Walks the codes of a fetched batch and, for each pack not yet cached locally, records its
 * grouping as the latest bought group, sets the billing flag when the catalog accepts the batch
 * entry, and sets the downloading flag. Cached packs are left untouched, and call returns true
 * once the loop ends.
 */
package com.zenretia.emojitap.core.task.pack;

import com.zenretia.emojitap.core.billing.EmojiBatch;
import com.zenretia.emojitap.cache.DownloadChecker;
import com.zenretia.emojitap.cache.DownloadState;
import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.store.PackManager;
import com.zenretia.emojitap.util.Prefs;
import com.parse.ParseObject;

public class PackCleanupTask extends CallbackTask<Boolean> {
    private final PackManager catalog;
    private final EmojiBatch batch;
    public PackCleanupTask(PackManager catalog, EmojiBatch batch, TaskCallback<Boolean> callback) {
        super(callback);
        this.catalog=catalog;
        this.batch =batch;
    }

    public Boolean cleanupPacks() throws Exception {
        for (String packCode : batch.getCodes()) {
            // A cached pack skips every step below, so none of its flags change.
            if (DownloadState.isCached(EmojiTapApplication.getInstance(),packCode))continue;
            ParseObject product=catalog.findPack(packCode);
            // With several uncached packs, the groupingID of the last one found stays stored,
            // since each overwrites the one before.
            if (product !=null)Prefs.setLatestBoughtGroupId(EmojiTapApplication.getInstance(),product.getString("groupingID"));
            if (catalog.isValid(batch.get(packCode)))DownloadChecker.setBillingFlag(EmojiTapApplication.getInstance(),packCode);
            // The flag is written only when it is not already set.
            if(!DownloadChecker.isDownloadingFlag(EmojiTapApplication.getInstance(),packCode))
            DownloadChecker.setDownloadingFlag(EmojiTapApplication.getInstance(),packCode);
        }
        return true;
    }

    @Override
    public Boolean call() throws Exception {
        return cleanupPacks();
    }
}
