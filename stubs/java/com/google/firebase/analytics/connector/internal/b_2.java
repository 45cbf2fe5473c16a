// Stand-in for the checks the analytics connector (AnalyticsConnectorImpl) runs before handing an event or user
// property to the measurement, under the names it calls them by. The connector drops
// a call failing a check but says nothing of what a check refuses, so every call passes here.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class b_2 {

    private b_2() {
    }

    /** The origin may log. */
    public static boolean a(String origin) {
        return true;
    }

    /** The event may be logged with these parameters. */
    public static boolean a(String name, Bundle params) {
        return true;
    }

    /** The origin may log the event with these parameters. */
    public static boolean a(String origin, String name, Bundle params) {
        return true;
    }

    /** The origin may set the user property. */
    public static boolean a(String origin, String name) {
        return true;
    }
}
