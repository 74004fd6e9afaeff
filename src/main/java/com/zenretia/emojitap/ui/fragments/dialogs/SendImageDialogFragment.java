/*
 * Dialog that previews one image given by the "imagePath" argument, lets the user pick a size with
 * a seek bar, and shares the image to an app picked from a row of icons. Moving the seek bar only
 * rescales the preview view. Releasing it queues a resize job on a single-thread executor, stores
 * the result in imageFile, and then shows that file in the preview. sendImage shares the resized
 * file when one exists; otherwise saveImageAndSend saves from the source path first. GIFs hide the
 * seek bar and start no resize. onCreate must run before onCreateDialog, because setupViews needs
 * imagePath and the executor.
 */
package com.zenretia.emojitap.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.data.task.ImageResizeTask;
import com.zenretia.emojitap.data.task.ImageSaveTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.TaskException;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.model.ImageFile;
import com.zenretia.emojitap.store.FavoritesManager;
import com.zenretia.emojitap.store.ImageCache;
import com.zenretia.emojitap.store.StickerCache;
import com.zenretia.emojitap.ui.adapter.AppShareAdapter;
import com.zenretia.emojitap.util.FileUtils;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.Prefs;
import com.zenretia.emojitap.util.ShareHelper;
import com.zenretia.emojitap.util.ShareUtils;
import com.commonsware.cwac.provider.StreamProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendImageDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

    private String imagePath = null;
    private ImageView previewImage;
    /**
     * Volatile because the executor thread writes it and the main thread reads it. It stays null
     * until a resize succeeds and goes back to null after one fails.
     */
    private volatile ImageFile imageFile;
    private FavoritesManager favorites;
    private Bitmap bitmap;
    private ExecutorService executor;
    /**
     * The "save_to_favs" argument in onCreate overwrites this default. When true, each send
     * records the path with FavoritesManager.
     */
    private boolean saveToFavs = true;

    /**
     * -1 means the view is not measured yet. Both values are captured once, at the image view's
     * first layout, and serve as the full-size baseline for preview scaling and for restoring the
     * view after a resize.
     */
    private int previewHeight = -1;
    private int previewWidth = -1;

    private void setupViews(final View view) {
        previewImage = (ImageView) view.findViewById(R.id.share_sticker_image_view);
        previewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means only the first layout pass is measured.
                previewImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(previewHeight == -1 && previewWidth == -1) {
                    previewWidth = previewImage.getWidth();
                    previewHeight = previewImage.getHeight();
                }
            }
        });

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        // Decoded once at full size; onProgressChanged puts this bitmap back whenever the bar
        // moves.
        bitmap = BitmapFactory.decodeFile(imagePath);

        String extension = FileUtils.getExtension(imagePath);
        previewImage.setImageBitmap(bitmap);
        // Takes the text after the last separator, so ".../cats/smile.png" gives "smile.png";
        // together with the pack name it keys the saved coefficient.
        String fileName = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
        float coefficient = new StickerCache(getContext()).getCoefficient(getPackName(), fileName);
        // Maps a saved coefficient back to seek bar progress, the inverse of the preview mapping;
        // for example 0.7 gives 40. Without a saved coefficient the stored preference is used.
        int progress =  coefficient > 0 ? Math.round(200 * (coefficient - 0.5F)) : Prefs.getStickerSize(getContext());
        // No layout has happened yet, so the preview size is still -1 and any onProgressChanged
        // this triggers leaves the view unchanged.
        seekBar.setProgress(progress);
        if (extension.equalsIgnoreCase("gif")) {
            seekBar.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            // Calling the release handler directly queues a resize at the restored size, so a file
            // can be ready before the user touches the bar.
            onStopTrackingTouch(seekBar);
        }

        // set up recycler view
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.app_icons_recycler_view);
        // A span count of one with horizontal orientation gives a single scrolling row of app
        // icons.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new AppShareAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each app button carries its package name as the view tag.
                String packageName = (String) v.getTag();
                sendImage(packageName);
            }
        }));

        TextView getMoreView = (TextView) view.findViewById(R.id.label_get_more);
        getMoreView.setVisibility(View.GONE);
    }

    /**
     * Runs an already resized file through ImageSaveTask before sharing it. Both outcomes dismiss
     * the dialog, so on error it closes without sharing.
     */
    private void sendExistingImage(ImageFile existingImageFile, final String app) {
        ImageSaveTask imageSaveTask = new ImageSaveTask(existingImageFile, new TaskCallback<ImageFile>() {

            @Override
            public void onSuccess(@NonNull ImageFile file) {
                AppLogger.logMessage(SendImageDialogFragment.class, "app: " + app);
                ShareUtils.shareStickerWithLink(getActivity(), file, app);
                dismiss();
            }

            @Override
            public void onError(TaskException exception) {
                dismiss();
            }
        });

        imageSaveTask.execute();
    }


    /**
     * If the source file is gone, only a log line is written and the dialog stays open.
     */
    private void sendImage(final String app) {
        if (new File(imagePath).exists()) {
            if(saveToFavs) {
                favorites.recordUse(imagePath);
            }

            String extension = FileUtils.getExtension(imagePath);
            // Null means no resize has finished yet or the last one failed, so the file is saved
            // from the source path instead.
            if(imageFile == null) {
                saveImageAndSend(app); // TODO maybe disable buttons until file is saved?
            } else {
                // Apps not whitelisted get non-GIF files passed through ImageSaveTask first;
                // whitelisted apps, and GIFs, get the resized file shared directly.
                if (!ShareHelper.isWhitelisted(app) &&
                        !extension.equalsIgnoreCase("gif")) {
                    sendExistingImage(imageFile, app);
                } else {
                    ShareUtils.shareStickerWithLink(getActivity(), imageFile, app);
                    dismiss();
                }
            }

        } else {
            Log.e("SendImageDialogFragment", "File does not exist!");
        }
    }

    /**
     * Same callbacks as sendExistingImage, but the task is built from the source path and the
     * target app rather than from a resized file.
     */
    private void saveImageAndSend(final String app) {
        ImageSaveTask imageSaveTask = new ImageSaveTask(
                imagePath, app, new TaskCallback<ImageFile>() {

            @Override
            public void onSuccess(@NonNull ImageFile file) {
                AppLogger.logMessage(SendImageDialogFragment.class, "app: " + app);
                ShareUtils.shareStickerWithLink(getActivity(), file, app);
                dismiss();
            }

            @Override
            public void onError(TaskException exception) {
                dismiss();
            }
        });

        imageSaveTask.execute();
    }

    /**
     * Strips the images root plus "/imagePacks/" from the path and splits the rest, so
     * "<root>/imagePacks/cats/a.png" gives ["cats", "a.png"]. An absolute path outside that folder
     * keeps its leading separator and splits with an empty first segment.
     */
    private String[] getPackPathSegments() {
        String imagePackDir = ImageCache.getImagesRoot(EmojiTapApplication.getInstance()) +
                File.separator + "imagePacks" + File.separator;
        String imagePathWithoutDir = imagePath.replace(imagePackDir, "");

        return imagePathWithoutDir.split(File.separator);
    }

    private String getPackName() {
        String[] pathSegments = getPackPathSegments();
        if (pathSegments.length >= 1) { // has a folder
            return pathSegments[0];
        }
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getBoolean returns false for a missing key, so a caller that omits "save_to_favs"
        // turns off favorites recording, overriding the field default.
        imagePath = getArguments().getString("imagePath");
        saveToFavs = getArguments().getBoolean("save_to_favs");
        favorites = new FavoritesManager(getActivity());
        // Executor is created per dialog instance; each seek bar release queues one resize job on
        // it, and its one thread runs them in release order.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown rejects new jobs but lets a queued resize finish; its posted preview update can
        // still run afterwards.
        executor.shutdown();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View layout = inflater.inflate(R.layout.fragment_send_image_dialog, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        builder.setView(layout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        SendImageDialogFragment.this.getDialog().dismiss();
                    }
                });

        // Views are wired before the dialog is created, so the initial progress and resize job are
        // already set when it shows.
        setupViews(layout);
        return builder.create();
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Until the first layout has measured the view there is no baseline to scale from, so
        // moves before then are ignored.
        if (previewHeight > 0 || previewWidth > 0) {
            // Puts the full bitmap back, because the view may be showing a resized file from an
            // earlier release.
            previewImage.setImageBitmap(bitmap);

            // Equals progress/200 + 0.5: progress 0 gives half size, 40 gives 0.7 and 100 gives
            // the full measured size.
            float factor = (progress / 100f) * .5f + .5f;

            int height = (int) (previewHeight * factor);
            int width = (int) (previewWidth * factor);

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            previewImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Progress is read on the main thread at release time, so the queued job uses that value
        // even if the bar moves again.
        final int progress = seekBar.getProgress();
        executor.execute(new Runnable() {
            @Override public void run() {
                try {
                    // imageFile is written on the executor's thread and read on the main thread
                    // and in sendImage; jobs run one at a time, so the last release wins.
                    imageFile = new ImageResizeTask(imagePath, progress / 100f, null).resize();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed resize leaves no result, so sendImage saves the source file.
                    imageFile = null;
                }
                // View changes are posted to the main looper because the job runs on the executor
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override public void run() {
                        // Re-reads the volatile field, which a later job may already have
                        // replaced, so the preview shows the newest result.
                        if(imageFile != null && imageFile.getFile() != null) {
                            File file = imageFile.getFile();
                            // Undoes the scaling from onProgressChanged, so the resized image is
                            // shown in the full measured frame.
                            previewImage.getLayoutParams().height = previewHeight;
                            previewImage.getLayoutParams().width = previewWidth;
                            previewImage.requestLayout();

                            // Exposes the file as a content Uri through the StreamProvider
                            // authority for the image view.
                            Uri uri = StreamProvider.getUriForFile("com.zenretia.emojitap.fileprovider", file);
                            previewImage.setImageURI(uri);
                        }
                    }
                });
            }
        });
    }

}
