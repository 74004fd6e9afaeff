/*
 * Previews a sticker, lets the user scale it with a seek bar, and shares it with an app picked
 * from a one-row list. setImagePath loads the bitmap, restores a stored size or the default one,
 * and updates the pack label. Dragging the bar scales only the preview's layout params, between
 * half and full of the first measured size. Releasing the bar runs a resize on a single background
 * thread and stores the result in stickerImage, which the main thread then shows. shareSticker
 * sends that resized copy when present, or else saves one from the original path, and hides the
 * panel when the save finishes or fails.
 */
package com.zenretia.emojitap.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.cache.ImageStore;
import com.zenretia.emojitap.store.FavoritesManager;
import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.store.StickerCache;
import com.zenretia.emojitap.data.task.ImageResizeTask;
import com.zenretia.emojitap.data.task.ImageSaveTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.TaskException;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.model.FreeImage;
import com.zenretia.emojitap.model.ImageFile;
import com.zenretia.emojitap.ui.adapter.AppShareAdapter;
import com.zenretia.emojitap.util.FileUtils;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.Prefs;
import com.zenretia.emojitap.util.ShareHelper;
import com.zenretia.emojitap.util.ShareUtils;
import com.commonsware.cwac.provider.StreamProvider;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendStickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {


    /**
     * Path of the sticker being shown. It is null until setImagePath, and shareSticker and
     * updateLabel then do nothing with it.
     */
    private String imagePath;
    private TextView labelGetMore;
    /**
     * Full-size decode of the sticker. onProgressChanged puts it back on the view, so dragging
     * always previews the original image.
     */
    private Bitmap bitmap;
    private ImageView stickerImageView;
    private ExecutorService executor;
    /**
     * A value of -1 means not measured yet. Both sizes are set once, from the first layout pass,
     * and serve as the 100% size for scaling.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * Result of the last resize. While it is null, shareSticker builds a copy from the original
     * file instead. It is volatile because the executor thread writes it.
     */
    private volatile ImageFile stickerImage;
    private SeekBar seekBar;
    private FavoritesManager favoritesManager;


    /**
     * Constructs a new {@code SendStickerView}.
     */
    public SendStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflation has to come first, because initViews looks up the inflated children by id.
        inflate(getContext(), R.layout.service_fragment_send_image_dialog, this);

        initViews();
    }


    /**
     * Constructs a new {@code SendStickerView}.
     */
    public SendStickerView(Context context) {
        super(context);

        inflate(getContext(), R.layout.service_fragment_send_image_dialog, this);

        initViews();
    }


    /**
     * Constructs a new {@code SendStickerView}.
     */
    public SendStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.service_fragment_send_image_dialog, this);

        initViews();
    }


    /**
     * Initialize the stickerImageView elements.
     */
    private void initViews() {

        favoritesManager = new FavoritesManager(getContext());

        stickerImageView = (ImageView) findViewById(R.id.share_sticker_image_view);
        stickerImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so it runs only for the first layout pass.
                stickerImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Keeping the first size matters because later layout-param changes from the seek
                // bar would otherwise become the new base size.
                if (viewHeight == -1 && viewWidth == -1) {
                    viewWidth = stickerImageView.getWidth();
                    viewHeight = stickerImageView.getHeight();
                }
            }
        });

        // Resize jobs from onStopTrackingTouch run here, so the view thread never decodes or
        // scales images. One thread runs them in release order, so the last release wins.
        executor = Executors.newSingleThreadExecutor();

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        //setup recycler view of possible sticker destinations
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.app_icons_recycler_view);
        // One span in horizontal orientation gives a single row that scrolls sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        AppShareAdapter adapter = new AppShareAdapter(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores the target app's package name in each item's tag.
                String packageName = (String) v.getTag();
                shareSticker(packageName);
            }
        });
        recyclerView.setAdapter(adapter);


        labelGetMore = (TextView) findViewById(R.id.label_get_more);
        updateLabel();
    }


    /**
     * Shares the stickerImage.
     *
     * @param packageName The full package name of the app to share the stickerImage with.
     */
    private void shareSticker(final String packageName) {

        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        File srcStickerFile = new File(imagePath);
        if (srcStickerFile.exists()) {

            // The use is recorded before the save, so it counts even if the save later fails.
            favoritesManager.recordUse(imagePath);

            ImageSaveTask imageTask;
            // No resized copy exists yet, so the task saves one from the original path for this
            // package.
            if (stickerImage == null) {
                // Create the image
                imageTask = new ImageSaveTask(imagePath, packageName, new TaskCallback<ImageFile>() {

                    @Override
                    public void onSuccess(@NonNull ImageFile savedImage) {
                        ShareUtils.shareStickerWithLink(SendStickerView.this.getContext(), savedImage, packageName);
                        hide();
                    }

                    @Override
                    public void onError(TaskException e) {
                        hide();
                    }
                });
            } else {
                // Whitelisted apps receive the resized file as it is, with no extra save step.
                if (ShareHelper.isWhitelisted(packageName)) {
                    ShareUtils.shareStickerWithLink(getContext(), stickerImage, packageName);

                    hide();

                    return;
                }

                //these sources we need to respect the size of
                imageTask = new ImageSaveTask(stickerImage, new TaskCallback<ImageFile>() {

                    @Override
                    public void onSuccess(@NonNull ImageFile savedImage) {
                        ShareUtils.shareStickerWithLink(SendStickerView.this.getContext(), savedImage, packageName);
                        hide();
                    }

                    @Override
                    public void onError(TaskException e) {
                        hide();
                    }
                });
            }

            imageTask.execute();
        } else {
            // A missing file is only logged, and the panel stays visible.
            AppLogger.logMessage(getClass(), "File does not exist!");
        }
    }


    /**
     * Hides this view.
     */
    private void hide() {
        setVisibility(View.GONE);
    }


    /**
     * Shows the label with the pack name of the current image, or hides it when no pack is found.
     */
    private void updateLabel() {

        FreeImage freeImage = null;
        if (!TextUtils.isEmpty(imagePath)) {
            // The file name is the text after the last separator. With no separator, lastIndexOf
            // returns -1 and the whole path is used.
            String fileName = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);

            if (!TextUtils.isEmpty(fileName)) {
                freeImage = ImageStore.loadImage(getContext(), fileName);
                if (freeImage != null) {
                    labelGetMore.setText(String.format(
                            Locale.US, getContext().getString(R.string.label_get_more), freeImage.getPackName()));
                }
            }
        }

        // The label is hidden when there is no path, the file name is empty, or ImageStore has no
        // record for that file.
        labelGetMore.setVisibility(freeImage == null ? View.GONE : View.VISIBLE);
    }


    /**
     * Returns the sticker pack's brand.
     *
     * @return The sticker pack brand.
     */
    private String getBrandString() {
        // The brand is the first folder under the imagePacks root, so
        // "<root>/imagePacks/brandA/smile.png" gives "brandA".
        String[] splitPath = getSplitPath();
        if (splitPath.length >= 1) {
            return splitPath[0];
        }

        return null;
    }


    /**
     * Returns the sticker pack path, split.
     */
    private String[] getSplitPath() {
        final String startString = ImageCache.getImagesRoot(EmojiTapApplication.getInstance())
                + File.separator + "imagePacks" + File.separator;
        // The root prefix is removed, then the rest is split on the separator. If the path lies
        // outside the root, the first segment is just the path's own first segment.
        String[] split = imagePath.replace(startString, "").split(File.separator);

        return split;
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also runs for setProgress calls from code, because fromUser is ignored. Nothing
        // happens until the view size has been measured.
        if (viewHeight > 0 || viewWidth > 0) {
            stickerImageView.setImageBitmap(bitmap);

            // Calculate new image
            float percentage = 0.5f + (0.5f * (progress / 100f));
            int height = (int) (viewHeight * percentage);
            int width = (int) (viewWidth * percentage);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;

            stickerImageView.setLayoutParams(params);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

        // Progress is read on the main thread, before the job goes to the executor.
        final int progress = seekBar.getProgress();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // ImageResizeTask maps this to 0.5 + 0.5 * progress/100 as the preview does,
                    // so progress 40 gives 0.7.
                    float percentage = (progress / 100f);

                    // This field is written on the executor's thread and read on the main thread
                    // and in shareSticker.
                    stickerImage = new ImageResizeTask(imagePath, percentage, null).resize();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the field is cleared, so shareSticker falls back to saving from
                    // the original file.
                    stickerImage = null;
                }

                // View changes must run on the main looper, so the result is posted there.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stickerImage == null || stickerImage.getFile() == null) {
                            return;
                        }

                        File file = stickerImage.getFile();

                        // Resize the imageview if we can to show the image size.
                        stickerImageView.getLayoutParams().height = viewHeight;
                        stickerImageView.getLayoutParams().width = viewWidth;
                        stickerImageView.requestLayout();

                        Uri fileUri = StreamProvider.getUriForFile(
                                "com.zenretia.emojitap.fileprovider", file);
                        stickerImageView.setImageURI(fileUri);
                    }
                });
            }
        });
    }


    /**
     * Set the imagePath and build the bitmap.
     *
     * @param path The imagePath.
     */
    public void setImagePath(String path) {
        this.imagePath = path;
        // The previous resized copy is dropped so that a share can't send the last sticker.
        this.stickerImage = null;
        this.bitmap = BitmapFactory.decodeFile(path);
        stickerImageView.setImageBitmap(bitmap);

        String ext = FileUtils.getExtension(path);
        if (seekBar != null) {
            // GIFs get no size control.
            seekBar.setVisibility(ext.equalsIgnoreCase("gif") ? View.GONE : View.VISIBLE);
        }

        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        StickerCache stickerCache = new StickerCache(getContext());
        // Coefficients are stored per brand and file name. A value above zero means a size was
        // saved earlier.
        float coefficient = stickerCache.getCoefficient(getBrandString(), fileName);
        if (coefficient > 0) {
            // This inverts the 0.5 + 0.5·p/100 mapping. Coefficient 0.7 gives 200 × 0.2 = 40.
            // Calling onStopTrackingTouch right away makes stickerImage match that size.
            int percentage = Math.round(200 * (coefficient - 0.5F));
            seekBar.setProgress(percentage);
            onStopTrackingTouch(seekBar);
        } else {
            // Without a stored coefficient the saved default size is shown, but stickerImage stays
            // null until the user releases the bar.
            seekBar.setProgress(Prefs.getStickerSize(getContext()));
        }

        // The label is updated last, after imagePath is set, because updateLabel reads it.
        updateLabel();
    }
}
