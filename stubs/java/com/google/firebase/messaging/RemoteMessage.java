// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message as FCM delivers it, the sender under "from",
// FCM's own keys under "google." and the data payload as the other string extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The sender id, or the topic ("/topics/...") the message was sent to. */
    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data payload. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only "from" and "google." keys are dropped here. The library also drops "gcm." keys,
            // "message_type" and "collapse_key".
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
