/*
 * Completion listener that sets the activity's n_2 flag before calling E(), so E() already sees
 * the flag set.
 */
package com.applovin.adview;

import android.media.MediaPlayer;

class p implements MediaPlayer.OnCompletionListener
{
    final AppLovinInterstitialActivity a;

    p(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        a.n_2 = true;
        a.E();
    }
}
