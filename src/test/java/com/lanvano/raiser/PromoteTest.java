/*
 * Robolectric tests of promoting one's own video: checking a pasted link on UploadVideoFragment,
 * pricing views on ElixirFragment, and paying through UploadVideoDialog, both for a new promotion
 * and for an update. The static helpers chain together: settings clicks the menu item, calls
 * check, waits for the continue button, opens ElixirFragment and waits for its credit header;
 * slide and promote move the slider and open the payment dialog; pay confirms it and waits for a
 * toast. Each test gets a fresh server in setUp and opens home as ANA or LEO itself, then asserts
 * on toasts, dialogs, fragment arguments and server state.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.home;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.text;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialogs.UploadVideoDialog;
import app.fragments.ElixirFragment;
import app.fragments.GroupListFragment;
import app.fragments.UploadVideoFragment;
import stubserver.StubServer;

/** J32 add my video by link, J33 configure its promotion, J34 confirm and pay (new and update). */
@RunWith(RobolectricTestRunner.class)
public class PromoteTest {
    /**
     * The ids are taken from MyVideosTest so both test classes work on the same seeded channels.
     */
    static final String ANA = MyVideosTest.ANA, LEO = MyVideosTest.LEO;
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /** Pastes a link on the video link screen and checks it. */
    static View check(MainActivity home, String link) {
        // Returns the screen rather than a result because the check may answer later; callers wait
        // on the screen's views.
        View screen = shown(home, UploadVideoFragment.class).getView();
        ((EditText) screen.findViewById(R.id.et_busqueda_por_titulo)).setText(link);
        screen.findViewById(R.id.btn_vc_verificar).performClick();
        return screen;
    }

    /** From the menu's "promote a video" to the promotion settings of one of my videos, loaded. */
    static View settings(MainActivity home, String videoId) {
        shadowOf(home).clickMenuItem(R.id.menu_promote);
        View screen = check(home, "https://youtu.be/" + videoId);
        // btn_tutorial_is becomes visible only after a successful check, so waiting for it marks
        // the video as accepted.
        waitFor(() -> screen.findViewById(R.id.btn_tutorial_is).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_tutorial_is).performClick();
        View elixir = shown(home, ElixirFragment.class).getView();
        // The "You have" header shows that the credit figures have loaded, so later slides are
        // priced with real numbers.
        waitFor(() -> text(elixir.findViewById(R.id.titulo_elixir)).startsWith("You have"));
        return elixir;
    }

