// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no connection to FCM. A message arrives as the
// Intent that starts the service (its extras are the message, as FCM delivers it); a test
// starts it as the push server's delivery would.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.EnhancedIntentService;

public class FirebaseMessagingService extends EnhancedIntentService {

    @Override
    public void handleIntent(Intent intent) {
        // Any intent counts as a message here, while the library checks the intent's action first.
        onMessageReceived(new RemoteMessage(intent.getExtras() == null ? new Bundle() : intent.getExtras()));
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
