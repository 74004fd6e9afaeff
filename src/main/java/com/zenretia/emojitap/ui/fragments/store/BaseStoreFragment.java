/*
 * Base class for store screens hosted by StoreActivity. It keeps a reference to the host between
 * onAttach and onDetach and forwards product, purchase and refresh calls to it, so those helpers
 * work only while the fragment is attached. It also builds per-SKU text: getPriceOrStatus picks a
 * status in a fixed priority order, and getButtonLabel overrides that text for bought packs that
 * need an update or a download. Products are ParseObjects matched by their "productIDGoogle"
 * field, and onPurchaseComplete and onStoreRefreshed are empty hooks for subclasses.
 */
package com.zenretia.emojitap.ui.fragments.store;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.core.billing.InventoryItem;
import com.zenretia.emojitap.cache.DownloadChecker;
import com.zenretia.emojitap.store.PackManager;
import com.zenretia.emojitap.store.PurchaseManager;
import com.zenretia.emojitap.ui.activities.StoreActivity;
import com.zenretia.emojitap.ui.base.BaseFragment;
import com.zenretia.emojitap.util.AnalyticsTracker;
import com.zenretia.emojitap.util.DialogUtils;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.PackLabels;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class BaseStoreFragment extends BaseFragment {

    protected StoreActivity storeActivity;

    /**
     * Replaces any earlier arguments bundle with one that holds only the position under
     * "extra_index".
     */
    protected static void setIndexArgument(int pos, BaseFragment frag) {
        Bundle args = new Bundle();
        args.putInt("extra_index", pos);
        frag.setArguments(args);
    }

    /**
     * Linear, case-insensitive search of in-app and then additional products; the first match wins
     * and null means no match.
     */
    protected ParseObject findProductBySku(String sku) {
        List<ParseObject> products = getAllProducts();
        for (ParseObject po : products) {
            if (po.getString("productIDGoogle").equalsIgnoreCase(sku)) {
                return po;
            }
        }
        return null;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast throws if the fragment is attached to any other activity.
        storeActivity = (StoreActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, every helper that forwards to storeActivity would throw on the null
        // reference.
        storeActivity = null;
    }

    /**
     * Only codes 141, 4 and 3 react; any other code is ignored. Code 4 also closes the activity
     * after the toast.
     */
    public void showBillingError(int result) {
        switch (result) {
            case 141:
                DialogUtils.showToast(getActivity(), getString(R.string.error_need_restore));
                break;

            case 4:
                DialogUtils.showToast(getActivity(), getString(R.string.error_billing_setup));
                getActivity().finish();
                break;

            case 3:
                DialogUtils.showToast(getActivity(), getString(R.string.error_cant_download));
                break;
        }
    }

    protected void storeProduct(ParseObject product) {
        storeActivity.storeProduct(product);
    }

    protected InventoryItem getSkuInfo(String sku) {
        return storeActivity.getSkuInfo(sku);
    }

    protected List<ParseObject> getInAppProducts() {
        return storeActivity.getInAppProducts();
    }

    protected void trackPackOpened(int pos) {
            // pos indexes the in-app list only, not the additional products that getAllProducts
            // appends.
            ParseObject imagePack = getInAppProducts().get(pos);
            String sku = imagePack.getString("productIDGoogle");
            AppLogger.logMessage(BaseStoreFragment.class, "sku track: " + sku);
            AnalyticsTracker.trackStorePackOpened(
                    getActivity(),
                    sku);
    }

    protected String getPriceOrStatus(String sku) {
        // A null or empty SKU returns "not available" before any lookup runs.
        if (TextUtils.isEmpty(sku)) {
            return getString(R.string.not_available);
        }

        String status;
        // Checks run in priority order, so a bought pack that has an update shows "update
        // available". Only a pack that matches none of these returns the store price, and only
        // when inventory info exists.
        if (hasUpdate(sku)) {
            status = getString(R.string.update_available);
        } else if (isBought(sku)) {
            status = getString(R.string.already_bought);
        } else if (PackLabels.isPartnerPack(sku)) {
            status = getString(R.string.free_promo_code);
        } else if (PackLabels.isFreePack(sku)) {
            status = getString(R.string.free);
        } else {
            InventoryItem info = getSkuInfo(sku);
            if (info != null) {
                return info.getPrice();
            } else {
                status = getString(R.string.not_available);
            }
        }
        return status;
    }

    protected List<ParseObject> getSubscriptionProducts() {
        return storeActivity.getSubscriptionProducts();
    }

    protected String getButtonLabel(final String sku) {
        String label = getPriceOrStatus(sku);
        // A pack that is bought, downloaded and not updatable keeps the status text, such as
        // "already bought".
        if (isBought(sku) && hasUpdate(sku)) {
            label = getString(R.string.button_update);
        } else if (isBought(sku) && !isDownloaded(sku)) {
            label = getString(R.string.button_download);
        }
        return label;
    }

    protected List<ParseObject> getUpdatableProducts() {
        return storeActivity.getUpdatableProducts();
    }

    protected List<ParseObject> getFeaturedProducts() {
        return storeActivity.getFeaturedProducts();
    }

    protected boolean isBought(final String sku) {
        return storeActivity.isBought(sku);
    }

    protected List<ParseObject> getAllProducts() {
        // Copying the list means appending does not change the activity's list; in-app products
        // come first, so findProductBySku prefers them.
        List<ParseObject> products = new ArrayList<>(storeActivity.getInAppProducts());
        products.addAll(storeActivity.getAdditionalProducts());

        return products;
    }

    protected boolean isDownloaded(String downloadedSku) {
        return DownloadChecker.isBillingFlag(getActivity(), downloadedSku);
    }

    protected void refreshStore() {
        storeActivity.refreshStore();
    }

    protected boolean hasUpdate(String originalSku) {
        // When no product matches, null is passed straight to isUpdated.
        ParseObject product = findProductBySku(originalSku);
        return getPurchaseChecker().isUpdated(getBaseActivity(), product);
    }

    public void onPurchaseComplete() {

    }

    protected void consumeProduct(final String sku) {
        storeActivity.consumeProduct(sku);
    }

    public void onStoreRefreshed() {

    }

    public PurchaseManager getProductManager() {
        return storeActivity.getProductManager();
    }

    public PackManager getPurchaseChecker() {
        return storeActivity.getPurchaseChecker();
    }
}
