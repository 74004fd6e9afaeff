/*
 * Click listener that forwards ad clicks to the listener returned by the activity's c.f(),
 * skipping null. The lookup runs on every click, so a listener set later is still reached.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;

class l implements AppLovinAdClickListener
{
    final AppLovinInterstitialActivity a;

    l(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void adClicked(final AppLovinAd ad)
    {
        final AppLovinAdClickListener listener = a.c.f();
        if (listener != null)
        {
            listener.adClicked(ad);
        }
    }
}
