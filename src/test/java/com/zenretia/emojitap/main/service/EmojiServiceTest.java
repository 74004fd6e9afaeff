package com.zenretia.emojitap.main.service;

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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.data.task.ImageResizeTask;
import com.zenretia.emojitap.data.task.ImageSaveTask;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.store.FavoritesManager;
import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.store.StickerCache;
import com.zenretia.emojitap.ui.activities.StoreActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The overlay keyboard and sticker sharing, with EmojiService created as Android creates it and
 * driven through the views it puts on the window manager (logo, keyboard, send view).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String free = ImageCache.getImagesRoot(app) + ImageCache.FREE_IMAGES_PATH + "/free_sticker_";
    private View logo;
    private View keyboard;
    private SendStickerView sendView;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    // Android 5.0, where the app in front is read from the running processes (no sticker mode)
    private static void lollipop() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(done.call());
    }

    private void startService() throws Exception {
        EmojiService service = Robolectric.buildService(EmojiService.class).create().get();
        // the first run copies the bundled free pack in the background
        waitFor(() -> Prefs.isAssetsCopied(app));
        idle(0);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        logo = views.get(0);
        keyboard = views.get(1);
        sendView = (SendStickerView) views.get(2);
    }

    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(400);
    }

    private RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    private static void png(File file, int width, int height, int left, int right) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        canvas.clipOutRect(0, 0, width / 2, height);
        bitmap.eraseColor(0);
        new Canvas(bitmap).drawColor(left);
        for (int x = width / 2; x < width; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, right);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void addShareTarget(String pkg) throws Exception {
        ComponentName component = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void inFront(String pkg) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, 1, new String[] {pkg});
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ReflectionHelpers.setField(process, "processState", 2);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private Intent sharedIntent() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private Bitmap served(Intent share) throws Exception {
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenretia.emojitap.fileprovider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void probe() throws Exception {
        startService();
        tap(logo);
        System.out.println("KB " + keyboard.getVisibility());
        System.out.println("TICKER " + ((TextView) keyboard.findViewById(R.id.ticker_tape_text_view)).getText());
        RecyclerView packs = list(keyboard, R.id.packs_recycler_view);
        System.out.println("PACKS " + packs.getAdapter().getItemCount() + " children " + packs.getChildCount());
        RecyclerView grid = list(keyboard, R.id.images_recycler_view);
        System.out.println("GRID " + grid.getAdapter().getItemCount() + " children " + grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) System.out.println(" " + grid.getChildAt(i).getTag());
        grid.getChildAt(0).performClick();
        idle(400);
        System.out.println("SEND " + sendView.getVisibility() + " kb " + keyboard.getVisibility());
    }
}
