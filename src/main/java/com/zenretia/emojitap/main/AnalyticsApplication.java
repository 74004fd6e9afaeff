/*
 * Application base class whose getTracker asks the shared GoogleAnalytics instance for a new
 * Tracker on every call.
 */
package com.zenretia.emojitap.main;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    public synchronized Tracker getTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        return analytics.newTracker("UA-00000000-0");
    }
}
