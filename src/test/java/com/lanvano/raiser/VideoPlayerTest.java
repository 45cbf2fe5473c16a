/*
 * Checks the pool video player: watching, rating and the credits earned, the short-watch and
 * daily-limit rules, a repeated rating, and reporting a video that will not play. open loads a
 * video through MainActivity.onVideoSelected and waits until the player's Play control is enabled.
 * watch presses play, advances the main looper and presses again, so only that span counts as
 * playing time. rate clicks a rating radio button, and accept confirms the latest alert. Each test
 * gets a fresh server and a home activity signed in as LEO.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import app.dialogs.ShareDialog;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/** J15 watch a pool video, rate it and earn credits; J16 report a video that does not play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VideoPlayerTest {
    /**
     * MAX is the channel that owns the videos played here.
     */
    static final String LEO = PoolTest.LEO, MAX = "UCmaxGameTips00000003C00";

    StubServer server;
    MainActivity main;

    @Before
    public void setUp() {
        server = server();
        main = home(LEO);
    }

    /** Opens a pool video as the pool does, and waits for the player stand-in's Play button. */
    void open(String videoId, String bonus) {
        // The last argument is the bonus, which the first test's toast shows being added to the
        // reward.
        main.onVideoSelected(videoId, MAX, "Best game settings for more FPS", "FPS tips", "40", "http://images.example/t.jpg", bonus);
        waitFor(() -> player() != null && player().isEnabled());
    }

    /**
     * Finds the toggle by its label, Play or Pause depending on state, and returns null until the
     * player layout has it.
     */
    View player() {
        View box = main.findViewById(R.id.youtube_layout);
        ArrayList<View> found = new ArrayList<>();
        if (box != null) box.findViewsWithText(found, "Play", View.FIND_VIEWS_WITH_TEXT);
        // The Pause lookup runs only if no Play control was found.
        if (found.isEmpty() && box != null) box.findViewsWithText(found, "Pause", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    void watch(int seconds) {
        player().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Looked up again because the label is now Pause; this click pauses, so later idle time is
        // not counted.
        player().performClick();
    }

    void rate(int id) {
        ((RadioButton) main.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void accept() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void watchingThenRatingEarnsCreditsForThePlayingTimeOnly() {
        open("maxV0000001", "20");
        // Rating stays disabled until some playing time has passed.
        assertFalse(main.findViewById(R.id.rate5).isEnabled());
        watch(20);
        // Two minutes paused do not count, so the reward below is for the 20 seconds played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));   // paused: not counted
        rate(R.id.rate5);
        assertEquals("Rate this video as Great?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        accept();
        // 30 credits for the watch plus the bonus of 20 make 50, which is sent as goal and raises
        // 600 to 650.
        waitFor(() -> "You earned 30 credits, plus bonus credits: 20".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Req sent = server.requests("evaluar_reproduccion").get(0);
        assertEquals("5", sent.f("evaluacion"));
        assertEquals("50", sent.f("goal"));
        assertEquals(650, server.state.credits(LEO));

        // After the reward a second alert appears, offering to share the video.
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alerta_video_bueno), shadowOf(share).getTitle().toString());
        accept();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the ShareDialog fragment; get() throws NoSuchElementException if none was shown.
        ShareDialog dialog = (ShareDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareDialog).findFirst().get();
        assertEquals("maxV0000001", dialog.getArguments().getString("id_video"));
    }

    @Test
    public void tooShortAWatchThenTheDailyLimitAndARatedVideo() {
        open("maxV0000002", "0");
        watch(3);
        rate(R.id.rate5);
        // Three seconds is too short: the toast reports the seconds watched, and the rating choice
        // is cleared.
        assertEquals(main.getString(R.string.ev_credits_short) + " 3", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, ((android.widget.RadioGroup) main.findViewById(R.id.radioRate)).getCheckedRadioButtonId());

        // Ten more seconds make the watch long enough to rate.
        watch(10);
        // The counter key is today, user and eval; setting it to 40 puts LEO at the daily limit,
        // so the server answers with the limit alert.
        server.state.counters.put(server.state.today() + "|" + LEO + "|eval", 40);
        rate(R.id.rate5);
        accept();
        waitFor(() -> !server.requests("evaluar_reproduccion").isEmpty());
        waitFor(() -> main.getString(R.string.alerta_limite_evaluacion_titulo)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        // Clearing the counters removes the limit, and a stored rating for this video makes the
        // server refuse the next one.
        server.state.counters.clear();
        State.Evaluation done = new State.Evaluation();
        done.user = LEO; done.videoId = "maxV0000002"; done.rating = 4;
        server.state.evaluations.add(done);
        rate(R.id.rate4);
        accept();
        waitFor(() -> main.getString(R.string.ev_credits_failure).equals(ShadowToast.getTextOfLatestToast()));
        // The balance is still 600: none of these attempts paid.
        assertEquals(600, server.state.credits(LEO));
    }

    @Test
    public void aVideoThatDoesNotPlayIsReported() {
        State.Promo gone = new State.Promo();   // an id the player stand-in cannot play
        gone.videoId = ""; gone.channelId = MAX; gone.title = "Removed video";
        server.state.pool.add(gone);
        // The empty id matches the promo added above and cannot be played, so an error alert
        // follows.
        main.onVideoSelected("", MAX, "Removed video", "", "3", "http://images.example/t.jpg", "0");
        waitForAlert();
        assertEquals(main.getString(R.string.alert_player_error_titulo),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        accept();
        waitFor(() -> main.getString(R.string.dialog_vc_notificado).equals(ShadowToast.getTextOfLatestToast()));
        // The report goes to the same evaluation endpoint as ratings, with evaluacion set to 3.
        assertEquals("3", server.requests("evaluar_reproduccion").get(0).f("evaluacion"));
        assertEquals(1, server.state.reports.size());
    }
}
