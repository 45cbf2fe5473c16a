/*
 * Follows a push token from FirebaseInstanceId into prefs ("useregid") and into the stub server's
 * "gcm_token" requests. The token-refresh service stores every token it gets. With a "userid" it
 * sends the token; without one it sets "flagRegid" to "1" and keeps it until sign-in sends it and
 * clears the flag. The welcome screen starts RegistrationIntentService, which the test runs
 * itself. Server state is checked with waitFor because the send does not finish within the service
 * call.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushnotifications.MyInstanceIDListenerService;
import pushnotifications.RegistrationIntentService;
import stubserver.StubServer;

/** J9: registering the device for push notifications, with the push server's token handed in. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    /**
     * Both the prefs user id and the key for this user in the stub server's state.
     */
    static final String ANA = "UCanaPlays0000000000001A";

    @Test
    public void aNewTokenIsStoredAndSentForTheSignedInUser() {
        StubServer server = server();
        prefs().edit().putString("userid", ANA).putString("useregid", "push-token-ana").commit();
        // The token handed in here is the one the refresh service started next should receive.
        FirebaseInstanceId.issueToken("push-token-ana-2");
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);

        // Prefs are updated by the time the service call returns; the server side needs waitFor.
        assertEquals("push-token-ana-2", prefs().getString("useregid", null));
        waitFor(() -> server.state.user(ANA).pushToken.equals("push-token-ana-2"));
        // The first token request also reports the app version, "1.0".
        assertEquals("1.0", server.requests("gcm_token").get(0).f("app_version"));
    }

    @Test
    public void withoutAUserTheTokenIsKeptUntilSignIn() {
        StubServer server = server();
        FirebaseInstanceId.issueToken("push-token-new");
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals("push-token-new", prefs().getString("useregid", null));
        // "1" marks a token that was stored but not yet sent.
        assertEquals("1", prefs().getString("flagRegid", null));

        prefs().edit().clear().commit();                      // the welcome screen registers the device too
        Robolectric.buildActivity(bienvenidaActivity.class).create();
        // Confirms that creating the welcome activity started the registration service, and
        // captures its intent to run it by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the intent service's work on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        assertEquals("push-token-new", prefs().getString("useregid", null));
        assertEquals("1", prefs().getString("flagRegid", null));
        // With no user, neither the refresh service nor the registration service has sent a token.
        assertTrue(server.requests("gcm_token").isEmpty());

        assertTrue(signInWith("anaV0000001") instanceof MainActivity);   // once signed in, the kept token goes out
        waitFor(() -> server.state.user(ANA).pushToken.equals("push-token-new"));
        // The flag is cleared once the kept token has gone out.
        assertNull(prefs().getString("flagRegid", null));
    }

    @Test
    public void anUnchangedTokenIsNotSentAgain() {
        StubServer server = server();
        prefs().edit().putString("userid", ANA).putString("useregid", "push-token-ana").commit();
        FirebaseInstanceId.issueToken("push-token-ana");
        // This token equals the stored "useregid", so this refresh sends nothing. That is why
        // exactly one "gcm_token" request is counted below.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        FirebaseInstanceId.issueToken("push-token-ana-3");     // tasks run one after the other: only this one goes out
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        waitFor(() -> server.state.user(ANA).pushToken.equals("push-token-ana-3"));
        assertEquals(1, server.requests("gcm_token").size());
        assertNull(prefs().getString("flagRegid", null));
    }
}
