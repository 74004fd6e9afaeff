// Stand-in for the AppLovin SDK's interstitial ad dialog (the SDK is not served): keeps its listeners and what it was asked to show.
package com.applovin.impl.adview;

import android.app.Activity;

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

    /** Shows an ad for the placement; no ads are served, so it only keeps the placement. */
    public void a(String placement) {
        shownPlacement = placement;
    }

    public AppLovinAdClickListener f() {
        return clickListener;
    }
}
