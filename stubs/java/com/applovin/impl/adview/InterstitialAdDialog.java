// Stand-in for the AppLovin SDK's interstitial ad dialog (the SDK is not served): keeps its click listener and opens the ad activity to show an ad.
package com.applovin.impl.adview;

import android.app.Activity;
import android.content.Intent;

import com.applovin.adview.AppLovinInterstitialActivity;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinSdk;

public class InterstitialAdDialog {
    public final Activity activity;
    public AppLovinAdClickListener clickListener;

    public InterstitialAdDialog(AppLovinSdk sdk, Activity activity) {
        this.activity = activity;
    }

    /** Shows an ad for the placement: opens the ad activity (no ads are served). */
    public void a(String placement) {
        activity.startActivity(new Intent(activity, AppLovinInterstitialActivity.class));
    }

    public AppLovinAdClickListener f() {
        return clickListener;
    }
}
