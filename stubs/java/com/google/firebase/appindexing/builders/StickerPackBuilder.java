// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.builders.StickerPackBuilder (not served).
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerPackBuilder {
    private String name;
    private String url;
    private String image;
    private final List<StickerBuilder> stickers = new ArrayList<StickerBuilder>();

    public StickerPackBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public StickerPackBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public StickerPackBuilder setImage(String image) {
        this.image = image;
        return this;
    }

    public StickerPackBuilder setHasSticker(StickerBuilder... stickers) {
        Collections.addAll(this.stickers, stickers);
        return this;
    }

    /**
     * This stub builds with no checks, while the library's build throws when no URL was set.
     */
    public Indexable build() {
        List<Indexable> built = new ArrayList<Indexable>();
        for (StickerBuilder sticker : stickers) {
            built.add(sticker.build());
        }
        return new Indexable(name, url, image, Collections.<String>emptyList(), built);
    }
}
