/*
 * Runs ImageLoadTask the way the app does and waits on the main looper for its callback. Three
 * sources are loaded: a local PNG, the same bytes served over HTTP by a JDK server on a free local
 * port, and a JPEG whose EXIF tag asks for a quarter turn. The test checks the downsampled size,
 * the swapped sides after rotation, and the error reported for a file that does not exist.
 */
package com.zenretia.emojitap.data.task;

import static com.zenretia.emojitap.TestSupport.png;
import static com.zenretia.emojitap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.sun.net.httpserver.HttpServer;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.TaskException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTaskTest {

    /**
     * Set only by the callback and polled by waitFor; at most one of the two is filled per load.
     */
    private Bitmap loaded;
    private TaskException error;

    /** Runs the task as the app does (execute, callback on the main thread) and waits for it. */
    private void load(String path) throws Exception {
        // Cleared first so a result from an earlier load cannot end the wait at once.
        loaded = null;
        error = null;
        new ImageLoadTask(path, new TaskCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap response) {
                loaded = response;
            }

            @Override
            public void onError(TaskException e) {
                error = e;
            }
        }).execute();
        // The wait ends on either outcome, so a failed load still returns and the assertions
        // report it.
        waitFor(() -> loaded != null || error != null);
    }

    @Test
    public void loadsLocalFileAndServedUrlDownsampledToward500() throws Exception {
        // 1200x1000 halves once: a second halving would drop below 500
        File file = png(File.createTempFile("sticker", ".png"), 1200, 1000, 0, 0);
        // The bytes are read once so the server sends exactly the PNG that was loaded from disk.
        byte[] image = Files.readAllBytes(file.toPath());
        load(file.getPath());
        assertNull(error);
        assertEquals(600, loaded.getWidth());
        assertEquals(500, loaded.getHeight());

        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sticker.png", exchange -> {
            // The exact length is sent as the content length, so the body is complete once these
            // bytes are written.
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            load("http://127.0.0.1:" + server.getAddress().getPort() + "/sticker.png");
        } finally {
            // Stopped in finally with no delay, so the server closes even if the load throws.
            server.stop(0);
        }
        assertNull(error);
        assertEquals(600, loaded.getWidth());
        assertEquals(500, loaded.getHeight());

        // a photo whose EXIF orientation asks for a quarter turn comes upright
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 40x20 is wider than tall, so after a quarter turn the expected result is 20x40.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Writes the orientation tag into the file in place, which the task reads back through its
        // path.
        exif.saveAttributes();
        load(photo.getPath());
        assertEquals(20, loaded.getWidth());
        assertEquals(40, loaded.getHeight());
    }

    @Test
    public void missingFileReportsError() throws Exception {
        load(new File(System.getProperty("java.io.tmpdir"), "no-such-sticker.png").getPath());
        assertNull(loaded);
        // The task reports the failure through onError, and the wrapped cause is the missing-file
        // exception.
        assertTrue(error.getCause() instanceof FileNotFoundException);
    }
}
