package com.zenretia.emojitap.core.billing;

/**
 * Thrown when the billing service cannot give the owned purchases or product details.
 */
public class EmojiSourceException extends Exception {

    /**
     * Carries only a message; the caught exception is not attached as a cause.
     */
    public EmojiSourceException(String message) {
        super(message);
    }
}
