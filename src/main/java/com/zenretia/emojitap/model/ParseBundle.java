/*
 * Immutable pair of Parse object lists, one of downloads and one of packs, so both lists travel
 * together as one value.
 */
package com.zenretia.emojitap.model;

import com.parse.ParseObject;

import java.util.List;

public class ParseBundle {
    private final List<ParseObject> downloadsList;
    private final List<ParseObject> packsList;

    public ParseBundle(List<ParseObject> downloadsList, List<ParseObject> packsList) {

        this.downloadsList = downloadsList;
        this.packsList = packsList;
    }

    public List<ParseObject> getDownloadsList() {
        return downloadsList;
    }

    public List<ParseObject> getPacksList() {
        return packsList;
    }
}
