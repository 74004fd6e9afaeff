/*
 * Base for tasks that produce a Boolean. The no-argument constructor passes a null callback, for
 * tasks that are run directly, for example through an executor.
 */
package com.zenretia.emojitap.core.task.startup;

import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;

public abstract class BooleanTask extends CallbackTask<Boolean> {
    public BooleanTask() {
        this(null);
    }
    public BooleanTask(TaskCallback<Boolean> callback) {
        super(callback);
    }
}
