/*
 * Lets the adapters hand an image path to any view that can display it.
 */
package com.zenretia.emojitap.model;

public interface IImageView {
    void setImagePath(String filePath);
}
