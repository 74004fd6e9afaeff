/*
 * Manages a looping MediaPlayer drawn onto a SurfaceTexture: startLoopingVideo builds and prepares
 * one, and the other helpers restart, pause-and-rewind or release a player, each doing nothing
 * when given null.
 */
package com.zenretia.emojitap.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

public class VideoPlayerUtils {

    /**
     * Builds its own player on a new Surface for the texture and returns it. Playback begins once
     * the asynchronous prepare completes; setup errors are printed, the player and Surface are
     * released and null is returned.
     */
    public static MediaPlayer startLoopingVideo(final Context context, final MediaPlayer mediaPlayer, final SurfaceTexture surfaceTexture, final Uri uri) {
        final Surface videoSurface = new Surface(surfaceTexture);
        MediaPlayer newMediaPlayer = null;

        try {
            newMediaPlayer = new MediaPlayer();
            newMediaPlayer.setDataSource(context, uri);
            newMediaPlayer.setSurface(videoSurface);
            newMediaPlayer.setLooping(true);
            // Preparation runs in the background; onPrepared calls restartPlayback, which seeks to
            // 0 and starts because a fresh player isn't playing yet.
            newMediaPlayer.prepareAsync();

            newMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    VideoPlayerUtils.restartPlayback(mp);
                }
            });

            return newMediaPlayer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newMediaPlayer != null) {
            newMediaPlayer.release();
        }
        videoSurface.release();
        return null;
    }

    /**
     * Either way playback ends up at the start: a paused player is rewound and started, a playing
     * one only rewound and left running.
     */
    public static void restartPlayback(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
            }
        }
    }

    public static void pauseAndRewind(MediaPlayer mediaPlayer) {
        // A paused player is left where it is; only a playing one is paused and rewound to 0.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);

        }
    }

    public static void releasePlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // After release the object can't be used again, so callers should drop their
            // reference.
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

}
