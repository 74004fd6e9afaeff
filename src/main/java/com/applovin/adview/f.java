/*
 * Runnable that compares the given u with the activity's views: equal to E calls p(), equal to G
 * calls r(), otherwise nothing.
 */
package com.applovin.adview;

class f implements Runnable
{
    final AppLovinInterstitialActivity b;
    final com.applovin.impl.adview.u a;

    f(AppLovinInterstitialActivity activity, com.applovin.impl.adview.u button) {
        this.b = activity;
        this.a = button;
    }

    @Override
    public void run()
    {
        if (a.equals(b.E)) b.p();
        else if (a.equals(b.G)) b.r();
    }
}
