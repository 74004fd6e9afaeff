// Stand-in for the AppLovin SDK's com.applovin.impl.adview.as (the SDK is not served): the video button's listener.
package com.applovin.impl.adview;

public interface as {
    void a(aq button);

    void b(aq button);

    void c(aq button);
}
