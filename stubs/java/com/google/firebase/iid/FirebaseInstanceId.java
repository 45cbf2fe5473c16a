// Stand-in for Firebase Instance ID's FirebaseInstanceId: no connection to Firebase. The push server's side is a
// test, which issues this install its token with issueToken.
package com.google.firebase.iid;

import android.util.Log;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This install's token; null while none has been issued (the library then asks for one). */
    public String getToken() {
        if (token == null) {
            Log.d("FirebaseInstanceId", "token requested, x-firebase-client: " + com.google.firebase.FirebaseApp.getInstance().getUserAgent());
        }
        return token;
    }

    /** The push server issues this install a token; the app hears of it in its FirebaseInstanceIdService. */
    public static void issueToken(String newToken) {
        INSTANCE.token = newToken;
    }
}
