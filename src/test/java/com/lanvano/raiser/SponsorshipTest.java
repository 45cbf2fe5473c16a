/*
 * Covers asking for a sponsorship of one of the user's videos from the upload screen. next opens
 * the link screen, checks a link through PromoteTest.check, waits for the next button, clicks it
 * and returns the dialog that opens. Without the app link in the video's description, the end of a
 * 15-minute wait is stored in prefs under "time", and a second try is refused without another
 * "videos" request. With the link, the confirmed request reaches the server, and a second video in
 * the same month is refused.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.home;
import static com.lanvano.raiser.AppTestSupport.prefs;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.UploadVideoFragment;
import stubserver.StubServer;

/** J31: asking for a sponsorship of one of my videos (the app link in the video's description, or a 15-minute wait). */
@RunWith(RobolectricTestRunner.class)
public class SponsorshipTest {
    static final String ANA = MyVideosTest.ANA;
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /** The sponsorship's link screen, a video of mine checked, then "next": the dialog it opens. */
    private AlertDialog next(MainActivity home, String videoId) {
        home.onUploadRequested();
        View screen = PromoteTest.check(home, "https://youtu.be/" + videoId);
        // The next button only becomes visible once the checked video is accepted.
        waitFor(() -> screen.findViewById(R.id.btn_tutorial_is).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_tutorial_is).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void withoutTheAppLinkInMyVideosDescriptionItWaitsFifteenMinutes() {
        MainActivity home = home(ANA);
        AlertDialog wait = next(home, "anaV0000003");
        assertEquals(home.getString(R.string.error_sponsor_titulo), shadowOf(wait).getTitle().toString());
        // "time" holds the wait's end in milliseconds. For example, 15 minutes less a few elapsed
        // milliseconds divides down to 14, so both values pass.
        long minutes = (prefs().getLong("time", 0) - System.currentTimeMillis()) / 60000;
        assertTrue(minutes == 14 || minutes == 15);
        wait.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog closes the upload screen.
        assertNull(shown(home, UploadVideoFragment.class));

        home.onUploadRequested();
        PromoteTest.check(home, "https://youtu.be/anaV0000003");
        // While the wait lasts, the check is refused with a toast and the "videos" count stays at
        // the first request's 1.
        assertEquals(home.getString(R.string.t_tiempo_muchas_veces), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests("videos").size());
    }

    @Test
    public void withTheAppLinkTheRequestGoesOutOnceAMonth() {
        // Both videos get the app link, so both reach the confirmation dialog.
        server.state.setVideoDescription("anaV0000003", "Tips for beginners. Get the app: bit.ly/GetApp");
        server.state.setVideoDescription("anaV0000005", "Secrets. Get the app: bit.ly/GetApp");
        MainActivity home = home(ANA);
        AlertDialog confirm = next(home, "anaV0000003");
        assertEquals(home.getString(R.string.alert_sponsor_link_detect_t), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.getString(R.string.sponsor_sucess).equals(ShadowToast.getTextOfLatestToast()));
        // The server's last recorded sponsorship holds the video's title and its description with
        // the link.
        assertEquals("Minecraft survival tips for beginners", server.state.sponsors.get(server.state.sponsors.size() - 1).title);
        assertEquals("Tips for beginners. Get the app: bit.ly/GetApp", server.state.sponsors.get(server.state.sponsors.size() - 1).description);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_sv_sponsor_t), shadowOf(done).getTitle().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shown(home, UploadVideoFragment.class));

        // A second video in the same month is refused with e_promocionado_este_mes, even after it
        // is confirmed.
        next(home, "anaV0000005").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.getString(R.string.e_promocionado_este_mes).equals(ShadowToast.getTextOfLatestToast()));
    }
}
