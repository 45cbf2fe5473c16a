// Stand-in for Google Analytics for Firebase's AppMeasurement: records what the analytics connector hands it
// instead of uploading it.
package com.google.android.gms.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AppMeasurement {
    /** Every event logged, oldest first, as "origin/name {param=value, ...}". */
    public static final List<String> EVENTS = new ArrayList<>();
    /** Every user property set, oldest first, as "origin/name=value". */
    public static final List<String> USER_PROPERTIES = new ArrayList<>();
    private volatile boolean enabled;

    public AppMeasurement(boolean enabled) {
        this.enabled = enabled;
    }

    /** Nothing is recorded while collection is off. */
    public void logEventInternal(String origin, String name, Bundle params) {
        if (!enabled) return;
        TreeMap<String, Object> values = new TreeMap<>();
        for (String key : params.keySet()) values.put(key, params.get(key));
        synchronized (EVENTS) {
            EVENTS.add(origin + "/" + name + " " + values);
        }
    }

    public void setUserPropertyInternal(String origin, String name, Object value) {
        if (!enabled) return;
        synchronized (USER_PROPERTIES) {
            USER_PROPERTIES.add(origin + "/" + name + "=" + value);
        }
    }

    public void setMeasurementEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
