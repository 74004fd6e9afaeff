/*
 * Runnable that shows E on the activity. While the activity's o flag is false it sets o, shows and
 * raises F when q() is true and F exists, raises E and fades it in over the duration from f.e().
 * Once o is set, a run only makes E visible again without animating. Any error along the way
 * dismisses the activity.
 */
package com.applovin.adview;

import android.view.View;
import android.view.animation.AlphaAnimation;

class d implements Runnable
{
    final AppLovinInterstitialActivity a;

    d(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void run()
    {
        try
        {
            if (a.o)
            {
                a.E.setVisibility(View.VISIBLE);
            }
            else
            {
                a.o = true;

                if (a.q() && a.F != null)
                {
                    a.F.setVisibility(View.VISIBLE);
                    a.F.bringToFront();
                }

                a.E.setVisibility(View.VISIBLE);
                a.E.bringToFront();

                final AlphaAnimation fadeInAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
                fadeInAlphaAnim.setDuration(a.f.e());
                fadeInAlphaAnim.setRepeatCount(0);

                a.E.startAnimation(fadeInAlphaAnim);
            }
        }
        catch (Throwable th)
        {
            a.dismiss();
        }
    }
}
