/*
 * Click listener that forwards every click to z() on the activity, ignoring which view was
 * clicked.
 */
package com.applovin.adview;

import android.view.View;

class u implements View.OnClickListener
{
    final AppLovinInterstitialActivity a;

    u(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void onClick(View view)
    {
        a.z();
    }
}
