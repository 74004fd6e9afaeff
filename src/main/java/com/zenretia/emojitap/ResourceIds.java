package com.zenretia.emojitap;

/**
 * Resource ids under the names the widgets use, taken from the generated R.
 */
public final class ResourceIds {

    public static final class Styleable {
        public static final int[] FixedAspectRatioFrameLayout = R.styleable.FixedAspectRatioFrameLayout;
    }
}
