/*
 * Click listener that relays a click to the activity's G through performClick, so G's own click
 * listener runs.
 */
package com.applovin.adview;

import android.view.View;

class w implements View.OnClickListener
{
    final AppLovinInterstitialActivity a;

    w(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void onClick(View view)
    {
        a.G.performClick();
    }
}
