package com.zenretia.emojitap.ui.widgets.gif;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenretia.emojitap.model.IImageView;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shows an animated GIF sticker from a file on this device.
 */
public class GifEmojiImageView extends GifImageView implements IImageView {

    public GifEmojiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the view a square of size by size pixels.
     */
    public void setSize(int size) {
        // These layout params are only useful inside a RelativeLayout, as in NetworkImageView.
        setLayoutParams(new RelativeLayout.LayoutParams(size, size));
    }

    @Override
    public void setImagePath(String filePath) {
        // filePath is a path on this device, shown through a file URI.
        setImageURI(Uri.fromFile(new File(filePath)));
    }
}
