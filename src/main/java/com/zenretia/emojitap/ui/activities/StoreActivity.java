/*
 * Runs the pack store screen. onCreate sets up a PurchaseManager with this activity as its
 * PurchaseView, and the first onReady shows the All tab of StorePacksListFragment. Fragments in
 * the container read products, inventory and ownership through the getters here, and start
 * purchases, restores and refreshes through this activity. Results come back as onPurchased,
 * showError and progress calls, which are passed on to the BaseStoreFragment instances. A refresh
 * builds a second manager that replaces the first only once it reports ready, and a counter of
 * resumed pack pages decides whether the tab bar shows.
 */
package com.zenretia.emojitap.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.cache.DownloadState;
import com.zenretia.emojitap.core.billing.EmojiBatch;
import com.zenretia.emojitap.core.billing.InventoryItem;
import com.zenretia.emojitap.core.billing.listener.PurchaseView;
import com.zenretia.emojitap.store.PackManager;
import com.zenretia.emojitap.store.PurchaseManager;
import com.zenretia.emojitap.ui.activities.abs.BaseActivity;
import com.zenretia.emojitap.ui.fragments.store.BaseStoreFragment;
import com.zenretia.emojitap.ui.fragments.store.NoInternetFragment;
import com.zenretia.emojitap.ui.fragments.store.StorePacksListFragment;
import com.zenretia.emojitap.util.DeviceUtils;
import com.zenretia.emojitap.util.DialogUtils;
import com.zenretia.emojitap.util.PackLabels;
import com.zenretia.emojitap.util.Prefs;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pack store. It owns the PurchaseManager and is its listener; the store fragments shown in
 * the container ask it for the products and hand it their purchases.
 */
public class StoreActivity extends BaseActivity implements PurchaseView, View.OnClickListener {

    /**
     * This code is passed with each purchase. onActivityResult offers every result to the manager
     * first, and the manager's boolean answer tells whether it took the result.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private PurchaseManager purchaseManager;
    // a second manager loading anew; it takes over once it is ready
    private PurchaseManager refreshingManager;
    private EditText searchField;
    private View tabBar;
    private View progressView;
    // pack pages shown at the moment; the tabs hide while there are any
    private int resumedPackPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The packs are loaded anew, so fragments are not restored before they are there.
        super.onCreate(null);
        setContentView(R.layout.activity_store);
        searchField = (EditText) findViewById(R.id.search_field);
        tabBar = findViewById(R.id.tab_bar);
        progressView = findViewById(R.id.progress);
        findViewById(R.id.tab_all).setOnClickListener(this);
        findViewById(R.id.tab_free).setOnClickListener(this);
        findViewById(R.id.tab_top).setOnClickListener(this);
        findViewById(R.id.tab_own).setOnClickListener(this);

        // This activity is both the context and the listener, so the manager's onReady and
        // showError calls land in the methods below.
        purchaseManager = new PurchaseManager(this, this);
        purchaseManager.setup();
    }

    @Override
    public void onClick(View v) {
        // each tab button's tag is the TAB name the list fragment knows
        showList((String) v.getTag());
    }

    private void showList(String tab) {
        Bundle args = new Bundle();
        args.putString("TAB", tab);
        // The opener's productIDGoogle extra is passed on to the list whichever tab is chosen.
        args.putString("productIDGoogle", getIntent().getStringExtra("productIDGoogle"));
        tabBar.setVisibility(View.VISIBLE);
        setSearchVisible(true);
        // This commit does not throw if the activity state was already saved, which a manager
        // callback arriving late could otherwise cause.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, StorePacksListFragment.newInstance(args))
                .commitAllowingStateLoss();
    }

    private Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onReady() {
        hideProgress();
        // A non-null refreshingManager means this ready call comes from refreshStore. The old
        // manager is destroyed, the new one takes its place and every store fragment reloads.
        // Otherwise this is the first load, and the All tab is shown.
        if (refreshingManager != null) {
            purchaseManager.destroy();
            // The swap happens before the fragments are told, so their onStoreRefreshed reads the
            // new manager through getInAppProducts and the other getters.
            purchaseManager = refreshingManager;
            refreshingManager = null;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseStoreFragment) {
                    ((BaseStoreFragment) fragment).onStoreRefreshed();
                }
            }
        } else {
            showList("All");
        }
    }

    @Override
    public void showError(int code) {
        hideProgress();
        // Code 1 replaces the whole container with NoInternetFragment and hides the tabs and
        // search. Any other code goes to the shown fragment, if it is a store fragment.
        if (code == 1) {
            tabBar.setVisibility(View.GONE);
            setSearchVisible(false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new NoInternetFragment())
                    .commitAllowingStateLoss();
            return;
        }
        Fragment fragment = getShownFragment();
        if (fragment instanceof BaseStoreFragment) {
            ((BaseStoreFragment) fragment).showBillingError(code);
        }
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onPurchased(String productId, boolean success) {
        hideProgress();
        if (success) {
            // The product is looked up in the current manager, and its groupingID is saved as the
            // latest bought group.
            Prefs.setLatestBoughtGroupId(this, purchaseManager.findPack(productId).getString("groupingID"));
        }
        // Every store fragment is told whether or not the purchase succeeded.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseStoreFragment) {
                ((BaseStoreFragment) fragment).onPurchaseComplete();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public EditText getSearchField() {
        return searchField;
    }

    public void collapseSearch() {
        searchField.setText("");
        searchField.clearFocus();
        DeviceUtils.hideKeyboard(this, searchField);
    }

    public void setSearchVisible(boolean visible) {
        searchField.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public List<ParseObject> getInAppProducts() {
        return purchaseManager.getPacks();
    }

    public List<ParseObject> getAdditionalProducts() {
        return purchaseManager.getDownloads();
    }

    /**
     * The free packs of the in-app list.
     */
    public List<ParseObject> getSubscriptionProducts() {
        List<ParseObject> products = new ArrayList<>();
        for (ParseObject pack : getInAppProducts()) {
            if (PackLabels.isFreePack(pack.getString("productIDGoogle"))) {
                products.add(pack);
            }
        }
        return products;
    }

