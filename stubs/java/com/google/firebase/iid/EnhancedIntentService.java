// Stand-in for the service base Firebase's messaging and instance-id services share: each intent that starts it is
// handled, then the service stops.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class EnhancedIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread here, while the library's service handles intents on a
        // worker thread.
        handleIntent(intent == null ? new Intent() : intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public abstract void handleIntent(Intent intent);
}
