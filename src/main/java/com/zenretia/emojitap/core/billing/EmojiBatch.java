package com.zenretia.emojitap.core.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the billing service gave for a set of skus: the owned purchases, whose skus are the batch's
 * codes, and the product details.
 */
public class EmojiBatch {
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, InventoryItem> items = new HashMap<>();

    void addPurchase(Purchase purchase) {
        // Keyed by sku, so a second purchase of the same sku replaces the first.
        purchases.put(purchase.getSku(), purchase);
    }

    void addItem(InventoryItem item) {
        items.put(item.getSku(), item);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public InventoryItem getItem(String sku) {
        return items.get(sku);
    }

    /**
     * The owned purchase of a code.
     */
    public Purchase get(String code) {
        return getPurchase(code);
    }

    /**
     * The skus of the owned purchases.
     */
    public List<String> getCodes() {
        // A new list, in no set order; changing it leaves the batch alone.
        return new ArrayList<>(purchases.keySet());
    }

    /**
     * The other batch's entries replace this one's for the same sku.
     */
    public void merge(EmojiBatch other) {
        purchases.putAll(other.purchases);
        items.putAll(other.items);
    }
}
