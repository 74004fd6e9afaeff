/*
 * Wraps Google Play's in-app billing service for the app's in-app items. startSetup binds the
 * service asynchronously and stores its interface once connected, and later calls such as
 * launchPurchaseFlow and fetch go through that stored interface, so setup must have finished
 * successfully first. A purchase is a two-step exchange: launchPurchaseFlow records the request
 * code and listener and starts the store's buy screen, and the activity's result later reaches
 * handleActivityResult, which matches it against those fields, checks the signature with verify
 * and reports to the listener. fetch pages through owned purchases, and optionally product
 * details, into an EmojiBatch; dispose unbinds and forgets the shared state.
 */
package com.zenretia.emojitap.core.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of Google Play's in-app billing service (version 3): binds the service, asks it
 * for owned purchases and product details, runs the purchase flow, and accepts a purchase only when
 * its signature verifies with the store's public key.
 */
public class BillingHelper {

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * Receives each purchase flow's outcome; the Purchase is non-null only together with a
     * successful result.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * Codes the billing service itself returns; a BillingResult counts as success only for
     * RESPONSE_OK.
     */
    static final int RESPONSE_OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    // the helper's own codes
    static final int REMOTE_EXCEPTION = -1001;
    static final int BAD_RESPONSE = -1002;
    static final int VERIFICATION_FAILED = -1003;
    static final int SEND_INTENT_FAILED = -1004;
    static final int USER_CANCELLED = -1005;

