package com.zenretia.emojitap.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenretia.emojitap.cache.DownloadState;
import com.zenretia.emojitap.callbacks.ResultCallback;
import com.zenretia.emojitap.core.billing.Purchase;
import com.zenretia.emojitap.model.ImagePack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's own code against the Parse Server stand-in and its seed data (stubs/parse-server,
 * started by its start.sh; surefire points emojitap.server at it).
 */
@RunWith(RobolectricTestRunner.class)
public class ParseBackendTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();

    /** A fresh install: no config or catalogue cached by an earlier test in this JVM. */
    @Before
    public void forgetCachedConfig() throws Exception {
        for (String name : new String[]{"instance", "cachedConfig"}) {
            Field field = ConfigCache.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field path = ConfigCache.class.getDeclaredField("configPath");
        path.setAccessible(true);
        new File((String) path.get(null)).delete();
    }

    /** Runs the main looper (where Parse and the tasks deliver) until done holds, for at most 20 s. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private static List<String> ids(List<ParseObject> packs) {
        List<String> ids = new ArrayList<>();
        for (ParseObject pack : packs) {
            ids.add(pack.getString("productIDGoogle"));
        }
        return ids;
    }

    private PackManager loadedPacks() throws Exception {
        final PackManager manager = new PackManager(context, new PackManager.PackLoadListener() {
            @Override
            public void onPacksLoaded(List<ParseObject> packs, ParseException e) {
                results.add(e == null ? packs : e);
            }
        });
        manager.loadPacks();
        manager.loadOtherPacks();
        waitFor(() -> !results.isEmpty() && !manager.getOtherPacks().isEmpty());
        results.clear();
        return manager;
    }

    private ResultCallback recordResult() {
        return new ResultCallback() {
            @Override
            public void onSuccess(boolean success) {
                results.add(success);
            }

            @Override
            public void onFailure(ParseException e) {
                results.add(e.getCode());
            }
        };
    }

    @Test
    public void configAndPacksComeFromTheServerInTheConfiguredOrder() throws Exception {
        ParseConfig config = ConfigCache.getInstance().getConfig();
        assertEquals(Arrays.asList("limitedtime", "featured", "new", "other"), config.getList("packsOrder"));
        assertEquals("1", config.getString("androidMinVersion"));

        PackManager manager = loadedPacks();
        // limited time, featured, new, then the rest by name; the Canadian restriction does not
        // apply here, and the pack out of production is only among the other packs
        assertEquals(Arrays.asList("free.holiday", "free.basics", "free.animals", "free.cricketwireless",
                "com.zenretia.emojitap.hearts", "free.maple"), ids(manager.getPacks()));
        assertEquals(Arrays.asList("free.classic"), ids(manager.getOtherPacks()));
    }

    @Test
    public void freePackIsInstalledAndAReceiptIsRefused() throws Exception {
        PackManager manager = loadedPacks();
        ParseObject holiday = manager.findPack("free.holiday");
        manager.verifyPurchase(null, holiday, recordResult());
        waitFor(() -> !results.isEmpty());
        assertEquals(true, results.get(0));

        File pack = new File(ImageCache.getImagesRoot(context), "imagePacks/holiday/" + holiday.getObjectId());
        assertTrue(new File(pack, "kb_icon@3x.png").isFile());
        ImagePack installed = new ImageCache(context).buildPack("holiday");
        assertEquals(3, installed.getImageFilePaths().size());
        assertEquals(new File(pack, "images/holiday_1.png").getPath(), installed.getImageFilePaths().get(0));
        assertEquals("holiday,winter,sticker1", installed.getStickerMetaInfoMap().get("holiday_1.png").getTags());
        assertEquals(manager.findDownload("free.holiday").getDate("lastUpdateDate").getTime(),
                DownloadState.getUpdateTime(context, "free.holiday"));

        // a limited-time pack is counted on the server
        final int before = holiday.getInt("limitedTimeDownloadsGoogle");
        waitFor(() -> ParseQuery.getQuery("Pack").whereEqualTo("productIDGoogle", "free.holiday")
                .getFirst().getInt("limitedTimeDownloadsGoogle") > before);

        // a receipt cannot be checked by the stand-in: refused with the rejected-receipt code
        results.clear();
        manager.verifyPurchase(new Purchase("{\"productId\":\"com.zenretia.emojitap.hearts\"}", "signature"),
                manager.findPack("com.zenretia.emojitap.hearts"), recordResult());
        waitFor(() -> !results.isEmpty());
        assertEquals(141, results.get(0));
        assertEquals(null, new ImageCache(context).buildPack("hearts").getPreviewImagePath());
    }
}
