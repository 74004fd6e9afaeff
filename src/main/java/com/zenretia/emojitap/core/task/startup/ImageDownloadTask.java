/*
 * Syncs free images from the FreeImage class into a local folder. It queries up to 1000 records. A
 * record is synced when it has no stored local copy, or when its lastUpdateDate is newer than the
 * stored time. Syncing deletes the file if the record is flagged remove, otherwise writes the
 * image data. In both cases the record is then saved locally so the next run compares against it.
 */
package com.zenretia.emojitap.core.task.startup;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zenretia.emojitap.cache.ImageStore;
import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.model.FreeImage;
import com.zenretia.emojitap.store.ImageCache;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class ImageDownloadTask extends CallbackTask<Boolean> {
    private final Context context;
    private final File imageDir;
    public ImageDownloadTask(Context context, TaskCallback<Boolean> callback) {
        super(callback);
        this.context=context;
        imageDir=new File(ImageCache.getImagesRoot(context), ImageCache.FREE_IMAGES_PATH);
    }
    private void syncImage(ParseObject remoteImage) throws Exception {
        boolean removed=remoteImage.getBoolean("remove");
        String fileName=remoteImage.getString("fileName");
        final File localImage=new File(imageDir,fileName);
        // A file name that resolves outside imageDir, such as "../x.png", makes the record be
        // skipped entirely. No file is touched and no local record is saved.
        if(!isInImageDir(localImage)) return;
        if(removed) {
            if(localImage.exists())
            localImage.delete();
        }
        else {
            // The file is created first and then overwritten. If the record has no image, the file
            // is left as it was or empty.
            if(!localImage.exists())
            localImage.createNewFile();
            ParseFile file=remoteImage.getParseFile("image");
            if (file!=null) {
                byte[] data=file.getData();
                try (FileOutputStream fos=new FileOutputStream(localImage)) {
                    fos.write(data);
                }
            }
        }
        // Saving the record here, after either branch, is what lets syncImageIfChanged skip it
        // until its date moves forward.
        ImageStore.saveParseImage(context,remoteImage);
    }
    private boolean isInImageDir(File file) throws IOException {
        String base=imageDir.getCanonicalPath();
        String path=file.getCanonicalPath();
        // The separator is appended so a sibling such as /a/free2/x.png does not pass the prefix
        // /a/free/, and a path equal to imageDir itself fails too.
        return path.startsWith(base.endsWith(File.separator)?base:base+File.separator);
    }
    private void syncImageIfChanged(@NonNull ParseObject remoteImage,String[] fileNames) throws Exception {
        boolean changed=true;
        FreeImage localImage=ImageStore.loadParseImage(context,remoteImage);
        if(localImage!=null) {
            Date date=remoteImage.getDate("lastUpdateDate");
            // A record without lastUpdateDate compares as -1, so it is not treated as newer than a
            // stored time of -1 or more.
            changed= (date==null?-1:date.getTime())>localImage.getLastUpdatedDate();
        }
        if(changed) syncImage(remoteImage);
    }
    public Boolean downloadImages() throws Exception {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FreeImage");
        // Only up to 1000 records are fetched per run; any beyond that are not synced.
        query.setLimit(1000);
        List<ParseObject> remoteImages = query.find();
        String [] fileNames=imageDir.list();
        for (ParseObject remoteImage : remoteImages) {
            syncImageIfChanged(remoteImage,fileNames);
        }
        return true;
    }
    @Override
    public Boolean call() throws Exception {
        return downloadImages();
    }
}
