package com.zenretia.emojitap.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them (its sku and its price, formatted with the
 * currency).
 */
public class InventoryItem {
    private final String sku;
    private final String price;

    public InventoryItem(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // A missing productId throws JSONException, failing the item.
        this.sku = object.getString("productId");
        // optString gives an empty string when price is missing.
        this.price = object.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
