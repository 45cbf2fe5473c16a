// Stand-in for Twitter Kit's SessionManager: the active session, kept in the app's preferences as the kit keeps it.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager<T extends TwitterSession> {
    private final SharedPreferences store;

    SessionManager(Context context) {
        store = context.getSharedPreferences("com.twitter.sdk.android:session_store", Context.MODE_PRIVATE);
    }

    /** The signed-in user, or null before sign-in. */
    @SuppressWarnings("unchecked")
    public T getActiveSession() {
        long id = store.getLong("user_id", 0);
        return id == 0 ? null : (T) new TwitterSession(id, store.getString("user_name", ""));
    }

    public void setActiveSession(T session) {
        store.edit().putLong("user_id", session.getUserId()).putString("user_name", session.getUserName()).apply();
    }
}
