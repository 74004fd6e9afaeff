package com.zenretia.emojitap;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix, set for every run in robolectric.properties: Robolectric's binary AssetManager lists
 * every file below a folder with its relative path ("images/a.png"), where Android lists the
 * folder's own entries ("images"). ImageCache walks assets/FreeImages by those entries.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetListing extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // Null stays null, so a missing folder is not turned into an empty list.
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        // Keeps first-seen order and drops repeats, so "images/a.png" and "images/b.png" become
        // one "images".
        Set<String> names = new LinkedHashSet<>();
        for (String name : all) {
            int slash = name.indexOf('/');
            // An entry without a slash lies directly in the folder and is kept whole.
            names.add(slash < 0 ? name : name.substring(0, slash));
        }
        return names.toArray(new String[0]);
    }
}
