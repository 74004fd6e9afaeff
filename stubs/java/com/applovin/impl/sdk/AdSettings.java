// Stand-in for the AppLovin SDK's ad settings (the SDK is not served).
package com.applovin.impl.sdk;

public class AdSettings {
    public long buttonFadeMillis = 500;

    /** How long the close and skip buttons take to fade in, in milliseconds. */
    public long e() {
        return buttonFadeMillis;
    }
}
