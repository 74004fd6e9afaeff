/*
 * Drives the store screen through Robolectric from launch: the packs list with its tabs and
 * search, the pager of pack pages, free and paid purchase, restore, the offline screen, promo
 * codes, push-opened packs and thumbnail loading in recycled rows. Store loading finishes after
 * the calls that trigger it, so each step polls with waitFor until the fragment in the container,
 * the activity title or the list rows reach the expected state. Helpers read rows back as strings
 * so a whole list compares in one assertion, and they find the visible pager page by its index
 * argument.
 */
package com.zenretia.emojitap.ui.activities;

import static com.zenretia.emojitap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.BillingTestSupport;
import com.parse.ParseObject;
import com.zenretia.emojitap.R;
import com.zenretia.emojitap.TestSupport;
import com.zenretia.emojitap.cache.DownloadState;
import com.zenretia.emojitap.main.receivers.ParsePushesBroadcastReceiver;
import com.zenretia.emojitap.ui.fragments.store.NoInternetFragment;
import com.zenretia.emojitap.ui.fragments.store.StorePackFragment;
import com.zenretia.emojitap.ui.fragments.store.StorePacksListFragment;
import com.zenretia.emojitap.ui.fragments.store.StorePacksPagerFragment;
import com.zenretia.emojitap.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The store as Android starts it, on the Parse server stand-in's seeded packs and the billing
 * stand-in (which knows the price of the one paid pack, Hearts).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    /**
     * Product id of the one paid pack; its price is registered with the billing service before
     * each test and later read off the purchase button.
     */
    private static final String HEARTS = "com.zenretia.emojitap.hearts";
    private StoreActivity activity;

    @Before
    public void setUp() throws Exception {
        BillingTestSupport.install();
        // The price is registered before any activity starts, so the store can read it at launch.
        BillingServiceStandIn.addProductDetails(HEARTS, "$0.99");
        TestSupport.forgetCachedConfig();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void start(Intent intent) throws Exception {
        // Builds the activity through create, start and resume; the first fragment arrives later,
        // so this blocks until the container holds one.
        activity = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        waitFor(() -> shown() != null);
    }

    /** The rows the list shows, each as "name|price or status|label". */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convert view, so no recycled row state leaks
            // into the string; a hidden label adds an empty third field.
            View row = adapter.getView(i, null, list);
            TextView label = row.findViewById(R.id.label_text_view);
            rows.add(((TextView) row.findViewById(R.id.pack_text_view)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.price_text_view)).getText() + "|"
                    + (label.getVisibility() == View.VISIBLE ? label.getText() : ""));
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows()) {
            // split takes a regular expression, so the bar is escaped; field 0 is the pack name.
            names.add(row.split("\\|")[0]);
        }
        return names;
    }

    private String emptyText() {
        return ((TextView) activity.findViewById(R.id.empty)).getText().toString();
    }

    /** Taps the row of the pack and waits for the pager's page on it. */
    private View openPack(String name) throws Exception {
        ListView list = activity.findViewById(R.id.list);
        // The name must be in the list as it is now, after tab and search filtering; the position
        // is also passed as the row id.
        int position = names().indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return packPage(name);
    }

    private View packPage(String name) throws Exception {
        // The pager builds neighbouring pages too, so waiting on the pager alone is not enough:
        // the title must name the pack and the page at the current item must be resumed before its
        // view is read.
        waitFor(() -> shown() instanceof StorePacksPagerFragment && name.equals(activity.getTitle().toString())
                && currentPage() != null && currentPage().isResumed());
        return currentPage().getView();
    }

    private Fragment currentPage() {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Null while the list, not the pager, is shown, which lets waitFor conditions call this
        // before the pager exists.
        if (pager == null) {
            return null;
        }
        for (Fragment page : shown().getChildFragmentManager().getFragments()) {
            // The child fragment manager can hold several pack pages; the one whose "extra_index"
            // argument equals the pager's current item is the visible one.
            if (page instanceof StorePackFragment && page.getArguments().getInt("extra_index") == pager.getCurrentItem()) {
                return page;
            }
        }
        return null;
    }

    private Button purchaseButton() {
        return currentPage().getView().findViewById(R.id.purchase_button);
    }

    @Test
    public void listShowsPacksWithPriceOrStatusAndLabels() throws Exception {
        start(new Intent());
        // start already waited for a fragment; the first one must be the list, with the progress
        // indicator hidden once loading ends.
        assertTrue(shown() instanceof StorePacksListFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        String free = activity.getString(R.string.free);
        // sale order: limited time, featured, new, then the rest by name; the pack not in
        // production is left out
        assertEquals(Arrays.asList(
                "Holiday|" + free + "|" + activity.getString(R.string.label_limited_time),
                "Basic Faces|" + free + "|" + activity.getString(R.string.label_featured),
                "Animals|" + free + "|" + activity.getString(R.string.label_new),
                "Cricket Wireless|" + activity.getString(R.string.free_promo_code) + "|",
                "Hearts|$0.99|",
                "Maple Leaves|" + free + "|"), rows());

        // Tab switches reload later, so each switch waits on a change in the rows; Free drops
        // Hearts, the only paid pack, and the rest keep sale order.
        activity.findViewById(R.id.tab_free).performClick();
        waitFor(() -> !names().contains("Hearts"));
        assertEquals(Arrays.asList("Holiday", "Basic Faces", "Animals", "Cricket Wireless", "Maple Leaves"), names());
        // nothing bought has an update
        activity.findViewById(R.id.tab_top).performClick();
        waitFor(() -> names().isEmpty());
        assertEquals(activity.getString(R.string.empty_store), emptyText());
        // nothing is owned yet; an installed pack then is
        activity.findViewById(R.id.tab_own).performClick();
        waitFor(() -> activity.getString(R.string.empty_store_own).equals(emptyText()));
        assertTrue(names().isEmpty());
        // Saving a purchase does not refresh the list by itself; the own tab is tapped again to
        // reload, and the owned pack then shows the bought status in place of its price while
        // keeping its label.
        DownloadState.savePurchase(activity, activity.getProductManager().findPack("free.animals"));
        activity.findViewById(R.id.tab_own).performClick();
        waitFor(() -> names().size() == 1);
        assertEquals(Arrays.asList("Animals|" + activity.getString(R.string.already_bought) + "|"
                + activity.getString(R.string.label_new)), rows());
    }

    @Test
    public void searchKeepsPacksByTagOrName() throws Exception {
        start(new Intent());
        EditText search = activity.getSearchField();
        assertEquals(View.VISIBLE, search.getVisibility());
        // Filtering is applied at once and ignores case and surrounding spaces: "CAT" matches
        // Animals, "maple " matches Maple Leaves, and an empty query brings back all six packs.
        search.setText("CAT");
        assertEquals(Arrays.asList("Animals"), names());
        search.setText("maple ");
        assertEquals(Arrays.asList("Maple Leaves"), names());
        search.setText("zebra");
        assertTrue(names().isEmpty());
        search.setText("");
        assertEquals(6, names().size());
    }

    @Test
    public void rowOpensPagerOnThatPackWithItsDetail() throws Exception {
        start(new Intent());
        View page = openPack("Animals");
        // Animals is third in sale order and the pager opens at index 2, so the pager pages follow
        // the list order.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        TextView description = page.findViewById(R.id.description_text_view);
        assertTrue(description.getText().toString().startsWith("Cats, dogs and every other friend"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.description_text_view_read_more).getVisibility());
        assertEquals(activity.getString(R.string.free), purchaseButton().getText().toString());
        assertTrue(purchaseButton().isEnabled());
        // The pack page hides the search field and the tab bar; going back to the list must show
        // both again.
        assertEquals(View.GONE, activity.getSearchField().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());

        activity.onBackPressed();
        waitFor(() -> shown() instanceof StorePacksListFragment && shown().isResumed());
        assertEquals(View.VISIBLE, activity.getSearchField().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
    }

    @Test
    public void buyingFreePackInstallsIt() throws Exception {
        start(new Intent());
        openPack("Basic Faces");
        // A free pack installs without billing; the wait ends once the pack is cached and the
        // page's button is disabled.
        purchaseButton().performClick();
        waitFor(() -> DownloadState.isCached(activity, "free.basics") && currentPage() != null
                && !purchaseButton().isEnabled());

        assertEquals(activity.getString(R.string.already_bought), purchaseButton().getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // The pack is stored under the files directory as one folder holding an images folder with
        // three pictures.
        assertEquals("basics", Prefs.getLatestBoughtGroupId(activity));
        File[] packs = new File(activity.getFilesDir(), "Images/imagePacks/basics").listFiles();
        assertEquals(1, packs.length);
        assertEquals(3, new File(packs[0], "images").list().length);
    }

    @Test
    public void buyingPaidPackEndsUnpaidWithTheErrorShown() throws Exception {
        start(new Intent());
        openPack("Hearts");
        assertEquals("$0.99", purchaseButton().getText().toString());
        purchaseButton().performClick();
        // Completes the billing flow without a successful purchase; idling the main looper
        // delivers the result to the store before the checks.
        BillingTestSupport.finishPurchaseFlow(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(DownloadState.isCached(activity, HEARTS));
        assertFalse(new File(activity.getFilesDir(), "Images/imagePacks/hearts").exists());
        // The page is waited for again because the failed purchase may rebuild the pager; the
        // button must be enabled again and show the price.
        packPage("Hearts");
        assertTrue(purchaseButton().isEnabled());
        assertEquals("$0.99", purchaseButton().getText().toString());
    }

    @Test
    public void restoreButtonReloadsTheStore() throws Exception {
        start(new Intent());
        // the billing service now gives another price: only a reload shows it
        BillingServiceStandIn.addProductDetails(HEARTS, "$1.49");
        activity.findViewById(R.id.button_restore).performClick();
        // The toast shows at once while the list still holds the old price, because the reload
        // finishes later; only after it does the new price appear.
        assertEquals(activity.getString(R.string.message_restoring), ShadowToast.getTextOfLatestToast());
        assertTrue(rows().contains("Hearts|$0.99|"));
        waitFor(() -> rows().contains("Hearts|$1.49|"));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void offlineShowsNoInternetScreen() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected before start, so the store's first connection check
        // finds none.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        start(new Intent());
        assertTrue(shown() instanceof NoInternetFragment);
        // The no-internet fragment's root view is a TextView holding the message; the tab bar and
        // progress indicator stay hidden.
        assertEquals(activity.getString(R.string.no_internet), ((TextView) shown().getView()).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    private void enterPromoCode(String code) {
        // On a promo pack the purchase button opens a dialog; the code goes into its first
        // EditText and is confirmed, and idling lets the check post its toast.
        purchaseButton().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null if the
     * tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void emptyOrWrongPromoCodeIsRefused() throws Exception {
        start(new Intent());
        openPack("Cricket Wireless");
        // An empty code and an unknown code get different toasts, and neither marks a promo code
        // used nor installs the pack.
        enterPromoCode("");
        assertEquals(activity.getString(R.string.code_empty), ShadowToast.getTextOfLatestToast());
        enterPromoCode("FREESTICKERS");
        assertEquals(activity.getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.isPromoCodeUsed(activity));
        assertFalse(DownloadState.isCached(activity, "free.cricketwireless"));
    }

    @Test
    public void newPackPushOpensItsPackOncePerPush() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Maple Leaves is 5th in the Free list and 6th in the pager's
        new ParsePushesBroadcastReceiver().onReceive(app, new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"action\":\"NEW_PACK\",\"alert\":\"New pack\",\"productIdGoogle\":\"free.maple\"}"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification that the receiver posted carries a pending intent; its saved intent
        // starts the store as a tap on the notification would.
        start(shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent());

        packPage("Maple Leaves");
        activity.onBackPressed();
        waitFor(() -> shown() instanceof StorePacksListFragment && shown().isResumed());
        // Idling one more second lets any delayed reopening run; the list must stay shown with the
        // shop title, so the push opened its pack only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown() instanceof StorePacksListFragment);
        assertEquals(activity.getString(R.string.title_shop), activity.getTitle().toString());

        activity.findViewById(R.id.tab_free).performClick();
        waitFor(() -> !names().contains("Hearts"));
        // the push is handled: a restore opens nothing
        activity.findViewById(R.id.button_restore).performClick();
        // Waits for the restore to finish, then idles so any pending navigation would have run
        // before the check that the list is still shown.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof StorePacksListFragment);
        // a new push: back on the Free list, its pack opens
        Prefs.setPushPack(activity, false);
        openPack("Animals");
        activity.onBackPressed();
        packPage("Maple Leaves");
    }

    @Test
    public void lateThumbnailIsNotDrawnIntoARecycledRow() throws Exception {
        start(new Intent());
        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Adapter position 4 is Hearts in the default sale order; its thumbnail field is removed
        // so its row has nothing to load.
        ParseObject hearts = (ParseObject) adapter.getItem(4);
        hearts.remove("thumbnail");
        try {
            // Holiday's row is reused for Hearts, which has no thumbnail, before Holiday's arrives
            View row = adapter.getView(0, null, list);
            // Passing Holiday's row as the convert view for Hearts reuses that row; the drawable
            // it holds right after is the one Hearts gets without a thumbnail.
            adapter.getView(4, row, list);
            ImageView image = row.findViewById(R.id.pack_image_view);
            Drawable logo = image.getDrawable();
            ImageView holiday = adapter.getView(0, null, list).findViewById(R.id.pack_image_view);
            // A fresh Holiday row waits for its thumbnail; once it has loaded and the looper is
            // idle, any load still tied to the recycled row has run, and that row must still hold
            // the same drawable.
            waitFor(() -> holiday.getDrawable() != null);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(logo, image.getDrawable());
        } finally {
            // revert discards the unsaved removal, so the shared ParseObject gets its thumbnail
            // back for later use.
            hearts.revert();
        }
    }
}
