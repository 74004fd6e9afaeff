// Stand-in for the AppLovin SDK's interstitial ad dialog (the SDK is not served): keeps its listeners and what it was asked to show, and opens the ad activity to show it.
package com.applovin.impl.adview;

import android.app.Activity;
import android.content.Intent;

import com.applovin.adview.AppLovinInterstitialActivity;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinSdk;

public class InterstitialAdDialog {
    public final AppLovinSdk sdk;
    public final Activity activity;
    public AppLovinAdClickListener clickListener;
    public String shownPlacement;

    public InterstitialAdDialog(AppLovinSdk sdk, Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    /** Shows an ad for the placement: keeps the placement and opens the ad activity (no ads are served). */
    public void a(String placement) {
        shownPlacement = placement;
        activity.startActivity(new Intent(activity, AppLovinInterstitialActivity.class));
    }

    public AppLovinAdClickListener f() {
        return clickListener;
    }
}
