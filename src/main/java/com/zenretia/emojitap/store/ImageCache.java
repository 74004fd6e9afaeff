/*
 * Indexes image packs stored under the app's files directory as Images/imagePacks/<group>/<pack>/.
 * Each pack folder holds an images folder, keyboard icons and an optional stickers_metadata.json.
 * On the first run, prepare or loadPacks copies the bundled FreeImages assets into imagePacks/free
 * and sets a Prefs flag so the copy is not repeated. prepare does the copy on an AsyncTask and
 * then tells the IndexListener. reloadPacks rebuilds the in-memory packs map from disk, which
 * getPack and getAllPacks read. unzipPack installs a downloaded pack archive into its group
 * folder.
 */
package com.zenretia.emojitap.store;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zenretia.emojitap.cache.DownloadState;
import com.zenretia.emojitap.cache.ImageStore;
import com.zenretia.emojitap.model.FreeImage;
import com.zenretia.emojitap.model.ImagePack;
import com.zenretia.emojitap.model.StickerMetaInfo;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.FileUtils;
import com.zenretia.emojitap.util.Prefs;
import com.zenretia.emojitap.util.StreamUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImageCache {

    /**
     * These paths are relative and are appended to filesRoot. The free assets are copied under
     * FREE_PACKS_PATH, so they are indexed as the group "free".
     */
    public static final String FREE_PACKS_PATH = File.separator + "imagePacks" + File.separator +
                                                 "free";
    public static final String FREE_IMAGES_PATH = FREE_PACKS_PATH + File.separator +
                                                  "FreeImages" + File.separator + "images";
    private Context context;
    /**
     * Keyed by grouping id. A TreeMap keeps values in id order for getAllPacks. It is filled only
     * by reloadPacks.
     */
    private Map<String, ImagePack> packs = new TreeMap<>();
    /**
     * Each entry is matched as a suffix of the lowercased file name.
     */
    private final String[] IMAGE_EXTENSIONS = { "jpg", "png", "gif", "jpeg" };
    private IndexListener listener;
    /**
     * Resolved once from the context, as <filesDir>/Images.
     */
    private final String filesRoot;

    public ImageCache(Context context) {
        this.context = context;
        this.filesRoot = getImagesRoot(context);
    }

    public ImagePack getPack(String name) {
        return packs.get(name);
    }

    /**
     * Every pack directory lives under this root.
     */
    public static String getImagesRoot(Context context) {
        return context.getFilesDir() + File.separator + "Images";
    }

    /**
     * Builds a pack from disk in the same steps as reloadPacks, but does not add it to packs.
     * Reading its metadata also saves it through DownloadState.
     */
    public ImagePack buildPack(String groupId) {
        ImagePack imagePack = new ImagePack();
        imagePack.setGroupingID(groupId);
        List<String> imagePaths = listImagePaths(groupId);
        imagePack.setImageFilePaths(imagePaths);
        imagePack.setPreviewImagePath(findPreviewPath(groupId, false));
        imagePack.setSelectedPreviewImagePath(findPreviewPath(groupId, true));
        Map<String,StickerMetaInfo> stickerMetaInfoMap = loadStickerMetaInfo(groupId);
        imagePack.setStickerMetaInfoMap(stickerMetaInfoMap);
        return imagePack;
    }

    private String findPreviewPath(String groupId, boolean selected) {
        File packsRoot = new File(filesRoot, "imagePacks");
        File packRoot = new File(packsRoot, groupId);
        File[] files = packRoot.listFiles();
        if (files != null && files.length > 0) {
            File dir = files[0];
            File previewFile = new File(dir,
                    selected ? "kb_icon_selected@3x.png" : "kb_icon@3x.png");
            if (previewFile.exists())
                return previewFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Children are deleted before their parent because File.delete does not remove a directory
     * that still has entries.
     */
    private void deleteRecursively(File root) {
        if (root.isDirectory()) {
            for (File file : root.listFiles()) {
                deleteRecursively(file);
            }
        }
        root.delete();
    }

    /**
     * Saves each record from the bundled FreeImages.json asset into ImageStore, keyed by file
     * name. An IOException while reading is printed, and the copy goes on.
     */
    private void importFreeImages(String[] names) {
        String jsonFilename = "FreeImages.json";
        try {
            InputStream is = context.getAssets().open(jsonFilename);
            String json = StreamUtils.readText(is);

            Gson gson = new Gson();
            Type listType = new TypeToken<List<FreeImage>>() {}.getType();
            List<FreeImage> freeImages = gson.fromJson(json, listType);

            for (FreeImage freeImage : freeImages) {
                ImageStore.saveImage(context, freeImage);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        List<FreeImage> images = new ArrayList<>();

        for (String name : names) {
            String packName = "";
            Date updateTime = new Date();
            FreeImage image = new FreeImage(name, packName, updateTime);
            images.add(image);
        }

        Gson gson = new Gson();
        String json = gson.toJson(images);

        AppLogger.logIgnored(getClass(), "Complete!");
    }

    /**
     * Lines are joined without separators, which leaves JSON content unchanged. Returns null if
     * the file cannot be opened or read.
     */
    private String readFile(File file) {
        String json = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            InputStreamReader isr = new InputStreamReader(fis);
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(isr);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            json = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Hands the group and pack id to Prefs.putPackId, after logging them.
     */
    private void markPackCopied(String groupId, String packId) {
        AppLogger.logIgnored(ImageCache.class, "groupId, packId: " + groupId + " " + packId);
        Prefs.putPackId(context, groupId, packId);
    }

    /**
     * Scans the images folder of every subfolder of the group and keeps regular files whose
     * lowercased name ends with a listed extension; no dot is required. For example, A.PNG is
     * kept. Paths are absolute and sorted as strings, so the order does not depend on directory
     * listing.
     */
    private List<String> listImagePaths(String groupId) {
        List<String> fileList = new ArrayList<>();

        File emojiDir = new File(filesRoot, "imagePacks");

        File dataDir = new File(emojiDir, groupId);
        File[] files = dataDir.listFiles();

        if (files != null)

            for (File dir : files) {
                if (dir.isDirectory()) {
                    File imagesDir = new File(dir, "images");
                    File[] list = imagesDir.listFiles();
                    if (list != null) {
                        for (File file : list) {
                            boolean isImage = false;
                            for (String ext : IMAGE_EXTENSIONS) {
                                String fileName = file.getName().toLowerCase();
                                if (fileName.endsWith(ext)) {
                                    isImage = true;
                                    break;
                                }
                            }
                            if (file.isFile() && isImage) {
                                fileList.add(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }

        Log.d("tag", "Loaded " + fileList.size() + " images for group " + groupId);
        Collections.sort(fileList);
        return fileList;
    }

    /**
     * The target is imagesDir plus the full asset path, so its parent folders must already exist;
     * copyAssetsRecursive creates them first. A name ending in .jpg loses its last four
     * characters: FreeImages/images/a.jpg is written as FreeImages/images/a. Any failure is logged
     * and the method returns normally.
     */
    private void copyAssetFile(String imagesDir, String assetPath) {
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() " + assetPath);
            in = assetManager.open(assetPath);
            if (assetPath.endsWith(".jpg"))
                newFileName = imagesDir + "/" + assetPath.substring(0, assetPath.length() - 4);
            else
                newFileName = imagesDir + "/" + assetPath;
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of " + newFileName);
            Log.e("tag", "Exception in copyFile() " + e.toString());
        } finally {
            try {
                // Streams that are already closed on the success path are closed again here, which
                // has no effect. This block is what closes them after an exception.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e("tag", "Exception in copyFile() " + e.toString());
            }
        }
    }

    /**
     * Each directory directly under imagePacks is one group id, and plain files there are ignored.
     */
    private List<String> listPackIds() {
        List<String> result = new ArrayList<>();
        File emojiDir = new File(filesRoot, "imagePacks");
        File[] dirs = emojiDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    String name = dir.getName();
                    result.add(name);
                }
            }
        }
        return result;
    }

    /**
     * Merges the stickers_metadata.json of every subfolder of the pack into one map, where a later
     * folder overwrites equal keys. Files that are missing, invalid, empty or that parse to an
     * empty map add nothing.
     */
    private Map<String,StickerMetaInfo> loadStickerMetaInfo(String packId) {
        Map<String, StickerMetaInfo> info = new HashMap<>();

        File emojiDir = new File(filesRoot, "imagePacks");
        File packDir = new File(emojiDir, packId);

        File[] files = packDir.listFiles();

        if (files != null)
            for (File dir : files) {
                if (dir.isDirectory()) {
                    File file = new File(dir, "stickers_metadata.json");

                        if (FileUtils.isValidFile(file)) {
                            Gson gson = new Gson();
                            String json = readFile(file);
                            if (!TextUtils.isEmpty(json)) {
                                Log.i("typeslol", json + "");
                                Type mapType = new TypeToken<Map<String, StickerMetaInfo>>() {}.getType();
                                Log.i("typeslol", mapType + "");
                                Map map = gson.fromJson(json, mapType);
                                if (map != null && map.size() != 0) {
                                    info.putAll(map);
                                }
                            }
                        }
                }
            }
        // Every merged entry is also persisted through DownloadState. Each call there rewrites the
        // whole stored map, so this costs one full write per sticker.
        if (files != null)
            for (String key : info.keySet()) {
                DownloadState.saveMetaInfo(context, key, info.get(key));
            }
        return info;
    }

    /**
     * Clearing first drops any pack whose folder no longer exists. Each group is then rebuilt from
     * disk.
     */
    private void reloadPacks() {
        packs.clear();
        List<String> packIds = listPackIds();
        for (String packId : packIds) {
            ImagePack imagePack = new ImagePack();
            imagePack.setGroupingID(packId);
            List<String> imagePaths = listImagePaths(packId);
            imagePack.setImageFilePaths(imagePaths);
            imagePack.setPreviewImagePath(findPreviewPath(packId, false));
            imagePack.setSelectedPreviewImagePath(findPreviewPath(packId, true));
            Map<String,StickerMetaInfo> stickerMetaInfoMap = loadStickerMetaInfo(packId);
            imagePack.setStickerMetaInfoMap(stickerMetaInfoMap);
            packs.put(imagePack.getGroupingID(), imagePack);
        }
    }

    /**
     * Removes the earlier copy of the free assets so that a fresh copy does not mix with old
     * files.
     */
    private void deleteFreeImages() {
        File dir = new File(filesRoot + FREE_PACKS_PATH, "FreeImages");
        if (dir.exists()) {
            deleteRecursively(dir);
        }
    }

    /**
     * Does the same work as prepare, but synchronously on the calling thread and without notifying
     * the listener. The flag is set only after the copy returns.
     */
    public void loadPacks(){
        File root = new File(filesRoot, "imagePacks");
        AppLogger.logMessage(getClass(), root.getAbsolutePath());
        boolean needsCopy = !Prefs.isAssetsCopied(context);
        if (needsCopy){
            Log.d("tag", "free image packs need to be copied to internal storage....");
            deleteFreeImages();
            copyAssetsRecursive(filesRoot+ FREE_PACKS_PATH, "FreeImages");
            Prefs.setAssetsCopied(context, true);
        }
        Log.d("tag", "image packs found...app is ready to start using images");
        reloadPacks();
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    /**
     * When the assets are already copied, packs are reloaded on the calling thread and the
     * listener is called before this returns. Otherwise the copy runs in the background and the
     * listener is called later, from the task.
     */
    public void prepare() {
        File root = new File(filesRoot, "imagePacks");
        AppLogger.logMessage(getClass(), root.getAbsolutePath());
        boolean needsCopy = !Prefs.isAssetsCopied(context);
        if (needsCopy){
            Log.d("tag", "free image packs need to be copied to internal storage....");
            AsyncTask<Void,Void,Void> copyFreeImages = new CopyFreeImagesTask();
            copyFreeImages.execute();
        }
        else
        {
            Log.d("tag", "image packs found...app is ready to start using images");
            reloadPacks();
            if (listener != null) {
                listener.onReady();
            }
        }
    }

    /**
     * Deletes and copies the assets on a background thread, then sets the copied flag. Completion
     * is handled on the main thread through onPostExecute. Each AsyncTask callback forwards to a
     * helper of its own.
     */
    private class CopyFreeImagesTask extends AsyncTask<Void, Void, Void> {

        protected Void copyInBackground(Void... voids) {
            deleteFreeImages();
            copyAssetsRecursive(filesRoot+ FREE_PACKS_PATH, "FreeImages");
            Prefs.setAssetsCopied(context, true);
            return null;
        }

        protected void onProgress(Void... voids) {}

        protected void onCopyDone(Void v) {
            Log.d("", "Finished copying files");
            // Packs are reloaded here only when a listener is set. Without one, packs stays as it
            // was until another load.
            if (listener != null) {
                reloadPacks();
                listener.onReady();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return copyInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void v) {
            onCopyDone(v);
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            onProgress(voids);
        }
    }

    /**
     * The free pack comes first, when it is indexed, then the others in group id order. It is taken
     * out of the map while iterating so it is not listed twice, then put back.
     */
    public List<ImagePack> getAllPacks() {
        ImagePack freePack = packs.remove("free");
        List<ImagePack> list = new ArrayList<>();
        for (ImagePack pack : packs.values()) {
            // Skips null packs and any pack whose grouping id is empty.
            if (pack != null && !TextUtils.isEmpty(pack.getGroupingID())) {
                list.add(pack);
            }
        }
        if (freePack != null) {
            list.add(0, freePack);
            packs.put("free", freePack);
        }
        return list;
    }

    /**
     * AssetManager.list returns an empty array for a file, so such a path is copied as a file.
     * Otherwise the path is treated as a folder, which is created under imagesDir and walked child
     * by child. For example, FreeImages contains images, and FreeImages/images/a.png is copied to
     * imagesDir/FreeImages/images/a.png.
     */
    public void copyAssetsRecursive(String imagesDir, String path) {
        AssetManager assetManager = context.getAssets();
        String assets[] = null;
        try {
            Log.i("tag", "copyFileOrDir() " + path);
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyAssetFile(imagesDir, path);
            } else {
                // When the walk reaches the free images folder, its records are first saved from
                // FreeImages.json.
                if (path.equals("FreeImages" + File.separator + "images")) {
                    importFreeImages(assets);
                }
                String fullPath = imagesDir + "/" + path;
                Log.i("tag", "path=" + fullPath);
                File dir = new File(fullPath);

                // Folders are not created for paths beginning with images, sounds or webkit.
                // Failure to create a folder is only logged, and the files copied below it then
                // fail in copyAssetFile.
                if (!dir.exists() && !path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                    if (!dir.mkdirs())
                        Log.i("tag", "could not create dir " + fullPath);

                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    // An empty path means the asset root, so child names are used without a
                    // leading slash.
                    if (path.equals(""))
                        p = "";
                    else
                        p = path + "/";

                    copyAssetsRecursive(imagesDir, p + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Installs the archive at imagePacks/<groupId>/<zippedPackId>. Any existing folder there is
     * deleted first so that files from an earlier install do not remain. Returns true after every
     * entry is read, and false on any IOException.
     */
    public boolean unzipPack(byte[] data, String groupId, String zippedPackId) {
        String root = filesRoot + File.separator + "imagePacks" + File.separator + groupId
                + File.separator + zippedPackId;
        File dir = new File(root);
        if (dir.exists()) {
            deleteRecursively(dir);
        }
        dir.mkdirs();
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry entry;             // We will reuse this
            byte[] buffer = new byte[1024];
            int count;
            while((entry = zis.getNextEntry()) != null) {
                String fileName = entry.getName();
                // Skip entries that would resolve outside the pack directory
                if (!new File(root, fileName).getCanonicalPath()
                        .startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // This entry is a directory so create it
                    String filePath = root + File.separator + fileName;
                    new File(filePath).mkdirs();
                } else {

                    // File entries are opened directly, so their parent folder must already exist,
                    // either as the pack root or from an earlier directory entry. Otherwise the
                    // open throws and the method returns false.
                    String filePath = root + File.separator + fileName;
                    try (FileOutputStream fos = new FileOutputStream(filePath)) {
                        // This runs for each file entry, before that entry's bytes are copied.
                        markPackCopied(groupId, zippedPackId);
                        while ((count = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    }
                    zis.closeEntry();
                }

            }
            zis.close();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Called once the packs have been indexed and can be read.
     */
    public interface IndexListener {
        void onReady();
    }
}
