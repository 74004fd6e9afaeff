/*
 * Launches the app. onCreate wires four buttons to ShareUtils screens and starts ConfigRefreshTask
 * with this activity as its callback. If the preference is on and overlay drawing is allowed, it
 * starts the emoji overlay service; otherwise it asks for that permission. Both task outcomes end
 * in onStartupDone, which marks the application ready and may show an update dialog built from the
 * config. The result handlers finish the overlay and storage permission flows, starting the
 * service or opening the camera once permission is granted.
 */
package com.zenretia.emojitap.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.parse.ParseConfig;
import com.zenretia.emojitap.R;
import com.zenretia.emojitap.core.task.startup.ConfigRefreshTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.TaskException;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.util.PermissionUtils;
import com.zenretia.emojitap.util.Prefs;
import com.zenretia.emojitap.util.ShareUtils;
import com.zenretia.emojitap.util.UpdatePromptHelper;

/**
 * The launcher: runs the startup refresh, starts the overlay service and opens the other screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        TaskCallback<ParseConfig> {
    // the request codes PermissionUtils uses
    private static final int REQUEST_STORAGE = 201;
    /**
     * These values must match the ones PermissionUtils passes, or the two result handlers below
     * never match a result.
     */
    private static final int REQUEST_OVERLAY = 204;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_store_button).setOnClickListener(this);
        findViewById(R.id.main_settings_button).setOnClickListener(this);
        findViewById(R.id.main_camera_button).setOnClickListener(this);
        findViewById(R.id.main_tutorial_button).setOnClickListener(this);

        // The task reports back through onSuccess or onError on this activity, and both lead to
        // onStartupDone, so startup finishes whether or not the config loaded.
        new ConfigRefreshTask(this).execute();

        // The service starts only when it was left enabled in settings. Without overlay permission
        // the request goes out instead, and onActivityResult starts the service if the permission
        // was then granted.
        if (Prefs.isServiceEnabled(this)) {
            if (PermissionUtils.canDrawOverlays(this)) {
                EmojiTapApplication.startEmojiService(this);
            } else {
                PermissionUtils.requestOverlayPermission(this);
            }
        }

        // The tutorial opens on every launch until its done button records it as viewed.
        if (!Prefs.isTutorialViewed(this)) {
            ShareUtils.openTutorial(this);
        }
    }

    @Override
    public void onSuccess(@NonNull ParseConfig config) {
        onStartupDone(config);
    }

    @Override
    public void onError(TaskException error) {
        // A failed refresh still completes startup, just with no config.
        onStartupDone(null);
    }

    private void onStartupDone(ParseConfig config) {
        // The flag is set first, on both outcomes, so it is raised whether or not an update prompt
        // follows.
        EmojiTapApplication.getInstance().ready = true;
        // UpdatePromptHelper decides from the config, and the dialog's message is the config's
        // androidUpdateMessage string.
        if (UpdatePromptHelper.shouldShowUpdate(this, config)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.update_title)
                    .setMessage(config.getString("androidUpdateMessage"))
                    .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShareUtils.openPlayStore(MainActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.update_later, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Each button and a cancel all dismiss the dialog, so the prompt is
                            // recorded as dismissed even when the user chose to update.
                            Prefs.setUpdatePromptDismissed(MainActivity.this, true);
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the overlay settings page returns no result code; the permission itself is checked
        if (requestCode == REQUEST_OVERLAY && PermissionUtils.canDrawOverlays(this)) {
            EmojiTapApplication.startEmojiService(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // openCamera only asked for storage; it opens the camera when called again
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ShareUtils.openCamera(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the four button ids maps to one ShareUtils screen, and any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.main_store_button:
                ShareUtils.openStore(this);
                break;
            case R.id.main_settings_button:
                ShareUtils.openSettings(this);
                break;
            case R.id.main_camera_button:
                ShareUtils.openCamera(this);
                break;
            case R.id.main_tutorial_button:
                ShareUtils.openTutorial(this);
                break;
        }
    }
}
