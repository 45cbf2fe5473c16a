/*
 * Drives the featured-objective screen through MainActivity under Robolectric against a
 * StubServer, checking which featured videos are listed, that a claim is refused until five are
 * rated, and that a claim either features the user's own video or reports there is none. Tests
 * reach the screen through open, which clicks the menu item and waits until the list holds the
 * header plus the expected rows. claim presses the claim button and accepts the confirmation
 * dialog it opens. shown returns the fragment in the container, which the tests poll to follow
 * navigation to the player and back. Server state is edited before home() so that the screen's
 * first request already sees it.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.fragments.PoolFragment;
import app.fragments.VideoPlayerFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.util.function.Supplier;

/** J17 the featured objective: rate featured videos, then claim a day of featuring for my video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeaturedObjectiveTest {
    /**
     * LEO is taken from PoolTest so both tests address the same user record in the server state;
     * ANA is a second user, needed for the successful claim.
     */
    static final String LEO = PoolTest.LEO, ANA = "UCanaPlays0000000000001A";

    StubServer server;

    @Before
    public void setUp() {
        // Kept in a field so tests can edit server.state and count the requests it recorded.
        server = server();
    }

    /** Opens the featured objective; rows unrated by the user, after the header, are awaited. */
    ListView open(MainActivity main, int rows) {
        shadowOf(main).clickMenuItem(R.id.menu_featured_objective);
        // The count is 1 + rows because position 0 is the header; waiting for the exact count also
        // waits for the reply to arrive, so callers can read rows at once.
        waitFor(() -> main.findViewById(R.id.lista_estandar) != null
                && ((ListView) main.findViewById(R.id.lista_estandar)).getCount() == 1 + rows);
        return main.findViewById(R.id.lista_estandar);
    }

    void claim(MainActivity main) {
        main.findViewById(R.id.hod_btn_canjear).performClick();
        // The dialog is taken as the latest one shown, so this must run straight after the click
        // that opens it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    Fragment shown(MainActivity main) {
        // Returns whatever fragment occupies R.id.container, letting tests poll for
        // VideoPlayerFragment2 or a PoolFragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void featuredVideosAreListedAndAClaimNeedsFiveRated() {
        MainActivity main = home(LEO);
        ListView list = open(main, 2);
        String shown = text(main.findViewById(R.id.container));
        // The whole container text doubles as the failure message, so a mismatch shows what was
        // actually on screen.
        assertTrue(shown, shown.contains("Time left: 24H 0Min"));
        assertTrue(shown, shown.contains("Best game settings for more FPS"));
        assertTrue(shown, shown.contains("Easy chocolate cake recipe"));
        assertFalse(shown, shown.contains("How to win every ranked match"));   // not featured
        // The path segments of the first objetivo_destacado request, joined with "/", must begin
        // with the user id and match the rest exactly.
        assertEquals(LEO + "/1/0/1.0", String.join("/", server.requests("objetivo_destacado").get(0).seg));

        main.findViewById(R.id.hod_btn_canjear).performClick();
        // LEO has not rated five videos, so pressing the claim button must end in the
        // od_evaluados_insuf toast.
        assertEquals(main.getString(R.string.od_evaluados_insuf), ShadowToast.getTextOfLatestToast());

        // Position 2 is the second video row because position 0 is the header.
        list.performItemClick(null, 2, 2);
        waitFor(() -> shown(main) instanceof VideoPlayerFragment2);
        assertEquals("sofV0000001", shown(main).getArguments().getString("id_video"));
        // The player receives both the row's video id and a bonus argument as strings.
        assertEquals("10", shown(main).getArguments().getString("bonus"));

        main.onBackPressed();   // asked for afresh from page 0: the header again, no row twice
        // Waiting for a second objetivo_destacado request shows that the list was requested again
        // rather than restored from the earlier view.
        waitFor(() -> shown(main) instanceof PoolFragment && main.findViewById(R.id.layoutbar).getVisibility() == View.GONE
                && server.requests("objetivo_destacado").size() == 2);
        // 3 is the header plus the two rows, so the fresh request did not append the same rows
        // twice.
        assertEquals(3, ((ListView) main.findViewById(R.id.lista_estandar)).getCount());
        assertTrue(text(main.findViewById(R.id.container)).contains("Time left: 24H 0Min"));
    }

    @Test
    public void tickingTheFilterListsAfreshAndLaterPagesStillLoad() {
        // 25 extra promos give enough rows for several pages, so scrolling past row 21 has to
        // fetch later pages.
        PoolTest.addPromos(server, 25, true);
        MainActivity main = home(LEO);
        shadowOf(main).clickMenuItem(R.id.menu_featured_objective);
        // The list is looked up again on every get, so scrolling after the filter tick works on
        // whichever list is shown then.
        Supplier<ListView> list = () -> main.findViewById(R.id.lista_estandar);
        waitFor(() -> list.get() != null);
        PoolTest.scrollPast(list, 21);   // pages 0 to 2
        find(list.get(), R.id.checkBox_sin_evaluar).performClick();   // rated ones too, from page 0
        // No assertion of its own: the test passes only if this second scroll, after the listing
        // restarted from page 0, still gets past row 21.
        PoolTest.scrollPast(list, 21);
    }

    @Test
    public void claimingFeaturesMyVideoOrSaysIHaveNone() {
        // Five rated passes the local check, so the claim goes ahead and must end in the
        // od_error_no_video_titulo dialog, since LEO has no video to feature.
        server.state.user(LEO).featuredEvaluated = 5;
        MainActivity leo = home(LEO);
        open(leo, 2);
        claim(leo);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && leo.getString(R.string.od_error_no_video_titulo)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        // ANA starts one short of five; featuring a second promo puts two rows in ANA's list.
        server.state.user(ANA).featuredEvaluated = 4;
        server.state.promo("maxV0000002").featured = true;
        MainActivity ana = home(ANA);
        ListView list = open(ana, 2);   // Max's two: Ana has rated Sofia's
        list.performItemClick(null, 1, 1);   // Max's: the fifth, rated in the player
        // VideoPlayerTest's helpers are reused on this activity by setting its main field before
        // calling them.
        VideoPlayerTest player = new VideoPlayerTest();
        player.main = ana;
        waitFor(() -> player.player() != null && player.player().isEnabled());
        player.watch(20);
        player.rate(R.id.rate4);
        player.accept();
        // Waits on the server count rather than on the screen, so the back press happens only
        // after the rating is stored.
        waitFor(() -> server.state.user(ANA).featuredEvaluated == 5);
        ana.onBackPressed();   // the header counts 5 again, so the claim goes through from here
        waitFor(() -> shown(ana) instanceof PoolFragment && text(ana.findViewById(R.id.container)).contains("Time left"));
        assertEquals(2, ((ListView) ana.findViewById(R.id.lista_estandar)).getCount());   // Max's other one, once
        // Kept to tell the PoolFragment that is reloaded after the claim apart from this one.
        Fragment before = shown(ana);
        claim(ana);
        waitFor(() -> ana.getString(R.string.mi_reproductor_destacado_succefull).equals(ShadowToast.getTextOfLatestToast()));
        // A successful claim marks ANA's own promo as featured on the server.
        assertTrue(server.state.promo("anaV0000001").featured);
        assertEquals("0", prefs().getString("nuevousuario", null));
        // The fourth objetivo_destacado request counts LEO's open, ANA's open, the reload after
        // the back press and this reload after the claim.
        waitFor(() -> shown(ana) instanceof PoolFragment && shown(ana) != before   // reloaded
                && server.requests("objetivo_destacado").size() == 4);
    }
}
