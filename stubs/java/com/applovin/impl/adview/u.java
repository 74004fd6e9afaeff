// Stand-in for the AppLovin SDK's com.applovin.impl.adview.u (the SDK is not served): an ad button view.
package com.applovin.impl.adview;

import android.content.Context;
import android.view.View;

public class u extends View {
    public u(Context context) {
        super(context);
    }
}
