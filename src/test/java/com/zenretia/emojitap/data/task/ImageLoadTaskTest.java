package com.zenretia.emojitap.data.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenretia.emojitap.data.task.base.CountryCodeCallback;
import com.zenretia.emojitap.data.task.base.error.CountryCodeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTaskTest {

    private Bitmap loaded;
    private CountryCodeException error;

    /** Runs the task as the app does (execute, callback on the main thread) and waits for it. */
    private void load(String path) throws Exception {
        loaded = null;
        error = null;
        new ImageLoadTask(path, new CountryCodeCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap response) {
                loaded = response;
            }

            @Override
            public void onError(CountryCodeException e) {
                error = e;
            }
        }).execute();
        for (int i = 0; i < 500 && loaded == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void loadsLocalFileAndServedUrlDownsampledToward500() throws Exception {
        // 1200x1000 halves once: a second halving would drop below 500
        byte[] image = png(1200, 1000);
        File file = File.createTempFile("sticker", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        load(file.getPath());
        assertNull(error);
        assertEquals(600, loaded.getWidth());
        assertEquals(500, loaded.getHeight());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sticker.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            load("http://127.0.0.1:" + server.getAddress().getPort() + "/sticker.png");
        } finally {
            server.stop(0);
        }
        assertNull(error);
        assertEquals(600, loaded.getWidth());
        assertEquals(500, loaded.getHeight());
    }

    @Test
    public void missingFileReportsError() throws Exception {
        load(new File(System.getProperty("java.io.tmpdir"), "no-such-sticker.png").getPath());
        assertNull(loaded);
        assertTrue(error.getCause() instanceof FileNotFoundException);
    }
}
