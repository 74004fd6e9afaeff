/*
 * Callback that maps each of three events from an aq to an activity action: a logs and calls e(),
 * b logs and dismisses, c logs and calls a(). The aq argument is not used.
 */
package com.applovin.adview;

import com.applovin.impl.adview.aq;
import com.applovin.impl.adview.as;

class j implements as
{
    final AppLovinInterstitialActivity a;

    j(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void a(aq fragment)
    {
        a.e.a("AppLovinInterstitialActivity", "Clicking through from video button...");
        a.e();
    }

    @Override
    public void b(aq fragment)
    {
        a.e.a("AppLovinInterstitialActivity", "Closing ad from video button...");
        a.dismiss();
    }

    @Override
    public void c(aq fragment)
    {
        a.e.a("AppLovinInterstitialActivity", "Skipping video from video button...");
        a.a();
    }
}
