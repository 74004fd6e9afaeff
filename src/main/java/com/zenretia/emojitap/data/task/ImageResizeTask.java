/*
 * Shrinks an image about its centre and writes it as a PNG the same size as the source, with the
 * freed border left transparent. resize loads the source synchronously through ImageLoadTask,
 * scales it with scaleBitmap, centres the result on a blank canvas of the original size and saves
 * it to the external cache under the source file name. It then records the factor in StickerCache,
 * keyed by the first path segment below the imagePacks directory.
 */
package com.zenretia.emojitap.data.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.store.StickerCache;
import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.model.ImageFile;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Rescales an image around its centre by 0.5 + 0.5 * scale and caches the result as PNG
 */
public class ImageResizeTask extends CallbackTask<ImageFile> {

    private final String path;

    private float scale;

    public ImageResizeTask(String path, float scale, TaskCallback<ImageFile> callback) {
        super(callback);
        this.path = path;
        // The stored factor is derived, not the argument: 0 gives 0.5, 0.5 gives 0.75 and 1 gives
        // 1.0.
        this.scale = 0.5f + (scale * 0.5f);
    }

    /**
     * With the packs directory stripped, a path such as root/imagePacks/a/b/x.png splits into a, b
     * and x.png; each segment getter rebuilds this array.
     */
    private String[] getSegments() {
        Context ctx = EmojiTapApplication.getInstance();
        String storeDir = ImageCache.getImagesRoot(ctx)
                + File.separator
                + "imagePacks"
                + File.separator;

        // path segments relative to the image packs directory
        String[] segments = path.replace(storeDir, "").split(File.separator);
        return segments;
    }

    private String getFirstSegment() {
        String[] segments = getSegments();

        if(segments.length < 1) {
            return null;
        }
        return segments[0];
    }

    private String getSecondSegment() {
        String[] segments = getSegments();

        if(segments.length < 2) {
            return null;
        }
        return segments[1];
    }

    /**
     * Scales around the centre of the new bitmap: the source is drawn centred on the pivot, then
     * the canvas matrix stretches it by newWidth/width and newHeight/height so it fills exactly
     * newWidth by newHeight.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float scaleX = newWidth / (float) bitmap.getWidth();
        float scaleY = newHeight / (float) bitmap.getHeight();
        float pivotX = newWidth / 2f;
        float pivotY = newHeight / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, pivotX - (bitmap.getWidth() / 2), pivotY - (bitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }


    public ImageFile resize() throws Exception {
        Context ctx = EmojiTapApplication.getInstance();
        Bitmap original = new ImageLoadTask(this.path, null).loadBitmap();
        // For a 400 by 300 source and factor 0.75 this gives a 300 by 225 bitmap.
        Bitmap bitmap = scaleBitmap(original, (int) (original.getWidth() * this.scale), (int) (original.getHeight() * this.scale));

        Bitmap temp = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(temp);
        c.drawColor(Color.TRANSPARENT);
        // Integer centring offsets: the 300 by 225 bitmap lands at (200 - 150, 150 - 112) = (50,
        // 38) on the 400 by 300 canvas.
        c.drawBitmap(bitmap,
                original.getWidth() / 2 - bitmap.getWidth() / 2,
                original.getHeight() / 2 - bitmap.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));

        int index = path.lastIndexOf(File.separator) + 1;
        String filename = path.substring(index);

        String cacheDir =  ctx != null && ctx.getExternalCacheDir() != null ? ctx.getExternalCacheDir().getAbsolutePath() : "";
        // A file of the same name already in this directory, from an earlier resize or save, is
        // overwritten.
        File file = new File(cacheDir, filename);
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // Use the compress method on the BitMap object to store the bitmap image to a OutputStream
            temp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } finally {
            outputStream.close();
        }
        // Recycling frees the pixel memory of all three bitmaps now; none of them is used after
        // this point.
        original.recycle();
        bitmap.recycle();
        temp.recycle();
        // persist the scale used for this image
        new StickerCache(ctx).setCoefficient(getFirstSegment(), filename, this.scale);

       // The returned ImageFile points at the cached PNG but takes its segments from the source
       // path.
       return new ImageFile(getFirstSegment(), getSecondSegment(), file);
    }

    @Override
    public ImageFile call() throws Exception {

        return resize();
    }
}
