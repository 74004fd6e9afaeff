package com.zenretia.emojitap.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenretia.emojitap.model.IImageView;
import com.zenretia.emojitap.util.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * ImageView that loads its image through Picasso, from a file or from a URL.
 */
public class NetworkImageView extends ImageView implements
        IImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, int size) {
        super(context);

        setSize(size);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSize(int size) {
        // These layout params are only useful inside a RelativeLayout.
        setLayoutParams(new RelativeLayout.LayoutParams(size, size));
    }

    @Override
    public void setImagePath(String imagePath) {
        // local paths load from the file, anything else as a URL
        (FileUtils.isLocalFile(imagePath)
                ? Picasso.with(getContext()).load(new File(imagePath))
                : Picasso.with(getContext()).load(imagePath)).into(this);
    }
}
