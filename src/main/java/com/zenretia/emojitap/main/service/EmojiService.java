/*
 * Runs a floating overlay made of a draggable logo, a full-screen keyboard and a full-screen
 * sticker view, all added to the WindowManager in onCreate and hidden at first. A
 * ForegroundDetector posted on the service's handler reports when a share-target app comes to the
 * front or leaves, and the service stores that package and shows or hides the logo. Tapping the
 * logo opens the keyboard. A key press either saves and shares the image with the stored package
 * or, in sticker mode with no package, shows it in the sticker view. onDestroy removes the
 * attached views and detaches the keyboard callback.
 */
package com.zenretia.emojitap.main.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.data.task.ImageSaveTask;
import com.zenretia.emojitap.data.task.ConfigLoadTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.error.TaskException;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.main.service.launch.ForegroundDetector;
import com.zenretia.emojitap.main.service.launch.ForegroundDetector.ForegroundListener;
import com.zenretia.emojitap.model.ImageFile;
import com.zenretia.emojitap.store.FavoritesManager;
import com.zenretia.emojitap.ui.views.KeyboardView;
import com.zenretia.emojitap.ui.views.KeyboardView.KeyboardCallback;
import com.zenretia.emojitap.ui.views.SendStickerView;
import com.zenretia.emojitap.util.AnalyticsTracker;
import com.zenretia.emojitap.util.DeviceUtils;
import com.zenretia.emojitap.util.DialogUtils;
import com.zenretia.emojitap.util.ShareUtils;
import com.zenretia.emojitap.util.UpdatePromptHelper;
import com.parse.ParseConfig;

import java.io.File;

public class EmojiService extends Service implements KeyboardCallback, com.c.a.a_2.c {
    private FavoritesManager favoritesManager;
    private ImageView logoView;
    private KeyboardView keyboardView;
    private SendStickerView stickerView;
    private GestureDetector gestureDetector;
    /**
     * Package of the share-target app reported by the detector, or null when none is in front;
     * onKeyPressed uses it to choose between sharing and the sticker view.
     */
    private String foregroundPackage;
    /**
     * Built on the thread that creates the service, and reused by the detector to re-post itself
     * every 500 ms.
     */
    private Handler handler = new Handler();
    /**
     * Kept from onCreate so onDestroy can call a() on it.
     */
    private com.c.a.a_2.a_3 registration;
    /**
     * Assigned in addLogoView and reused by the other add methods, the drag handler and onDestroy.
     */
    private WindowManager windowManager;

