/*
 * Writes the task's Bitmap as a lossless PNG to one of two places chosen at construction. One is a
 * new MediaStore image entry, returning the filesystem path FileUtils resolves from its content
 * URI; the other is a timestamp-named file in the app's private imageDir, returning its absolute
 * path. Failures go to onError through handleException and return null, so CallbackTask then sends
 * no success.
 */
package com.zenretia.emojitap.data.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.util.FileUtils;
import com.zenretia.emojitap.main.EmojiTapApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Save a bitmap as PNG, either to the gallery or to the app's private image directory
 */
public class SaveBitmapTask extends CallbackTask<String> {

    private final Bitmap bitmap;
    /**
     * Chosen once by the constructor; saveBitmap branches on it each time it runs.
     */
    private boolean toGallery;

    public SaveBitmapTask(Bitmap bitmap,
                          boolean saveToGallery,
                          TaskCallback<String> callback) {
        super(callback);
        this.bitmap = bitmap;
        this.toGallery = saveToGallery;
    }

    public String saveBitmap() {
        Context context = EmojiTapApplication.getInstance();
        if (toGallery) {
            return saveToGallery(context);
        } else {
            return saveWithContextWrapper(context);
        }
    }

    /**
     * The MediaStore row is inserted first with title, MIME type and capture time; its URI is then
     * opened for writing the PNG bytes.
     */
    private String saveToGallery(Context context) {

        ContentValues values = new ContentValues();
        // The title carries the current time in milliseconds to tell saves apart.
        values.put(MediaStore.Images.ImageColumns.TITLE, "emojiTap Image_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DESCRIPTION, "");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String savedImageURL = null;

        if (uri != null) {
            try {
                OutputStream imageOut = context.getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOut);

                if (imageOut != null) {
                    imageOut.close();
                }
                savedImageURL = uri.toString();
            } catch (IOException e) {
                // An IOException on open or write is reported through onError; the null result
                // sends no success.
                handleException(e);
                return null;
            }
        }
        // The content URI string is parsed back and handed to FileUtils to turn it into a path for
        // the caller.
        return FileUtils.getPathFromUri(context, Uri.parse(savedImageURL));
    }

    /**
     * getDir creates the private directory if needed; each file is named by the current time in
     * milliseconds, so saves in the same millisecond share a name.
     */
    private String saveWithContextWrapper(Context context) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File imageDir = contextWrapper.getDir("imageDir", Context.MODE_PRIVATE);
        File file = new File(imageDir, System.currentTimeMillis() + ".png");
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);
            // Use the compress method on the BitMap object to store the bitmap image to a OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            // The file is missing or partial, so the failure goes to onError and not onSuccess.
            handleException(e);
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    public String call() throws Exception {
        return saveBitmap();
    }
}
