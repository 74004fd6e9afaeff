package com.zenretia.emojitap.core.billing.listener;

/**
 * PurchaseManager's listener (the store screen): errors by code, progress while a pack installs, a
 * finished purchase, and the store being ready once packs and inventory are loaded.
 */
public interface PurchaseView {
    void showError(int code);

    void showProgress();

    void hideProgress();

    void onPurchased(String productId, boolean success);

    void onReady();

    void onPause();
}
