/*
 * Drives the title-test feature against a stub server. It covers buying a test with two titles,
 * the price and the running-test limits checked by both app and server, and choosing a
 * representative video whose related titles fill the remaining options. It also covers paging the
 * video list and the inbox, and reading results from a notification. Each test first changes
 * server.state, then reaches the screen through openTitleTest or home.onPurchase and goes through
 * the dialogs with confirmTitles and tap. waitFor polls until the expected screen or request count
 * appears, so assertions run only after the asynchronous loads finish.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.fragments.InboxFragment;
import app.fragments.StatsFragment;
import app.fragments.TitlePurchaseFragment;
import app.fragments.UploadVideoFragment2;
import models.VideoListResponse;
import stubserver.State;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TitleOptimizerTest extends HomeScreens {

    /** Opens the title test from the menu and waits for its price. */
    void openTitleTest() {
        // Keeps the current fragment so the wait can tell a newly created purchase screen from one
        // already shown; without it, a stale screen whose price is already filled would pass at
        // once.
        Fragment before = screen();
        shadowOf(home).clickMenuItem(R.id.menu_title_test);
        // The price field is empty until the screen's data has loaded, so non-empty text means the
        // screen is ready.
        waitFor(() -> screen() != before && screen() instanceof TitlePurchaseFragment && screen().getView() != null
                && text(R.id.fos_costo).length() > 0);
    }

    /** Taps the dialog's button (as the app shows them: androidx AlertDialogs) and lets the app go on. */
    static void tap(int button) {
        // The cast throws ClassCastException if the latest dialog is not an androidx AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        waitFor(() -> true);
    }

    /** A text of the dialog shown last (its title or its message, android.R.id.message). */
    static String dialogText(int id) {
        // The lookup is made on the latest dialog only, so the text belongs to whatever dialog the
        // app showed last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Fills both title fields, presses the confirm view and accepts the dialog shown last with its
     * positive button.
     */
    void confirmTitles(String title1, String title2) {
        ((EditText) view(R.id.et_paste_link1)).setText(title1);
        ((EditText) view(R.id.et_paste_link2)).setText(title2);
        view(R.id.textView57).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void titleTestWithTwoTitles() {
        openTitleTest();
        // The next test shows 300 credits once three tests exist, and a later test shows free
        // again after the list is emptied, so the price depends on the tests already in the state.
        assertEquals("Cost: free", text(R.id.fos_costo));
        confirmTitles("", "");
        assertEquals("Write both titles.", toast());
        // These titles differ only in letter case and are still rejected, so the comparison
        // ignores case.
        confirmTitles("Celeste speedrun", "celeste SPEEDRUN");
        assertEquals("The two titles must be different.", toast());
        confirmTitles("Celeste speedrun", "Celeste in 30 minutes");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Done!", dialogText(androidx.appcompat.R.id.alertTitle));
        tap(DialogInterface.BUTTON_POSITIVE);
        // Two inbox items: the test just registered plus the one the owner already has in the stub
        // state.
        waitFor(() -> screen() instanceof InboxFragment && ((InboxFragment) screen()).items.size() == 2);
        // The newly registered test is the second item, not the first.
        assertEquals("Celeste speedrun", ((InboxFragment) screen()).items.get(1).getTitle1());
        // Method code 713 is sent for a plain two-title registration; the representative-video
        // flow below sends 714.
        assertEquals("713", server.requests("registrarTitulos").get(0).f("method"));
    }

    /**
     * Adds an unfinished or finished test owned by ANA, with an id built from the list size at
     * call time. Starting from the initial state, the first call makes TT3, which the notification
     * test relies on.
     */
    State.TitleTest addTitleTest(boolean finished) {
        State.TitleTest test = new State.TitleTest();
        // Because the id comes from the current size, clearing the list makes ids start again at
        // TT1.
        test.id = "TT" + (server.state.titleTests.size() + 1);
        test.owner = ANA;
        test.created = "2024-07-01";
        test.titles.add("Option A");
        test.titles.add("Option B");
        test.finished = finished;
        server.state.titleTests.add(test);
        return test;
    }

    @Test
    public void titleTest_priceBudgetAndLimitsOnBothSides() {
        // three tests, two of them running: the app's own limit
        addTitleTest(false);
        // Keeps a reference so this test can be marked finished later, which brings the running
        // count back under the server's limit.
        State.TitleTest third = addTitleTest(false);
        openTitleTest();
        // With three tests in the state the price is 300 credits, against free in the other tests.
        assertEquals("Cost: 300 credits", text(R.id.fos_costo));
        view(R.id.textView57).performClick();
        // The app refuses on its own here; the final count of two registration requests shows that
        // this click sent none.
        assertEquals("You already have three tests in progress. Wait until one finishes.", toast());

        // a fourth test: the app lets it through, but the budget is short of the price
        addTitleTest(false);
        // 100 credits is below the shown price, so the app refuses before sending anything.
        server.state.setCredits(ANA, 100);
        openTitleTest();
        view(R.id.textView57).performClick();
        assertEquals("You do not have enough credits.", toast());

        // ... and with the credits, the server finds three tests running ("406")
        server.state.setCredits(ANA, 5000);
        openTitleTest();
        // The refusal comes back asynchronously from the server, so the confirmation runs inside
        // waitForToast.
        waitForToast(() -> confirmTitles("Title one", "Title two"));
        // Same text as the app-side check, but this time a registration request was sent and then
        // refused.
        assertEquals("You already have three tests in progress. Wait until one finishes.", toast());

        // blocked after the screen loaded: the server refuses ("405"); blocked before: the app does
        third.finished = true;
        openTitleTest();
        // The block is set after the screen has loaded, so the screen still treats the account as
        // allowed, sends the request and gets the server's refusal.
        server.state.user(ANA).blocked = true;
        waitForToast(() -> confirmTitles("Title one", "Title two"));
        assertEquals("Your account cannot create title tests right now.", toast());
        // Exactly two requests: the one refused for running tests and the one refused for the
        // block; every app-side refusal sent nothing.
        assertEquals(2, server.requests("registrarTitulos").size());
        // Reopening reloads the account with the block, so this time the app refuses without
        // calling the server.
        openTitleTest();
        view(R.id.textView57).performClick();
        assertEquals("Your account cannot create title tests right now.", toast());
        // The balance set earlier is unchanged, so none of the refused attempts charged credits.
        assertEquals(5000, server.state.credits(ANA));
    }

    List<VideoListResponse.VideoItem> myVideos() {
        // The cast throws if the upload screen is not showing; the list is null until loaded,
        // which the waits use as their ready signal.
        return ((UploadVideoFragment2) screen()).videoItems;
    }

    /** Picks the video at the list's position as representative; the titles it registers ("Done!"). */
    StubServer.Req pickRepresentative(ListView list, int position) {
        // Counts earlier registrations so the request returned is the one this pick sends, even
        // after a refused attempt was recorded.
        int before = server.requests("registrarTitulos").size();
        // With a null view, performItemClick passes the position straight to the list's item click
        // listener.
        list.performItemClick(null, position, 0);
        assertEquals("Use this video?", dialogText(androidx.appcompat.R.id.alertTitle));
        tap(DialogInterface.BUTTON_POSITIVE);
        // Waits for both the new request and a new dialog, because the success dialog appears only
        // after the server answers.
        waitFor(() -> server.requests("registrarTitulos").size() == before + 1 && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Done!", dialogText(androidx.appcompat.R.id.alertTitle));
        // Index before is the first request recorded after this pick.
        return server.requests("registrarTitulos").get(before);
    }

    @Test
    public void titleTestWithRepresentativeVideos() {
        // Emptying the list makes the test free and restarts addTitleTest's ids at TT1.
        server.state.titleTests.clear();
        openTitleTest();
        assertEquals("Cost: free", text(R.id.fos_costo));
        // After a free purchase, confirming leads to the video picker instead of straight to the
        // inbox.
        confirmTitles("Hidden secrets in 10 games", "Ten game secrets nobody knows");
        waitFor(() -> screen() instanceof UploadVideoFragment2 && myVideos() != null);
        shadowOf(home).clickMenuItem(R.id.menu_title_test);   // away and Back: my videos again
        home.onBackPressed();
        waitFor(() -> screen() instanceof UploadVideoFragment2 && screen().getView() != null);
        ListView list = (ListView) view(R.id.lista_estandar);
        // The adapter count includes position 0; the picks below use positions 1 to 3.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Top 10 hidden game secrets", rowText(list, 1, R.id.ip_titulo));
        // Position 2 is refused with a toast alone; no confirmation dialog is tapped.
        list.performItemClick(null, 2, 0);
        assertEquals("A live broadcast cannot be chosen.", toast());

        server.state.user(ANA).blocked = true;   // a first pick the server refuses, then another
        list.performItemClick(null, 3, 0);
        // The positive tap confirms the pick, and the server's refusal comes back as the generic
        // error toast.
        waitForToast(() -> tap(DialogInterface.BUTTON_POSITIVE));
        assertEquals("The server could not complete the request. Please try again.", toast());
        server.state.user(ANA).blocked = false;
        // my two titles, then the four most viewed related videos
        StubServer.Req sent = pickRepresentative(list, 1);
        // Method code 714 marks a registration that uses a representative video.
        assertEquals("714", sent.f("method"));
        // opt_title2 carries the second typed title, and opt_title3 to opt_title6 carry the
        // related video titles in the order the server returns them.
        assertEquals("Ten game secrets nobody knows", sent.f("opt_title2"));
        assertEquals("Top 20 games of all time", sent.f("opt_title3"));
        assertEquals("Game awards: every winner", sent.f("opt_title4"));
        assertEquals("Best games coming next month", sent.f("opt_title5"));
        assertEquals("How game studios make trailers", sent.f("opt_title6"));
        tap(DialogInterface.BUTTON_POSITIVE);
        // Only one inbox item, because the tests were cleared at the start.
        waitFor(() -> screen() instanceof InboxFragment && ((InboxFragment) screen()).items.size() == 1);
    }

    @Test
    public void representativeVideos_fewerThanFourRelated() {
        for (int i = 0; i < 3; i++) {   // my three travel videos: two related to each
            State.Video trip = new State.Video();
            // Ids, titles and publish days follow the loop index, so the three trips fall on days
            // ten to twelve of the same month.
            trip.id = "anaTrip" + i;
            trip.channelId = ANA;
            trip.title = "Trip " + i;
            trip.category = "travel";
            trip.publishedAt = "2025-01-1" + i + "T10:00:00Z";
            server.state.videos.add(trip);
        }
        // Goes straight to the video picker with two titles, without the purchase screen.
        home.onPurchase("Title one", "Title two");
        waitFor(() -> screen() instanceof UploadVideoFragment2 && myVideos() != null);
        // Position 1 is one of the trips, and its two related trips fill opt_title3 and
        // opt_title4.
        StubServer.Req sent = pickRepresentative((ListView) view(R.id.lista_estandar), 1);
        assertEquals("Trip 0", sent.f("opt_title3"));
        assertEquals("Trip 1", sent.f("opt_title4"));
        // Joining the two remaining slots checks in one assertion that both are empty.
        assertEquals("", sent.f("opt_title5") + sent.f("opt_title6"));
    }

    @Test
    public void representativeVideos_nextPage() {
        // 21 videos on my channel: 20 on the first page
        for (int i = 0; i < 16; i++) {
            // These sixteen, added to the five videos the channel already has, make 21: one more
            // than a page.
            State.Video old = new State.Video();
            old.id = "anaOld" + i;
            old.channelId = ANA;
            old.title = "Old video " + i;
            old.category = "vlog";
            // Publish days run from 10 to 25, so Old video 0 is the oldest and the one left for
            // the second page.
            old.publishedAt = "2023-01-" + (10 + i) + "T10:00:00Z";
            server.state.videos.add(old);
        }
        home.onPurchase("Title one", "Title two");
        waitFor(() -> screen() instanceof UploadVideoFragment2 && myVideos() != null);
        // Only the first page is loaded: 20 of 21.
        assertEquals(20, myVideos().size());
        ListView list = (ListView) view(R.id.lista_estandar);
        // Selecting position 20 scrolls past the last loaded row, which asks for the next page.
        list.setSelection(20);
        waitFor(() -> {
            // Advances the main looper in 100 ms steps between checks, so the scroll handling and
            // the page load can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return myVideos().size() == 21;
        });
        // The single video from the second page is appended at index 20.
        assertEquals("Old video 0", myVideos().get(20).getSnippet().getTitle());
    }

    @Test
    public void titleInboxScrolledToItsEndShowsEachTestOnce() {
        // Nine added tests plus the owner's existing one make the ten inbox items waited for
        // below.
        for (int i = 0; i < 9; i++) addTitleTest(false);
        shadowOf(home).clickMenuItem(R.id.menu_title_inbox);
        waitFor(() -> screen() instanceof InboxFragment && ((InboxFragment) screen()).items.size() == 10);
        ((ListView) view(R.id.lista_estandar)).setSelection(10);   // scrolled to the end: the next page is asked for
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Two requests: the first page, and the one triggered by scrolling.
            return server.requests("get_titulos_opt").size() == 2;
        });
        // Gives any further load time to finish, so a duplicated page would have time to show up.
        AppTestSupport.runFor(1000);
        // Still ten items: the second request added no repeat of tests already listed.
        assertEquals(10, ((InboxFragment) screen()).items.size());
    }

    @Test
    public void titleInboxFromItsNotificationAndResults() {
        // Votes per title slot: this test becomes TT3, with 9 votes on its first title and 3 on
        // its second.
        addTitleTest(false).votes = new int[]{9, 3, 0, 0, 0, 0};
        // Opens home as if from a notification whose payload names the title inbox and test TT3.
        openHome(notified("BandejaTitulos", "c20#TT3"));
        waitFor(() -> screen() instanceof InboxFragment && ((InboxFragment) screen()).items.size() == 2);
        ListView list = (ListView) view(R.id.lista_estandar);
        // Row 1 is the owner's existing finished test, not the one just added.
        assertEquals("Speedrun Celeste fast", rowText(list, 1, R.id.ip_titulo1));
        assertEquals("Celeste any% in 30 minutes", rowText(list, 1, R.id.ip_titulo2));
        assertEquals("Finished", rowText(list, 1, R.id.tv_ip_destacado));

        list.performItemClick(null, 1, 0);
        waitFor(() -> screen() instanceof StatsFragment && screen().getView() != null && text(R.id.opt_stasts_avanzado1).length() > 0);
        assertEquals("Finished", text(R.id.opt_statics_estado));
        assertEquals("Speedrun Celeste fast", text(R.id.opt_statics_m1));
        // 4 2 1 1 0 1 votes of 9
        assertEquals("44%", text(R.id.opt_stasts_avanzado1));
        assertEquals("11%", text(R.id.opt_stasts_avanzado3));
        // No winner text for the finished test with these votes.
        assertEquals("", text(R.id.opt_statics_conslu2));

        // a test whose first title has nine votes: the winner
        Fragment first = screen();
        // Opens the stats for TT3 directly by id, title and "0", without going through the inbox.
        home.onItemSelected("TT3", "Option A", "0");
        // Keeps waiting until a different stats fragment replaces the first one and has filled its
        // numbers.
        waitFor(() -> screen() != first && screen() instanceof StatsFragment && screen().getView() != null && text(R.id.opt_stasts_avanzado1).length() > 0);
        assertEquals("In progress", text(R.id.opt_statics_estado));
        // 9 of the 12 votes (9 + 3) is 75%.
        assertEquals("75%", text(R.id.opt_stasts_avanzado1));
        // The winner text shows even while the test is still in progress.
        assertEquals("This title is the winner.", text(R.id.opt_statics_conslu2));
    }
}
