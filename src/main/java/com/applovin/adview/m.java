/*
 * Prepared listener for the video player: keeps a weak reference to it on the activity, sets
 * volume, records the length in whole seconds, sizes D to the video and binds the player to D's
 * surface holder, installs n for errors, then calls the activity's t, n, x, v and l in that order.
 */
package com.applovin.adview;

import android.media.MediaPlayer;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

class m implements MediaPlayer.OnPreparedListener
{
    final AppLovinInterstitialActivity a;

    m(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer)
    {
        a.L = new WeakReference<MediaPlayer>(mediaPlayer);

        // Sound
        float soundVolume = (!a.i()) ? 1.0f : 0.0f;
        mediaPlayer.setVolume(soundVolume, soundVolume);

        // Configure video dimensions
        final int videoWidth = mediaPlayer.getVideoWidth();
        final int videoHeight = mediaPlayer.getVideoHeight();

        // toSeconds truncates, so a duration of 15999 ms is stored as 15.
        long videoSeconds = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration());
        a.w = (int) videoSeconds;

        a.D.a(videoWidth, videoHeight);

        mediaPlayer.setDisplay(a.D.getHolder());
        mediaPlayer.setOnErrorListener(new n(this));

        a.t();
        a.n();
        a.x();
        a.v();
        a.l();
    }
}
