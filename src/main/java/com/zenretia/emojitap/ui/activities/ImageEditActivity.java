/*
 * Lets the user put stickers on a photo and share the result. onCreate loads the photo scaled to
 * the screen, fills a horizontal strip with sticker paths from the history or the installed packs,
 * and wires the strip, the PhotoView and the save button to the shared photoCallback. A tap in the
 * strip adds a sticker to PhotoView's list; touches on the view pick the topmost sticker under the
 * finger and feed the rest of that touch to the Processor, whose gesture the sticker applies. Save
 * renders the photo with its stickers at the photo's own size, hands it to SaveBitmapTask and
 * opens the send dialog with the saved path.
 */
package com.zenretia.emojitap.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.data.task.SaveBitmapTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.TaskException;
import com.zenretia.emojitap.model.ImagePack;
import com.zenretia.emojitap.store.FavoritesManager;
import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.ui.adapter.StickerGridAdapter;
import com.zenretia.emojitap.ui.fragments.dialogs.SendImageDialogFragment;
import com.zenretia.emojitap.ui.photosorter.PhotoCallback;
import com.zenretia.emojitap.ui.photosorter.Processor;
import com.zenretia.emojitap.ui.photosorter.Sticker;
import com.zenretia.emojitap.ui.photosorter.StickerFactory;
import com.zenretia.emojitap.ui.photosorter.TouchCallback;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.BitmapUtils;
import com.zenretia.emojitap.util.FileUtils;
import com.zenretia.emojitap.util.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture of extra_image_uri; stickers picked from the strip are put on it, moved,
 * scaled and rotated by touch, and Save writes the result and opens the share dialog for it.
 */
public class ImageEditActivity extends AppCompatActivity {

    private PhotoView photoView;
    private RecyclerView stripView;
    private List<String> stickerPaths;
    /**
     * One Processor serves every gesture; it receives each event of a touch sequence along with
     * the selected sticker.
     */
    private final Processor processor = new Processor();
    /**
     * The sticker a touch sequence acts on, chosen at ACTION_DOWN and kept for that sequence's
     * later events.
     */
    private Sticker selected;

    private final PhotoCallback photoCallback = new PhotoCallback() {
        @Override
        public void onItemSelected(int position) {
            // The position is the strip's adapter position, which indexes the same stickerPaths
            // list the adapter was given.
            Sticker sticker = StickerFactory.createSticker(stickerPaths.get(position));
            // places it in the middle of the screen
            sticker.update();
            photoView.stickers.add(sticker);
            photoView.invalidate();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Picking happens only on the first finger down, so a drag that leaves the sticker's
            // area keeps moving it, and a down on bare photo clears the selection so the rest of
            // that touch does nothing.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                selected = photoView.findSticker(event.getX(), event.getY());
            }
            if (selected != null) {
                Processor.Gesture gesture = processor.onTouchEvent(event, selected);
                // The view is redrawn only when the sticker reports that the gesture changed it.
                if (gesture != null && selected.applyGesture(gesture)) {
                    photoView.invalidate();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // stickers work in screen coordinates, so the picture's view covers the whole screen
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_edit);

        Bitmap photo = loadPhoto((Uri) getIntent().getParcelableExtra("extra_image_uri"));
        // Without a photo there is nothing to edit; returning early also skips wiring views that
        // depend on it.
        if (photo == null) {
            finish();
            return;
        }
        photoView = (PhotoView) findViewById(R.id.photo_view);
        // Set before any touch can arrive, since PhotoView passes every event to it.
        photoView.callback = photoCallback;
        photoView.setPhoto(photo);

        // Loaded once; the adapter and the click handler both index this same list.
        stickerPaths = loadStickerPaths();
        stripView = (RecyclerView) findViewById(R.id.photo_stickers_recycler_view);
        stripView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each strip click goes through photoCallback, the same path as any sticker selection.
        stripView.setAdapter(new StickerGridAdapter(this, 5, stickerPaths, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoCallback.onItemSelected(stripView.getChildAdapterPosition(v));
            }
        }, null));

