package com.lanvano.raiser;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.a_2;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J77: the two decompiled Firebase library files, as the Firebase stand-in uses them. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseLibraryTest {

    @Test
    public void theUserAgentNamesEachRegisteredLibraryAndVersion() {
        assertEquals("fire-android/35 fire-iid/17.1.2 fire-fcm/17.3.4", com.google.firebase.b_2.getInstance().getUserAgent());
    }

    @Test
    public void theConnectorDropsWhatItsChecksRefuse() {
        a_2 connector = com.google.firebase.b_2.getInstance().getAnalyticsConnector(RuntimeEnvironment.getApplication());
        AppMeasurement.EVENTS.clear();
        AppMeasurement.USER_PROPERTIES.clear();
        Bundle debug = new Bundle();
        debug.putString("_dbg", "1");

        connector.a("app", "_nr", new Bundle());      // the measurement's own origin
        connector.a("fcm", "_e", new Bundle());       // the measurement's own event
        connector.a("fcm", "_nr", debug);             // one of its own parameters
        connector.a("frc", "_cmp", new Bundle());     // a campaign from a library that has none
        connector.a("fcm", "_cmp", new Bundle());
        connector.a("fcm", "_nr", (Bundle) null);
        connector.a("frc", "_ln", (Object) "campaign-1");
        connector.a("fcm", "_ln", (Object) "campaign-2");

        assertEquals(Arrays.asList("fcm/_cmp {_cis=fcm_integration}", "fcm/_nr {}"), AppMeasurement.EVENTS);
        assertEquals(Arrays.asList("fcm/_ln=campaign-2"), AppMeasurement.USER_PROPERTIES);
    }

    @Test
    public void aMessageSentWithAnalyticsIsCountedThroughTheConnector() {
        AppMeasurement.EVENTS.clear();
        AppMeasurement.USER_PROPERTIES.clear();
        PushMessageTest.deliver("c1", "Leo", "google.c.a.e", "1", "google.c.a.c_id", "campaign-7");
        PushMessageTest.deliver("c1", "Leo");
        assertEquals(Arrays.asList("fcm/_nr {_nmid=campaign-7}"), AppMeasurement.EVENTS);
        assertEquals(Arrays.asList("fcm/_ln=campaign-7"), AppMeasurement.USER_PROPERTIES);
    }
}
