/*
 * Fetches emoji details for a list of codes in chunks through the fetcher and combines the chunk
 * results into one batch, which call returns. The first chunk that succeeds becomes the result
 * object, and each later chunk is merged into it.
 */
package com.zenretia.emojitap.core.task.pack;

import com.zenretia.emojitap.core.billing.BillingHelper;
import com.zenretia.emojitap.core.billing.EmojiBatch;
import com.zenretia.emojitap.core.billing.EmojiSourceException;
import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.util.AppLogger;

import java.util.List;

public class BatchEmojiFetchTask extends CallbackTask<EmojiBatch> {
    private final BillingHelper fetcher;
    private final List<String>codes;
    public BatchEmojiFetchTask(BillingHelper fetcher, List<String>codes, TaskCallback<EmojiBatch>callback) {
        super(callback);
        this.fetcher=fetcher;
        this.codes =codes;
    }

    public EmojiBatch fetchAll() throws Exception{
        EmojiBatch batch=null;
        int start=0;
        // query the codes in chunks of at most 10
        while(codes.size()>start) {
            // The last chunk takes only what is left: for 23 codes the sublists are 0-10 and
            // 10-20, then start 20 gives length 3, so the final sublist is 20-23.
            int length = start + 10 > codes.size() ? codes.size() - start : 10;
            List<String>currentBatch=codes.subList(start, start+length);
            start+=length;
            try {
                EmojiBatch fetchedBatch=fetcher.fetch(true,currentBatch);
                if(batch==null)
                    batch=fetchedBatch;
                else
                    batch.merge(fetchedBatch);
            } catch (EmojiSourceException e) {
                // A chunk that throws is printed and skipped, so its codes are absent from the
                // result while the remaining chunks still run.
                e.printStackTrace();
            }
        }
        AppLogger.logMessage(getClass(), "finished");
        // Null when codes is empty or when every chunk threw.
        return batch;
    }

    @Override
    public EmojiBatch call() throws Exception {
        return fetchAll();
    }
}
