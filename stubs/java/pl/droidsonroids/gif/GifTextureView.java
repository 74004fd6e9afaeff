// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifTextureView (its native GIF decoder cannot load
// under Robolectric): shows the first frame of the GIF it is given, unanimated. It is an ImageView rather than
// a TextureView, because a TextureView draws nothing in software rendering.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifTextureView extends ImageView {
    public GifTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputSource(InputSource inputSource) {
        Bitmap frame = inputSource == null ? null : inputSource.decodeFirstFrame();
        setImageDrawable(frame == null ? null : new BitmapDrawable(getResources(), frame));
    }
}
