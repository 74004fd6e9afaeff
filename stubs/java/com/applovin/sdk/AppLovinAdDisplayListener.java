// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAdDisplayListener (the SDK is not served).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
