// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAd (the SDK is not served): an ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
