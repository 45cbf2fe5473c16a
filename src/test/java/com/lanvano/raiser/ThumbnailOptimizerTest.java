/*
 * Exercises the thumbnail optimizer flows of the home activity against the StubServer. These are
 * the hub and its tutorial, the upload step with two links and a countdown, and the competitors
 * step with related videos, keyword searches and quotas. They also cover rating other users' tests
 * for credits and the tray with its results page. Tests click views through the HomeScreens
 * helpers and then wait on conditions, because images and server replies arrive later on the
 * looper. Server state is seeded per test with extra tests, votes, credits or a category, and the
 * cout_g and cuota preferences are set directly to steer the app's local limits. Assertions read
 * toasts, view texts and the requests the server recorded.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;


import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.fragments.CompetitorsFragment;
import app.fragments.OptimizerInboxFragment;
import app.fragments.OptimizerUploadFragment;
import app.fragments.StatsFragment2;
import app.fragments.ThumbnailRatingFragment;
import stubserver.State;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailOptimizerTest extends HomeScreens {

    /** Waits for the first step of a thumbnail test and its cost. */
    void waitForUploadScreen() {
        // Ready only once the fragment's view exists and the cost text is filled.
        waitFor(() -> screen() instanceof OptimizerUploadFragment && screen().getView() != null && text(R.id.fos_costo).length() > 0);
    }

    void search(String keywords) {
        ((EditText) view(R.id.et_fops_keywords)).setText(keywords);
        // button2 runs the search with whatever the keywords field holds.
        view(R.id.button2).performClick();
    }

    @Test
    public void hubPlaysTheTutorialAndOpensTheTestAndTheTray() {
        shadowOf(home).clickMenuItem(R.id.menu_optimizer);
        waitFor(() -> screen() != null && screen().getView() != null);
        ArrayList<View> play = new ArrayList<>();
        // The list is never cleared between polls, so the wait ends once any view with Play has
        // been found.
        waitFor(() -> { screen().getView().findViewsWithText(play, "Play", View.FIND_VIEWS_WITH_TEXT); return !play.isEmpty(); });

        view(R.id.btn_optimizar_min).performClick();
        waitForUploadScreen();
        assertEquals("Test cost in credits: 500", text(R.id.fos_costo));
        // The video chosen for the test reaches the upload fragment through its arguments.
        assertEquals("anaV0000005", screen().getArguments().getString("id_video"));

        // popBackStackImmediate returns to the hub at once, so its tray button can be clicked
        // next.
        home.getSupportFragmentManager().popBackStackImmediate();
        view(R.id.btn_bandeja_min).performClick();
        waitFor(() -> screen() instanceof OptimizerInboxFragment);
    }

    @Test
    public void onAndroid44DecliningThePlayerWarningStillStartsTheTutorial() {
        // Release 4.4.2 makes the hub show the player warning before the tutorial.
        ShadowBuild.setVersionRelease("4.4.2");
        shadowOf(home).clickMenuItem(R.id.menu_optimizer);
        AlertDialog warning = waitForAlert();
        assertEquals(home.getString(R.string.alerta_yt_etitulo), shadowOf(warning).getTitle().toString());
        // Even the negative choice goes on to the tutorial.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> texts(screen().getView()).contains("Play"));
    }

    @Test
    public void leavingDuringTheCountdownStopsIt() {
        home.openOptimizer();
        waitForUploadScreen();
        // links of its own: Picasso outlives the test, and a load of it still running at the end would hold up another test's load of the same image
        ((EditText) view(R.id.et_paste_link1)).setText("http://images.example/up/left-a.jpg");
        ((EditText) view(R.id.et_paste_link2)).setText("http://images.example/up/left-b.jpg");
        view(R.id.textView57).performClick();
        home.getSupportFragmentManager().popBackStackImmediate();   // Back while it counts down
        // Six seconds of looper time would let the countdown finish if it were still running; the
        // success toast must then be absent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotEquals(home.getString(R.string.et_fos_exito), toast());
    }

    @Test
    public void trayScrolledToItsEndShowsEachTestOnce() {
        // Nine more tests for ANA, with ids TMa2 to TMa10 and one thumbnail each, so that the tray
        // has enough to page.
        for (int i = 2; i <= 10; i++) {
            State.ThumbTest more = new State.ThumbTest();
            more.id = "TMa" + i; more.owner = ANA; more.videoId = "anaV0000001";
            more.thumbs = List.of("http://images.example/up/a" + i + ".jpg");
            server.state.thumbTests.add(more);
        }
        home.openTray();
        waitFor(() -> screen() instanceof OptimizerInboxFragment && ((OptimizerInboxFragment) screen()).items.size() == 10);
        ((ListView) view(R.id.lista_estandar)).setSelection(10);   // scrolled to the end: the next page is asked for
        // Each poll idles 100 ms so the paging request and its reply can run. The wait is done
        // when a second page was asked for and the loading bar is gone.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return server.requests("get_bandeja_miniatura").size() == 2 && view(R.id.layoutbar).getVisibility() == View.GONE;
        });
        // Still 10 after the second page, so no test was appended twice.
        assertEquals(10, ((OptimizerInboxFragment) screen()).items.size());
    }

    /** The view is shown with room for every line of its text. */
    boolean shownWhole(int id) {
        TextView line = (TextView) view(id);
        // For example, three lines of height 20 need at least 60 pixels; a clipped status line
        // fails this.
        return line.isShown() && line.getHeight() >= line.getLineCount() * line.getLineHeight();
    }

    @Test
    public void hubRatesOtherUsersThumbnailsPairByPairUntilNoneAreLeft() {
        // Adds TM3 so that two tests are left to rate.
        State.ThumbTest leo = new State.ThumbTest();     // a second test to rate, beside Sofia's TM2
        leo.id = "TM3"; leo.owner = "UCleoCooks0000000000002B"; leo.videoId = "leoV0000001";
        leo.thumbs = List.of("http://images.example/up/leo-a.jpg", "http://images.example/up/leo-b.jpg");
        server.state.thumbTests.add(leo);
        shadowOf(home).clickMenuItem(R.id.menu_optimizer);
        waitFor(() -> screen() != null && screen().getView() != null);
        view(R.id.btn_evaluar_min).performClick();
        waitFor(() -> screen() instanceof ThumbnailRatingFragment && view(R.id.img_evaluar_2).isShown());

        view(R.id.img_evaluar_2).performClick();          // Sofia's second thumbnail
        waitFor(() -> text(R.id.tv_evaluar_estado).equals("Thanks! You earned 15 credits."));
        // After the second thumbnail is picked, the vote array of the second stored test reads
        // like this.
        assertArrayEquals(new int[] {1, 2, 0, 0, 0, 0}, server.state.thumbTests.get(1).votes);
        waitFor(() -> view(R.id.img_evaluar_1).isShown());   // the next pair, Leo's, under the credits earned
        assertTrue(shownWhole(R.id.tv_evaluar_estado));
        view(R.id.img_evaluar_1).performClick();          // Leo's first: the last credits stay above the empty state
        // The last reward line stays, and evaluar_nada is appended once nothing is left to rate.
        waitFor(() -> text(R.id.tv_evaluar_estado).equals("Thanks! You earned 15 credits.\n" + home.getString(R.string.evaluar_nada)));
        assertTrue(shownWhole(R.id.tv_evaluar_estado));
        assertEquals(1, leo.votes[0]);
        assertFalse(view(R.id.img_evaluar_1).isShown());
        // Two ratings of 15 each are added to the 5000 starting credits.
        assertEquals(5000 + 2 * 15, server.state.credits(ANA));
    }

    @Test
    public void thumbnailTestWithTwoLinksAndFourCompetitors() {
        shadowOf(home).clickMenuItem(R.id.menu_optimizer);
        waitFor(() -> screen() != null && screen().getView() != null);
        view(R.id.btn_optimizar_min).performClick();
        waitForUploadScreen();

        view(R.id.textView57).performClick();
        // Empty links are refused.
        assertEquals("Paste both links.", toast());
        ((EditText) view(R.id.et_paste_link1)).setText("http://images.example/up/mine-a.jpg");
        ((EditText) view(R.id.et_paste_link2)).setText("http://images.example/up/mine-a.jpg");
        view(R.id.textView57).performClick();
        // Identical links are refused before anything loads.
        assertEquals("The two links are the same.", toast());
        ((EditText) view(R.id.et_paste_link2)).setText("http://images.example/up/mine-b.jpg");
        view(R.id.textView57).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds into the countdown the button shows 3.
        assertEquals("Loading the images… 3", text(R.id.textView57));
        // Picasso hands its images to the screen in batches, a moment (of the looper's clock) later
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) view(R.id.fo_img1)).getDrawable() != null && ((ImageView) view(R.id.fo_img2)).getDrawable() != null;
        });
        // Four more seconds end the countdown, and the button turns to Next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Next", text(R.id.textView57));
        view(R.id.textView57).performClick();

        // competitors: eight videos related to mine, then a keyword search for the slots not picked
        waitFor(() -> screen() instanceof CompetitorsFragment && ((CompetitorsFragment) screen()).competitors != null);
        // The quota text carries a leading space; a search before three picks is refused.
        assertEquals(" 14", text(R.id.et_fops_cuotas));
        search("recipe #1");
        assertEquals("Pick three thumbnails before searching for more.", toast());
        view(R.id.fo_img1).performClick();
        view(R.id.fo_img2).performClick();
        view(R.id.fo_img3).performClick();
        // Clicked directly, so the search uses "recipe #1", which is still in the keywords field.
        view(R.id.button2).performClick();
        waitFor(() -> ((CompetitorsFragment) screen()).competitors.size() >= 8);
        // After that search, the per-video quota shows 2 and the general one 13.
        assertEquals(" 2", text(R.id.et_fops_cuotas_video));
        assertEquals(" 13", text(R.id.et_fops_cuotas));
        // The thumbnail URL of competitor index 3, expected later as miniatura6 in the create
        // request.
        String recipeThumb = ((CompetitorsFragment) screen()).competitors.get(3).getDetails().getThumbnails().getThumbnail().getUrl();
        view(R.id.fo_img4).performClick();
        view(R.id.fo_img5).performClick();
        assertEquals("Pick exactly four thumbnails.", toast());

        view(R.id.btn_fopd_finalizar).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The test costs 500 credits.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen() instanceof OptimizerInboxFragment);
        assertEquals("Your thumbnail test has been created.", toast());
        // The first optimizar_min request carries the video, the second own link and the picked
        // competitor thumbnail.
        StubServer.Req sent = server.requests("optimizar_min").get(0);
        assertEquals("anaV0000005", sent.f("id_video"));
        assertEquals("http://images.example/up/mine-b.jpg", sent.f("miniatura2"));
        assertEquals(recipeThumb, sent.f("miniatura6"));
        // The query reached the server whole, with its space and hash sign.
        assertTrue(server.requests("search").stream().anyMatch(r -> r.q("q").equals("recipe #1")));   // searched whole
        // 5000 minus the 500 cost of the test.
        assertEquals(4500, server.state.credits(ANA));
    }

    @Test
    public void upload_costAboveCreditsAndNoLocalCreditsStopTheTest() {
        // 400 is below the 500 the test costs.
        server.state.setCredits(ANA, 400);
        home.openOptimizer();
        waitForUploadScreen();
        Fragment first = screen();
        view(R.id.textView57).performClick();
        assertEquals("You do not have enough credits.", toast());

        // a test made today: the local credits are not refilled, and none are left
        server.state.setCredits(ANA, 5000);
        // Per the comment above, bump records a test made today. cout_g 0 then leaves no local
        // credits.
        server.state.bump(ANA, "thumbtest");
        prefs().edit().putInt("cout_g", 0).commit();
        home.openOptimizer();
        // Waits for a new upload fragment rather than the earlier one.
        waitFor(() -> screen() != first);
        waitForUploadScreen();
        view(R.id.textView57).performClick();
        assertEquals("You have no thumbnail test credits left.", toast());
    }

    /** Opens the competitors step as OptimizerUploadFragment hands it on, and waits for the related videos. */
    void openCompetitors(String videoId) {
        Fragment before = screen();
        // Calls onSubmit directly with two links and a cost of "500", bypassing the upload UI.
        home.onSubmit(videoId, "http://images.example/up/a.jpg", "http://images.example/up/b.jpg", null, "500");
        waitFor(() -> screen() != before && screen() instanceof CompetitorsFragment && ((CompetitorsFragment) screen()).competitors != null);
    }

    /** Creates the test from the competitors step and waits for the server's answer (a toast). */
    void finishAndConfirm() {
        // The finish click and the confirm click both run inside waitForToast, which waits for the
        // server's toast.
        waitForToast(() -> {
            view(R.id.btn_fopd_finalizar).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
    }

    @Test
    public void competitors_searchQuotasAndTheServersReplies() {
        // "202": this video is already being tested (TM1); "404": not enough credits
        prefs().edit().putInt("cout_g", 5).putInt("cuota", 1).commit();
        openCompetitors("anaV0000001");
        for (int slot : new int[]{R.id.fo_img1, R.id.fo_img2, R.id.fo_img3, R.id.fo_img4}) view(slot).performClick();
        finishAndConfirm();
        assertEquals("The test could not be created. Is this video already being tested?", toast());
        // Clearing the tests removes the already-tested conflict, so only the credit shortage
        // remains.
        server.state.thumbTests.clear();
        server.state.setCredits(ANA, 100);
        finishAndConfirm();
        assertEquals("You do not have enough credits for this test.", toast());
        // A failed create keeps the competitors step on screen.
        assertTrue(screen() instanceof CompetitorsFragment);

        // three searches per video (this one has had one); one that finds too few keeps the thumbnails shown
        waitForToast(() -> search("celeste"));
        assertEquals("Not enough videos were found. Try other keywords.", toast());
        assertTrue(((CompetitorsFragment) screen()).competitors.size() >= 8);
        view(R.id.fo_img4).performClick();   // unpicked, then picked again: the related video shown there
        view(R.id.fo_img4).performClick();
        waitForToast(() -> search("game"));
        // Waits until the third search request is recorded and the competitors are filled again.
        waitFor(() -> server.requests("search").size() == 3 && ((CompetitorsFragment) screen()).competitors.size() >= 8);
        search("game");
        assertEquals("You have used the three searches for this video.", toast());
        // The refused fourth search sent no request.
        assertEquals(3, server.requests("search").size());

        // the related videos took the last search credit
        prefs().edit().putInt("cout_g", 1).putInt("cuota", 0).commit();
        // A second video, with cout_g 1 and cuota 0 already in preferences.
        openCompetitors("anaV0000005");
        for (int slot : new int[]{R.id.fo_img1, R.id.fo_img2, R.id.fo_img3}) view(slot).performClick();
        search("game");
        assertEquals("You have no searches left.", toast());
    }

    @Test
    public void competitors_withoutRelatedVideosFourTypedLinksMakeTheTest() {
        server.state.video("anaV0000005").category = "music";   // no related videos: nothing to pick from
        home.onSubmit("anaV0000005", "http://images.example/up/a.jpg", "http://images.example/up/b.jpg", null, "500");
        waitFor(() -> "Not enough videos were found. Try other keywords.".equals(toast()));
        view(R.id.fo_img1).performClick();
        int[] slots = {R.id.fo_img1, R.id.fo_img2, R.id.fo_img3, R.id.fo_img4};
        for (int i = 0; i < 4; i++) {
            // A long press opens a dialog whose view is an EditText that takes a typed link.
            view(slots[i]).performLongClick();
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("http://images.example/up/c" + i + ".jpg");
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        finishAndConfirm();
        assertEquals("Your thumbnail test has been created.", toast());
        // The first typed link appears as miniatura3.
        assertEquals("http://images.example/up/c0.jpg", server.requests("optimizar_min").get(0).f("miniatura3"));
    }

    @Test
    public void trayFromItsNotificationAndResultsInBothModes() {
        // Home is opened from a notification naming the tray, with TM1 in its payload.
        openHome(notified("BandejaMiniaturas", "c9#TM1"));
        waitFor(() -> screen() instanceof OptimizerInboxFragment && ((OptimizerInboxFragment) screen()).items.size() == 1);
        ListView list = (ListView) view(R.id.lista_estandar);
        assertEquals("Best indie game of the year - full playthrough", rowText(list, 1, R.id.ip_titulo));
        assertEquals("Thumbnail test", rowText(list, 1, R.id.tv_ip_destacado));
        assertEquals("In progress", rowText(list, 1, R.id.ip_raiser_text));

        list.performItemClick(null, 1, 0);
        waitFor(() -> screen() instanceof StatsFragment2 && screen().getView() != null && text(R.id.opt_stasts_avanzado1).length() > 0);
        assertEquals("In progress", text(R.id.opt_statics_estado));
        assertEquals("2024-06-05", text(R.id.fo_tv_fecha));
        assertEquals("3/33%", text(R.id.opt_stasts_avanzado1));
        assertEquals("2/22%", text(R.id.opt_stasts_avanzado6));
        assertEquals(33, ((ProgressBar) view(R.id.opt_stats_barra1)).getProgress());
        assertEquals("Fewer than 20 votes so far: wait for more.", text(R.id.opt_statics_conslu));

        // Votes are changed on the server before the mode switch, so the refetch shows the new
        // counts; 12 of 20 votes is 60%.
        server.state.thumbTests.get(0).votes = new int[]{12, 4, 2, 1, 1, 0};
        view(R.id.opt_stats_cambiar).performClick();
        assertEquals("Showing: most attractive", text(R.id.opt_stats_cambiar));
        waitFor(() -> text(R.id.opt_stasts_avanzado1).equals("12/60%"));
        assertEquals("Your first thumbnail is the clear winner.", text(R.id.opt_statics_conslu));
        // The second get_thumb_stats request carries mode "1" in path segment 3.
        assertEquals("1", server.requests("get_thumb_stats").get(1).seg(3));
        // 10 of 20 votes is 50%, which the screen reports as no clear winner.
        server.state.thumbTests.get(0).votes = new int[]{10, 5, 2, 1, 1, 1};
        view(R.id.opt_stats_cambiar).performClick();
        assertEquals("Showing: best match to the title", text(R.id.opt_stats_cambiar));
        waitFor(() -> text(R.id.opt_stasts_avanzado1).equals("10/50%"));
        assertEquals("No clear winner between your two thumbnails.", text(R.id.opt_statics_conslu));
    }
}
