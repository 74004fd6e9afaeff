/*
 * Holds three lists that background tasks fill: sale packs and their download records from
 * loadPacks, and production packs from loadOtherPacks. Each lookup matches the "productIDGoogle"
 * field. A pack is installed by fetching a zipped ParseFile and unzipping it through ImageCache.
 * The file comes from the "VerifyReceipt" cloud function, called in the background
 * (verifyPurchase, then installFile, then ResultCallback) or blocking (verifyPurchaseSync), or
 * from a stored download record (downloadPack). After a successful unzip the matching download
 * record goes to DownloadState, whose stored time isUpdated later compares with the record's
 * "lastUpdateDate". Until loadPacks succeeds, findPack, findDownload and isUpdated find nothing.
 */
package com.zenretia.emojitap.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenretia.emojitap.core.billing.Purchase;
import com.zenretia.emojitap.callbacks.ResultCallback;
import com.zenretia.emojitap.cache.DownloadState;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.TaskException;
import com.zenretia.emojitap.core.task.pack.ProductionBundleTask;
import com.zenretia.emojitap.core.task.pack.SaleBundleTask;
import com.zenretia.emojitap.model.ParseBundle;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.PackLabels;
import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackManager {

    public interface PackLoadListener {

        /**
         * On success packs is the loaded list and e is null; on failure packs is null and e is
         * set.
         */
        void onPacksLoaded(List<ParseObject> packs, ParseException e);

    }

    private final Context context;
    private final PackLoadListener listener;
    /**
     * Filled only by loadPacks, which appends to it without clearing.
     */
    private final List<ParseObject> packs = new ArrayList<>();
    /**
     * Production packs from loadOtherPacks; findAnyPack searches them second, and
     * PurchaseManager.getDownloads copies them.
     */
    private final List<ParseObject> otherPacks = new ArrayList<>();
    /**
     * Download records from loadPacks, also matched on "productIDGoogle" through findPackInList.
     */
    private final List<ParseObject> downloads = new ArrayList<>();

    public PackManager(Context context, PackLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<ParseObject> getPacks() {
        return this.packs;
    }

    public ParseObject findPack(String productGoogle) {
        return this.findPackInList(this.getPacks(), productGoogle);
    }

    /**
     * Linear scan that returns the first pack whose non-empty "productIDGoogle" equals the
     * argument. It returns null when nothing matches, and packs with an empty id never match.
     */
    public ParseObject findPackInList(List<ParseObject> packs, String productGoogle) {
        for (ParseObject pack : packs) {
            String productIDGoogle = pack.getString("productIDGoogle");

            if (!TextUtils.isEmpty(productIDGoogle)) {
                if (productIDGoogle.equals(productGoogle)) {
                    return pack;
                }
            }
        }
        return null;
    }

    public List<ParseObject> getOtherPacks() {
        return this.otherPacks;
    }

    /**
     * Fetches the bytes off the calling thread, then unzips them under the pack's groupingID and
     * objectId. The callback gets the unzip result, which may be false, or the fetch error; the
     * download is recorded only when the unzip succeeded.
     */
    private void installFile(final ParseFile packDownload, final ParseObject pack, @NonNull final ResultCallback resultCallback) {
        packDownload.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] data, com.parse.ParseException e) {
                if (e == null) {
                    ImageCache cache = new ImageCache(context);
                    final boolean flag = cache.unzipPack(data, pack.getString("groupingID"), pack.getObjectId());

                    if (flag) {
                        DownloadState.savePurchase(context, findDownload(pack.getString("productIDGoogle")));
                    }

                    resultCallback.onSuccess(flag);
                } else {
                    resultCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * Sync call.
     */
    public boolean verifyPurchaseSync(final Purchase purchase) throws Exception {
        // Blocks on the cloud call and the file fetch. Returns false when the sku matches a pack
        // in neither list; other failures propagate as exceptions, which isValid turns into false.
        ParseObject pack = findAnyPack(purchase.getSku());
        if (pack == null) return false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("productID", pack.getString("productIDGoogle"));

        if (purchase != null) {
            params.put("data", purchase.getOriginalJson());
            params.put("signature", purchase.getSignature());
        }

        // Receipt data and signature go to the server to be checked; the reply maps "downloadPack"
        // to the file to install.
        Map<String, ParseFile> file = ParseCloud.callFunction("VerifyReceipt", params);
        byte[] data = file.get("downloadPack").getData();
        ImageCache cache = new ImageCache(context);
        // Unzips to the same target as installFile, keyed by groupingID and objectId.
        final boolean flag = cache.unzipPack(data, pack.getString("groupingID"), pack.getObjectId());
        if (flag) {
            DownloadState.savePurchase(context, findDownload(purchase.getSku()));
        }
        return flag;
    }

    /**
     * Whether the server accepts an owned purchase's receipt; an accepted pack is installed.
     */
    public boolean isValid(Purchase purchase) {
        // Any exception, whether a rejected receipt or a network error, is logged and reported as
        // false, so callers can't tell these apart.
        try {
            return verifyPurchaseSync(purchase);
        } catch (Exception e) {
            AppLogger.logException(PackManager.class, "receipt not accepted", e);
            return false;
        }
    }

    /**
     * When purchase is null, as for free packs, only productID is sent. Limited-time packs first
     * notify the server in the background without waiting for its answer.
     */
    public void verifyPurchase(final Purchase purchase, final ParseObject pack, @NonNull final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("productID", pack.getString("productIDGoogle"));

        if (purchase != null) {
            params.put("data", purchase.getOriginalJson());
            params.put("signature", purchase.getSignature());
        }
        if (PackLabels.isLimitedTime(pack)) {
            notifyLimitedTime(pack);
        }
        ParseCloud.callFunctionInBackground("VerifyReceipt", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, com.parse.ParseException e) {
                Map<String, ParseFile> result = (Map<String, ParseFile>) object;
                if (e == null) {
                    ParseFile downloadPack = result.get("downloadPack");
                    // A reply with no "downloadPack" entry is reported as a failure with no
                    // message.
                    if (downloadPack != null) {
                        installFile(downloadPack, pack, callback);
                    } else {
                        callback.onFailure(new com.parse.ParseException(null));
                    }
                } else {
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * The result and any error are ignored; the call only informs the server.
     */
    private void notifyLimitedTime(ParseObject pack) {
        Map<String, String> params = new HashMap<>();
        params.put("productID", pack.getString("productIDGoogle"));
        params.put("store", "Google");
        ParseCloud.callFunctionInBackground("UpdateLimitedTime", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, com.parse.ParseException e) {
            }
        });
    }

    /**
     * Reinstalls from the stored download record rather than the receipt check, and fails at once
     * if the sale pack or its "downloadPack" file is missing.
     */
    public void downloadPack(String productGoogle, ResultCallback resultCallback) {
        ParseObject pack = this.findPack(productGoogle);
        ParseObject download = this.findDownload(productGoogle);
        ParseFile packDownload = download != null ? download.getParseFile("downloadPack") : null;
        if (pack != null && packDownload != null) {
            this.installFile(packDownload, pack, resultCallback);
        } else {
            resultCallback.onFailure(new com.parse.ParseException(null));
        }
    }

    /**
     * Anything updated within packs?
     */
    public boolean hasUpdates(Context context) {
        // True once any sale pack passes isUpdated, stopping at the first; an empty list gives
        // false. It passes the context argument, not the field, to isUpdated.
        boolean updated = false;

        if (!this.packs.isEmpty()) {

            for (ParseObject pack : this.packs) {
                if (this.isUpdated(context, pack)) {
                    updated = true;
                    break;
                }
            }
        }
        return updated;
    }

    /**
     * Check if pack has updates.
     */
    public boolean isUpdated(Context context, ParseObject pack) {
        // Worked case: installed at 1000 ms with a record lastUpdateDate of 2000 ms gives true;
        // equal times give false, since after is strict.
        if (pack == null) {
            AppLogger.logMessage(PackManager.class, "null");
            return false;
        }
        boolean updated = false;
        final String productID = pack.getString("productIDGoogle");
        // A stored time of 0 or less counts as never installed, so such packs are never reported
        // as updated.
        long downloadTime = DownloadState.getUpdateTime(context, productID);
        if (downloadTime > 0) {
            ParseObject download = this.findDownload(productID);
            Date upd = download != null ? download.getDate("lastUpdateDate") : null;
            Date date = new Date(downloadTime);
            AppLogger.logMessage(PackManager.class, "date=" + date);
            AppLogger.logMessage(PackManager.class, "date=" + upd);
            if (upd != null && upd.after(date)) {
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Sale packs win; production packs are searched only when no sale pack matches.
     */
    public ParseObject findAnyPack(String productGoogle) {
        ParseObject pack = this.findPackInList(this.getPacks(), productGoogle);
        return pack == null ? this.findPackInList(this.getOtherPacks(), productGoogle) : pack;
    }

    public ParseObject findDownload(String productID) {
        return this.findPackInList(this.downloads, productID);
    }

    /**
     * The listener gets only this task's list, not the accumulated packs field; on error it gets a
     * null list and a ParseException with code 0 and an empty message.
     */
    public void loadPacks() {
        new SaleBundleTask(new TaskCallback<ParseBundle>() {

            @Override
            public void onSuccess(@NonNull ParseBundle bundle) {
                packs.addAll(bundle.getPacksList());
                downloads.addAll(bundle.getDownloadsList());
                if (listener != null) {
                    listener.onPacksLoaded(bundle.getPacksList(), null);
                }
            }

            @Override
            public void onError(TaskException e) {
                if (listener != null) {
                    listener.onPacksLoaded(null, new com.parse.ParseException(0, ""));
                }
            }
        }).execute();
    }

    /**
     * Failures are only logged and the listener isn't called, so otherPacks keeps what it had.
     */
    public void loadOtherPacks() {
        new ProductionBundleTask(new TaskCallback<ParseBundle>() {

            @Override
            public void onSuccess(@NonNull ParseBundle bundle) {
                otherPacks.addAll(bundle.getPacksList());
            }

            @Override
            public void onError(TaskException e) {
                final String message = e.getErrorMessage();
                AppLogger.logMessage(PackManager.class, "error: " + message);
            }
        }).execute();
    }

}
