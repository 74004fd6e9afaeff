// Stand-in for the AppLovin SDK's com.applovin.impl.adview.InterstitialAdDialogCreatorImpl (the SDK is not served).
package com.applovin.impl.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class InterstitialAdDialogCreatorImpl {
    public InterstitialAdDialog a(AppLovinSdk sdk, Activity activity) {
        return new InterstitialAdDialog(sdk, activity);
    }
}
