package com.zenretia.emojitap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenretia.emojitap.store.ConfigCache;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the tests share: waiting on the main looper, a fresh install's config, PNG files. */
public class TestSupport {

    /**
     * Runs the main looper (where Parse, the tasks and the frames deliver) until check gives a
     * value other than null or false, for at most about 20 s; a check that throws is tried again.
     */
    public static <T> T waitFor(Callable<T> check) {
        // 400 rounds of a 20 ms idle plus a 30 ms sleep come to about 20 s.
        for (int i = 0; i < 400; i++) {
            // Advances the main looper's clock 20 ms and runs what falls due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                T value = check.call();
                // Only null and Boolean.FALSE mean "not yet"; any other value ends the wait.
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                // The sleep gives worker threads time. A check that throws skips the sleep and is
                // tried again after the next idle.
                Thread.sleep(30);
            } catch (Exception e) {
                // not there yet, e.g. a file still being written: look again
            }
        }
        // Reached only when every try gave null or false, or threw.
        throw new AssertionError("timed out");
    }

    /** A fresh install: no config or catalogue cached by an earlier test in this JVM. Returns the config file. */
    public static File forgetCachedConfig() {
        // Both statics are cleared so nothing cached by an earlier test in this JVM is reused.
        ReflectionHelpers.setStaticField(ConfigCache.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigCache.class, "cachedConfig", null);
        File file = new File((String) ReflectionHelpers.getStaticField(ConfigCache.class, "configPath"));
        // The result is ignored: a missing file is the state wanted.
        file.delete();
        // The parent is created so callers can write the file at once.
        file.getParentFile().mkdirs();
        return file;
    }

    /** Writes a PNG of two halves, left and right colour, to the file. */
    public static File png(File file, int width, int height, int left, int right) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // Integer halves. With width 5 the left colour covers columns 0 to 1 and the right covers
        // 2 to 4.
        canvas.drawRect(0, 0, width / 2, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2, 0, width, height, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
