/*
 * Ties in-app billing to PackManager. setup starts BillingHelper. When billing is ready and a
 * network is up, PackManager loads packs, and its callback onPacksLoaded collects product ids and
 * queries the inventory. onInventoryLoaded stores the inventory, rebuilds purchasedIds and tells
 * the view it is ready. purchase chooses a path (re-verify or reinstall an owned pack, install a
 * free pack directly, or open the billing flow), and every path ends in verifyPurchase or
 * restorePurchase, which report to PurchaseView through showProgress, onPurchased or showError
 * with a numeric code. setup must run before purchase or handleActivityResult, and getPacks caches
 * its filtered list on its first call.
 */
package com.zenretia.emojitap.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zenretia.emojitap.AppConfig;
import com.zenretia.emojitap.core.billing.BillingHelper;
import com.zenretia.emojitap.core.billing.BillingResult;
import com.zenretia.emojitap.core.billing.EmojiBatch;
import com.zenretia.emojitap.core.billing.InventoryItem;
import com.zenretia.emojitap.core.billing.Purchase;
import com.zenretia.emojitap.core.billing.listener.PurchaseView;
import com.zenretia.emojitap.callbacks.ResultCallback;
import com.zenretia.emojitap.cache.DownloadChecker;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.TaskException;
import com.zenretia.emojitap.core.task.pack.BatchEmojiFetchTask;
import com.zenretia.emojitap.core.task.pack.PackCleanupTask;
import com.zenretia.emojitap.model.ImagePack;
import com.zenretia.emojitap.util.AnalyticsTracker;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.NetworkUtils;
import com.zenretia.emojitap.util.PackLabels;
import com.zenretia.emojitap.util.StickerIndexer;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PurchaseManager implements PackManager.PackLoadListener {

    private final Context context;
    private final PackManager packStore;
    /**
     * Handed to BillingHelper in setup.
     */
    private final String publicKey = AppConfig.publicKey;
    /**
     * Product ids of the loaded sale packs, appended on each onPacksLoaded; the inventory query
     * asks about these.
     */
    private final ArrayList<String> packIds = new ArrayList<>();
    /**
     * Ids the inventory shows as owned, plus ids bought this session; purchase uses it to pick the
     * owned-pack path.
     */
    private final ArrayList<String> purchasedIds = new ArrayList<>();
    private final PurchaseView listener;
    private BillingHelper billingHelper;
    private EmojiBatch inventory;
    private List<ParseObject> packs;
    private List<ParseObject> downloadList;

    public PurchaseManager(Context context, PurchaseView listener) {
        this.context = context;
        this.listener = listener;
        this.packStore = new PackManager(context, this);
    }

    /**
     * Copies PackManager's list, so removing items leaves the original untouched. It keeps free
     * packs and any pack the inventory knows; built once, so a call before the inventory loads
     * keeps only free packs for good.
     */
    public List<ParseObject> getPacks() {
        if (this.packs == null) {
            this.packs = new ArrayList<>(this.packStore.getPacks());
            Iterator<ParseObject> iterator = packs.iterator();

            while (iterator.hasNext()) {
                String productID = iterator.next().getString("productIDGoogle");

                if (!PackLabels.isFreePack(productID)) {
                    if (this.getInventoryItem(productID) == null) {
                        iterator.remove();
                    }
                }
            }

        }
        return this.packs;
    }

    /**
     * Start purchase flow.
     */
    public void purchase(Activity activity, final ParseObject pack, int REQUEST_CODE) {
        // An owned pack is verified again if its billing flag is unset, reinstalled if the server
        // record is newer, and otherwise gives error 8. A free pack skips billing. Any other pack
        // opens the billing UI, whose result comes back through handleActivityResult. Exceptions
        // are only logged.
        final String productId = pack.getString("productIDGoogle");

        BillingHelper.PurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {

            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                // Failure shows error 7. On success the id is recorded first, so a later tap on
                // this pack takes the owned path.
                if (result.isFailure()) {
                    listener.showError(7);
                } else {
                    purchasedIds.add(productId);
                    AnalyticsTracker.trackPackPurchase(context, productId);
                    verifyPurchase(purchase, pack, productId);
                }
            }
        };
        try {
            if (purchasedIds.contains(productId)) {
                if (!DownloadChecker.isBillingFlag(this.context, productId)) {
                    // The stored receipt comes from the inventory; if the inventory isn't loaded,
                    // the call throws and the catch below logs it.
                    this.verifyPurchase(this.inventory.getPurchase(productId), pack, productId);
                } else if (this.packStore.isUpdated(context, pack)) {
                    this.restorePurchase(productId);
                } else {
                    listener.showError(8);
                }
            } else if (PackLabels.isFreePack(productId)) {
                AppLogger.logMessage(PurchaseManager.class, "AnalyticsHelper trackFreePackBought: " + productId);
                AnalyticsTracker.trackFreePackBought(context, productId);
                this.verifyPurchase(null, pack, productId);
            } else {
                billingHelper.prepareForPurchase();
                billingHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE, mPurchaseFinishedListener, "");
            }
        } catch (Exception e) {
            Log.d("PurchaseManager", " " + e.getMessage());
        }
    }

    /**
     * Needs setup to have run, since billingHelper is assigned there.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Null until queryInventory succeeds, or for a sku the inventory lacks.
     */
    public InventoryItem getInventoryItem(String sku) {
        return this.inventory != null ? this.inventory.getItem(sku) : null;
    }

    /**
     * Snapshot of production packs taken on the first call; a call before loadOtherPacks finishes
     * keeps whatever was loaded by then.
     */
    public List<ParseObject> getDownloads() {
        if (this.downloadList == null) {
            this.downloadList = new ArrayList<>(this.packStore.getOtherPacks());
        }
        return downloadList;
    }

    public PackManager getPackStore() {
        return this.packStore;
    }

    public ParseObject findPack(String productId) {
        return this.packStore.findPack(productId);
    }

    /**
     * Start manager set of works
     */
    public void setup() {

        // Setup finishes asynchronously. Billing failure shows error 4 and no network shows error
        // 1; packs load only once billing is ready, so queryInventory later has a working helper.
        billingHelper = new BillingHelper(this.context, this.publicKey);
        billingHelper.enableDebugLogging(false);

        billingHelper.startSetup(new BillingHelper.SetupListener() {

            @Override
            public void onSetupFinished(BillingResult result) {

                if (!result.isSuccess()) {
                    Log.d("PurchaseManager", "Problem setting up in-app billing: " + result);
                    listener.showError(4);
                    return;
                }

                Log.d("PurchaseManager", "Setup successful. Querying inventory.");
                if (NetworkUtils.isAnyNetworkConnected(context)) {
                    packStore.loadPacks();
                    packStore.loadOtherPacks();
                } else {
                    listener.showError(1);
                }
            }
        });
    }

    /**
     * Runs the inventory query for packIds in a background task; failure shows error 5.
     */
    protected void queryInventory() {
        (new BatchEmojiFetchTask(this.billingHelper, this.packIds, new TaskCallback<EmojiBatch>() {

            @Override
            public void onSuccess(@NonNull EmojiBatch batch) {
                onInventoryLoaded(batch);
            }

            @Override
            public void onError(TaskException exception) {
                listener.showError(5);
            }
        })).execute();
    }

    /**
     * Verifies the purchase and installs the pack.
     */
    public void verifyPurchase(Purchase purchase, final ParseObject pack, final String productID) {

        // Marks the pack as downloading before any network work. The billing flag, which purchase
        // checks, is set only on success, which then also indexes the pack.
        DownloadChecker.setDownloadingFlag(this.context, productID);
        this.listener.showProgress();
        packStore.verifyPurchase(purchase, pack, new ResultCallback() {

            @Override
            public void onFailure(ParseException e) {
                // 141 is the cloud code error code returned for a rejected receipt
                int error;
                if (e.getCode() == 141) {
                    error = 141;
                } else {
                    error = 3;
                }
                listener.showError(error);
            }

            @Override
            public void onSuccess(boolean success) {
                DownloadChecker.setBillingFlag(context, productID);
                listener.onPurchased(productID, success);
                indexPack(productID);
            }
        });
    }

    /**
     * (Re)installer
     */
    public void restorePurchase(final String productID) {
        // Reinstalls from the stored download record; any failure shows error 3. Unlike
        // verifyPurchase, it doesn't index the pack.
        this.listener.showProgress();
        this.packStore.downloadPack(productID, new ResultCallback() {
            @Override
            public void onFailure(ParseException e) {
                listener.showError(3);
            }

            @Override
            public void onSuccess(boolean success) {
                DownloadChecker.setBillingFlag(context, productID);
                listener.onPurchased(productID, success);
            }
        });
    }

    /**
     * Collects the product ids of the loaded packs and queries the inventory for them.
     */
    @Override
    public void onPacksLoaded(List<ParseObject> loadedPacks, ParseException e) {
        // A failed pack load shows error 6 and skips the inventory query.
        if (e == null) {
            for (ParseObject pack : loadedPacks) {
                String productGoogle = pack.getString("productIDGoogle");
                this.packIds.add(productGoogle);
            }
            this.queryInventory();
        } else {
            this.listener.showError(6);
        }
    }

    /**
     * purchasedIds is cleared first so it reflects only this inventory; each collected id with a
     * purchase in the inventory is counted as owned.
     */
    private void onInventoryLoaded(EmojiBatch emojiBatch) {
        this.inventory = emojiBatch;
        this.purchasedIds.clear();
        for (String productID : this.packIds) {
            Purchase purchase = emojiBatch.getPurchase(productID);
            if (purchase != null) {
                boolean purchased = this.isPurchased(purchase);
                if (purchased) {
                    Log.d("PurchaseManager", productID + " pack already purchased");
                    this.purchasedIds.add(productID);
                }
            }
        }
        this.listener.onReady();
    }

    private boolean isPurchased(Purchase purchase) {
        return true;
    }

    /**
     * With no owned packs it just hides progress. Otherwise a cleanup task runs with the pack
     * manager and inventory; failure shows error 6.
     */
    public void syncDownloads() {
        if (this.purchasedIds.size() == 0) {
            this.listener.hideProgress();
        } else {
            new PackCleanupTask(this.packStore, this.inventory,
                    new TaskCallback<Boolean>() {

                        @Override
                        public void onError(TaskException e) {
                            listener.showError(6);
                        }

                        @Override
                        public void onSuccess(@NonNull Boolean updated) {
                            listener.hideProgress();
                        }
                    }).execute();
        }
    }

    /**
     * Disposes the helper and nulls it, so a second call only logs.
     */
    public void destroy() {
        if (billingHelper != null) {
            Log.d("PurchaseManager", "destroy Helper");
            billingHelper.dispose();
            billingHelper = null;
        } else Log.d("PurchaseManager", "Helper == null");
    }

    /**
     * Builds the image pack from the sale pack's groupingID and submits it to Firebase app
     * indexing.
     */
    private void indexPack(String productID) {
        ParseObject pack = findPack(productID);
        ImageCache cache = new ImageCache(context);
        ImagePack imagePack = cache.buildPack(pack.getString("groupingID"));
        StickerIndexer.indexStickerPack(context, FirebaseAppIndex.getInstance(), imagePack);
    }

    public void onPause() {
        this.listener.onPause();
    }


    public EmojiBatch getInventory() {
        return inventory;
    }
}
