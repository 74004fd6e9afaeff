/*
 * Prepares an image for sharing by flattening it onto an opaque white background, or keeping
 * transparency when ShareHelper whitelists the target package, and saving the result as a PNG in
 * the external cache. createImage loads the source synchronously with ImageLoadTask and composes
 * it on a new canvas of the same size. It returns an ImageFile naming the cache copy, with its
 * first two segments taken from the source path below the imagePacks directory.
 */
package com.zenretia.emojitap.data.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.util.FileUtils;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.ShareHelper;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.model.ImageFile;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaveTask extends CallbackTask<ImageFile> {

    private final String path;
    /**
     * Set only by the three-argument constructor; the other two leave it null when it is passed to
     * ShareHelper.isWhitelisted.
     */
    private String packageName;

    public ImageSaveTask(ImageFile imageFile,
                         TaskCallback<ImageFile> callback) {
        super(callback);
        // Keeps the file's absolute path, so segment parsing works when the file lies under the
        // imagePacks directory.
        this.path = imageFile.getFile().getAbsolutePath();
    }

    public ImageSaveTask(String imagePath,
                         TaskCallback<ImageFile> callback) {
        super(callback);
        this.path = imagePath;
    }

    public ImageSaveTask(String imagePath,
                         String packageName,
                         TaskCallback<ImageFile> callback) {
        super(callback);
        this.path = imagePath;
        this.packageName = packageName;
    }

    private ImageFile buildImageFile() {
        return new ImageFile(getFirstSegment(), getSecondSegment(), new File(path));
    }

    /**
     * With the packs directory stripped, a/b/x.png splits into a, b and x.png; getFirstSegment and
     * getSecondSegment each rebuild this array and return null when it is too short.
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
     * Draws the image over a white background (transparent when the target package is
     * whitelisted) and writes it as PNG to the external cache directory.
     * GIF files are returned as they are.
     */
    public ImageFile createImage() throws Exception {
        if(FileUtils.getExtension(this.path).equalsIgnoreCase("gif")) {
            // No copy is made: the returned ImageFile refers to the original file.
            return buildImageFile();
        }

        Context ctx = EmojiTapApplication.getInstance();

        Bitmap bitmap = new ImageLoadTask(this.path, null).loadBitmap();
        Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(temp);
        int backgroundColor = ShareHelper.isWhitelisted(packageName) ?
                Color.TRANSPARENT : Color.WHITE;
        // The background fills the canvas before the image is drawn at its origin, so transparent
        // pixels in the source end up white unless the package is whitelisted.
        c.drawColor(backgroundColor);
        c.drawBitmap(bitmap, 0, 0, null);

        int index = this.path.lastIndexOf(File.separator) + 1;
        String filename = this.path.substring(index);
        String cacheDir = ctx.getExternalCacheDir().getAbsolutePath();
        // Same file name as the source, so an earlier copy of that name in the cache is replaced.
        File file = new File(cacheDir, filename);
        FileOutputStream outputStream = new FileOutputStream(file);
        String packId = getSecondSegment();
        AppLogger.logMessage(ImageSaveTask.class, "path: " + cacheDir
         + " Pid: " + packId
         + " filename: " + filename);
        temp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        // Use the compress method on the BitMap object to store the bitmap image to a OutputStream
        outputStream.close();

         return new ImageFile(getFirstSegment(), getSecondSegment(), file);
    }

    @Override
    public ImageFile call() throws Exception {
        return createImage();
    }
}
