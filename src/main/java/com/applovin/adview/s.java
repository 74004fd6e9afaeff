/*
 * Click listener that forwards every click to d() on the activity, ignoring which view was
 * clicked.
 */
package com.applovin.adview;

import android.view.View;

class s implements View.OnClickListener
{
    final AppLovinInterstitialActivity a;

    s(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void onClick(View view)
    {
        a.d();
    }
}
