// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.builders.Indexables (not served):
// where the sticker pack and sticker builders come from.
package com.google.firebase.appindexing.builders;

public class Indexables {
    public static StickerPackBuilder stickerPackBuilder() {
        return new StickerPackBuilder();
    }

    public static StickerBuilder stickerBuilder() {
        return new StickerBuilder();
    }
}
