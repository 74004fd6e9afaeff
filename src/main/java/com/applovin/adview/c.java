/*
 * Click listener that forwards every click to F on the activity it was built with, ignoring which
 * view was clicked.
 */
package com.applovin.adview;

import android.view.View;

class c implements View.OnClickListener
{
    final AppLovinInterstitialActivity a;

    c(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void onClick(View view)
    {
        a.F();
    }
}
