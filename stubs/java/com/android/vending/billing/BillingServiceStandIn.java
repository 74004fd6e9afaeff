// Stand-in for Google Play's in-app billing service (the service behind the intent action
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending). Billing is
// supported; it owns no purchases and knows no product details; every purchase flow ends unpaid
// (PurchaseScreen answers RESULT_CANCELED, response 1: the user cancelled). Only a test's own call
// (addOwnedPurchase, addProductDetails) gives it an owned purchase or product details. The host
// side (the tests and the start command) binds it for that intent; the app reaches it as it would
// reach Google Play.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingServiceStandIn extends Service {

    private static final ArrayList<String> ownedData = new ArrayList<>();
    private static final ArrayList<String> ownedSignatures = new ArrayList<>();
    private static final Map<String, String> productDetails = new HashMap<>();
    /** The sku lists the app asked product details for, in order, so a run can read them back. */
    public static final List<List<String>> detailQueries = new ArrayList<>();

    /** Back to nothing owned and nothing known. */
    public static void reset() {
        ownedData.clear();
        ownedSignatures.clear();
        productDetails.clear();
        detailQueries.clear();
    }

    /** For tests only: the user owns this purchase (purchase JSON and its signature). */
    public static void addOwnedPurchase(String purchaseJson, String signature) {
        ownedData.add(purchaseJson);
        ownedSignatures.add(signature);
    }

    /** For tests only: the details of a product, as getSkuDetails gives them. */
    public static void addProductDetails(String sku, String price) {
        try {
            productDetails.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("price", price).put("title", sku).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // This always answers 0, whatever the api version or type, while Play answers an
                // error code for a version it does not support.
                return 0;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
                detailQueries.add(new ArrayList<>(skus));
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skus) {
                    if (productDetails.containsKey(sku)) {
                        details.add(productDetails.get(sku));
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Intent screen = new Intent().setClassName(getPackageName(), PurchaseScreen.class.getName())
                        .putExtra("sku", sku);
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                // The type and continuation token are ignored, and no item list or continuation
                // token comes back, while Play also gives INAPP_PURCHASE_ITEM_LIST and pages
                // through INAPP_CONTINUATION_TOKEN.
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(ownedData));
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(ownedSignatures));
                return bundle;
            }
        };
    }

    /** Play's purchase screen: the user leaves it without paying. */
    public static class PurchaseScreen extends android.app.Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
