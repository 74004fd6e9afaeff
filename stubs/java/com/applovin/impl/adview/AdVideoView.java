// Stand-in for the AppLovin SDK's video view (the SDK is not served): a VideoView that keeps the video size.
package com.applovin.impl.adview;

import android.content.Context;
import android.widget.VideoView;

public class AdVideoView extends VideoView {
    public int videoWidth;
    public int videoHeight;

    public AdVideoView(Context context) {
        super(context);
    }

    public void a(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }
}
