/*
 * Runnable, posted through B, that logs the two player error codes through e.d and then calls the
 * activity's k().
 */
package com.applovin.adview;

class o implements Runnable
{
    final n c;
    final int a;
    final int b;

    o(final n parent, final int what, final int extra) {
        this.c = parent;
        this.a = what;
        this.b = extra;
    }

    @Override
    public void run()
    {
        c.a.a.e.d("AppLovinInterstitialActivity", "Media player error (" + a + "," + b + ").");

        c.a.a.k();
    }
}
