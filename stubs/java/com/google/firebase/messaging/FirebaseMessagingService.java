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
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // Messages sent with analytics on ("google.c.a.e" = "1") are counted, as FCM does, through the
        // analytics connector: a "received" event and the last notification's campaign.
        if ("1".equals(extras.getString("google.c.a.e"))) {
            String campaign = extras.getString("google.c.a.c_id");
            Bundle params = new Bundle();
            params.putString("_nmid", campaign);
            com.google.firebase.analytics.connector.a_2 analytics = com.google.firebase.b_2.getInstance().getAnalyticsConnector(this);
            analytics.a("fcm", "_nr", params);
            analytics.a("fcm", "_ln", (Object) campaign);
        }
        onMessageReceived(new RemoteMessage(extras));
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
