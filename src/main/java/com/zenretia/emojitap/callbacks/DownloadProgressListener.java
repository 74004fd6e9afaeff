/*
 * Receives a download's events: start, progress, each file's result, then completion, failure or
 * cancellation.
 */
package com.zenretia.emojitap.callbacks;

public interface DownloadProgressListener {
    void onStart();
    void onProgress(int progress);
    void onFileDone(String file, boolean done);
    void onComplete();
    void onFailure();
    void onCancel();
}
