package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.p;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.a.d_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton around AppMeasurement. Only the first call to a() decides its setup.
 */
public class b_2 implements a_2 {
    private static volatile a_2 b;
    private final AppMeasurement c;
    final Map<String, Object> a;

    private b_2(AppMeasurement appMeasurement) {
        p.a(appMeasurement);
        this.c = appMeasurement;
        a = new ConcurrentHashMap<>();
    }

    public static a_2 a(com.google.firebase.b_2 firebaseApp, Context context, d_2 subscriber) {
        p.a(firebaseApp);
        p.a(context);
        p.a(subscriber);
        p.a(context.getApplicationContext());
        // Double-checked locking. This relies on b being volatile, so other threads never see a
        // half-built instance. Arguments from later calls are ignored.
        if (b == null) {
            synchronized (b_2.class) {
                if (b == null) {
                    Bundle bundle = new Bundle(1);
                    // Only in this case does the bundle carry the default flag and the
                    // subscription exist. Otherwise the bundle stays empty.
                    if (firebaseApp.f()) {
                        // keep the measurement's collection flag in sync with later changes
                        subscriber.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a_2) event.b()).a;
                            // Locking on the class makes an event wait until b has been assigned
                            // inside the outer lock. That way b is never null here.
                            synchronized (b_2.class) {
                                ((b_2) b).c.a(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.e());
                    }
                    b = new b_2(av.a(context, l.a(bundle)).i());
                }
            }
        }
        return b;
    }

    @Override
    public void a(String origin, String name, Bundle bundle) {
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
        c.logEventInternal(origin, name, bundle);
    }

    @Override
    public void a(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin, name)) {
            return;
        }
        c.a(origin, name, value);
    }
}
