/*
 * Tests of the app's pack and config code against a running Parse Server reached through
 * AppConfig.SERVER_URL. loadedPacks builds a PackManager whose listener puts results into a shared
 * list, starts both pack loads and waits for them. ResultCallback outcomes go into that same list
 * as booleans or error codes, so each step clears it and then waits on its size. The cached config
 * is forgotten before every test so that ConfigCache reads the server again. Server config is
 * changed with a REST PUT and put back in a finally block.
 */
package com.zenretia.emojitap.store;

import static com.zenretia.emojitap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.zenretia.emojitap.AppConfig;
import com.zenretia.emojitap.TestSupport;
import com.zenretia.emojitap.callbacks.ResultCallback;
import com.zenretia.emojitap.core.billing.Purchase;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's own code against the Parse Server stand-in and its seed data (stubs/parse-server,
 * started by its start.sh; surefire points emojitap.server at it).
 */
@RunWith(RobolectricTestRunner.class)
public class ParseBackendTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects callback outcomes in arrival order: pack lists, ParseExceptions, booleans or
     * integer error codes.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Without this, a config cached by an earlier test would be returned instead of the
        // server's current one.
        TestSupport.forgetCachedConfig();
    }

    /**
     * Maps packs to their productIDGoogle strings so a whole list can be compared at once.
     */
    private static List<String> ids(List<ParseObject> packs) {
        List<String> ids = new ArrayList<>();
        for (ParseObject pack : packs) {
            ids.add(pack.getString("productIDGoogle"));
        }
        return ids;
    }

    /**
     * Loads production packs and the other packs on one manager.
     */
    private PackManager loadedPacks() throws Exception {
        final PackManager manager = new PackManager(context, new PackManager.PackLoadListener() {
            @Override
            public void onPacksLoaded(List<ParseObject> packs, ParseException e) {
                results.add(e == null ? packs : e);
            }
        });
        manager.loadPacks();
        manager.loadOtherPacks();
        // Waits for a load callback and a non-empty list of other packs, then clears the list so a
        // test sees only its own callbacks.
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
                // Failures are recorded as the Parse error code, so tests compare plain integers.
                results.add(e.getCode());
            }
        };
    }

    @Test
    public void limitedTimePackIsCountedAndAReceiptIsRefused() throws Exception {
        PackManager manager = loadedPacks();
        // the pack out of production is only among the other packs
        assertEquals(Arrays.asList("free.classic"), ids(manager.getOtherPacks()));

        // a limited-time pack is counted on the server
        ParseObject holiday = manager.findPack("free.holiday");
        // The count before verifying, so the later poll can see it rise on the server.
        final int before = holiday.getInt("limitedTimeDownloadsGoogle");
        // No purchase is passed for the limited-time pack; verifying it should raise its download
        // count on the server.
        manager.verifyPurchase(null, holiday, recordResult());
        waitFor(() -> !results.isEmpty());
        // Polls the server directly until the stored count exceeds the value read before.
        waitFor(() -> ParseQuery.getQuery("Pack").whereEqualTo("productIDGoogle", "free.holiday")
                .getFirst().getInt("limitedTimeDownloadsGoogle") > before);

        // a receipt cannot be checked by the stand-in: refused with the rejected-receipt code
        results.clear();
        manager.verifyPurchase(new Purchase("{\"productId\":\"com.zenretia.emojitap.hearts\"}", "signature"),
                manager.findPack("com.zenretia.emojitap.hearts"), recordResult());
        waitFor(() -> !results.isEmpty());
        // The refused receipt reports code 141, and afterwards no preview image path exists
        // locally for the hearts pack.
        assertEquals(141, results.get(0));
        assertEquals(null, new ImageCache(context).buildPack("hearts").getPreviewImagePath());
    }

    /** Sets config params on the stand-in, as its seed script does. */
    private static void putConfigParams(String params) throws Exception {
        // PUTs {"params": params} to the server's config endpoint with the application id and
        // master key headers, and requires a 200 response.
        HttpURLConnection put = (HttpURLConnection) new URL(AppConfig.SERVER_URL + "config").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("X-Parse-Application-Id", "emojitap-local");
        put.setRequestProperty("X-Parse-Master-Key", "emojitap-local-master");
        put.setRequestProperty("Content-Type", "application/json");
        put.setDoOutput(true);
        put.getOutputStream().write(("{\"params\":" + params + "}").getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
    }

    @Test
    public void configWithoutPackOrderGivesNoneAndDownloadsOfUnknownPacksFail() throws Exception {
        // first run, and the server's config has no pack order: no config
        String packsOrder = new JSONArray(ParseConfig.get().getList("packsOrder")).toString();
        // Parse's Delete operation removes the packsOrder key from the server config.
        putConfigParams("{\"packsOrder\":{\"__op\":\"Delete\"}}");
        try {
            assertNull(ConfigCache.getInstance().getConfig());
        } finally {
            putConfigParams("{\"packsOrder\":" + packsOrder + "}");
        }

        // before the packs load, and for a pack only among the other packs, a download fails
        PackManager manager = loadedPacks();
        // A manager with no listener whose packs were never loaded must fail the download, and so
        // must the loaded manager for a pack found only among the other packs.
        new PackManager(context, null).downloadPack("free.animals", recordResult());
        manager.downloadPack("free.classic", recordResult());
        waitFor(() -> results.size() == 2);
        // Each failure reports code -1, so the two results match in either order.
        assertEquals(Arrays.asList(-1, -1), results);
    }
}
