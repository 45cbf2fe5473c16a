// Stand-in for the measurement's main object, under the name the analytics connector uses: one per
// process, holding the AppMeasurement.
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class av {
    private static av instance;
    private final AppMeasurement measurement;

    private av(AppMeasurement measurement) {
        this.measurement = measurement;
    }

    /** The first call's parameters decide. */
    public static synchronized av a(Context context, l params) {
        if (instance == null) instance = new av(new AppMeasurement(params.collectionEnabled));
        return instance;
    }

    /** The AppMeasurement */
    public AppMeasurement i() {
        return measurement;
    }
}
