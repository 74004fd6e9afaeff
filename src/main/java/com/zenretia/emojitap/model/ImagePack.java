/*
 * Mutable model of one sticker pack: its grouping id, the preview image paths for its tab in
 * normal and selected state, the list of sticker file paths and a map of per-sticker meta info.
 * PackPreviewAdapter reads the two preview paths, picking the selected one for the highlighted
 * tab.
 */
package com.zenretia.emojitap.model;

import java.util.List;
import java.util.Map;

/**
 * Model of an image pack
 */
public class ImagePack {

    private String groupingID;
    private String previewImagePath;
    /**
     * Shown instead of previewImagePath when this pack's tab is the selected one in
     * PackPreviewAdapter.
     */
    private String selectedPreviewImagePath;
    /**
     * Maps a string key to the tags and link for a sticker; null until setStickerMetaInfoMap runs.
     */
    private Map<String, StickerMetaInfo> stickerMetaInfoMap;
    private List<String> imageFilePaths;

    /**
     * Leaves every field null; callers fill them through the setters.
     */
    public ImagePack(){

    }
    /**
     * Only the path list is set, and the list reference is kept as given.
     */
    public ImagePack(List<String> imageFilePaths) {
        this.imageFilePaths = imageFilePaths;
    }


    public String getGroupingID() {
        return groupingID;
    }

    public List<String> getImageFilePaths() {
        return imageFilePaths;
    }

    public String getPreviewImagePath() {
        return previewImagePath;
    }

    public String getSelectedPreviewImagePath() {
        return selectedPreviewImagePath;
    }

    public Map<String, StickerMetaInfo> getStickerMetaInfoMap() {
        return stickerMetaInfoMap;
    }

    public void setGroupingID(String groupingID) {
        this.groupingID = groupingID;
    }

    public void setImageFilePaths(List<String> imageFilePaths) {
        this.imageFilePaths = imageFilePaths;
    }

    public void setPreviewImagePath(String previewImagePath) {
        this.previewImagePath = previewImagePath;
    }

    public void setSelectedPreviewImagePath(String selectedPreviewImagePath) {
        this.selectedPreviewImagePath = selectedPreviewImagePath;
    }

    public void setStickerMetaInfoMap(Map<String, StickerMetaInfo> stickerMetaInfoMap) {
        this.stickerMetaInfoMap = stickerMetaInfoMap;
    }
}