    private class TapListener extends SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap opens the keyboard only when it is hidden, so repeated taps do nothing.
            if (EmojiService.this.keyboardView != null && EmojiService.this.keyboardView.getVisibility() == View.GONE) {
                EmojiService.this.keyboardView.showKeyboard();
            }
            return true;
        }
    }

    /**
     * Creates the 65x56 dp logo overlay, hidden at first, and makes it draggable and tappable
     * through one touch listener.
     */
    private void addLogoView() {
        LayoutParams params;
        this.logoView = new ImageView(this);
        this.logoView.setImageResource(R.drawable.logo);
        this.logoView.setVisibility(View.GONE);
        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (DeviceUtils.isOreoOrLater()) {
            // TYPE_APPLICATION_OVERLAY is required from Oreo on. FLAG_NOT_FOCUSABLE keeps key
            // input away from the logo. Size is 65x56 dp.
            params = new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0f, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0f, getResources().getDisplayMetrics()), LayoutParams.TYPE_APPLICATION_OVERLAY, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0f, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0f, getResources().getDisplayMetrics()), LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        // Placed 50 px below the top.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = 50;
        // Single taps go to TapListener, which opens the keyboard.
        this.gestureDetector = new GestureDetector(this, new TapListener());
        try {
            this.windowManager.addView(this.logoView, params);
            // The listener changes this same params object that was given to addView, then pushes
            // it with updateViewLayout.
            final LayoutParams layoutParams = params;
            // The listener is set only after addView succeeds; a refused add leaves the logo
            // without one.
            this.logoView.setOnTouchListener(new OnTouchListener() {
                private int startX;
                private int startY;
                private float touchX;
                private float touchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = EmojiService.this.gestureDetector.onTouchEvent(event);
                    // Drag handling only runs for events the gesture detector did not consume.
                    // The view moves by the raw finger delta, e.g. down at x=100 then move to
                    // x=130 shifts it 30 px right of its start.
                    if (!result) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The start position and raw touch point are saved on down so each
                                // move is measured from where the drag began, not from the last
                                // move.
                                this.startX = layoutParams.x;
                                this.startY = layoutParams.y;
                                this.touchX = event.getRawX();
                                this.touchY = event.getRawY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                layoutParams.x = this.startX + ((int) (event.getRawX() - this.touchX));
                                layoutParams.y = this.startY + ((int) (event.getRawY() - this.touchY));
                                EmojiService.this.windowManager.updateViewLayout(v, layoutParams);
                                break;
                        }
                    }
                    return result;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the full-screen keyboard overlay, hidden at first, and registers this service for its
     * key press and show/hide callbacks.
     */
    private void addKeyboardView() {
        LayoutParams params;
        if (DeviceUtils.isOreoOrLater()) {
            // No flags leave the view focusable so the keyboard can receive key events.
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_PHONE, 0, PixelFormat.TRANSLUCENT);
        }
        this.keyboardView = new KeyboardView(getApplicationContext());
        this.keyboardView.setKeyboardCallback(this);
        this.keyboardView.setVisibility(View.GONE);
        try {
            // Needs windowManager, which only addLogoView sets, so it must run after that method.
            this.windowManager.addView(this.keyboardView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the full-screen sticker view, hidden at first; onKeyPressed shows it in sticker mode.
     */
    private void addStickerView() {
        LayoutParams params;
        if (DeviceUtils.isOreoOrLater()) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_PHONE, 0, PixelFormat.TRANSLUCENT);
        }
        this.stickerView = new SendStickerView(this);
        this.stickerView.setVisibility(View.GONE);
        try {
            this.windowManager.addView(this.stickerView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the remote config in the background and, when this install is below the minimum
     * version it gives, shows its androidUpdateMessage as a toast; a failed load shows nothing.
     */
    private void showUpdateMessage() {
        new ConfigLoadTask(new TaskCallback<ParseConfig>() {
            @Override
            public void onSuccess(@NonNull ParseConfig result) {

                if (UpdatePromptHelper.isBelowMinVersion(EmojiService.this.getApplicationContext(), result)) {
                    DialogUtils.showToast(EmojiService.this.getApplicationContext(), result.getString("androidUpdateMessage"));
                }

            }

            @Override
            public void onError(TaskException exception) {
            }
        }).execute();
    }

    /**
     * The logo is hidden while the keyboard shows only in sticker mode; c() hides it in every
     * mode.
     */
    @Override
    public void onKeyboardShowing() {
        if (DeviceUtils.isStickerMode()) {
            this.logoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardHiding() {
        if (DeviceUtils.isStickerMode()) {
            this.logoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called through the com.c.a.a_2.c interface; it hides the logo, logs that the keyboard was
     * opened and checks for a required update each time.
     */
    @Override
    public void c() {
        this.logoView.setVisibility(View.GONE);
        AnalyticsTracker.trackKeyboardOpened(getApplicationContext());
        showUpdateMessage();
    }

    @Override
    public void d() {
        this.logoView.setVisibility(View.VISIBLE);
    }

    /**
     * path is the image file of the pressed key.
     */
    @Override
    public void onKeyPressed(String path) {
        // A known share target means the image is shared with that app; otherwise the sticker view
        // is used only in sticker mode, and any other case just closes the keyboard.
        if (this.foregroundPackage != null) {
            if (new File(path).exists()) {
                // The use is recorded in favorites before the save task runs, so it counts even if
                // saving then fails.
                this.favoritesManager.recordUse(path);
                new ImageSaveTask(path, new TaskCallback<ImageFile>() {
                    @Override
                    public void onSuccess(@NonNull ImageFile image) {
                        ShareUtils.shareStickerWithLink(EmojiService.this, image, EmojiService.this.foregroundPackage);
                    }

                    @Override
                    public void onError(TaskException exception) {
                        Toast.makeText(EmojiService.this, EmojiService.this.getString(R.string.share_sticker_error), Toast.LENGTH_LONG).show();
                    }
                }).execute();
            } else {
                Log.e("", "File does not exist!");
            }
        } else if (DeviceUtils.isStickerMode()) {
            this.stickerView.setImagePath(path);
            this.stickerView.setVisibility(View.VISIBLE);
        }
        // The keyboard is hidden after every key press, on every branch.
        this.keyboardView.hide();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The returned value is kept so onDestroy can call a() on it.
        this.registration = com.c.a.a_2.b(getApplication()).a(this);
        this.favoritesManager = new FavoritesManager(this);
        // Order matters: addLogoView sets windowManager, which the next two add calls need.
        addLogoView();
        addKeyboardView();
        addStickerView();
        // Posting the detector runs its first check after onCreate returns, on the handler's
        // thread; it then re-posts itself there.
        this.handler.post(new ForegroundDetector(this, this.handler, new ForegroundListener() {
            @Override
            public void onAppShown(String pkg) {
                // The logo shows when a package is given or the application is not ready. In
                // sticker mode the detector passes null, so with the application ready the logo
                // stays hidden.
                if (!TextUtils.isEmpty(pkg) || !EmojiTapApplication.getInstance().getReady()) {
                    EmojiService.this.logoView.setVisibility(View.VISIBLE);
                } else {
                    EmojiService.this.logoView.setVisibility(View.GONE);
                }
                // Every change of foreground app closes the keyboard and replaces the stored
                // package.
                EmojiService.this.keyboardView.setVisibility(View.GONE);
                EmojiService.this.foregroundPackage = pkg;
            }

            @Override
            public void onAppHidden() {
                EmojiService.this.logoView.setVisibility(View.GONE);
                EmojiService.this.keyboardView.setVisibility(View.GONE);
                EmojiService.this.foregroundPackage = null;
            }
        }));
    }

    @Override
    public void onDestroy() {
        // The logo and the sticker view are removed when their add succeeded (a refused add leaves
        // them without a parent); the keyboard only when detachable and attached.
        if (this.logoView.getParent() != null) {
            this.windowManager.removeView(this.logoView);
        }
        if (this.stickerView.getParent() != null) {
            this.windowManager.removeView(this.stickerView);
        }
        // The keyboard is removed only on devices where DeviceUtils allows detaching it.
        if (DeviceUtils.isKeyboardDetachable() && this.keyboardView.isAttachedToWindow()) {
            this.windowManager.removeView(this.keyboardView);
        }
        if (this.keyboardView != null) {
            // Clearing the callback stops the keyboard view from calling back into this destroyed
            // service.
            this.keyboardView.setKeyboardCallback(null);
        }
        super.onDestroy();
        this.registration.a();
    }
}
