/*
 * Immutable tuple tying an image file to its brand and pack id; the constructor takes brand,
 * packId, then file, which differs from the field order.
 */
package com.zenretia.emojitap.model;

import java.io.File;

public class ImageFile {
    private final String brand;
    private final File file;
    private final String packId;
    public ImageFile(String brand, String packId, File file) {
        this.brand = brand;
        this.file = file;
        this.packId = packId;
    }

    public String getBrand() {
        return brand;
    }

    public File getFile() {
        return file;
    }

    public String getPackId() {
        return packId;
    }
}
