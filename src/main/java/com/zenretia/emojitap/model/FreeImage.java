/*
 * Describes a free image by file name and pack name, with its last-update time held as epoch
 * milliseconds taken from a Date.
 */
package com.zenretia.emojitap.model;

import java.util.Date;

public class FreeImage {
    private final String fileName;
    private final String packName;
    private long lastUpdatedDate;

    public FreeImage(String fileName, String packName, Date lastUpdatedDate) {
        this.fileName = fileName;
        this.packName = packName;
        // A null date leaves lastUpdatedDate at 0 instead of throwing, so 0 reads as no timestamp.
        if(lastUpdatedDate !=null) {
            this.lastUpdatedDate = lastUpdatedDate.getTime();
        }
    }

    public String getFileName() {
        return fileName;
    }

    public long getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public String getPackName() {
        return packName;
    }

    public void setLastUpdatedDate(long lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
