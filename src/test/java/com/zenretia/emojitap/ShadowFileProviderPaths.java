package com.zenretia.emojitap;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.util.Map;

/**
 * Host fix, set for every run in robolectric.properties: FileProvider keeps each authority's
 * folders for the life of the process, while under Robolectric every test brings a new
 * application with new folders. They are read anew each time a provider starts or a URI is made.
 */
@Implements(value = FileProvider.class, isInAndroidSdk = false)
public class ShadowFileProviderPaths {
    @RealObject
    private FileProvider realObject;

    @Implementation
    protected void attachInfo(Context context, ProviderInfo info) {
        // Cleared before the real attachInfo reads the new application's folders.
        forgetPaths();
        // @Direct runs FileProvider's own code, not this shadow, so there is no recursion.
        reflector(FileProviderReflector.class, realObject).attachInfo(context, info);
    }

    @Implementation
    protected static Uri getUriForFile(Context context, String authority, File file) {
        // Cleared so the folders come from this context, not from a context that an earlier test's
        // application cached.
        forgetPaths();
        return reflector(FileProviderReflector.class).getUriForFile(context, authority, file);
    }

    private static void forgetPaths() {
        // FileProvider's private static map from authority to folders, reached by reflection.
        Map<?, ?> paths = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        synchronized (paths) {
            paths.clear();
        }
    }

    @ForType(FileProvider.class)
    interface FileProviderReflector {
        @Direct
        void attachInfo(Context context, ProviderInfo info);

        @Static
        @Direct
        Uri getUriForFile(Context context, String authority, File file);
    }
}
