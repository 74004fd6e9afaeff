// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAdClickListener (the SDK is not served).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
