/*
 * Error listener that hands the codes to the activity's B in an o; returning true marks the error
 * handled, so the player does not also report completion.
 */
package com.applovin.adview;

import android.media.MediaPlayer;

class n implements MediaPlayer.OnErrorListener
{
    final m a;

    n(final m parent) {
        this.a = parent;
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra)
    {
        a.a.B.post(new o(this, what, extra));

        return true;
    }
}
