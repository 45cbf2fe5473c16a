/*
 * Launches bienvenidaActivity under Robolectric and checks where it routes. For a new user, the
 * video button leads to LoginByYoutubeVideo after a server status check over HTTPS. Maintenance
 * shows a dialog and starts nothing. A stored userid opens MainActivity only when the server knows
 * that user. The privacy link opens a browser, or toasts when no app can handle it. Tests that
 * need a stored user write the preferences before launch.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.prefs;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static com.lanvano.raiser.AppTestSupport.waitForAlert;
import static com.lanvano.raiser.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J1 start (server check and routing) and J5 privacy policy, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Runs before every test, so each test works with the server that server() returns at that
        // point.
        server = AppTestSupport.server();
    }

    private bienvenidaActivity launch() {
        return Robolectric.buildActivity(bienvenidaActivity.class).setup().get();
    }

    @Test
    public void newUserChecksServerThenSignsInByVideo() {
        bienvenidaActivity activity = launch();
        activity.findViewById(R.id.btn_video).performClick();
        Intent next = waitForStarted();
        assertEquals(LoginByYoutubeVideo.class.getName(), next.getComponent().getClassName());
        // The status check leaves the backend host in preferences under sv_host.
        assertEquals("https://backend.example/app/", prefs().getString("sv_host", null));
        // The https flag of the first estado_servidor request shows that the check went over
        // HTTPS.
        assertTrue(server.requests("estado_servidor").get(0).https);
        // The launcher finishes itself after starting the sign-in screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maintenanceShowsItsDialogAndGoesNowhere() {
        server.state.maintenance = true;
        bienvenidaActivity activity = launch();
        activity.findViewById(R.id.btn_video).performClick();
        waitForAlert();
        assertEquals(activity.getString(R.string.titulo_mantenimiento),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No started activity: the maintenance answer stopped the routing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void returningUserIsCheckedThenOpensMain() {
        prefs().edit().putString("userid", "UCanaPlays0000000000001A").commit();
        launch();
        // One second of looper time lets delayed work posted at launch run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = waitForStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // nuevousuario "0" records that the returning user is not new.
        assertEquals("0", prefs().getString("nuevousuario", null));
    }

    @Test
    public void unknownReturningUserStaysOnWelcome() {
        prefs().edit().putString("userid", "UCnobody").commit();
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits for exactly one initial-data request, then idles again, so any start that follows
        // its answer would already have happened before the null check.
        waitFor(() -> server.requests("get_datos_iniciales").size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyOpensInTheBrowserOrSaysNoAppCan() {
        bienvenidaActivity activity = launch();
        activity.findViewById(R.id.privacy).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.app-site.example/en_privacy.html", browser.getDataString());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // second tap takes the no-app branch and toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.privacy).performClick();
        assertEquals(activity.getString(R.string.e_Pool_484), ShadowToast.getTextOfLatestToast());
    }
}
