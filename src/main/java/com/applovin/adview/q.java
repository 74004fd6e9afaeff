/*
 * Error listener that posts what and extra through the activity's B in an r, and returns true so
 * the player treats the error as handled.
 */
package com.applovin.adview;

import android.media.MediaPlayer;

class q implements MediaPlayer.OnErrorListener
{
    final AppLovinInterstitialActivity a;

    q(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        a.B.post(new r(this, what, extra));

        return true;
    }
}
