/*
 * Keeps the app's single Google Analytics tracker, created from ApiConfig.analyticsId the first
 * time one is requested.
 */
package aplication;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import helpers.ApiConfig;

public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Synchronized so two first calls at once cannot each build a tracker; every later call
     * returns the cached instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(ApiConfig.analyticsId);
        }
        return tracker;
    }
}
