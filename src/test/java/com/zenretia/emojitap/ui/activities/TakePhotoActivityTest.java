/*
 * Checks both ways of getting a picture into the editor. On the camera path the picture is written
 * through a FileProvider uri that the capture intent carries. On the gallery path the picked uri
 * is passed on as an extra. On either path the picker screen starts ImageEditActivity and
 * finishes, and a cancelled pick only finishes.
 */
package com.zenretia.emojitap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.util.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;

/**
 * Native graphics mode gives real bitmap encoding and pixel reads, which the PNG written below and
 * the pixel check in the editor need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoActivityTest {

    @Test
    public void cameraPictureOpensInTheEditor() throws Exception {
        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.photo_take_button).performClick();

        // The button starts the capture intent for a result, with its output uri under the app's
        // file provider authority.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenretia.emojitap.fileprovider", output.getAuthority());
        // the camera may write there: Android 5 and later add the grant when starting the intent,
        // older ones only pass on the intent's own flags
        assertTrue((ShareUtils.createCameraIntent(new File(activity.getExternalCacheDir(), "p.jpg")).getFlags()
                & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // the camera writes its picture through the uri it was handed
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // A solid fill makes any pixel a valid check; the centre pixel (60, 45) is read back in
        // the editor.
        picture.eraseColor(0xFF0000FF);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera returns no data intent when it was given an output uri, so the activity must
        // read the picture from the file and not from the result.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, editor).setup().get();
        // render gives the bitmap the view draws; its size of 120 by 90 shows the picture was
        // neither scaled nor rotated.
        Bitmap shown = ((ImageEditActivity.PhotoView) edit.findViewById(R.id.photo_view)).render();
        assertEquals(120, shown.getWidth());
        assertEquals(90, shown.getHeight());
        assertEquals(0xFF0000FF, shown.getPixel(60, 45));
    }

    @Test
    public void galleryPickOpensTheEditorAndNothingPickedFinishes() {
        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.photo_pick_button).performClick();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The gallery intent is wrapped in a chooser, so the GET_CONTENT intent is read from the
        // chooser's EXTRA_INTENT.
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getParcelableExtra("extra_image_uri"));
        assertTrue(activity.isFinishing());

        TakePhotoActivity cancelled = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        cancelled.findViewById(R.id.photo_pick_button).performClick();
        ShadowActivity.IntentForResult again = shadowOf(cancelled).getNextStartedActivityForResult();
        assertNotNull(again);
        shadowOf(cancelled).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        // After a cancel, anything else started may only be a chooser, never the editor, and the
        // screen still finishes.
        for (Intent started; (started = shadowOf(cancelled).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
        assertTrue(cancelled.isFinishing());
    }
}
