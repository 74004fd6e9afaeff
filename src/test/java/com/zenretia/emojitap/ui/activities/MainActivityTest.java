/*
 * Tests MainActivity as it starts, using the Parse SDK to read the FreeImage rows it compares
 * against. launch clears the application's ready flag, builds the activity and waits until startup
 * sets the flag again, so one test can launch several times. The tests cover copying the bundled
 * free pack and caching the config, then syncing free images on a later start; the update prompt
 * read from a cached config; whether EmojiService starts depending on overlay permission; the
 * screens the buttons open; and the service's logo reappearing once MainActivity stops. setUp
 * clears any cached config and keeps the path of its file, so tests can inspect it or write it in
 * advance.
 */
package com.zenretia.emojitap.ui.activities;

import static com.zenretia.emojitap.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.zenretia.emojitap.R;
import com.zenretia.emojitap.TestSupport;
import com.zenretia.emojitap.cache.ImageStore;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.main.service.EmojiService;
import com.zenretia.emojitap.store.ConfigCache;
import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** MainActivity as the launcher starts it, on the Parse server stand-in (stubs/parse-server). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application singleton, shared by every launch within a test.
     */
    private final EmojiTapApplication app = EmojiTapApplication.getInstance();
    private File configFile;

    @Before
    public void setUp() {
        // Keeps the cache file returned by forgetCachedConfig; tests read its length or write a
        // config into it.
        configFile = TestSupport.forgetCachedConfig();
    }

    /** Launches MainActivity and runs the main looper until the startup has ended. */
    private ActivityController<MainActivity> launch() {
        // Reset first, or waitFor would return at once on a flag still set by an earlier launch.
        app.ready = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> app.getReady());
        return controller;
    }

    private static byte[] serverImage(String fileName) throws Exception {
        // Fetches the first FreeImage row with this fileName and downloads its image bytes, to
        // compare with what was synced.
        return ParseQuery.getQuery("FreeImage").whereEqualTo("fileName", fileName).getFirst()
                .getParseFile("image").getData();
    }

    @Test
    public void startupCopiesTheFreePackCachesTheConfigAndSyncsTheFreeImages() throws Exception {
        launch();
        // the bundled pack is copied, its records (dated 2018) imported, and the config cached
        File images = new File(ImageCache.getImagesRoot(app) + ImageCache.FREE_IMAGES_PATH);
        // The keyboard icon is copied to the folder above the free images.
        assertTrue(new File(images.getParentFile(), "kb_icon@3x.png").isFile());
        assertTrue(new File(images, "free_sticker_2.png").isFile());
        assertNotNull(ImageStore.loadImage(app, "free_sticker_3.png"));
        // A non-empty file shows that the config was written to disk, not just held in memory.
        assertTrue(configFile.length() > 0);
        assertEquals("1", ConfigCache.getInstance().getConfigFile().getConfig().getString("androidMinVersion"));

        // the free images sync once a config is cached, so on the next start: 1 changed,
        // 2 removed, 4 new, and a name climbing out of the folder ignored
        launch();
        // Byte-for-byte equal to the server's file, so the changed image 1 was replaced.
        assertArrayEquals(serverImage("free_sticker_1.png"), Files.readAllBytes(new File(images, "free_sticker_1.png").toPath()));
        assertFalse(new File(images, "free_sticker_2.png").exists());
        assertTrue(new File(images, "free_sticker_3.png").isFile());
        assertArrayEquals(serverImage("free_sticker_4.png"), Files.readAllBytes(new File(images, "free_sticker_4.png").toPath()));
        // escape.png would appear one folder up if the name holding ../ had been followed.
        assertFalse(new File(images.getParentFile(), "escape.png").exists());
        assertNull(ImageStore.loadImage(app, "../escape.png"));

        // A fresh ImageCache, indexed by prepare, sees free images 1, 3 and 4, which makes three
        // paths.
        ImageCache index = new ImageCache(app);
        index.prepare();
        assertEquals(3, index.getPack("free").getImageFilePaths().size());
        assertNotNull(index.getPack("free").getPreviewImagePath());
    }

    @Test
    public void updatePromptShowsOnceUntilDismissed() throws Exception {
        // a cached config, fresh, whose minimum version is above this build's versionCode 1
        Files.write(configFile.toPath(), ("{\"config\":{\"params\":{\"androidMinVersion\":\"2\","
                + "\"androidUpdateMessage\":\"Please update\",\"packsOrder\":[\"new\"]}},\"lastUpdate\":"
                + System.currentTimeMillis() + "}").getBytes());
        MainActivity activity = launch().get();
        // getLatestDialog returns the last dialog shown, here the update prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Please update", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.zenretia.emojitap",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(prompt.isShowing());
        // The dismissal is stored in Prefs, which is what the next launch finds.
        assertTrue(Prefs.isUpdatePromptDismissed(app));

        launch();
        // Still the first prompt: the second launch showed no new dialog.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serviceStartsWhenOverlaysAreAllowedAndTheButtonsOpenTheScreens() throws Exception {
        // offline: the startup ends with an error, and the app is ready all the same
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Marks each network disconnected, so the startup's requests fail.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        Prefs.setServiceEnabled(app, true);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch().get();
        // getNextStartedService takes the first service start; EmojiService started because the
        // service is enabled and overlays are allowed.
        assertEquals(EmojiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // first run: the tutorial
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // overlays not allowed: asked for, and the service starts when they come back allowed
        ShadowSettings.setCanDrawOverlays(false);
        // With the tutorial marked as viewed, the next started activity is the overlay request
        // instead.
        Prefs.setTutorialViewed(app, true);
        activity = launch().get();
        // No service starts while overlays are not allowed.
        assertNull(shadowOf(app).getNextStartedService());
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result comes back cancelled, yet the service starts, so the outcome follows the
        // permission itself and not the result code.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(EmojiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertOpens(activity, R.id.main_store_button, StoreActivity.class);
        assertOpens(activity, R.id.main_settings_button, SettingsActivity.class);
        assertOpens(activity, R.id.main_tutorial_button, TutorialActivity.class);
        // the camera first asks for storage, then opens once it is granted
        activity.findViewById(R.id.main_camera_button).performClick();
        // 201 is the request code the camera button asks with, and the same code is passed back
        // below.
        assertEquals(201, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by calling onRequestPermissionsResult directly after the
        // permission has been granted.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(TakePhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoComesBackWhenTheUserLeavesAfterAllowingOverlays() {
        // first start: overlays are allowed on the settings page, which starts the service while
        // MainActivity is in front and the app is ready, so the logo hides
        Prefs.setServiceEnabled(app, true);
        Prefs.setTutorialViewed(app, true);
        ActivityController<MainActivity> main = launch();
        // The first start is the overlay request, since the tutorial is viewed and overlays are
        // not yet allowed.
        Intent ask = shadowOf(main.get()).getNextStartedActivity();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main.get()).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // Builds and creates the service from the intent MainActivity asked to start, so it adds
        // its windows.
        EmojiService service = Robolectric.buildService(EmojiService.class, shadowOf(app).getNextStartedService()).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // after MainActivity's window: the service's logo, keyboard and send view
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Going by that order, the third view from the end is the logo.
        View logo = views.get(views.size() - 3);
        assertEquals(View.GONE, logo.getVisibility());

        // Home
        main.pause().stop();
        // Pausing and stopping MainActivity makes the logo visible again.
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    private static void assertOpens(MainActivity activity, int button, Class<?> screen) {
        // Each call consumes the start it checks, so calls in a row each see only their own
        // button's screen.
        activity.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
