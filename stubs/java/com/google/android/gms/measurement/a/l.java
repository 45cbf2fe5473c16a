// Stand-in for the measurement's initialization parameters, under the name the analytics connector uses.
package com.google.android.gms.measurement.a;

import android.os.Bundle;

public final class l {
    final boolean collectionEnabled;

    private l(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    /** From the connector's bundle: collection stays on unless "dataCollectionDefaultEnabled" turns it off. */
    public static l a(Bundle bundle) {
        return new l(bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }
}
