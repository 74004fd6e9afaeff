/*
 * Tests PurchaseManager against BillingServiceStandIn, using a Host activity whose manager reports
 * every PurchaseView callback as a string in events, so assertions compare exactly which callbacks
 * ran and in what order. setUp installs the billing support, registers one paid product and only
 * then creates the manager. setupAndWait blocks until the view has been told ready. The tests
 * check three things: setup asks for product details in batches, an owned purchase whose signature
 * cannot be verified is neither in the inventory nor accepted from a purchase result, and a
 * missing billing service ends setup with an error.
 */
package com.zenretia.emojitap.store;

import static com.zenretia.emojitap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.BillingTestSupport;
import com.parse.ParseObject;
import com.zenretia.emojitap.TestSupport;
import com.zenretia.emojitap.core.billing.listener.PurchaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Billing through PurchaseManager, driven as StoreActivity drives it, on the billing stand-in and
 * the Parse server stand-in's packs.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerBillingTest {

    /**
     * Registered with a price in setUp for every test, but only unverifiedPurchaseIsNotBought buys
     * or looks up this product.
     */
    private static final String PAID = "com.zenretia.emojitap.hearts";

    /** Hands the purchase result to PurchaseManager, as StoreActivity.onActivityResult does. */
    public static class Host extends Activity {
        /**
         * Set by setUp right after the activity is built, so any result delivered before that
         * point would reach a null manager.
         */
        PurchaseManager manager;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwarding here is what lets shadowOf(host).callOnActivityResult reach the manager's
            // own result handling.
            manager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callbacks in arrival order; a test clears it to compare only what follows that point.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends a fixed word, plus the error code or the product id and result, so one
     * list equality checks both the kind and the order of callbacks.
     */
    private final PurchaseView view = new PurchaseView() {
        public void showError(int code) { events.add("error " + code); }
        public void showProgress() { events.add("progress"); }
        public void hideProgress() { events.add("hide"); }
        public void onPurchased(String id, boolean success) { events.add("purchased " + id + " " + success); }
        public void onReady() { events.add("ready"); }
        public void onPause() { events.add("pause"); }
    };
    private Host host;

    @Before
    public void setUp() {
        BillingTestSupport.install();
        BillingServiceStandIn.addProductDetails(PAID, "$0.99");
        // setup() takes the activity through create, start and resume, so it can launch intent
        // senders and receive results.
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.manager = new PurchaseManager(host, view);
    }

    @After
    public void tearDown() {
        // Clears the cached config, which setupQueriesInventoryInChunksOfTen overwrites by
        // reflection, so its packs do not carry into other tests.
        TestSupport.forgetCachedConfig();
    }

    private void setupAndWait() {
        host.manager.setup();
        // Without this wait the inventory assertions could run before setup has reported ready.
        waitFor(() -> events.contains("ready"));
    }

    @Test
    public void setupQueriesInventoryInChunksOfTen() throws Exception {
        // 23 paid packs on sale; the billing service knows the products of all but the last
        List<ParseObject> packs = new ArrayList<>();
        // Numbers 01 to 23 keep the ids distinct; 23 ids make two full batches of ten and a
        // remainder of three.
        for (int i = 1; i <= 23; i++) {
            ParseObject pack = new ParseObject("Pack");
            pack.put("productIDGoogle", String.format("com.zenretia.emojitap.pack%02d", i));
            pack.put("packName", String.format("Pack %02d", i));
            pack.put("inProduction", true);
            pack.put("enabledForSale", true);
            packs.add(pack);
            // Only pack 23 gets no product details, so it is the one that must be dropped from
            // getPacks.
            if (i < 23) {
                BillingServiceStandIn.addProductDetails(pack.getString("productIDGoogle"), "$1.99");
            }
        }
        // Writes the packs and a current packsTime straight into the singleton's private fields,
        // so setup sees these 23 packs with a timestamp of now.
        ConfigCache cache = ConfigCache.getInstance();
        for (String name : new String[]{"packs", "packsTime"}) {
            Field field = ConfigCache.class.getDeclaredField(name);
            field.setAccessible(true);
            // The cast lets both branches of the conditional share the type Object, one a List and
            // one a boxed Long.
            field.set(cache, name.equals("packs") ? packs : (Object) System.currentTimeMillis());
        }

        setupAndWait();

        List<Integer> chunks = new ArrayList<>();
        // Each entry in detailQueries is one product-details request, so its size is that batch's
        // count.
        for (List<String> query : BillingServiceStandIn.detailQueries) {
            chunks.add(query.size());
        }
        // All 23 pack ids are queried, the unknown one included: 10 + 10 + 3.
        assertEquals(Arrays.asList(10, 10, 3), chunks);
        // Packs 01 and 22 come from the first and the last batch, and both carry the price given
        // to the details.
        assertEquals("$1.99", host.manager.getInventoryItem("com.zenretia.emojitap.pack01").getPrice());
        assertEquals("$1.99", host.manager.getInventoryItem("com.zenretia.emojitap.pack22").getPrice());
        // a paid pack whose product the billing service does not know is not offered
        assertEquals(22, host.manager.getPacks().size());
        // packs.get(22) is pack 23, the one whose details were never added.
        assertFalse(host.manager.getPacks().contains(packs.get(22)));
    }

    @Test
    public void unverifiedPurchaseIsNotBought() throws Exception {
        // The receipt names the same product as PAID, with purchaseState 0 and a purchase token.
        String receipt = "{\"productId\":\"" + PAID + "\",\"purchaseToken\":\"token\",\"purchaseState\":0}";
        BillingServiceStandIn.addOwnedPurchase(receipt, "c2lnbmF0dXJl");
        setupAndWait();
        // the owned purchase's signature cannot verify without a key: it is not in the inventory
        assertNull(host.manager.getInventory().getPurchase(PAID));
        assertTrue(host.manager.getInventory().getCodes().isEmpty());

        // so buying it goes to billing again, and a paid result carrying that receipt is refused
        events.clear();
        // 10001 is passed as the request code and is reused below when the result is delivered.
        host.manager.purchase(host, host.manager.findPack(PAID), 10001);
        // The last intent sender request shows that the purchase flow was started rather than
        // skipped as already owned.
        assertNotNull(shadowOf(host).getLastIntentSenderRequest());
        // A success code with RESULT_OK, carrying the very receipt and signature of the owned
        // purchase.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", receipt).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        shadowOf(host).callOnActivityResult(10001, Activity.RESULT_OK, paid);
        // Exactly one callback, error code 7: no progress and no onPurchased.
        assertEquals(Arrays.asList("error 7"), events);
    }

    @Test
    public void setupWithoutBillingServiceFails() {
        // a device without Google Play's billing service
        shadowOf(host.getPackageManager()).removeService(
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()));
        host.manager.setup();
        // Idling the main looper delivers whatever setup posted there before the events are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Error code 4 is the only callback, and ready never arrives.
        assertEquals(Arrays.asList("error 4"), events);
    }
}
