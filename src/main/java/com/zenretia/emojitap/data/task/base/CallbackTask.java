/*
 * Base for background jobs that report to a TaskCallback on the main thread. execute starts a new
 * thread that runs run, which calls the subclass's call, forwards a non-null result to onSuccess
 * and turns any thrown exception into an OfflineException for onError. Subclasses can also report
 * through handleException, which wraps the exception and calls onError directly.
 */
package com.zenretia.emojitap.data.task.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.zenretia.emojitap.data.task.base.error.TaskException;
import com.zenretia.emojitap.data.task.base.error.OfflineException;
import com.zenretia.emojitap.data.task.base.error.WrappedException;
import com.zenretia.emojitap.util.AppLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CallbackTask<T> implements
        TaskCallback<T>,
        Runnable,
        Callable<T> {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A handler for publishing results to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each posted runnable checks this field before using it and then nulls it, so the listener
     * gets at most one of onSuccess or onError, whichever was posted first.
     */
    private TaskCallback<T> callback;

    public CallbackTask(TaskCallback<T> callback) {
        setCallback(callback);
    }

    private void setCallback(TaskCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onError(final TaskException error) {
        AppLogger.logMessage(getClass(), "onError: " + error.getMessage());
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (getCallback() != null) {
                            getCallback().onError(error);
                        }
                        // the callback is delivered at most once
                        setCallback(null);
                    }
                }
        );
    }

    protected void handleException(Exception e) {
        onError(new WrappedException(e));
    }

    public void onSuccess(final @NonNull T response) {
        // Without a callback no runnable is posted; onError has no such check, but its runnable
        // skips the call.
        if (getCallback() == null) return;
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (getCallback() != null) {

                            getCallback().onSuccess(response);
                        }
                        setCallback(null);
                    }
                }
        );
    }

    public void execute() {
        new Thread(this).start();
    }

    public TaskCallback<T> getCallback() {
        return this.callback;
    }

    @Override
    public void run() {
        try {
            // A null result sends nothing, leaving onError, if the subclass called it, as the only
            // outcome.
            T response = call();
            if (response != null) {
                onSuccess(response);
            }
        } catch (Exception e) {
            onError(new OfflineException(e.toString()));
        }
    }
}
