package com.zenretia.emojitap.data.task.base.error;

/**
 * The error a task hands to its callback's onError.
 */
public class TaskException extends Exception {

    public TaskException(String message) {
        super(message);
    }

    /**
     * Same text as getMessage, set by each subclass through the constructor.
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
