// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (not served): takes the hits it is
// sent and sends them nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker(GoogleAnalytics analytics, String trackingId) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> params) {
    }
}
