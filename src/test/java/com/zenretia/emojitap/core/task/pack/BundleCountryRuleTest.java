package com.zenretia.emojitap.core.task.pack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.parse.ParseObject;
import com.zenretia.emojitap.TestSupport;
import com.zenretia.emojitap.core.task.country.CountryCodeProvider;
import com.zenretia.emojitap.model.ParseBundle;
import com.zenretia.emojitap.store.ConfigCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The country rule of the bundle tasks: a pack whose restrictions name the device's country is
 * hidden; with no country known, every pack with restrictions is hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleCountryRuleTest {

    /**
     * Saved at construction and put back after each test, since one test switches the default to
     * Locale.ROOT.
     */
    private final Locale locale = Locale.getDefault();

    /** A config fetched a moment ago, saved the way ConfigCache saves one, so no fetch is made. */
    @Before
    public void cacheConfig() throws Exception {
        try (Writer out = new FileWriter(TestSupport.forgetCachedConfig())) {
            // lastUpdate is now, so the saved config counts as fresh.
            out.write("{\"config\":{\"params\":{\"packsOrder\":[\"limitedtime\",\"new\",\"featured\",\"other\"]}},"
                    + "\"lastUpdate\":" + System.currentTimeMillis() + "}");
        }
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Packs A (restricted in DE), B (restricted in FR), C (no restrictions), as the catalogue holds them. */
    private static List<ParseObject> packs(boolean inProduction) {
        List<ParseObject> packs = new ArrayList<>();
        for (String name : new String[]{"A", "B", "C"}) {
            ParseObject pack = new ParseObject("Pack");
            pack.put("packName", name);
            // Example: "A" gives com.zenretia.emojitap.packa. Locale.US keeps the lowercasing
            // apart from the default locale the tests change.
            pack.put("productIDGoogle", "com.zenretia.emojitap.pack" + name.toLowerCase(Locale.US));
            // The tests pass false before ProductionBundleTask and true before SaleBundleTask.
            pack.put("inProduction", inProduction);
            pack.put("enabledForSale", true);
            packs.add(pack);
        }
        // Restrictions are lists of upper-case country codes; C has none.
        packs.get(0).put("restrictions", Collections.singletonList("DE"));
        packs.get(1).put("restrictions", Collections.singletonList("FR"));
        return packs;
    }

    /** Hands the packs to ConfigCache as its fresh query result, so the tasks read them as they would the server's. */
    private static void setCatalogue(List<ParseObject> packs) throws Exception {
        ConfigCache cache = ConfigCache.getInstance();
        for (String name : new String[]{"packs", "downloads"}) {
            Field field = ConfigCache.class.getDeclaredField(name);
            field.setAccessible(true);
            // Only packs holds entries; downloads is an empty list.
            field.set(cache, name.equals("packs") ? packs : new ArrayList<ParseObject>());
        }
        for (String name : new String[]{"packsTime", "downloadsTime"}) {
            Field field = ConfigCache.class.getDeclaredField(name);
            field.setAccessible(true);
            // Both times are set to now so the cache takes the lists as a fresh query result.
            field.set(cache, System.currentTimeMillis());
        }
    }

    private static List<String> names(ParseBundle bundle) {
        List<String> names = new ArrayList<>();
        for (ParseObject pack : bundle.getPacksList()) {
            names.add(pack.getString("packName"));
        }
        return names;
    }

    private static void setDeviceCountry(String network, String sim) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Codes are lower case as the telephony service gives them; the saved code comes back
        // upper case, so "de" becomes "DE".
        shadowOf(telephony).setNetworkCountryIso(network);
        shadowOf(telephony).setSimCountryIso(sim);
    }

    @Test
    public void restrictedPackHiddenOnlyInItsCountry() throws Exception {
        // Network DE and SIM FR: A is hidden while B stays, so the network's country is the one
        // used.
        setDeviceCountry("de", "fr");
        setCatalogue(packs(false));
        assertEquals(Arrays.asList("B", "C"), names(new ProductionBundleTask(null).loadBundle()));
        // the network's country wins over the SIM's and is kept for later checks
        assertEquals("DE", CountryCodeProvider.getSavedCountryCode(RuntimeEnvironment.getApplication()));

        // Same rule for the sale task, read after the country has been saved.
        setCatalogue(packs(true));
        assertEquals(Arrays.asList("B", "C"), names(new SaleBundleTask(null).loadBundle()));
    }

    @Test
    public void everyRestrictedPackHiddenWhenNoCountryKnown() throws Exception {
        // Empty codes and a root locale, whose country is empty, leave no country to find.
        setDeviceCountry("", "");
        Locale.setDefault(Locale.ROOT);
        setCatalogue(packs(false));
        // Only C, the pack without restrictions, remains.
        assertEquals(Collections.singletonList("C"), names(new ProductionBundleTask(null).loadBundle()));

        setCatalogue(packs(true));
        assertEquals(Collections.singletonList("C"), names(new SaleBundleTask(null).loadBundle()));
    }
}
