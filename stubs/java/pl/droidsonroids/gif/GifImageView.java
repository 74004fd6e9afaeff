// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView (its native GIF decoder cannot load
// under Robolectric): an ordinary ImageView that shows the first frame of a GIF set by URI, unanimated.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the first frame of the GIF (or any image) at a file or content URI; nothing when it cannot be read. */
    @Override
    public void setImageURI(Uri uri) {
        Bitmap frame = null;
        if (uri != null) {
            try {
                InputStream in = "file".equals(uri.getScheme())
                        ? new FileInputStream(uri.getPath())
                        : getContext().getContentResolver().openInputStream(uri);
                try {
                    frame = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.w("GifImageView", "Unable to open " + uri, e);
            }
        }
        setImageDrawable(frame == null ? null : new BitmapDrawable(getResources(), frame));
    }
}
