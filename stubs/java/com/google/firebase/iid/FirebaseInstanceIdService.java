// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: started (com.google.firebase.INSTANCE_ID_EVENT) when
// this install is issued a new token; a test starts it as the library would.
package com.google.firebase.iid;

import android.content.Intent;

public class FirebaseInstanceIdService extends EnhancedIntentService {

    @Override
    public void handleIntent(Intent intent) {
        onTokenRefresh();
    }

    /** The token changed: FirebaseInstanceId.getInstance().getToken() has the new one. */
    public void onTokenRefresh() {
    }
}