        findViewById(R.id.photo_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Decoded no larger than the screen needs, turned upright for a camera file; null when the
     * uri holds no image.
     */
    private Bitmap loadPhoto(Uri uri) {
        // The screen size bounds decoding, so a large camera image is not loaded at full
        // resolution.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(stream, metrics.widthPixels, metrics.heightPixels);
            stream.close();
            // Only file uris are rotated, because the rotation is read from the file at the uri's
            // path; other uris are shown as decoded.
            if (bitmap != null && "file".equals(uri.getScheme())) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, FileUtils.getRotation(uri.getPath()));
            }
            return bitmap;
        } catch (IOException e) {
            AppLogger.logException(getClass(), "loadPhoto", e);
            return null;
        }
    }

    /**
     * The user's stickers: the history, or when it is empty the images of the installed packs.
     */
    private List<String> loadStickerPaths() {
        // Pack images are loaded only when the history is empty; otherwise the history alone fills
        // the strip.
        List<String> paths = new FavoritesManager(this).getHistory();
        if (paths.isEmpty()) {
            ImageCache imageCache = new ImageCache(this);
            imageCache.loadPacks();
            for (ImagePack pack : imageCache.getAllPacks()) {
                // a null pack is skipped
                if (pack != null) {
                    // Each pack's paths are appended after the previous pack's, in the order
                    // getAllPacks gives them.
                    paths.addAll(pack.getImageFilePaths());
                }
            }
        }
        return paths;
    }

    private void save() {
        // The bitmap is rendered here on the UI thread and handed over with the user's save-photo
        // preference; errors are only logged, so a failed save opens no dialog.
        new SaveBitmapTask(photoView.render(), Prefs.isSavePhoto(this), new TaskCallback<String>() {
            @Override
            public void onSuccess(@NonNull String path) {
                showSendDialog(path);
            }

            @Override
            public void onError(TaskException error) {
                AppLogger.logMessage(ImageEditActivity.class, "save: " + error.getMessage());
            }
        }).execute();
    }

    private void showSendDialog(String path) {
        Bundle args = new Bundle();
        // The dialog reads the saved file's path under this key.
        args.putString("imagePath", path);
        // an edited photo is shared, not kept among the favorite stickers
        args.putBoolean("save_to_favs", false);
        SendImageDialogFragment dialog = new SendImageDialogFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "send_image");
    }

    /**
     * Draws the picture as large as fits, centered, with the stickers over it, and hands its
     * touches to the callback.
     */
    public static class PhotoView extends View {
        /**
         * Kept in drawing order: later stickers are drawn over earlier ones, which findSticker
         * relies on when it scans from the end.
         */
        private final List<Sticker> stickers = new ArrayList<>();
        /**
         * Maps photo pixels to view coordinates; render inverts it to map stickers back onto the
         * photo.
         */
        private final Matrix photoMatrix = new Matrix();
        private Bitmap photo;
        /**
         * Must be set before touches arrive, since onTouchEvent calls it without checking.
         */
        private TouchCallback callback;

        public PhotoView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setPhoto(Bitmap photo) {
            this.photo = photo;
            // Before layout the view's size is zero and the fit is empty; onSizeChanged fits again
            // once the real size is known.
            fitPhoto();
            invalidate();
        }

        private void fitPhoto() {
            // CENTER scales by the smaller ratio and centers the rest; a 1000x500 photo in a
            // 1080x1920 view scales by min(1.08, 3.84) = 1.08 to 1080x540 and sits (1920 - 540) /
            // 2 = 690 pixels down.
            photoMatrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (photo != null) {
                fitPhoto();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The photo goes first so every sticker is drawn over it.
            canvas.drawBitmap(photo, photoMatrix, null);
            for (Sticker sticker : stickers) {
                sticker.update();
                sticker.draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            callback.onTouchEvent(event);
            // Returning true claims the whole touch sequence, so move and up events keep arriving
            // after the down.
            return true;
        }

        /**
         * The topmost sticker at this point, or null.
         */
        Sticker findSticker(float x, float y) {
            // Scanning from the last sticker finds the one drawn on top where stickers overlap.
            for (int i = stickers.size() - 1; i >= 0; i--) {
                if (stickers.get(i).contains(x, y)) {
                    return stickers.get(i);
                }
            }
            return null;
        }

        /**
         * The picture at its own size with the stickers drawn in, without their borders.
         */
        Bitmap render() {
            // A mutable ARGB_8888 copy at the photo's own resolution, so the bitmap shown on
            // screen is left untouched.
            Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            Matrix viewToPhoto = new Matrix();
            // The inverse maps view coordinates to photo pixels, so stickers placed on screen land
            // at the same spot on the full photo; with the fit above, view point (540, 960)
            // becomes (540 / 1.08, (960 - 690) / 1.08) = (500, 250).
            photoMatrix.invert(viewToPhoto);
            canvas.concat(viewToPhoto);
            for (Sticker sticker : stickers) {
                // Borders are hidden only for this drawing and shown again at once, so the
                // on-screen stickers keep theirs.
                sticker.setBorderVisible(false);
                sticker.draw(canvas);
                sticker.setBorderVisible(true);
            }
            return result;
        }
    }
}
