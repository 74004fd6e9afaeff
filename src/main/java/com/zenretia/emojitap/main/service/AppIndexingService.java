/*
 * Handles Firebase App Indexing update intents by indexing every sticker pack once and recording
 * that in preferences. When the index flag is already set, it only clears the update flag and
 * stops. Otherwise it builds an ImageCache, registers itself as the cache's listener and calls
 * prepare(). When the cache reports ready, a new thread reads the packs, indexes them and sets the
 * flag. The imageCache field is shared between these two steps, so onReady depends on
 * onHandleIntent having created it first.
 */
package com.zenretia.emojitap.main.service;

import android.app.IntentService;
import android.content.Intent;

import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.store.ImageCache.IndexListener;
import com.zenretia.emojitap.model.ImagePack;
import com.zenretia.emojitap.util.Prefs;
import com.zenretia.emojitap.util.StickerIndexer;
import com.google.firebase.appindexing.FirebaseAppIndex;

import java.util.List;

public class AppIndexingService extends IntentService implements IndexListener {
    /**
     * Created per handled intent and read later from the background thread started in onReady.
     */
    private ImageCache imageCache;

    public AppIndexingService() {
        super("AppIndexingService");
    }

    @Override
    public void onReady() {
        // Indexing runs on its own thread, so onReady returns at once to whatever thread reported
        // readiness.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ImagePack> packs = AppIndexingService.this.imageCache.getAllPacks();
                if (packs != null && packs.size() > 0) {
                    StickerIndexer.indexStickerPacks(AppIndexingService.this.getApplicationContext(), FirebaseAppIndex.getInstance(), packs);
                    // The flag is set only after a non-empty pack list was indexed; a null or
                    // empty list leaves it unset, so the next update intent tries again.
                    Prefs.setIndexStickers(AppIndexingService.this.getApplicationContext(), true);
                }
            }
        }).start();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the App Indexing UPDATE_INDEX action is handled; other intents are ignored.
        if (intent != null && intent.getAction().equals("com.google.firebase.appindexing.UPDATE_INDEX")) {
            if (Prefs.isIndexStickers(this)) {
                Prefs.setUpdateIndexStickers(this, false);
                return;
            }
            this.imageCache = new ImageCache(this);
            this.imageCache.setListener(this);
            this.imageCache.prepare();
        }
    }
}
