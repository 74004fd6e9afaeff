/*
 * Runnable that reads a time value from the ap through g() and passes it, with N and true, to the
 * activity's access$3100.
 */
package com.applovin.adview;

import com.applovin.impl.adview.ap;

class h implements Runnable
{
    final ap a;
    final AppLovinInterstitialActivity b;

    h(AppLovinInterstitialActivity activity, ap tracker) {
        this.b = activity;
        this.a = tracker;
    }

    @Override
    public void run()
    {
        final long timeMillis = a.g();
        AppLovinInterstitialActivity.access$3100(b, b.N, true, timeMillis);
    }
}
