// Stand-in for CommonsWare's cwac-provider com.commonsware.cwac.provider.StreamProvider (not served):
// a FileProvider of the support library (its folders come from the provider's
// android.support.FILE_PROVIDER_PATHS meta-data) that also hands out URIs by authority alone.
package com.commonsware.cwac.provider;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class StreamProvider extends FileProvider {
    private static Context pathsApplication;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        forgetOtherApplicationsPaths(context);
        super.attachInfo(context, info);
    }

    /**
     * The content URI the provider at this authority serves the file under. A file outside the
     * provider's folders throws IllegalArgumentException, as FileProvider does.
     */
    public static Uri getUriForFile(String authority, File file) {
        Context application = ActivityThread.currentApplication();
        forgetOtherApplicationsPaths(application);
        return FileProvider.getUriForFile(application, authority, file);
    }

    /**
     * FileProvider keeps each authority's folders for the life of the process. Under Robolectric
     * every test brings a new application with new folders, so they are read again then.
     */
    private static synchronized void forgetOtherApplicationsPaths(Context context) {
        Context application = context.getApplicationContext();
        if (application == pathsApplication) {
            return;
        }
        pathsApplication = application;
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            Map<?, ?> paths = (Map<?, ?>) cache.get(null);
            synchronized (paths) {
                paths.clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
