// Stand-in for android-gif-drawable's pl.droidsonroids.gif.InputSource (its native GIF decoder cannot load
// under Robolectric): where a GIF's bytes come from; only the first frame is read, by BitmapFactory.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class InputSource {
    /** The GIF's first frame, or null when the data is no image. */
    abstract Bitmap decodeFirstFrame();

    public static final class ByteArraySource extends InputSource {
        private final byte[] bytes;

        public ByteArraySource(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        Bitmap decodeFirstFrame() {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
