// Stand-in for the Facebook SDK's FacebookSdk (sharing is a sign-in service here: nothing is posted): keeps the context the SDK was set up with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** As in the SDK, asking before sdkInitialize is an error. */
    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            // The real SDK throws FacebookSdkNotInitializedException here, not
            // IllegalStateException.
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}
