package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import static com.google.android.gms.common.internal.Preconditions.checkNotNull;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton around AppMeasurement. Only the first call to getInstance() decides its setup.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {
    private static volatile AnalyticsConnector instance;
    private final AppMeasurement measurement;
    final Map<String, Object> a;

    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        checkNotNull(appMeasurement);
        this.measurement = appMeasurement;
        a = new ConcurrentHashMap<>();
    }

    public static AnalyticsConnector getInstance(com.google.firebase.FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        checkNotNull(firebaseApp);
        checkNotNull(context);
        checkNotNull(subscriber);
        checkNotNull(context.getApplicationContext());
        // Double-checked locking. This relies on instance being volatile, so other threads never see a
        // half-built instance. Arguments from later calls are ignored.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // Only in this case does the bundle carry the default flag and the
                    // subscription exist. Otherwise the bundle stays empty.
                    if (firebaseApp.isDefaultApp()) {
                        // keep the measurement's collection flag in sync with later changes
                        subscriber.subscribe(com.google.firebase.DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.DataCollectionDefaultChange) event.getPayload()).enabled;
                            // Locking on the class makes an event wait until instance has been assigned
                            // inside the outer lock. That way instance is never null here.
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) instance).measurement.setMeasurementEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(av.a(context, l.a(bundle)).i());
                }
            }
        }
        return instance;
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // Null is replaced with an empty bundle, so the checks below never see null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // An event failing any check is dropped silently, with no error to the caller.
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.a(name, bundle)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin, name, bundle)) {
            return;
        }
        measurement.logEventInternal(origin, name, bundle);
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin, name)) {
            return;
        }
        measurement.setUserPropertyInternal(origin, name, value);
    }
}
