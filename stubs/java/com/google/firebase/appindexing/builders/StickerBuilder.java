// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.builders.StickerBuilder (not served).
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StickerBuilder {
    private String name;
    private String url;
    private String image;
    private List<String> keywords = Collections.emptyList();

    public StickerBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public StickerBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public StickerBuilder setImage(String image) {
        this.image = image;
        return this;
    }

    public StickerBuilder setKeywords(String... keywords) {
        this.keywords = Arrays.asList(keywords);
        return this;
    }

    /**
     * This stub checks nothing here, while the library's public build throws when no URL was set.
     */
    Indexable build() {
        return new Indexable(name, url, image, keywords, Collections.<Indexable>emptyList());
    }
}
