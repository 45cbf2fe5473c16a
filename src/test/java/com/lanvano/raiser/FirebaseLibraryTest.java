/*
 * Checks under Robolectric that FirebaseApp.getInstance() reports a user agent naming each
 * registered library with its version, separated by spaces, in a fixed order.
 */
package com.lanvano.raiser;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J77: the Firebase user-agent publisher, as the Firebase stand-in uses it. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseLibraryTest {

    @Test
    public void theUserAgentNamesEachRegisteredLibraryAndVersion() {
        assertEquals("fire-android/35 fire-iid/17.1.2 fire-fcm/17.3.4", com.google.firebase.FirebaseApp.getInstance().getUserAgent());
    }
}
