// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinSdk (the SDK is not served): only a type to hand on.
package com.applovin.sdk;

public class AppLovinSdk {
}
