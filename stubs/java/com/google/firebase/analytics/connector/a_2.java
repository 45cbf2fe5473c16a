// Stand-in for Firebase's AnalyticsConnector interface, under the name the decompiled connector (b_2) implements.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface a_2 {
    /** logEvent */
    void a(String origin, String name, Bundle params);

    /** setUserProperty */
    void a(String origin, String name, Object value);
}
