/*
 * Runnable that creates an InterstitialAdDialogCreatorImpl, calls a with the fields a and b, then
 * a with c on the result; the three fields must be set before it runs.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.impl.adview.InterstitialAdDialogCreatorImpl;
import com.applovin.sdk.AppLovinSdk;

final class x implements Runnable
{
    AppLovinSdk a;
    Activity b;
    String c;

    @Override
    public void run()
    {
        new InterstitialAdDialogCreatorImpl().a(a, b).a(c);
    }
}
