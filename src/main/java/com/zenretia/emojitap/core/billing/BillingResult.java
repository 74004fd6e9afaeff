package com.zenretia.emojitap.core.billing;

/**
 * The outcome of a billing call: the billing service's response code (0 is success) or one of
 * BillingHelper's own negative codes, with a readable message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Only response 0 succeeds; the helper's negative codes and every other service code are
     * failures.
     */
    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
