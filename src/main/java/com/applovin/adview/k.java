/*
 * Display listener that stores the shown ad on the activity as h, a cast that throws for any other
 * AppLovinAd type, and passes it on through access$3600 only while j is false; hidden events
 * always go to access$3200.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class k implements AppLovinAdDisplayListener
{
    final AppLovinInterstitialActivity a;

    k(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void adDisplayed(final AppLovinAd ad)
    {
        a.h = (AppLovinAdImpl) ad;

        if (!a.j)
        {
            AppLovinInterstitialActivity.access$3600(a, ad);
        }
    }

    @Override
    public void adHidden(final AppLovinAd ad)
    {
        AppLovinInterstitialActivity.access$3200(a, ad);
    }
}
