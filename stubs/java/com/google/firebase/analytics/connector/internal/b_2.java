// Stand-in for the checks firebase-analytics-connector runs before handing a library's event or user property to
// the measurement, under the name the decompiled connector calls them by. A failing check drops the call.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class b_2 {
    /** The measurement's own origins: other libraries may not log as them. */
    private static final List<String> RESERVED_ORIGINS = Arrays.asList("auto", "app", "am");
    /** Events only the measurement itself logs. */
    private static final List<String> RESERVED_EVENTS = Arrays.asList("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd", "app_open");
    /** Parameters only the measurement itself sets. */
    private static final List<String> RESERVED_PARAMS = Arrays.asList("_r", "_dbg");

    private b_2() {
    }

    /** The origin may log. */
    public static boolean a(String origin) {
        return !RESERVED_ORIGINS.contains(origin);
    }

    /** The event is not the measurement's own and carries none of its parameters. */
    public static boolean a(String name, Bundle params) {
        if (RESERVED_EVENTS.contains(name)) return false;
        for (String param : RESERVED_PARAMS) {
            if (params.containsKey(param)) return false;
        }
        return true;
    }

    /** A campaign event ("_cmp") comes only from messaging (fcm), dynamic links (fdl) or in-app messaging (fiam). */
    public static boolean a(String origin, String name, Bundle params) {
        if (!"_cmp".equals(name)) return true;
        if (!Arrays.asList("fcm", "fdl", "fiam").contains(origin)) return false;
        params.putString("_cis", origin + "_integration");
        return true;
    }

    /** The last-notification property ("_ln") is set only by messaging (fcm) or in-app messaging (fiam). */
    public static boolean a(String origin, String name) {
        return !"_ln".equals(name) || origin.equals("fcm") || origin.equals("fiam");
    }
}
