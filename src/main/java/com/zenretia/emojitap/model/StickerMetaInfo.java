/*
 * Gson-mapped meta info for one sticker; the SerializedName annotations bind the JSON keys tags,
 * link and link_message to these fields.
 */
package com.zenretia.emojitap.model;

import com.google.gson.annotations.SerializedName;

/**
 * Meta Information for a sticker: tags, link and link message.
 */
public class StickerMetaInfo {

    /**
     * Tags arrive as one string, not a list, so any splitting is left to callers.
     */
    @SerializedName("tags")
    private String tags;
    /**
     * Renaming the Java field does not change the JSON key, which the annotation fixes.
     */
    @SerializedName("link")
    private String linkUrl;
    @SerializedName("link_message")
    private String linkMessage;

    public String getLinkMessage() {
        return linkMessage;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTags() {
        return tags;
    }

    public void setLinkMessage(String linkMessage) {
        this.linkMessage = linkMessage;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