    /**
     * Every call to the service passes version 3 and the "inapp" type, so subscriptions are never
     * queried or bought here.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "BillingHelper";

    /**
     * The application context, not the caller's, so binding and unbinding use the same context and
     * the helper does not keep an activity alive.
     */
    private final Context context;
    private final String publicKey;
    /**
     * Affects only debug(); warnings about failed signatures are logged regardless.
     */
    private boolean debugLogging;
    /**
     * Null until startSetup's connection arrives, and cleared again on disconnect or dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * purchaseInProgress, requestCode and purchaseListener together describe the one outstanding
     * purchase flow; handleActivityResult accepts a result only while the flag is set and the
     * request code matches.
     */
    private boolean purchaseInProgress;
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void debug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    /**
     * Binds the billing service and checks that it supports in-app items; the listener hears the
     * outcome.
     */
    public void startSetup(final SetupListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // On a successful bind the listener is called from this callback, so setup
                // finishes after startSetup has already returned.
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    debug("isBillingSupported: " + response);
                    // Any non-zero code from isBillingSupported is passed through as the result's
                    // code, so the listener sees the service's own reason.
                    listener.onSetupFinished(new BillingResult(response,
                            response == RESPONSE_OK ? "Setup successful" : "In-app billing not supported"));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(REMOTE_EXCEPTION, "Remote exception during setup"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls would fail on the null service until onServiceConnected runs again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // The check short-circuits: when no service in the store package answers the bind action,
        // bindService is not attempted at all.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so dispose does not unbind a connection that was never made; here the
            // listener hears BILLING_UNAVAILABLE before startSetup returns.
            serviceConnection = null;
            listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    /**
     * Forgets a purchase flow whose result never came back, so a new one can start.
     */
    public void prepareForPurchase() {
        // Without this a lost result would leave purchaseInProgress set, and every later
        // launchPurchaseFlow would throw.
        purchaseInProgress = false;
    }

    /**
     * Asks the service for the buy intent of the sku and starts it; the result comes back to the
     * activity's onActivityResult, which hands it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) {
        // Only one flow at a time, because a single requestCode and listener are kept for matching
        // the result.
        if (purchaseInProgress) {
            throw new IllegalStateException("A purchase flow is in progress");
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // A refusal from getBuyIntent goes straight to the listener without touching the flow
            // state.
            if (response != RESPONSE_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The state is stored before the intent starts so that a result arriving for this
            // request code is recognized.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            purchaseInProgress = true;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The flow never started, so the flag is reset and a new purchase may begin.
            purchaseInProgress = false;
            listener.onPurchaseFinished(new BillingResult(SEND_INTENT_FAILED, "Failed to send the buy intent"), null);
        } catch (RemoteException e) {
            // The RemoteException can only come from getBuyIntent, before the flag was set, so no
            // state needs resetting.
            listener.onPurchaseFinished(new BillingResult(REMOTE_EXCEPTION, "Remote exception starting the purchase flow"), null);
        }
    }

    /**
     * Reads the result of the buy intent. Returns false when the request code is not the purchase
     * flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving with no flow pending, are left for the
        // caller to handle.
        if (!purchaseInProgress || requestCode != this.requestCode) {
            return false;
        }
        // Cleared before the listener is called, so the listener may start a new purchase right
        // away.
        purchaseInProgress = false;
        if (data == null) {
            purchaseListener.onPurchaseFinished(new BillingResult(BAD_RESPONSE, "No data in the purchase result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra is taken as success, leaving resultCode and the signature
        // to decide.
        int response = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        debug("purchase result: " + resultCode + ", response " + response);
        // Three outcomes: resultCode OK with response 0 goes on to signature checking, OK with a
        // non-zero response passes the service's code through, and anything else becomes
        // USER_CANCELLED; for example RESULT_CANCELED with response 1 gives code -1005 and
        // "Purchase cancelled (response 1)".
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
            // Verification comes before parsing, so a purchase that fails it is never turned into
            // a Purchase.
            if (!verify(purchaseData, signature)) {
                purchaseListener.onPurchaseFinished(new BillingResult(VERIFICATION_FAILED, "Signature verification failed"), null);
                return true;
            }
            try {
                purchaseListener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Purchase successful"), new Purchase(purchaseData, signature));
            } catch (JSONException e) {
                // Thrown by Purchase when the signed data is not JSON or has no productId.
                purchaseListener.onPurchaseFinished(new BillingResult(BAD_RESPONSE, "Bad purchase data"), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            purchaseListener.onPurchaseFinished(new BillingResult(response, "Problem purchasing the item"), null);
        } else {
            purchaseListener.onPurchaseFinished(new BillingResult(USER_CANCELLED, "Purchase cancelled (response " + response + ")"), null);
        }
        return true;
    }

    /**
     * The owned purchases among the skus whose signature verifies and, when querySkuDetails holds,
     * the skus' product details.
     */
    public EmojiBatch fetch(boolean querySkuDetails, List<String> skus) throws EmojiSourceException {
        EmojiBatch batch = new EmojiBatch();
        try {
            String continuationToken = null;
            // A do-while so the first page is requested with a null token; each returned
            // continuation token fetches the next page until it comes back null or empty.
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int response = owned.getInt("RESPONSE_CODE");
                if (response != RESPONSE_OK) {
                    throw new EmojiSourceException("Querying owned items failed (response " + response + ")");
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists are read in parallel: the signature at index i belongs to the
                // purchase JSON at index i.
                for (int i = 0; i < dataList.size(); i++) {
                    // Parsed before the sku filter, so malformed JSON for any owned item, even one
                    // not asked for, fails the whole fetch.
                    Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
                    if (!skus.contains(purchase.getSku())) {
                        continue;
                    }
                    // A purchase whose signature fails is logged and left out rather than failing
                    // the fetch.
                    if (verify(dataList.get(i), signatureList.get(i))) {
                        batch.addPurchase(purchase);
                    } else {
                        Log.w(TAG, "Signature verification failed, purchase not added: " + purchase.getSku());
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));

            if (querySkuDetails) {
                Bundle query = new Bundle();
                // Every requested sku is sent, owned or not, so the batch also gets details for
                // items still for sale.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
                Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
                int response = details.getInt("RESPONSE_CODE");
                if (response != RESPONSE_OK) {
                    throw new EmojiSourceException("Querying product details failed (response " + response + ")");
                }
                // Items are keyed by productId in the batch, so a repeated sku keeps the last
                // details.
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    batch.addItem(new InventoryItem(json));
                }
            }
        } catch (RemoteException e) {
            // RemoteException and JSONException both become EmojiSourceException, so callers
            // handle one checked exception and the partly built batch is discarded.
            throw new EmojiSourceException("Remote exception querying the inventory");
        } catch (JSONException e) {
            throw new EmojiSourceException("Bad JSON from the billing service");
        }
        return batch;
    }

    /**
     * SHA1withRSA over the purchase JSON, with the base64 X.509 public key; with no key nothing
     * verifies.
     */
    private boolean verify(String signedData, String signature) {
        // An empty key, data or signature fails at once, without trying the crypto.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded on every call; one that is not valid base64 or X.509 lands in the
            // catch and fails verification.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    public void dispose() {
        // Unbinds only when startSetup actually bound; the fields are cleared either way, so a
        // second call does nothing more.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }
}
