/*
 * Runnable that reads a time value from the ap through h() and passes it, with N and false, to the
 * activity's access$3100.
 */
package com.applovin.adview;

import com.applovin.impl.adview.ap;

class i implements Runnable
{
    final ap a;
    final AppLovinInterstitialActivity b;

    i(AppLovinInterstitialActivity activity, ap tracker) {
        this.b = activity;
        this.a = tracker;
    }

    @Override
    public void run()
    {
        final long timeMillis = a.h();
        AppLovinInterstitialActivity.access$3100(b, b.N, false, timeMillis);
    }
}
