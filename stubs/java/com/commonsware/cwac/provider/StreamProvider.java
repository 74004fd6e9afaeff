// Stand-in for CommonsWare's cwac-provider com.commonsware.cwac.provider.StreamProvider (not served):
// a FileProvider of the support library (its folders come from the provider's
// android.support.FILE_PROVIDER_PATHS meta-data) that also hands out URIs by authority alone.
package com.commonsware.cwac.provider;

import android.app.ActivityThread;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class StreamProvider extends FileProvider {
    /**
     * The content URI the provider at this authority serves the file under. A file outside the
     * provider's folders throws IllegalArgumentException, as FileProvider does.
     */
    public static Uri getUriForFile(String authority, File file) {
        return FileProvider.getUriForFile(ActivityThread.currentApplication(), authority, file);
    }
}
