// Stand-in for Google Analytics' Tracker: records each hit (with the current screen name) instead of sending it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Every hit sent by any tracker, oldest first. */
    public static final List<Map<String, String>> HITS = new ArrayList<>();
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<>(hit);
        recorded.put("tid", trackingId);
        if (screenName != null) recorded.put("cd", screenName);
        synchronized (HITS) {
            HITS.add(recorded);
        }
    }
}
