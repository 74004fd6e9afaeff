/*
 * Mutable model of a push message: the action it requests, the alert text and a product id string.
 */
package com.zenretia.emojitap.model;

public class PushModel {

    /**
     * The two actions a push can request; the action field stays null until setAction runs.
     */
    public static enum PushAction {
        NEW_PACK,
        OPEN_STORE;
    }

    private PushAction action;
    private String alert;
    private String productIdGoogle;

    public PushAction getAction() {
        return action;
    }

    public String getAlert() {
        return alert;
    }

    public String getProductIdGoogle() {
        return productIdGoogle;
    }

    public void setAction(PushAction action) {
        this.action = action;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setProductIdGoogle(String productIdGoogle) {
        this.productIdGoogle = productIdGoogle;
    }
}
