// Stand-in for Firebase's FirebaseApp: the one default app, with the library versions it registers, the user-agent
// publisher built from them (DefaultUserAgentPublisher) and the analytics connector (AnalyticsConnectorImpl). It is also the app's component container and event subscriber.
package com.google.firebase;

import android.content.Context;
import android.os.Build;

import com.google.firebase.events.EventHandler;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class FirebaseApp implements com.google.firebase.components.ComponentContainer, com.google.firebase.events.Subscriber {
    private static final FirebaseApp INSTANCE = new FirebaseApp();
    private final Set<LibraryVersion> libraryVersions = new LinkedHashSet<>();
    private final List<EventHandler<?>> subscribers = new ArrayList<>();

    private FirebaseApp() {
        libraryVersions.add(LibraryVersion.create("fire-android", String.valueOf(Build.VERSION.SDK_INT)));
        libraryVersions.add(LibraryVersion.create("fire-iid", "17.1.2"));
        libraryVersions.add(LibraryVersion.create("fire-fcm", "17.3.4"));
    }

    public static FirebaseApp getInstance() {
        // This always returns the one app. The real getInstance throws IllegalStateException when
        // no default app has been initialized.
        return INSTANCE;
    }

    /** This is the only app. */
    public boolean isDefaultApp() {
        return true;
    }

    public boolean isDataCollectionDefaultEnabled() {
        // This is always true here. The real app reads a stored or manifest setting, which
        // setDataCollectionDefaultEnabled can change.
        return true;
    }

    /** The library versions; nothing else is registered as a set. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> Set<T> setOf(Class<T> type) {
        return type == LibraryVersion.class ? (Set<T>) Collections.unmodifiableSet(libraryVersions) : Collections.<T>emptySet();
    }

    /** Nothing here publishes a change of the collection default, so handlers are only kept. */
    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        subscribers.add(handler);
    }

    /** What Firebase's requests carry as "x-firebase-client": the user agent the registered versions make. */
    public String getUserAgent() {
        UserAgentPublisher publisher = com.google.firebase.platforminfo.DefaultUserAgentPublisher.component().getFactory().create(this);
        return publisher.getUserAgent();
    }

    public com.google.firebase.analytics.connector.AnalyticsConnector getAnalyticsConnector(Context context) {
        return com.google.firebase.analytics.connector.AnalyticsConnectorImpl.getInstance(this, context, this);
    }
}
