// Stand-in for the AppLovin SDK's com.applovin.impl.sdk.AppLovinAdImpl (the SDK is not served): an ad.
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdImpl implements AppLovinAd {
}
