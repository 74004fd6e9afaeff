/*
 * Wraps a map from a string key to a list of stickers with their size coefficients; the map
 * reference is kept and returned as given.
 */
package com.zenretia.emojitap.model;

import java.util.HashMap;
import java.util.List;

public class StickerMap {
    private HashMap<String, List<StickerWithSize>> stickers;

    public StickerMap(HashMap<String, List<StickerWithSize>> stickers) {
        this.stickers = stickers;
    }

    public HashMap<String, List<StickerWithSize>> getStickers() {
        return stickers;
    }

    public void setStickers(HashMap<String, List<StickerWithSize>> stickers) {
        this.stickers = stickers;
    }
}
