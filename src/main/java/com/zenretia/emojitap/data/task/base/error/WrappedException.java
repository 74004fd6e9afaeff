package com.zenretia.emojitap.data.task.base.error;

/**
 * An exception caught inside a task, passed on as its cause.
 */
public class WrappedException extends TaskException {

    public WrappedException(Exception cause) {
        // The message is the cause's toString, its class name then its message; initCause keeps
        // the original stack trace.
        super(cause.toString());
        initCause(cause);
    }
}
