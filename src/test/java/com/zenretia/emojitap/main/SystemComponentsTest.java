/*
 * Robolectric tests that deliver the intents Android would send (a push broadcast, a boot
 * broadcast, an index-update request) and check what comes out through Robolectric shadows: posted
 * notifications, started services, the Firebase index list and content resolver reads. The push
 * helper sends a broadcast and drains the main looper. It then returns the intent wrapped in the
 * first posted notification, so each assertion is about the screen a tap would open. Indexing
 * finishes in the background, so requestIndex polls a preference flag before anything is asserted.
 * The provider test writes files under the app's files directory and checks that only paths inside
 * the images folder can be opened.
 */
package com.zenretia.emojitap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.zenretia.emojitap.main.service.AppIndexingService;
import com.zenretia.emojitap.main.service.EmojiService;
import com.zenretia.emojitap.ui.activities.MainActivity;
import com.zenretia.emojitap.ui.activities.StoreActivity;
import com.zenretia.emojitap.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The components Android itself starts: the push and boot receivers, the indexing service and the
 * sticker provider, each reached the way the system reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemComponentsTest {
    /**
     * The application Robolectric creates for each test; broadcasts, preferences, files and the
     * content resolver are all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends a push broadcast carrying the given JSON as its data extra, or no extra when data is
     * null. Returns the intent saved in the first posted notification's content intent, or null
     * when nothing was posted, and asserts that notification's channel id on the way.
     */
    private Intent push(String data) {
        Intent intent = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName());
        if (data != null) {
            intent.putExtra("com.parse.Data", data);
        }
        // setPackage makes the broadcast explicit to this app, so only its own receiver gets it.
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver before the notification manager is read;
        // without it the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (shown.isEmpty()) {
            return null;
        }
        Notification notification = shown.get(0);
        assertEquals("10001", notification.getChannelId());
        // contentIntent is a PendingIntent, and its shadow hands back the Intent it wraps, which
        // is what tapping the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushActionsOpenTheirScreens() {
        // A broadcast without the data extra posts no notification, so push returns null.
        assertNull(push(null));

        Intent store = push("{\"alert\":\"Store\",\"action\":\"OPEN_STORE\"}");
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());

        // The flag is true before the NEW_PACK push and must be false after it, which the
        // assertion message reads as the deep link pending again.
        assertTrue(Prefs.isPushPack(app));
        Intent newPack = push("{\"alert\":\"New\",\"action\":\"NEW_PACK\",\"productIdGoogle\":\"com.zenretia.pack1\"}");
        assertEquals(StoreActivity.class.getName(), newPack.getComponent().getClassName());
        // The payload key productIdGoogle reaches the store screen as the extra productIDGoogle,
        // with different capitalisation.
        assertEquals("com.zenretia.pack1", newPack.getStringExtra("productIDGoogle"));
        assertTrue("the deep link is pending again", !Prefs.isPushPack(app));

        // An unknown action, or no action at all, falls back to opening MainActivity.
        Intent other = push("{\"alert\":\"Hi\",\"action\":\"SOMETHING_ELSE\"}");
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        Intent none = push("{\"alert\":\"Hi\"}");
        assertEquals(MainActivity.class.getName(), none.getComponent().getClassName());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenEnabled() {
        // With the service disabled, the boot broadcast must start no service at all.
        Prefs.setServiceEnabled(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        Prefs.setServiceEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EmojiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Runs AppIndexingService's handler directly on an UPDATE_INDEX intent. It then polls up to
     * 100 times at 50 ms each, about 5 s in all, until the index-stickers flag is set, idling the
     * main looper each round so work posted back to it runs.
     */
    private void requestIndex() throws Exception {
        Intent intent = new Intent("com.google.firebase.appindexing.UPDATE_INDEX");
        Robolectric.buildIntentService(AppIndexingService.class, intent).create().handleIntent();
        // the bundled pack is copied in the background and indexed on a thread of its own
        for (int i = 0; i < 100 && !Prefs.isIndexStickers(app); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void installedPacksAreIndexedOnce() throws Exception {
        // The reference to FirebaseAppIndex's indexed list is taken once and read again after each
        // request.
        List<Indexable> indexed = FirebaseAppIndex.getInstance().indexed;
        requestIndex();
        assertTrue(Prefs.isIndexStickers(app));
        // Only the bundled free pack is installed, so the index holds one entry, named free, with
        // its three stickers.
        assertEquals(1, indexed.size());
        Indexable free = indexed.get(0);
        assertEquals("free", free.name);
        assertEquals(3, free.stickers.size());
        // Sticker URLs point at the sticker content provider; reading one byte through the
        // resolver shows the provider serves the indexed file.
        Uri sticker = Uri.parse(free.stickers.get(0).url);
        assertEquals("com.zenretia.emojitap.stickercontentprovider", sticker.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(sticker)) {
            assertTrue(in.read() >= 0);
        }

        // A second request must add no entry, since the index-stickers flag is already set.
        requestIndex();
        assertEquals(1, indexed.size());
    }

    @Test
    public void stickerProviderServesOnlyTheImagesFolder() throws Exception {
        // Builds the file Images/imagePacks/g/p/images/"a b.png" holding the three bytes 1, 2, 3,
        // so the first byte read back must be 1.
        File images = new File(app.getFilesDir(), "Images/imagePacks/g/p/images");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "a b.png"))) {
            out.write(new byte[] {1, 2, 3});
        }
        // Images2 begins with the same characters as Images, so reading from it shows whether the
        // folder boundary is checked rather than only a text prefix.
        File sibling = new File(app.getFilesDir(), "Images2");
        sibling.mkdirs();
        new File(sibling, "secret.png").createNewFile();
        ContentResolver resolver = app.getContentResolver();
        String base = "content://com.zenretia.emojitap.stickercontentprovider/images/";

        // The space is percent-encoded in the URI and must be decoded back to "a b.png" for the
        // file to be found.
        Uri sticker = Uri.parse(base + "imagePacks/g/p/images/a%20b.png");
        try (InputStream in = resolver.openInputStream(sticker)) {
            assertEquals(1, in.read());
        }
        // The MIME type reported for the sticker follows its .png extension.
        assertEquals("image/png", resolver.getType(sticker));

        // Both a plain ".." path and one with encoded slashes must throw SecurityException;
        // reaching fail means the open succeeded and the test fails with that path.
        for (String path : new String[] {"../Images2/secret.png", "..%2F..%2Fshared_prefs"}) {
            try {
                resolver.openInputStream(Uri.parse(base + path));
                fail(path);
            } catch (SecurityException expected) {
            }
        }
    }
}
