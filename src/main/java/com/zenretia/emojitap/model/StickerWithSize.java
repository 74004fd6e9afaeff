/*
 * Pairs a sticker name with a float size coefficient; StickerMap groups lists of these under
 * string keys.
 */
package com.zenretia.emojitap.model;

public class StickerWithSize {

    private String stickerName;
    /**
     * Stored as given with no range check, so zero or negative values pass through unchanged.
     */
    private float coefficient;


    public StickerWithSize(String stickerName, float coefficient) {
        this.stickerName = stickerName;
        this.coefficient = coefficient;
    }

    public float getCoefficient() {
        return coefficient;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setCoefficient(float coefficient) {
        this.coefficient = coefficient;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }
}
