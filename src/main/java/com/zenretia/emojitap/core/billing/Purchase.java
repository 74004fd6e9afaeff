package com.zenretia.emojitap.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned purchase as the billing service reports it: its purchase JSON and the signature over it.
 */
public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        // Parsed only to read the sku, throwing JSONException on bad JSON or no productId; the raw
        // string is kept because the signature covers it as is.
        this.sku = new JSONObject(originalJson).getString("productId");
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
