/*
 * Holds the two Uris for one photo, a thumbnail and the full image; the constructor takes the
 * thumbnail first.
 */
package com.zenretia.emojitap.model;

import android.net.Uri;

/**
 * Photo item for thumbnail and image
 */
public class PhotoItem {

    private final Uri fullImageUri;
    private final Uri thumbnailUri;

    public PhotoItem(Uri thumbnailUri,Uri fullImageUri) {
        this.fullImageUri = fullImageUri;
        this.thumbnailUri = thumbnailUri;
    }

    public Uri getFullImageUri() {
        return fullImageUri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }
}
