/*
 * Tests the player fragment for one of ANA's own videos against the stub server: featuring it,
 * making it viral, and its statistics. The player helper opens the player from the my-videos list
 * and waits until the loading bar is gone and the feature-cost request was made, so each action
 * starts from a loaded screen. The feature and accept helpers press a button and wait for the
 * expected toast. Between steps, the tests set ANA's credits in the server state to steer each
 * answer: too few credits, success, then a refusal for repeating the action.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.home;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.text;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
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

import app.dialogs.StatsDialog;
import app.dialogs.ViralizerDialog;
import app.fragments.VideoPlayerFragment;
import stubserver.StubServer;

/** My player: J37 feature my video, J38 make it viral, J39 its statistics. */
@RunWith(RobolectricTestRunner.class)
public class MyPlayerTest {
    static final String ANA = MyVideosTest.ANA;
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /** My videos, then the player of one row (0 is anaV0000002, 1 anaV0000001), its costs loaded. */
    private VideoPlayerFragment player(MainActivity home, int row) {
        // myVideos waits for two rows. row + 1 skips the list's header, so row 1 clicks position
        // 2, which is anaV0000001.
        MyVideosTest.myVideos(home, R.id.menu_my_videos, 2).performItemClick(null, row + 1, 0);
        VideoPlayerFragment player = shown(home, VideoPlayerFragment.class);
        waitFor(() -> player.getView().findViewById(R.id.layoutbar).getVisibility() == View.GONE
                && server.requests("costo_destacar").size() > 0);
        return player;
    }

    private void feature(MainActivity home, VideoPlayerFragment player, String toast) {
        player.getView().findViewById(R.id.destacar_video).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation must quote the feature cost of 1500 with a space on each side, so a
        // longer number that merely contains 1500 would not match.
        assertTrue(shadowOf(confirm).getMessage().toString().contains(" 1500 "));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void featuringCostsCreditsAndWorksOnce() {
        MainActivity home = home(ANA);
        // Guide step "3" in the preferences makes the not-enough-credits answer open the guide
        // dialog with "m3", as asserted below.
        AppTestSupport.prefs().edit().putString("guia", "3").commit();
        VideoPlayerFragment player = player(home, 1);
        server.state.setCredits(ANA, 1000);
        feature(home, player, home.getString(R.string.e_enough));
        assertEquals("m3", shown(home, app.dialogs.GuideDialog.class).getArguments().getString("guia"));

        // With 5000 credits the feature succeeds and leaves 5000 - 1500 = 3500, the balance
        // asserted next.
        server.state.setCredits(ANA, 5000);
        feature(home, player, home.getString(R.string.mi_reproductor_destacado_succefull));
        assertEquals(3500, server.state.credits(ANA));
        assertTrue(server.state.promo("anaV0000001").featured);
        // A successful feature replaces the player with a new instance for the same video. That
        // instance loads its costs again, so the wait below expects the cost request count to
        // reach 2 before the next attempt.
        VideoPlayerFragment again = shown(home, VideoPlayerFragment.class);
        assertNotSame(player, again);
        assertEquals("anaV0000001", again.getArguments().getString("id_video"));
        waitFor(() -> server.requests("costo_destacar").size() == 2
                && again.getView().findViewById(R.id.layoutbar).getVisibility() == View.GONE);

        // A second feature of the same video is refused with the error toast.
        feature(home, again, home.getString(R.string.mi_reproductor_destacado_error));
    }

    @Test
    public void onAndroid44DecliningThePlayerWarningStillStartsThePlayer() {
        // Reporting Android 4.4.2 makes the player show a warning dialog first. Pressing its
        // negative button must still leave a Play control in the player layout.
        org.robolectric.shadows.ShadowBuild.setVersionRelease("4.4.2");
        VideoPlayerFragment player = player(home(ANA), 1);
        assertEquals(player.getString(R.string.alerta_yt_etitulo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> AppTestSupport.texts(player.getView().findViewById(R.id.youtube_layout)).contains("Play"));
    }

    private ViralizerDialog viralizer(MainActivity home, int row) {
        player(home, row).getView().findViewById(R.id.viralizar_video).performClick();
        ViralizerDialog dialog = shown(home, ViralizerDialog.class);
        // The wait needs both the rating request and a description that has changed from the base
        // description, which happens once the rating's verdict text is shown.
        waitFor(() -> server.requests("traer_calificacion").size() > 0
                && !text(dialog.getView().findViewById(R.id.dialogv_desc)).equals(home.getString(R.string.dialogv_descripcion) + "\n"));
        return dialog;
    }

    private void accept(ViralizerDialog dialog, String toast) {
        dialog.getView().findViewById(R.id.dialogv_aceptar).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWellRatedRunningVideoCanBeMadeViralForItsCost() {
        MainActivity home = home(ANA);
        ViralizerDialog dialog = viralizer(home, 1);
        assertEquals("Cost in credits: 2000\n", text(dialog.getView().findViewById(R.id.dialogv_costo)));
        assertEquals(home.getString(R.string.dialogv_descripcion_apto) + "\n", text(dialog.getView().findViewById(R.id.dialogv_desc)));
        // With 1000 credits the 2000 cost is not covered, which gives the 4021 error. With 5000
        // credits the success leaves 5000 - 2000 = 3000, and a second acceptance gets the 401
        // refusal.
        server.state.setCredits(ANA, 1000);
        accept(dialog, home.getString(R.string.dialogv_error4021));

        server.state.setCredits(ANA, 5000);
        accept(dialog, home.getString(R.string.dialogv_sucess));
        assertEquals(3000, server.state.credits(ANA));
        accept(dialog, home.getString(R.string.dialogv_error401));
    }

    @Test
    public void aFinishedVideoCannotBeMadeViral() {
        MainActivity home = home(ANA);
        // Row 0 is anaV0000002, the finished video, so the description shows the not-suitable
        // verdict.
        ViralizerDialog dialog = viralizer(home, 0);
        assertEquals(home.getString(R.string.dialogv_descripcion_no_apto) + "\n", text(dialog.getView().findViewById(R.id.dialogv_desc)));
    }

    @Test
    public void statisticsShowViewsRatingAndShares() {
        MainActivity home = home(ANA);
        View player = player(home, 1).getView();
        player.findViewById(R.id.estadisticas).performClick();
        StatsDialog stats = shown(home, StatsDialog.class);
        // The views text is a bare newline until the statistics arrive.
        waitFor(() -> !text(stats.getView().findViewById(R.id.stat_raiser_views)).equals("\n"));
        assertEquals("Best indie game of the year - full playthrough\nViews\n12\nInterested viewers\n2\nRating\n4.5\n"
                + "Shares on Facebook\n1\nShares on Twitter\n1\nClose\n", text(stats.getView()));

        stats.getView().findViewById(R.id.dialog_ia_cancelar).performClick();
        server.state.promo("anaV0000001").channelId = MyVideosTest.LEO;   // no longer mine: "500", after the dialog is closed
        // While the server's monitor is held, the stats dialog is opened and closed before the
        // server can answer. The test then waits for the second statistics request and runs 1500
        // ms more, so the late answer is handled with the dialog already gone.
        synchronized (server) {
            player.findViewById(R.id.estadisticas).performClick();
            shown(home, StatsDialog.class).getView().findViewById(R.id.dialog_ia_cancelar).performClick();
            assertNull(shown(home, StatsDialog.class));
        }
        waitFor(() -> server.requests("traer_estadisticas").size() == 2);
        AppTestSupport.runFor(1500);
    }
}
