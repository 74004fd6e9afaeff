// Stand-in for the AppLovin SDK's com.applovin.impl.adview.ap (the SDK is not served): holds two times in milliseconds.
package com.applovin.impl.adview;

public class ap {
    private final long g;
    private final long h;

    public ap(long g, long h) {
        this.g = g;
        this.h = h;
    }

    public long g() {
        return g;
    }

    public long h() {
        return h;
    }
}
