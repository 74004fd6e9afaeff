package com.zenretia.emojitap.ui.photosorter;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zenretia.emojitap.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Builds stickers from image files on disk.
 */
public class StickerFactory {

    /**
     * Create a sticker for the given file.
     * File will be loaded as-is.
     *
     * @param filePath path of the image used to create this sticker
     * @return the created sticker
     */
    public static Sticker createSticker(String filePath) {
        // A failed load is swallowed and the sticker is built with a null drawable, which update()
        // and draw() then dereference.
        Drawable drawable = null;
        try {
            drawable = loadDrawable(filePath);
        } catch (IOException e) {

        }

        DrawableTransform transform = new DrawableTransform(drawable);
        return new DrawableSticker(transform);
    }

    public static Drawable loadDrawable(String filePath) throws IOException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            // A missing file is logged and thrown, so nothing decodes a null stream.
            AppLogger.logException(StickerFactory.class, "createDrawable", e);
            throw e;
        }
        TypedValue typedValue = new TypedValue();
        typedValue.density = TypedValue.DENSITY_DEFAULT;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Both densities are fixed at 320, so decoded bitmaps are sized the same on every device
        // instead of following the screen density.
        options.inScaled = true;
        options.inTargetDensity = DisplayMetrics.DENSITY_XHIGH;
        options.inScreenDensity = DisplayMetrics.DENSITY_XHIGH;
        try {
            return Drawable.createFromResourceStream(null, typedValue, stream, null, options);
        } finally {
            stream.close();
        }
    }
}
