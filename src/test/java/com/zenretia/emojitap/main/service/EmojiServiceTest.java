/*
 * Robolectric tests of the overlay service. startService creates EmojiService, waits for the
 * bundled free pack to finish copying, and takes the logo, keyboard and send view from the window
 * manager's added views at positions 0, 1 and 2. Tests drive those views with synthetic touches,
 * clicks and key events, idling the main looper so posted work runs. They then read the outcome
 * from started activities, files served by the file provider, the favorites history and
 * preferences. The app in front is faked through ActivityManager's process list, SDK_INT is
 * lowered to 21 when that path is wanted, and native graphics mode lets shared bitmaps be decoded
 * and their pixels checked.
 */
package com.zenretia.emojitap.main.service;

import static com.zenretia.emojitap.TestSupport.png;
import static com.zenretia.emojitap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.data.task.ImageSaveTask;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.store.FavoritesManager;
import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.store.StickerCache;
import com.zenretia.emojitap.ui.activities.StoreActivity;
import com.zenretia.emojitap.ui.views.KeyboardView;
import com.zenretia.emojitap.ui.views.SendStickerView;
import com.zenretia.emojitap.util.Prefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The overlay keyboard and sticker sharing, with EmojiService created as Android creates it and
 * driven through the views it puts on the window manager (logo, keyboard, send view).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path prefix of the bundled free stickers; appending "1.png" gives the first sticker's file
     * path, which is also that sticker's tag in the keyboard grid.
     */
    private final String free = ImageCache.getImagesRoot(app) + ImageCache.FREE_IMAGES_PATH + "/free_sticker_";
    /**
     * This field and the two after it are filled by startService from the window manager's view
     * list.
     */
    private View logo;
    private View keyboard;
    private SendStickerView sendView;

    @After
    public void restoreSdk() {
        // SDK_INT is a static field that would outlive the test, so it is put back to the runner's
        // API level after every test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    // Android 5.0, where the app in front is read from the running processes (no sticker mode)
    private static void lollipop() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
    }

    /**
     * Runs the main looper tasks that fall due within ms of simulated time.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void startService() throws Exception {
        // Creating the service adds its views to the window manager; its first run also starts the
        // background copy of the free pack.
        EmojiService service = Robolectric.buildService(EmojiService.class).create().get();
        // the first run copies the bundled free pack in the background
        waitFor(() -> Prefs.isAssetsCopied(app));
        idle(0);
        // Views come back in the order the service added them, so the cast of position 2 to
        // SendStickerView depends on that order.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        logo = views.get(0);
        keyboard = views.get(1);
        sendView = (SendStickerView) views.get(2);
    }

    /**
     * Sends a down and an up at (5, 5), 50 ms apart, then gives the looper 400 ms so click
     * handlers and any delayed work finish.
     */
    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(400);
    }

    private RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    // taps the sticker of this file in the keyboard's grid
    private void pick(String path) {
        RecyclerView grid = list(keyboard, R.id.images_recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only children currently laid out in the grid are searched, matched by their tag,
            // which is the file path; a sticker not on screen is never tapped.
            if (path.equals(grid.getChildAt(i).getTag())) {
                grid.getChildAt(i).performClick();
            }
        }
        idle(300);
    }

    private void addShareTarget(String pkg) throws Exception {
        ComponentName component = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Makes pkg the only running process and marks it foreground, which is what the service reads
     * to find the app in front on SDK 21.
     */
    private void inFront(String pkg) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, 1, new String[] {pkg});
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // processState has no public setter, so it is set by reflection.
        ReflectionHelpers.setField(process, "processState", 2);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private Intent sharedIntent() throws Exception {
        // The share is started from background work, so this waits until some activity has been
        // started and then takes it off the queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks the shared URI belongs to the file provider, then reads it through the content
     * resolver and decodes it into a bitmap.
     */
    private Bitmap served(Intent share) throws Exception {
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenretia.emojitap.fileprovider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void keyboardShowsInstalledPacksAndFavorites() throws Exception {
        // An installed pack under imagePacks/g1/p1 with one 64×64 sticker and a keyboard icon;
        // recording that sticker's use makes favorites non-empty, so the keyboard opens on
        // favorites.
        File pack = new File(ImageCache.getImagesRoot(app), "imagePacks/g1/p1");
        String installed = png(new File(pack, "images/g1_a.png"), 64, 64, Color.BLUE, Color.BLUE).getPath();
        png(new File(pack, "kb_icon@3x.png"), 32, 32, Color.BLUE, Color.BLUE);
        new FavoritesManager(app).recordUse(installed);
        startService();

        // Tapping the logo swaps it for the keyboard.
        tap(logo);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.GONE, logo.getVisibility());
        // the config's keyboardText, from the Parse server stand-in
        assertEquals("New stickers every week: open the store to see them",
                ((TextView) keyboard.findViewById(R.id.ticker_tape_text_view)).getText().toString());
        // the strip: store tab, the free pack, the installed pack, each with its icon
        RecyclerView packs = list(keyboard, R.id.packs_recycler_view);
        // Pack icons load asynchronously, so this waits until the strip has three children and the
        // last one shows its drawable.
        waitFor(() -> packs.getChildCount() == 3 && ((ImageView) packs.getChildAt(2)).getDrawable() != null);
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) packs.getChildAt(i)).getDrawable());
        }
        // favorites first, as there are some
        RecyclerView grid = list(keyboard, R.id.images_recycler_view);
        assertTrue(keyboard.findViewById(R.id.favorites_image_button).isSelected());
        assertEquals(installed, grid.getChildAt(0).getTag());
        // Favorites holds just the one recorded sticker.
        assertEquals(1, grid.getAdapter().getItemCount());

        // Strip index 1 is the free pack, three stickers with free_sticker_1.png first; index 2 is
        // the installed pack.
        packs.getChildAt(1).performClick();
        idle(0);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(free + "1.png", grid.getChildAt(0).getTag());
        packs.getChildAt(2).performClick();
        idle(0);
        assertEquals(installed, grid.getChildAt(0).getTag());

        // back closes it; a touch outside the grid too; the store tab opens the store
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(View.VISIBLE, logo.getVisibility());
        tap(logo);
        tap(keyboard);
        assertEquals(View.GONE, keyboard.getVisibility());
        tap(logo);
        // Strip index 0 is the store tab: it hides the keyboard and starts StoreActivity.
        list(keyboard, R.id.packs_recycler_view).getChildAt(0).performClick();
        idle(300);
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(StoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stickerTapSharesToTheAppInFront() throws Exception {
        // One share target, that same package in front, and SDK 21, so the service can read the
        // front app and share to it directly.
        addShareTarget("com.whatsapp");
        inFront("com.whatsapp");
        lollipop();
        startService();
        // With a share target already in front, the logo is shown as soon as the service starts.
        assertEquals(View.VISIBLE, logo.getVisibility());

        tap(logo);
        // No favorites exist yet, so grid child 0 is the first free sticker.
        list(keyboard, R.id.images_recycler_view).getChildAt(0).performClick();
        Intent share = sharedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The intent is aimed at the front app's package rather than at a chooser.
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/png", share.getType());
        Bitmap shared = served(share);
        // The shared image is 128 px wide, white at the corner and red at the centre, so its
        // transparent areas were filled with white for this target.
        assertEquals(128, shared.getWidth());
        assertEquals(Color.WHITE, shared.getPixel(0, 0));
        assertEquals(Color.rgb(220, 40, 40), shared.getPixel(64, 64));
        String path = free + "1.png";
        // Sharing records the sticker once: it is the only history entry, and its JSON in the
        // history preferences has timesUsed equal to 1.
        assertEquals(Collections.singletonList(path), new FavoritesManager(app).getHistory());
        assertEquals(1, new JSONObject(app.getSharedPreferences("com.zenretia.emojitap.history", 0).getString(path, null)).getInt("timesUsed"));

        // a sticker whose file is gone is only logged
        new File(path).delete();
        tap(logo);
        list(keyboard, R.id.images_recycler_view).getChildAt(0).performClick();
        // The real sleep lets the background attempt fail before the looper is idled; no activity
        // may have been started afterwards.
        Thread.sleep(300);
        idle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sendViewResizesAndSharesToThePickedApp() throws Exception {
        // Two share targets and no SDK change, so the front app cannot be read and a tapped
        // sticker opens the send view instead of sharing.
        addShareTarget("com.whatsapp");
        addShareTarget("com.facebook.orca");
        startService();
        tap(logo);
        // sticker mode: no app in front can be read, so the sticker opens the send view
        list(keyboard, R.id.images_recycler_view).getChildAt(0).performClick();
        idle(300);
        assertEquals(View.VISIBLE, sendView.getVisibility());
        assertEquals("Get more from EmojiTap", ((TextView) sendView.findViewById(R.id.label_get_more)).getText().toString());
        SeekBar seekBar = (SeekBar) sendView.findViewById(R.id.seekBar);
        // The seek bar starts at the stored default sticker size.
        assertEquals(Prefs.getStickerSize(app), seekBar.getProgress());
        RecyclerView apps = list(sendView, R.id.app_icons_recycler_view);
        // The app icons are tagged with their package names in this order; index 1 is the target
        // picked below.
        assertEquals(Arrays.asList("com.facebook.orca", "com.whatsapp"), Arrays.asList(apps.getChildAt(0).getTag(), apps.getChildAt(1).getTag()));

        // setProgress alone does not resize; calling onStopTrackingTouch directly does. Progress
        // 40 is expected to be stored as coefficient 0.7 for this sticker in pack "free".
        seekBar.setProgress(40);
        sendView.onStopTrackingTouch(seekBar);
        StickerCache sizes = new StickerCache(app);
        // The coefficient is written in the background, and a value above zero means it has been
        // written.
        waitFor(() -> sizes.getCoefficient("free", "free_sticker_1.png") > 0);
        assertEquals(0.7f, sizes.getCoefficient("free", "free_sticker_1.png"), 0.001f);
        idle(0);

        apps.getChildAt(1).performClick();
        Intent share = sharedIntent();
        assertEquals("com.whatsapp", share.getPackage());
        Bitmap shared = served(share);
        // the 128 px sticker at 0.7, centred on its own canvas, on white
        assertEquals(128, shared.getWidth());
        // At 0.7 the 128 px sticker spans about 89.6 px, leaving about 19 px of white on each
        // side, so x = 12 falls in that margin while the centre stays red.
        assertEquals(Color.WHITE, shared.getPixel(12, 64));
        assertEquals(Color.rgb(220, 40, 40), shared.getPixel(64, 64));
        // Sharing closes the send view, and the history still holds only the first sticker.
        assertEquals(View.GONE, sendView.getVisibility());
        assertEquals(Collections.singletonList(free + "1.png"), new FavoritesManager(app).getHistory());

        // another sticker, never resized, is shared itself, not the last resized copy
        tap(logo);
        // Favorites now holds sticker 1 and would be shown first, so the free pack is selected to
        // reach sticker 2.
        list(keyboard, R.id.packs_recycler_view).getChildAt(1).performClick();
        idle(0);
        pick(free + "2.png");
        // A sticker with no stored coefficient puts the seek bar back at the default size.
        assertEquals(Prefs.getStickerSize(app), seekBar.getProgress());
        apps.getChildAt(1).performClick();
        share = sharedIntent();
        // The shared URI names the original file, and its centre pixel is the second sticker's
        // green rather than the first sticker's red.
        assertEquals("free_sticker_2.png", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertEquals(Color.rgb(40, 170, 60), served(share).getPixel(64, 64));

        // opened again, the first sticker comes at its stored size, and is shared at it
        tap(logo);
        pick(free + "1.png");
        // Reopening sticker 1 restores its stored progress of 40.
        assertEquals(40, seekBar.getProgress());
        // Waits until the send view's private stickerImage field is filled before sharing, so the
        // share does not start before the sized image is ready.
        waitFor(() -> ReflectionHelpers.getField(sendView, "stickerImage"));
        apps.getChildAt(1).performClick();
        // The white margin at x = 12 shows the sticker was shared at 0.7 again.
        assertEquals(Color.WHITE, served(sharedIntent()).getPixel(12, 64));
    }

    @Test
    public void keyboardTurnsBeforeItsPacksHaveLoaded() throws Exception {
        // on the first run the free pack is copied in the background, so no pack is loaded yet
        KeyboardView view = new KeyboardView(app);
        // A landscape configuration is dispatched to a bare KeyboardView before any pack is
        // loaded; its grid must still end up with one column.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        view.dispatchConfigurationChanged(landscape);
        assertEquals(1, ((GridLayoutManager) list(view, R.id.images_recycler_view).getLayoutManager()).getSpanCount());
        // Waiting for the copy lets the background work finish inside this test instead of running
        // into the next.
        waitFor(() -> Prefs.isAssetsCopied(app));
        idle(0);
    }

    @Test
    public void longPressRemovesAFavorite() throws Exception {
        // One favorite, so the keyboard opens on favorites with a single item.
        new FavoritesManager(app).recordUse(free + "1.png");
        startService();
        tap(logo);
        RecyclerView grid = list(keyboard, R.id.images_recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());

        // A long press removes the favorite and shows a toast.
        grid.getChildAt(0).performLongClick();
        idle(0);
        assertTrue(new FavoritesManager(app).getHistory().isEmpty());
        assertEquals("Sticker removed from favorites", ShadowToast.getTextOfLatestToast());
        // the strip is rebuilt: with no favorites left it shows the free pack
        assertEquals(3, grid.getAdapter().getItemCount());
        // Selecting favorites again shows no items and makes the empty view visible.
        keyboard.findViewById(R.id.favorites_image_button).performClick();
        idle(0);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void historyIsMostUsedFirstThenLatest() throws Exception {
        FavoritesManager history = new FavoritesManager(app);
        // The 5 ms sleeps give each use a later timestamp. With one use each, the later b comes
        // before a. After a second use of a, a leads with two uses, then c as the latest
        // single-use sticker, then b.
        history.recordUse("a");
        Thread.sleep(5);
        history.recordUse("b");
        assertEquals(Arrays.asList("b", "a"), history.getHistory());
        history.recordUse("a");
        Thread.sleep(5);
        history.recordUse("c");
        assertEquals(Arrays.asList("a", "c", "b"), history.getHistory());
    }

    @Test
    public void whitelistedAppsGetATransparentBackground() throws Exception {
        // A 20×10 image made by the test helper; the asserts below read pixel (2, 5) as
        // transparent and (15, 5) as red.
        String path = png(new File(ImageCache.getImagesRoot(app), "imagePacks/g/p/images/h.png"), 20, 10, Color.TRANSPARENT, Color.RED).getPath();
        // For this target package the saved image keeps its transparency: alpha 0 at the left and
        // red unchanged at the right.
        Bitmap forMessenger = BitmapFactory.decodeFile(new ImageSaveTask(path, "com.facebook.orca", null).createImage().getFile().getPath());
        assertEquals(0, Color.alpha(forMessenger.getPixel(2, 5)));
        assertEquals(Color.RED, forMessenger.getPixel(15, 5));
        // GIFs are shared as they are
        File gif = new File(new File(path).getParent(), "g.gif");
        new FileOutputStream(gif).close();
        // A .gif path comes back as the same File, with no new image written.
        assertEquals(gif, new ImageSaveTask(gif.getPath(), "com.whatsapp", null).createImage().getFile());
    }

    @Test
    public void foregroundEventsShowAndHideTheLogo() throws Exception {
        addShareTarget("com.whatsapp");
        // A launcher package in front is not a share target, so the logo stays hidden at start.
        inFront("com.android.launcher");
        lollipop();
        EmojiTapApplication.getInstance().ready = true;
        startService();
        assertEquals(View.GONE, logo.getVisibility());

        // a share-target app comes to the front, then leaves
        inFront("com.whatsapp");
        // 500 ms of looper time lets the service notice the new front app before the logo is
        // checked.
        idle(500);
        assertEquals(View.VISIBLE, logo.getVisibility());
        tap(logo);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Once the front app is no longer a share target, both the logo and an open keyboard are
        // hidden.
        inFront("com.android.launcher");
        idle(500);
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals(View.GONE, keyboard.getVisibility());

        // the app's own screens hide the logo while they are in front
        inFront("com.whatsapp");
        idle(500);
        // While one of the app's own activities is resumed the logo is hidden; pausing and
        // stopping it shows the logo again.
        ActivityController<Activity> own = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(View.GONE, logo.getVisibility());
        own.pause().stop();
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    /** EmojiService where overlays are not allowed: the window manager refuses every view. */
    public static class OverlayRefused extends EmojiService {
        @Override
        public Object getSystemService(String name) {
            // Every service other than the window manager is returned unchanged.
            Object service = super.getSystemService(name);
            if (!WINDOW_SERVICE.equals(name)) {
                return service;
            }
            // A dynamic proxy forwards each WindowManager call to the real one, except addView,
            // which throws BadTokenException so that no view can be added.
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("addView")) {
                    throw new WindowManager.BadTokenException("permission denied for window type 2038");
                }
                return method.invoke(service, args);
            });
        }
    }

    @Test
    public void stoppedServiceTakesAwayItsWindows() throws Exception {
        // The controller is kept so that destroy can be called on the same service.
        ServiceController<EmojiService> service = Robolectric.buildService(EmojiService.class).create();
        waitFor(() -> Prefs.isAssetsCopied(app));
        idle(0);
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        // Three views are added: logo, keyboard and send view.
        assertEquals(3, windows.getViews().size());
        // Destroying the service must remove every view it added.
        service.destroy();
        assertTrue(windows.getViews().isEmpty());

        // with overlays refused nothing was added, and stopping does not crash
        Robolectric.buildService(OverlayRefused.class).create().destroy();
    }
}
