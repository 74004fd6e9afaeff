/*
 * Click listener that relays a click to the activity's E through performClick, so E's own click
 * listener runs.
 */
package com.applovin.adview;

import android.view.View;

class v implements View.OnClickListener
{
    final AppLovinInterstitialActivity a;

    v(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void onClick(View view)
    {
        a.E.performClick();
    }
}
