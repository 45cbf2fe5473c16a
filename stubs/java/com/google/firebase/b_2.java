// Stand-in for Firebase's FirebaseApp, under the name the decompiled analytics connector
// (com/google/firebase/analytics/connector/b_2.java) calls it by: the one default app, with the library versions
// it registers, the user-agent publisher built from them (com/google/firebase/d/b_2.java) and the analytics
// connector. It is also the app's component container and event subscriber.
package com.google.firebase;

import android.content.Context;
import android.os.Build;

import com.google.firebase.a.EventHandler;
import com.google.firebase.d.e_2;
import com.google.firebase.d.g_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class b_2 implements com.google.firebase.components.e_2, com.google.firebase.a.d_2 {
    private static final b_2 INSTANCE = new b_2();
    private final Set<e_2> libraryVersions = new LinkedHashSet<>();
    private final List<EventHandler<?>> subscribers = new ArrayList<>();

    private b_2() {
        libraryVersions.add(e_2.a("fire-android", String.valueOf(Build.VERSION.SDK_INT)));
        libraryVersions.add(e_2.a("fire-iid", "17.1.2"));
        libraryVersions.add(e_2.a("fire-fcm", "17.3.4"));
    }

    public static b_2 getInstance() {
        return INSTANCE;
    }

    /** isDefaultApp: this is the only app. */
    public boolean f() {
        return true;
    }

    /** isDataCollectionDefaultEnabled */
    public boolean e() {
        return true;
    }

    /** setOf: the library versions; nothing else is registered as a set. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> Set<T> b(Class<T> type) {
        return type == e_2.class ? (Set<T>) Collections.unmodifiableSet(libraryVersions) : Collections.<T>emptySet();
    }

    /** subscribe: nothing here publishes a change of the collection default, so handlers are only kept. */
    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        subscribers.add(handler);
    }

    /** What Firebase's requests carry as "x-firebase-client": the user agent the registered versions make. */
    public String getUserAgent() {
        g_2 publisher = com.google.firebase.d.b_2.b().factory().create(this);
        return publisher.a();
    }

    public com.google.firebase.analytics.connector.a_2 getAnalyticsConnector(Context context) {
        return com.google.firebase.analytics.connector.b_2.a(this, context, this);
    }
}
