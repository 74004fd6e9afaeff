/*
 * Gets a picture from one of two buttons. The take button has the camera write to a new time-named
 * JPEG in the external cache folder, and the other opens an image chooser. onActivityResult uses
 * the photo file's URI for a successful camera result, or the returned data URI for a successful
 * pick, and opens the image editor with it.
 */
package com.zenretia.emojitap.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.util.ShareUtils;

import java.io.File;

/**
 * Gets a picture from the camera or the gallery and opens it in the image editor.
 */
public class TakePhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    // where the camera writes; the file provider serves the external cache folder
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        findViewById(R.id.photo_take_button).setOnClickListener(this);
        findViewById(R.id.photo_pick_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.photo_take_button) {
            // Each tap makes a new file, and the field keeps it so onActivityResult can turn it
            // into a URI for the camera result.
            photoFile = new File(getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            startActivityForResult(ShareUtils.createCameraIntent(photoFile), REQUEST_CAMERA);
        } else {
            startActivityForResult(ShareUtils.createImageChooserIntent(), REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                uri = Uri.fromFile(photoFile);
            } else if (requestCode == REQUEST_GALLERY && data != null) {
                // A gallery result with no data intent leaves uri null, so nothing opens.
                uri = data.getData();
            }
        }
        if (uri != null) {
            ShareUtils.openImageEditor(this, uri);
        }
        // This runs whatever the result, so a cancel also closes the screen.
        finish();
    }
}
