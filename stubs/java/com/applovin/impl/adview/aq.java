// Stand-in for the AppLovin SDK's com.applovin.impl.adview.aq (the SDK is not served): the video button.
package com.applovin.impl.adview;

public class aq {
}
