package com.applovin.adview;

class r implements Runnable
{
    final q c;
    final int a;
    final int b;

    r(final q parent, final int what, final int extra) {
        this.c = parent;
        this.a = what;
        this.b = extra;
    }

    @Override
    public void run()
    {
        c.a.e.d("AppLovinInterstitialActivity", "Video view error (" + a + "," + b + ").");

        c.a.k();
    }
}
