/*
 * Holds one parsed index row: the pack a sticker belongs to, the sticker's name and its tag list.
 * Every field stays null until its setter runs, and setTags keeps the given list reference as is.
 */
package com.zenretia.emojitap.model;

import java.util.List;

public class CSVIndexRow {

    private String packName ;// pack name
    private String stickerName;// sticker name
    private List<String> tags; // tags associated with the sticker

    public String getPackName() {
        return packName;
    }

    public String getStickerName() {
        return stickerName;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
