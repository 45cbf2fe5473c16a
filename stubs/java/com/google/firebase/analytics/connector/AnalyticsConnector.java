// Stand-in for Firebase's AnalyticsConnector interface, which AnalyticsConnectorImpl implements.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);
}
