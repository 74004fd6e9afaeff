/*
 * Plays a video on its own texture surface. It registers itself as the surface listener, and when
 * the surface becomes available it passes the context, the current player, the surface and the
 * stored URI to VideoPlayerUtils to start looping playback. It keeps the player it gets back.
 * start, pause and release pass that same field to the helper.
 */
package com.zenretia.emojitap.ui.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zenretia.emojitap.util.VideoPlayerUtils;

public class TextureVideoPlayer extends TextureView implements
        TextureView.SurfaceTextureListener {

    /**
     * The player that the helper builds once the surface is available; null before that.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Read only when the surface becomes available.
     */
    private Uri videoUri;

    public TextureVideoPlayer(Context context) {
        super(context);

        initSurfaceListener();
    }

    public TextureVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSurfaceListener();
    }

    public TextureVideoPlayer(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initSurfaceListener();
    }

    private void initSurfaceListener() {
        setSurfaceTextureListener(this);
    }

    public void start() {
        VideoPlayerUtils.restartPlayback(mediaPlayer);
    }

    public void pause() {
        VideoPlayerUtils.pauseAndRewind(mediaPlayer);
    }

    public void release() {
        VideoPlayerUtils.releasePlayer(mediaPlayer);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
            int height) {

        // The existing player is passed in, and the returned player replaces it in the field.
        mediaPlayer = VideoPlayerUtils.startLoopingVideo(getContext(),
                mediaPlayer, surface, getVideoUri());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Returning false tells TextureView that this listener takes over releasing the
        // SurfaceTexture.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Set this before the surface is available. A URI stored afterwards isn't played until the
     * surface is recreated.
     */
    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }
}
