// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.Indexable (not served):
// one indexed item (a sticker pack or a sticker), made by the builders in .builders.
package com.google.firebase.appindexing;

import java.util.Collections;
import java.util.List;

public class Indexable {
    public final String name;
    public final String url;
    public final String image;
    public final List<String> keywords;
    /** The pack's stickers; empty for a sticker. */
    public final List<Indexable> stickers;

    public Indexable(String name, String url, String image, List<String> keywords, List<Indexable> stickers) {
        this.name = name;
        this.url = url;
        this.image = image;
        this.keywords = Collections.unmodifiableList(keywords);
        this.stickers = Collections.unmodifiableList(stickers);
    }
}
