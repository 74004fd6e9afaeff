/*
 * Runnable that acts only while the activity's p flag is false and G exists: it sets p, makes G
 * visible and fades it in over f.e(), and shows and raises H when q() is true and H exists. Since
 * p is set first, runs after that do nothing. Errors are logged through the activity's e and not
 * rethrown.
 */
package com.applovin.adview;

import android.view.View;
import android.view.animation.AlphaAnimation;

class e implements Runnable
{
    final AppLovinInterstitialActivity a;

    e(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void run()
    {
        try
        {
            if (!a.p && a.G != null)
            {
                a.p = true;
                a.G.setVisibility(View.VISIBLE);

                final AlphaAnimation fadeInAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
                fadeInAlphaAnim.setDuration(a.f.e());
                fadeInAlphaAnim.setRepeatCount(0);

                a.G.startAnimation(fadeInAlphaAnim);

                if (a.q() && a.H != null)
                {
                    a.H.setVisibility(View.VISIBLE);
                    a.H.bringToFront();
                }
            }
        }
        catch (Throwable th)
        {
            a.e.c("AppLovinInterstitialActivity", "Unable to show skip button: " + th);
        }
    }
}
