package com.zenretia.emojitap.util;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * The app's one file helper: local paths, file checks, extensions, EXIF rotation.
 */
public class FileUtils {

    /**
     * A path without a scheme (such as http://) is a file on this device.
     */
    public static boolean isLocalFile(String path) {
        return path != null && !path.contains("://");
    }

    public static boolean isValidFile(File file) {
        // Directories and missing paths give false.
        return file != null && file.isFile();
    }

    /**
     * The text after the last dot of the file name, without the dot; empty when there is none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last separator belongs to a folder. "/a.b/c" gives "", "/a/c.tar.gz"
        // gives "gz", "/a/.x" gives "x", and "/a/c." gives "".
        if (dot < 0 || dot < path.lastIndexOf(File.separatorChar)) {
            return "";
        }
        return path.substring(dot + 1);
    }

    /**
     * The clockwise rotation in degrees that the photo's EXIF orientation asks for; 0 when it
     * has none or cannot be read.
     */
    public static int getRotation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL and so gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored, transposed and transversed orientations also give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The file path behind a file or media store uri; null when the store has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // getColumnIndexOrThrow below throws when the cursor has no DATA column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null; only the first row is read.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            // Closed on every path, including when the read throws.
            cursor.close();
        }
    }
}
