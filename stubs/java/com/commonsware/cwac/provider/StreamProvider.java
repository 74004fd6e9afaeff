// Stand-in for CommonsWare's cwac-provider com.commonsware.cwac.provider.StreamProvider (not served):
// a FileProvider of the support library (its files come from the provider's
// android.support.FILE_PROVIDER_PATHS meta-data) that also hands out URIs by authority alone.
package com.commonsware.cwac.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StreamProvider extends FileProvider {
    private static final Map<String, Context> contexts = new HashMap<String, Context>();

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        synchronized (contexts) {
            contexts.put(info.authority, context.getApplicationContext());
        }
    }

    /**
     * The content URI the provider at this authority serves the file under, or null when no such
     * provider is installed. A file outside the provider's paths throws IllegalArgumentException.
     */
    public static Uri getUriForFile(String authority, File file) {
        Context context;
        synchronized (contexts) {
            context = contexts.get(authority);
        }
        return context == null ? null : FileProvider.getUriForFile(context, authority, file);
    }
}
