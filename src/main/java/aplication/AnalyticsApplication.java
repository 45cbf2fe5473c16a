package aplication;

import android.app.Application;

import com.google.android.gms.analytics.b_2;
import com.google.android.gms.analytics.e_2;

import helpers.ApiConfig;

public class AnalyticsApplication extends Application {
    private e_2 tracker;

    /**
     * Synchronized so concurrent first calls build one tracker, which every dialog then shares.
     */
    public synchronized e_2 getTracker() {
        if (tracker == null) {
            b_2 analytics = b_2.a(this);
            tracker = analytics.a(ApiConfig.analyticsId);
        }
        return tracker;
    }
}
