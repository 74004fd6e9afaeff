/*
 * Loads the image packs through ImageCache with the application context and returns true; any
 * exception from loading propagates out of call.
 */
package com.zenretia.emojitap.core.task.startup;

import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.store.ImageCache;

public class ImagePackSetupTask extends BooleanTask {
    public Boolean loadImagePacks() throws Exception{
        new ImageCache(EmojiTapApplication.getInstance()).loadPacks();
        return true;
    }
    @Override
    public Boolean call() throws Exception {
        return loadImagePacks();
    }
}
