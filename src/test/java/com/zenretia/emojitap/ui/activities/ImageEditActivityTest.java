/*
 * Tests ImageEditActivity through its real views. setUp writes a 200x300 blue PNG and a 40x40 red
 * sticker, records the sticker's use, and opens the editor on the photo; addSticker then clicks
 * the first item of the sticker strip. The touch helper builds MotionEvents and dispatches them to
 * the PhotoView, so stickers are dragged, pinched and rotated through the normal gesture path.
 * Saves go through the save button or SaveBitmapTask, and through a Gallery provider registered
 * under MediaStore's authority when gallery saving is on. The share dialog is looked up by its
 * fragment tag. Tests check sticker geometry, the saved pixels, errors from failed saves, and the
 * dialog's resize and hand-off to an app.
 */
package com.zenretia.emojitap.ui.activities;

import static com.zenretia.emojitap.TestSupport.png;
import static com.zenretia.emojitap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.data.task.SaveBitmapTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.TaskException;
import com.zenretia.emojitap.store.FavoritesManager;
import com.zenretia.emojitap.ui.fragments.dialogs.SendImageDialogFragment;
import com.zenretia.emojitap.ui.photosorter.Sticker;
import com.zenretia.emojitap.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * Native graphics mode makes Bitmap, Canvas and image decoding produce real pixels, which every
 * pixel assertion here relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {
    /**
     * Fully opaque ARGB colours, so getPixel results compare exactly.
     */
    private static final int BLUE = 0xFF0000FF;
    private static final int RED = 0xFFFF0000;

    private Context context;
    private String stickerPath;
    private ImageEditActivity activity;
    /**
     * The editor's drawing view, found by id; every touch in these tests is dispatched to it.
     */
    private ImageEditActivity.PhotoView photoView;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // a 200x300 blue picture, and a red sticker in the history
        File photo = png(new File(context.getCacheDir(), "photo.png"), 200, 300, BLUE, BLUE);
        stickerPath = png(new File(context.getFilesDir(), "red.png"), 40, 40, RED, RED).getAbsolutePath();
        new FavoritesManager(context).recordUse(stickerPath);

        // The photo reaches the editor as a file Uri under the extra_image_uri key.
        Intent intent = new Intent(context, ImageEditActivity.class).putExtra("extra_image_uri", Uri.fromFile(photo));
        activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        photoView = (ImageEditActivity.PhotoView) activity.findViewById(R.id.photo_view);
    }

    @Test
    public void stickerIsDraggedPinchedAndRotatedButKeptOnScreen() {
        Sticker sticker = addSticker();
        float x = sticker.getX();
        float y = sticker.getY();

        // The drag starts on the sticker's own position so it is hit, and the sticker follows the
        // finger to (100, 120).
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, 100, 120);
        touch(MotionEvent.ACTION_UP, 100, 120);
        assertEquals(100, sticker.getX(), 0.01);
        assertEquals(120, sticker.getY(), 0.01);
        // findSticker at the new point returns the same object, so hit testing follows the move.
        assertSame(sticker, photoView.findSticker(100, 120));

        // two fingers 40 apart around it: twice as far doubles it, five times stops at three
        touch(MotionEvent.ACTION_DOWN, 80, 120);
        // Pointer index 1 shifted into the action marks the second finger as the one going down,
        // and both pointers are listed.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 120, 120, 120);
        // The fingers go from 40 apart (80 to 120) to 80 apart (60 to 140), a ratio of 2.
        touch(MotionEvent.ACTION_MOVE, 60, 120, 140, 120);
        assertEquals(2, sticker.getScaleX(), 0.01);
        assertEquals(2, sticker.getScaleY(), 0.01);
        // 200 apart is a ratio of 5 to the starting 40, but the scale stops at 3.
        touch(MotionEvent.ACTION_MOVE, 0, 120, 200, 120);
        assertEquals(3, sticker.getScaleX(), 0.01);
        // turned a quarter to the vertical at the first distance: back to size one, rotated pi/2
        touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 140);
        assertEquals(1, sticker.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, sticker.getRotation(), 0.001);
        // The fingers' midpoint stays at x 100, so the turn does not shift the sticker.
        assertEquals(100, sticker.getX(), 0.01);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100, 140);
        touch(MotionEvent.ACTION_UP, 100, 100);

        // a drag that would take it off the left edge is refused; the next one within is not
        touch(MotionEvent.ACTION_DOWN, 100, 120);
        // Had the move been applied, x would have been 100 - 250 = -150.
        touch(MotionEvent.ACTION_MOVE, -150, 120);
        assertEquals(100, sticker.getX(), 0.01);
        // The next move is measured from the original touch at (100, 120), not from the refused
        // point: 100 + 30 = 130 and 120 + 30 = 150.
        touch(MotionEvent.ACTION_MOVE, 130, 150);
        touch(MotionEvent.ACTION_UP, 130, 150);
        assertEquals(130, sticker.getX(), 0.01);
        assertEquals(150, sticker.getY(), 0.01);
    }

    @Test
    public void saveWritesThePictureWithTheStickerAndOpensTheShareDialog() throws Exception {
        // the sticker goes over the picture's point (70, 100)
        float[] at = toView(70, 100);
        // toView maps the picture point into view coordinates, so the sticker ends up over picture
        // point (70, 100) in the saved file.
        moveSticker(addSticker(), at[0], at[1]);

        // while editing, the sticker has its green border
        Bitmap screen = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        photoView.draw(new Canvas(screen));
        assertTrue(countGreen(screen) > 0);

        SendImageDialogFragment dialog = saveAndOpenDialog();
        // The value is read with a default of true, so false shows that the save flow set it
        // explicitly.
        assertFalse(dialog.getArguments().getBoolean("save_to_favs", true));
        String path = dialog.getArguments().getString("imagePath");
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            // A PNG file starts with the byte 0x89 followed by the ASCII letters PNG, and bytes 1
            // to 3 are compared below.
            in.read(head);
        }
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image keeps the photo's own 200x300 size, not the view's.
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // (70, 100) lies under the red sticker, and (150, 250) lies away from it on the blue
        // photo.
        assertEquals(RED, saved.getPixel(70, 100));
        assertEquals(BLUE, saved.getPixel(150, 250));
        // No green pixels at all: the border appears while editing but not in the saved file.
        assertEquals(0, countGreen(saved));
    }

    @Test
    public void saveGoesToTheGalleryWhenSet() throws Exception {
        // Registers Gallery under MediaStore's authority, so a gallery save inserts and writes
        // through it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The one file Gallery opens for writing and reports from query.
        Gallery.file = new File(context.getCacheDir(), "gallery.png");
        Prefs.setSavePhoto(context, true);
        addSticker();

        activity.findViewById(R.id.photo_save_button).performClick();
        // Polls until the fragment tagged send_image has been added, which happens only once
        // saving has finished.
        SendImageDialogFragment dialog = waitFor(() -> (SendImageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("send_image"));
        // With gallery saving on, the dialog gets the path that Gallery.query reports.
        assertEquals(Gallery.file.getPath(), dialog.getArguments().getString("imagePath"));
        assertEquals("image/png", Gallery.inserted.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(200, BitmapFactory.decodeFile(Gallery.file.getPath()).getWidth());
    }

    @Test
    public void failedSavesReportAnError() throws Exception {
        // render gives the editor's composed picture, which is handed straight to SaveBitmapTask.
        Bitmap picture = photoView.render();
        // the gallery cannot open its file
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The folder in this path does not exist, so openFile throws FileNotFoundException.
        Gallery.file = new File(context.getCacheDir(), "missing/gallery.png");
        assertTrue(save(picture, true) instanceof TaskException);
        // the private image folder is taken by a file
        File dir = context.getDir("imageDir", Context.MODE_PRIVATE);
        // Replacing the private folder with an empty file makes any write into it fail.
        assertTrue(dir.delete() && dir.createNewFile());
        assertTrue(save(picture, false) instanceof TaskException);
    }

    /** Saves as the editor does; gives the saved path or the error. */
    private Object save(Bitmap picture, boolean toGallery) {
        // An array holds the result so the anonymous callback can set it; waitFor returns once it
        // is non-null, whether a path or an error.
        final Object[] result = new Object[1];
        new SaveBitmapTask(picture, toGallery, new TaskCallback<String>() {
            @Override
            public void onSuccess(String path) {
                result[0] = path;
            }

            @Override
            public void onError(TaskException error) {
                result[0] = error;
            }
        }).execute();
        return waitFor(() -> result[0]);
    }

    /** The gallery: MediaStore's provider, keeping one picture in a file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; each test sets it before saving.
         */
        static File file;
        /**
         * The values given to the last insert, read back to check the MIME type.
         */
        static ContentValues inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // Appending 1 gives the inserted row its own content Uri, while openFile ignores the
            // Uri and always opens file.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens file in the mode the caller asks for, so a write mode creates or truncates it.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever is asked, query answers with one row whose DATA column is the file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shareDialogResizesAndSharesToThePickedApp() throws Exception {
        // A single app that answers ACTION_SEND for images, labelled Chat, so it is the only entry
        // in the dialog's app list.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), chat);
        // The stored size also sets the dialog's SeekBar, which is checked when the dialog is
        // opened a second time.
        Prefs.setStickerSize(context, 0);
        addSticker();

        SendImageDialogFragment dialog = saveAndOpenDialog();
        String path = dialog.getArguments().getString("imagePath");
        // The resized copy has the saved file's name but sits in the external cache folder.
        final File resized = new File(context.getExternalCacheDir(), new File(path).getName());
        // the first resize, at the stored size 0, halves the picture on a clear canvas
        waitFor(() -> BitmapFactory.decodeFile(resized.getPath()).getPixel(0, 0) == Color.TRANSPARENT);

        RecyclerView apps = (RecyclerView) dialog.getDialog().findViewById(R.id.app_icons_recycler_view);
        // Measuring and laying out the RecyclerView creates its view holders, which
        // findViewHolderForAdapterPosition needs.
        apps.measure(0, 0);
        apps.layout(0, 0, 400, 200);
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Polls until the dialog has started an activity; getNextStartedActivity consumes it.
        Intent share = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.chat", share.getPackage());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content Uri from the app's FileProvider, not as a file path.
        assertEquals("com.zenretia.emojitap.fileprovider", uri.getAuthority());
        // shared on white, and the edited photo is not added to the favorites
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Pixel (0, 0) was clear in the resized copy, so white here shows that a background
            // was added for sharing.
            assertEquals(Color.WHITE, BitmapFactory.decodeStream(in).getPixel(0, 0));
        }
        assertFalse(new FavoritesManager(context).hasImage(path));
        // The history still holds only the red sticker recorded in setUp.
        assertEquals(1, new FavoritesManager(context).getHistory().size());
        // the closed dialog's resize thread ends
        waitFor(() -> ((ExecutorService) ReflectionHelpers.getField(dialog, "executor")).isTerminated());

        // opened again, the picture comes at its stored size
        SendImageDialogFragment again = new SendImageDialogFragment();
        // Same arguments and so the same image path; only the stored size carries over from the
        // first dialog.
        again.setArguments(dialog.getArguments());
        again.show(activity.getSupportFragmentManager(), "again");
        waitFor(() -> again.getDialog());
        assertEquals(0, ((SeekBar) again.getDialog().findViewById(R.id.seekBar)).getProgress());
    }

    private Sticker addSticker() {
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.photo_stickers_recycler_view);
        // Clicking the strip's first item adds its sticker to the photo.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        // a new sticker starts in the middle of the screen
        Sticker sticker = photoView.findSticker(photoView.getWidth() / 2f, photoView.getHeight() / 2f);
        assertNotNull(sticker);
        return sticker;
    }

    private void moveSticker(Sticker sticker, float x, float y) {
        // Starting on the sticker's own position makes sure the touch hits it.
        touch(MotionEvent.ACTION_DOWN, sticker.getX(), sticker.getY());
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private SendImageDialogFragment saveAndOpenDialog() {
        // Turns gallery saving off, so the dialog gets a file from the private image folder.
        Prefs.setSavePhoto(context, false);
        activity.findViewById(R.id.photo_save_button).performClick();
        return waitFor(() -> (SendImageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("send_image"));
    }

    /** The view point where the picture's point (x, y) is shown: the picture fits the view, centered. */
    private float[] toView(float x, float y) {
        // Scales the picture to fit inside the view and centres it; for example, a 400x600 view
        // maps picture point (70, 100) to (140, 200).
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, 200, 300), new RectF(0, 0, photoView.getWidth(), photoView.getHeight()),
                Matrix.ScaleToFit.CENTER);
        float[] point = {x, y};
        fit.mapPoints(point);
        return point;
    }

    private void touch(int action, float... xy) {
        // Coordinates come in x, y pairs; a trailing odd value is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1 match the pointer indexes encoded into ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time 0, no meta state or buttons, precision 1, touchscreen source;
        // dispatchTouchEvent runs the view's normal touch handling.
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * Counts pixels with green above 128 and red below 128; the pure red and pure blue used here
     * never match, so any count comes from the border.
     */
    private static int countGreen(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.green(pixel) > 128 && Color.red(pixel) < 128) {
                    count++;
                }
            }
        }
        return count;
    }

}
