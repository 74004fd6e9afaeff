/*
 * Read-only content provider that serves files from the app's private Images directory and rejects
 * every insert, update, delete and query. onCreate fixes the canonical root, and resolveFile maps
 * a URI path onto a file under that root, refusing anything that resolves outside it. Both getType
 * and openFile go through resolveFile, so they apply the same containment rule.
 */
package com.zenretia.emojitap.main.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StickerFileProvider extends ContentProvider {

    private File imagesDir;
    private Context context;

    /**
     * Example: the encoded path "/stickers/pack%201/a.png" gives rawSegment "pack%201/a.png",
     * which decodes to "pack 1/a.png" under imagesDir. With no second slash, indexOf returns -1,
     * and +1 makes it 0, so the whole raw path is used.
     */
    private File resolveFile(Uri uri) {
        String rawPath = uri.getEncodedPath();
        // Skip the first path segment; the rest is relative to the images directory
        String rawSegment = rawPath.substring(rawPath.indexOf('/', 1) + 1);
        String decodedSegment = Uri.decode(rawSegment);

        File actual = new File(imagesDir, decodedSegment);

        try {
            // Canonicalising resolves ".." segments and symlinks before the containment check, so
            // "../x" cannot slip past the prefix test.
            actual = actual.getCanonicalFile();
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for "
                    + actual);
        }

        // The separator is appended so that a sibling such as "ImagesOther" fails the prefix test.
        // The root directory itself also fails, since its path lacks the trailing separator.
        if (!actual.getPath().startsWith(imagesDir.getPath() + File.separator)) {
            throw new SecurityException(
                    "Resolved path jumped beyond configured root");
        }

        return actual;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String result = "application/octet-stream";

        File file = resolveFile(uri);
        // The extension after the last dot is looked up, so "a.png" gives "png" and then
        // "image/png". No dot, or an extension MimeTypeMap does not know, falls back to
        // application/octet-stream.
        int dotPos = file.getName().lastIndexOf('.');

        if (dotPos >= 0) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    file.getName().substring(dotPos + 1));

            if (mimeType != null) {
                return mimeType;
            }
        }
        
        return result;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public boolean onCreate() {
        context = getContext();

        if (context != null) {
            imagesDir = new File(context.getFilesDir(), "Images");

            try {
                imagesDir = imagesDir.getCanonicalFile();
            } catch (IOException e) {
                imagesDir = null;
            }
        }

        // Returns false when there is no context or canonicalisation fails, leaving imagesDir
        // null.
        return imagesDir != null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = resolveFile(uri);

        // The requested mode is ignored and the file is always opened read-only. A missing file
        // surfaces as FileNotFoundException from open.
        return (ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        throw new UnsupportedOperationException("No external queries");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