    /** Moves the views slider as a finger would, and lets go. */
    static void slide(View elixir, int views) {
        SeekBar bar = elixir.findViewById(R.id.seekBarDescubrimiento);
        bar.setProgress(views);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked by hand; the
        // price labels update only after this call.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * Returns the payment dialog, or null when the tap is refused, as the LEO test with too few
     * credits expects.
     */
    static UploadVideoDialog promote(MainActivity home, View elixir, int views) {
        slide(elixir, views);
        elixir.findViewById(R.id.btn_subir_video).performClick();
        return shown(home, UploadVideoDialog.class);
    }

    @Test
    public void aVideoOfMyChannelGoesOnToItsPromotionSettings() {
        MainActivity home = home(ANA);
        shadowOf(home).clickMenuItem(R.id.menu_promote);
        View screen = check(home, "https://www.youtube.com/watch?v=anaV0000003");
        waitFor(() -> screen.findViewById(R.id.btn_tutorial_is).getVisibility() == View.VISIBLE);
        assertEquals("Minecraft survival tips for beginners\n", text(screen.findViewById(R.id.tv_fsv_titulo)));
        // After a successful check the verify button is hidden, so the only way on is the continue
        // button.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_vc_verificar).getVisibility());

        screen.findViewById(R.id.btn_tutorial_is).performClick();
        Bundle args = shown(home, ElixirFragment.class).getArguments();
        assertEquals("anaV0000003", args.getString("id_video"));
        // "1" in boolean_nuevo marks a new promotion; the update path reaches ElixirFragment
        // through the player instead.
        assertEquals("1", args.getString("boolean_nuevo"));
        assertEquals("Minecraft survival tips for beginners", args.getString("titulo_video"));
        assertEquals("http://images.example/vi/anaV0000003/hqdefault.jpg", args.getString("link_imagen"));
    }

    @Test
    public void linksToOthersVideosUnknownOrLiveOnesAreRefused() {
        MainActivity home = home(ANA);
        shadowOf(home).clickMenuItem(R.id.menu_promote);
        // The empty link and the non-video link are refused locally, so their toasts are asserted
        // at once without waiting.
        check(home, "");
        assertEquals(home.getString(R.string.tv_login_by_video_missing_link), ShadowToast.getTextOfLatestToast());
        check(home, "https://www.youtube.com/channel/abc");
        assertEquals(home.getString(R.string.t_error_link), ShadowToast.getTextOfLatestToast());
        check(home, "https://www.youtube.com/watch?v=leoV0000001");
        // A video from another channel needs the server's answer, hence the wait.
        waitFor(() -> home.getString(R.string.t_canal_incorrect).equals(ShadowToast.getTextOfLatestToast()));
        check(home, "https://www.youtube.com/watch?v=leoV0000001");
        // The same link again is refused at once as already checked, without asking the server.
        assertEquals(home.getString(R.string.tv_fsv_video_already), ShadowToast.getTextOfLatestToast());
        check(home, "https://www.youtube.com/watch?v=nosuchvideo");
        waitFor(() -> home.getString(R.string.t_error_link).equals(ShadowToast.getTextOfLatestToast())
                && server.requests("videos").size() == 2);

        View screen = check(home, "https://www.youtube.com/watch?v=anaV0000004");
        waitFor(() -> screen.findViewById(R.id.btn_tutorial_is).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_tutorial_is).performClick();
        // anaV0000004 passes the link check but is refused on continue, and ElixirFragment is
        // never shown.
        assertEquals(home.getString(R.string.error_live), ShadowToast.getTextOfLatestToast());
        assertNull(shown(home, ElixirFragment.class));

        server.state.video("anaV0000002").channelId = null;   // a reply without its channel
        check(home, "https://www.youtube.com/watch?v=anaV0000002");
        // A reply without a channel shows "Error 657: " followed by the connection error text.
        waitFor(() -> ("Error 657: " + home.getString(R.string.e_connection)).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsPriceTheViewsAndHandTheVideoToPayment() {
        MainActivity home = home(ANA);
        View elixir = settings(home, "anaV0000003");
        assertEquals("You have 5000 credits to spend.\n", text(elixir.findViewById(R.id.titulo_elixir)));
        // Tapping before the slider has moved is refused with miss_desc.
        elixir.findViewById(R.id.btn_subir_video).performClick();
        assertEquals(home.getString(R.string.miss_desc), ShadowToast.getTextOfLatestToast());

        slide(elixir, 60);
        // 60 views cost 1200 of the 5000 credits, which is 20 credits per view; the same rate
        // gives 620 for 31 views in the LEO test.
        assertEquals("1200 / 5000\n", text(elixir.findViewById(R.id.tv_costo_total)));
        assertEquals("60/500\n", text(elixir.findViewById(R.id.prev_cost_desc)));
        // promote sets the slider to 60 again and taps upload; the dialog receives the price as
        // the string "1200" and nuevo "1".
        UploadVideoDialog pay = promote(home, elixir, 60);
        Bundle args = pay.getArguments();
        assertEquals("1200", args.getString("num_creditos"));
        assertEquals("1", args.getString("nuevo"));
        assertEquals("anaV0000003", args.getString("id_video"));
        assertEquals("Minecraft survival tips for beginners\n", text(pay.getView().findViewById(R.id.dsv_titulo_video)));
    }

    @Test
    public void uploadTappedBeforeTheFiguresArriveOpensNoPayment() {
        MainActivity home = home(ANA);
        settings(home, "anaV0000003");
        // Going back lands on UploadVideoFragment with the link already checked, so continue can
        // be tapped again without a new check.
        home.getSupportFragmentManager().popBackStackImmediate();   // back to the checked link, then on again
        // Holding the server's lock keeps the figures from arriving, so both taps happen before
        // ElixirFragment has its prices.
        synchronized (server) {   // the server holds the settings' figures back
            shown(home, UploadVideoFragment.class).getView().findViewById(R.id.btn_tutorial_is).performClick();
            shown(home, ElixirFragment.class).getView().findViewById(R.id.btn_subir_video).performClick();
        }
        // An upload without figures brings up the same dialog title as the missing-group case, and
        // no payment dialog opens.
        assertEquals(home.getString(R.string.dsv_alerta_error_grupo_titulo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shown(home, UploadVideoDialog.class));
    }

    @Test
    public void aPromotionNeedsAGroupAndEnoughPoints() {
        MainActivity home = home(LEO);
        View elixir = settings(home, "leoV0000003");
        slide(elixir, 10);
        elixir.findViewById(R.id.btn_subir_video).performClick();
        // LEO has no group at first, so upload brings up the group error dialog; its positive
        // button leads to GroupListFragment.
        AlertDialog noGroup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.dsv_alerta_error_grupo_titulo), shadowOf(noGroup).getTitle().toString());
        noGroup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(shown(home, GroupListFragment.class));

        server.state.user(LEO).groupId = "1";
        // The group is set on the server first; leaving the group list and calling settings again
        // reloads the screen, so the new group is read.
        home.getSupportFragmentManager().popBackStack();
        elixir = settings(home, "leoV0000003");
        // 31 views × 20 = 620 credits against a balance of 600, so the tap is refused; 30 views
        // cost exactly 600 and are allowed, so the whole balance may be spent.
        assertNull(promote(home, elixir, 31));   // 620 credits, Leo has 600
        assertEquals(home.getString(R.string.toast_tutorial_e3), ShadowToast.getTextOfLatestToast());
        assertNotNull(promote(home, elixir, 30));
    }

    private static void pay(UploadVideoDialog dialog) {
        // Clearing the toasts first means the wait below sees only the toast this payment
        // produces.
        ShadowToast.reset();
        dialog.getView().findViewById(R.id.dsv_btn_aceptar).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** My videos, my player on anaV0000001, then its "add views": the settings of an update. */
    private static View rePromote(MainActivity home) {
        // Row 2 of the my-videos list is anaV0000001; its player's compartir_video button opens
        // ElixirFragment as an update.
        MyVideosTest.myVideos(home, R.id.menu_my_videos, 2).performItemClick(null, 2, 0);
        shown(home, app.fragments.VideoPlayerFragment.class).getView().findViewById(R.id.compartir_video).performClick();
        View elixir = shown(home, ElixirFragment.class).getView();
        waitFor(() -> text(elixir.findViewById(R.id.titulo_elixir)).startsWith("You have"));
        return elixir;
    }

    @Test
    public void payingPutsTheVideoInThePoolAndInMyVideos() {
        MainActivity home = home(ANA);
        View elixir = settings(home, "anaV0000003");
        pay(promote(home, elixir, 60));
        assertEquals(home.getString(R.string.toast_tutorial_ok), ShadowToast.getTextOfLatestToast());
        assertNull(shown(home, UploadVideoDialog.class));
        // The upload button stays disabled after payment, so the same settings cannot be paid
        // twice.
        assertFalse(elixir.findViewById(R.id.btn_subir_video).isEnabled());
        // 5000 − 60 × 20 = 3800 credits remain.
        assertEquals(3800, server.state.credits(ANA));
        assertTrue(server.state.promo("anaV0000003").active);
        // The title sent to enviarPool_v4 has none of the trailing newline that the screen's
        // text() shows.
        assertEquals("Minecraft survival tips for beginners", server.requests("enviarPool_v4").get(0).f("titulo"));

        MyVideosTest.myVideos(home, R.id.menu_my_videos, 3);
    }

    @Test
    public void anUpdateAddsViewsUnlessFeaturedAndTheServerRefusalsAreShown() {
        MainActivity home = home(ANA);
        View elixir = rePromote(home);
        // In update mode the upload button reads dsv_actualizar.
        assertEquals(home.getString(R.string.dsv_actualizar) + "\n", text(elixir.findViewById(R.id.btn_subir_video)));
        pay(promote(home, elixir, 10));
        assertEquals(home.getString(R.string.toast_tutorial_ok_actualiza), ShadowToast.getTextOfLatestToast());
        // 10 views × 20 = 200 credits, so 4800 remain; the target grows from 100 to 110.
        assertEquals(4800, server.state.credits(ANA));
        assertEquals(110, server.state.promo("anaV0000001").targetViews);

        // Updating a featured promotion is refused by the server with actualizar_destacado_error.
        server.state.promo("anaV0000001").featured = true;
        pay(promote(home, rePromote(home), 10));
        assertEquals(home.getString(R.string.actualizar_destacado_error), ShadowToast.getTextOfLatestToast());

        pay(promote(home, settings(home, "anaV0000001"), 10));   // already in promotion
        assertEquals(home.getString(R.string.toast_tutorial_e2), ShadowToast.getTextOfLatestToast());

        elixir = settings(home, "anaV0000005");
        // The balance drops after the settings were loaded with 5000, so the app opens the payment
        // dialog, but the server refuses it with toast_tutorial_e3_2 and creates no promo.
        server.state.setCredits(ANA, 100);   // spent meanwhile
        pay(promote(home, elixir, 10));
        assertEquals(home.getString(R.string.toast_tutorial_e3_2), ShadowToast.getTextOfLatestToast());
        assertNull(server.state.promo("anaV0000005"));
    }
}