    /**
     * The bought packs of the in-app list, in its order: the Own tab.
     */
    public List<ParseObject> getFeaturedProducts() {
        List<ParseObject> products = new ArrayList<>();
        for (ParseObject pack : getInAppProducts()) {
            if (isBought(pack.getString("productIDGoogle"))) {
                products.add(pack);
            }
        }
        return products;
    }

    /**
     * The bought packs of the in-app list that have an update.
     */
    public List<ParseObject> getUpdatableProducts() {
        List<ParseObject> products = new ArrayList<>();
        for (ParseObject pack : getInAppProducts()) {
            if (isBought(pack.getString("productIDGoogle")) && getPurchaseChecker().isUpdated(this, pack)) {
                products.add(pack);
            }
        }
        return products;
    }

    /**
     * Bought: an owned purchase in the inventory, or a pack whose download was saved (free packs
     * are bought that way).
     */
    public boolean isBought(String sku) {
        EmojiBatch inventory = purchaseManager.getInventory();
        // A null inventory counts as owning nothing, which leaves the cached download to decide.
        // For example, a free pack that was downloaded but never purchased counts as bought
        // through DownloadState.isCached alone.
        return (inventory != null && inventory.getPurchase(sku) != null) || DownloadState.isCached(this, sku);
    }

    public InventoryItem getSkuInfo(String sku) {
        return purchaseManager.getInventoryItem(sku);
    }

    public void storeProduct(ParseObject product) {
        purchaseManager.purchase(this, product, PURCHASE_REQUEST_CODE);
    }

    /**
     * The restore button: shows its message and restores the bought packs.
     */
    public void consumeProduct(String message) {
        // The progress view stays up until one of the callbacks that calls hideProgress runs.
        DialogUtils.showToast(this, message);
        showProgress();
        purchaseManager.syncDownloads();
    }

    /**
     * Loads packs and inventory anew; when that is ready, the fragments are told.
     */
    public void refreshStore() {
        showProgress();
        // Until this manager reaches onReady, the current one keeps serving the fragments.
        refreshingManager = new PurchaseManager(this, this);
        refreshingManager.setup();
    }

    public PurchaseManager getProductManager() {
        return purchaseManager;
    }

    public PackManager getPurchaseChecker() {
        return purchaseManager.getPackStore();
    }

    public void onFragmentResumed() {
        // With two pack pages resumed the count is 2, and the tabs show again only after both
        // pause and the count is back to 0.
        resumedPackPages++;
        tabBar.setVisibility(View.GONE);
    }

    public void onFragmentPaused() {
        resumedPackPages--;
        if (resumedPackPages == 0) {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The default handling runs only for results the manager does not take.
        if (!purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        purchaseManager.destroy();
        super.onDestroy();
    }
}
