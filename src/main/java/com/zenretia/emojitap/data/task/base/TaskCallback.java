/*
 * Receives a task's outcome: onSuccess with a non-null result, or onError with its failure.
 */
package com.zenretia.emojitap.data.task.base;

import android.support.annotation.NonNull;

import com.zenretia.emojitap.data.task.base.error.TaskException;

public interface TaskCallback<T> {
    void onSuccess(@NonNull T response);

    void onError(TaskException error);
}
