package com.zenretia.emojitap.data.task.base.error;

/**
 * The task could not reach its data, such as with no network.
 */
public class OfflineException extends TaskException {

    /**
     * The message is what getErrorMessage later returns to the callback.
     */
    public OfflineException(String message) {
        super(message);
    }
}
