/*
 * Mutable record of one purchase keyed by a SKU string, with flags for whether its content was
 * downloaded and whether the user was notified; both flags start false until their setters run.
 */
package com.zenretia.emojitap.model;

public class BillingItem {
    private long createdDate;
    private String sku;
    private boolean downloaded;
    private boolean notified;
    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
