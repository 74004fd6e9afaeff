/*
 * Walks the given packs one by one and builds, for each, a sticker pack entry holding one sticker
 * per image file. Each sticker carries its file name, a content URI under this class's authority,
 * and tags from the pack's metadata. The finished pack is passed to the app index. Image paths are
 * turned into content URIs relative to ImageCache's images root.
 */
package com.zenretia.emojitap.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenretia.emojitap.model.ImagePack;
import com.zenretia.emojitap.model.StickerMetaInfo;
import com.zenretia.emojitap.store.ImageCache;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.StickerBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the installed packs to the on-device index as sticker packs whose stickers are served by
 * StickerFileProvider.
 */
public class StickerIndexer {
    /**
     * Every URL and image this class hands to the index is a content URI under this authority.
     */
    private static final String AUTHORITY = "com.zenretia.emojitap.stickercontentprovider";

    public static void indexStickerPacks(Context context, FirebaseAppIndex appIndex, List<ImagePack> packs) {
        for (ImagePack pack : packs) {
            indexStickerPack(context, appIndex, pack);
        }
    }

    public static void indexStickerPack(Context context, FirebaseAppIndex appIndex, ImagePack pack) {
        // A null pack or one with no image list is skipped and nothing is sent to the index.
        if (pack == null || pack.getImageFilePaths() == null) return;
        List<StickerBuilder> stickers = new ArrayList<>();
        for (String path : pack.getImageFilePaths()) {
            // The bare file name is both the sticker's name and the key for its tags in the pack's
            // metadata map.
            String name = new File(path).getName();
            // The URL and the image are the same content URI, built from the file's path.
            stickers.add(Indexables.stickerBuilder()
                    .setName(name)
                    .setUrl(getContentUri(context, path))
                    .setImage(getContentUri(context, path))
                    .setKeywords(getKeywords(pack, name)));
        }
        // The pack entry is named by the grouping ID and shown with the preview image; a null
        // preview path gives a null URL and image.
        Indexable stickerPack = Indexables.stickerPackBuilder()
                .setName(pack.getGroupingID())
                .setUrl(getContentUri(context, pack.getPreviewImagePath()))
                .setImage(getContentUri(context, pack.getPreviewImagePath()))
                .setHasSticker(stickers.toArray(new StickerBuilder[stickers.size()]))
                .build();
        appIndex.update(stickerPack);
    }

    /**
     * The provider drops the first path segment and resolves the rest below files/Images.
     */
    private static String getContentUri(Context context, String path) {
        if (path == null) return null;
        String relative = path.replace(ImageCache.getImagesRoot(context) + File.separator, "");
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath("images").appendEncodedPath(Uri.encode(relative, "/")).build().toString();
    }

    private static String[] getKeywords(ImagePack pack, String fileName) {
        StickerMetaInfo info = pack.getStickerMetaInfoMap() == null ? null : pack.getStickerMetaInfoMap().get(fileName);
        // No metadata for the file, or empty tags, gives an empty keyword array, not null.
        if (info == null || TextUtils.isEmpty(info.getTags())) return new String[0];
        // Tags are stored as one comma-separated string; "happy, cat" yields "happy" and "cat"
        // after trimming.
        String[] tags = info.getTags().split(",");
        for (int i = 0; i < tags.length; i++) {
            tags[i] = tags[i].trim();
        }
        return tags;
    }
}
