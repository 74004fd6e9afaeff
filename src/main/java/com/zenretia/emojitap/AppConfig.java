package com.zenretia.emojitap;

/**
 * Build-time settings of the app.
 */
public class AppConfig {

    /**
     * Address of the Parse server; the system property emojitap.server overrides the hosted
     * default (tests and local runs point it at the stand-in on this machine).
     */
    public static final String SERVER_URL = System.getProperty("emojitap.server", "https://parseapi.back4app.com/");

    /**
     * Sender id stored on the Parse installation for push; none is configured.
     */
    public static final String GCM_SENDER_ID = "";

    /**
     * The store's licence key that purchases are verified against. None is made, so nothing
     * verifies against it.
     */
    public static final String publicKey = "";

    /**
     * Codes accepted by the promo dialog. None are made, so every entered code is refused.
     */
    public static final String[] promoCodes = {};

    /**
     * When true, packs not yet in production are offered for sale as well.
     */
    public static final boolean includeUnpublished = false;

    /**
     * Moves Facebook Messenger to the front of the share targets.
     */
    public static final boolean messengerFirst = true;
}
