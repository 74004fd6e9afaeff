/*
 * Loads a Bitmap from a local file path or a remote URL, downsampled toward 500 by 500 and turned
 * by its EXIF rotation when local. call runs loadBitmap, which decodes local files itself and
 * otherwise defers to the NetworkTask base, whose response comes back through parseResponse to the
 * same decodeStream. Decode failures are reported through onError and yield null, so no success is
 * delivered.
 */
package com.zenretia.emojitap.data.task;

import android.graphics.Bitmap;

import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.http.response.Response;
import com.zenretia.emojitap.data.task.base.network.NetworkTask;
import com.zenretia.emojitap.util.BitmapUtils;
import com.zenretia.emojitap.util.FileUtils;
import com.zenretia.emojitap.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageLoadTask extends NetworkTask<Bitmap> {

    private final String path;
    /**
     * Target size for the sampled decode; both stay 500 because nothing in this class changes
     * them.
     */
    private int reqWidth = 500;
    private int reqHeight = 500;

    public ImageLoadTask(String url, TaskCallback<Bitmap> callback) {
        super(callback);
        this.path = url;
    }

    /**
     * A local file is turned as its EXIF orientation asks; other bitmaps are returned as they
     * are.
     */
    private Bitmap rotateIfNeeded(Bitmap bitmap) {
        if (FileUtils.isLocalFile(path)) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, FileUtils.getRotation(path));
        }
        return bitmap;
    }

    /**
     * Closes the stream in every case, including after a failed decode, and returns null when
     * decoding or rotating throws.
     */
    private Bitmap decodeStream(InputStream stream) {
        Bitmap bitmap = null;

        try {
            Bitmap temp = BitmapUtils.decodeSampledBitmap(stream, reqWidth, reqHeight);
            bitmap = rotateIfNeeded(temp);
        } catch (Exception e) {
            handleException(e);
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public Bitmap loadBitmap() {
        AppLogger.logMessage(ImageLoadTask.class, "URL: " + path);
        if (FileUtils.isLocalFile(path)) {
            try {
                return decodeStream(new FileInputStream(new File(path)));
            } catch (Exception e) {
                handleException(e);
                return null;
            }
        }
        // Remote images are fetched by the network task
        return super.call();
    }

    /**
     * An unsuccessful response returns null without calling onError, so a task run through
     * CallbackTask then notifies no one.
     */
    protected Bitmap decodeResponse(Response response) {
        if (response.isSuccessful()) {
            return decodeStream(response.getStream());
        }
        return null;
    }

    @Override
    protected Bitmap parseResponse(Response response) {
        return decodeResponse(response);
    }

    @Override
    protected String getUrl() {
        return path;
    }

    @Override
    public Bitmap call() {
        return loadBitmap();
    }
}
