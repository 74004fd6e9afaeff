package com.zenretia.emojitap.ui.activities;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProbePhotoTest {
    @Test
    public void probe() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        System.out.println("PROBE dir " + c.getExternalCacheDir() + " canon " + c.getExternalCacheDir().getCanonicalPath());
        System.out.println("PROBE dirs " + Arrays.toString(c.getExternalCacheDirs()));
        System.out.println("PROBE compat " + Arrays.toString(android.support.v4.content.ContextCompat.getExternalCacheDirs(c)));
        System.out.println("PROBE files " + c.getFilesDir());
    }
}
