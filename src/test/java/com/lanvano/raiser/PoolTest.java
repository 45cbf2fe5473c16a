/*
 * Robolectric tests of the pool screen and of level optimization, driven through MainActivity's
 * menu against a StubServer whose state each test edits before it acts. setUp builds the server
 * and opens the home screen as LEO. openPool, scrollPast and shown are shared helpers: the first
 * clicks the menu item, the second pages the list by scrolling to its last row, and the third
 * reads the fragment in the container. Tests assert on visible text, toasts, fragment arguments,
 * server flags and the requests the server recorded.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.fragments.PoolFragment2;
import app.fragments.VideoPlayerFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import java.time.Duration;
import java.util.function.Supplier;

/** J13 the pool and my level, J14 optimizing my level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PoolTest {
    /**
     * The same id opens the home screen and builds the daily counter key in the limit test, so the
     * two must match.
     */
    static final String LEO = "UCleoCooks0000000000002B";

    StubServer server;
    MainActivity main;

    @Before
    public void setUp() {
        // The server is kept in a field so tests can change server.state and read server.requests
        // after home(LEO) has run.
        server = server();
        main = home(LEO);
    }

    /**
     * Waits for more than 2 rows, not just for the list to exist: the header alone, or the header
     * plus the user's own row, would pass a plain null check before the first page of other videos
     * arrives.
     */
    ListView openPool() {
        shadowOf(main).clickMenuItem(R.id.menu_pool);
        waitFor(() -> main.findViewById(R.id.lista_estandar) != null
                && ((ListView) main.findViewById(R.id.lista_estandar)).getCount() > 2);
        return main.findViewById(R.id.lista_estandar);
    }

    /** Adds n active pool videos of Max's (featured or not) after the seed's. */
    static void addPromos(StubServer server, int n, boolean featured) {
        // Ids are "morV" plus 1000000 + i, so 25 promos run from morV1000000 to morV1000024
        // without clashing; they are appended to server.state.pool after the seed entries.
        for (int i = 0; i < n; i++) {
            State.Promo p = new State.Promo();
            p.videoId = "morV" + (1000000 + i); p.channelId = VideoPlayerTest.MAX; p.title = "More " + i; p.featured = featured;
            server.state.pool.add(p);
        }
    }

    /** Scrolls the shown list to its end until it holds more than count rows (header included). */
    static void scrollPast(Supplier<ListView> list, int count) {
        // Each poll selects the last row and then advances the main looper by 100 ms, so the
        // scroll can trigger the next page load and its reply can land. The supplier looks the
        // ListView up again on every call because back navigation can put a new view in place.
        waitFor(() -> {
            list.get().setSelection(list.get().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.get().getCount() > count;
        });
    }

    /**
     * Null when nothing is in R.id.container.
     */
    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void poolShowsLevelAndOpensOthersVideosOnly() {
        ListView list = openPool();
        String shown = text(main.findViewById(R.id.container));
        assertTrue(shown, shown.contains("Reach level 2!"));
        assertTrue(shown, shown.contains("0%"));
        assertTrue(shown, shown.contains("Best game settings for more FPS"));
        // The first evaluar_video_v2 request's path segments, joined with "/", must be LEO, 0, 0
        // and 1.0; the same "1.0" is what the limit test later marks as expired.
        assertEquals(LEO + "/0/0/1.0", String.join("/", server.requests("evaluar_video_v2").get(0).seg));

        // performItemClick(view, position, id): position 1 is the first row after the header.
        list.performItemClick(null, 1, 1);   // my own row
        assertEquals(main.getString(R.string.pool_e_creador), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 2, 2);   // the featured video first
        waitFor(() -> shown() instanceof VideoPlayerFragment2);
        assertEquals("maxV0000001", shown().getArguments().getString("id_video"));
        // The bonus travels to the player as the string "20", not as a number.
        assertEquals("20", shown().getArguments().getString("bonus"));
    }

    @Test
    public void laterPagesLoadAgainAfterAVideoAndTheListIsBackAfterAnotherScreen() {
        // 25 extra non-featured promos make the pool long enough for scrollPast(list, 22) to need
        // several pages.
        addPromos(server, 25, false);
        openPool();
        Supplier<ListView> list = () -> main.findViewById(R.id.lista_estandar);
        scrollPast(list, 22);   // pages 0 to 2
        list.get().performItemClick(null, 2, 2);
        waitFor(() -> shown() instanceof VideoPlayerFragment2);
        main.onBackPressed();   // page 0 afresh, then the later pages again as I scroll
        // Both conditions are needed: the pool fragment is back, and it has already reloaded its
        // first page.
        waitFor(() -> shown() instanceof PoolFragment2 && list.get().getCount() > 2);
        scrollPast(list, 22);

        // A round trip through another screen must also leave a filled pool list; the wait is the
        // whole check.
        pickMenu(main, R.id.menu_objectives);
        main.onBackPressed();
        waitFor(() -> shown() instanceof PoolFragment2 && list.get().getCount() > 2);
    }

    @Test
    public void dailyLimitClosesThePoolAndExpiredVersionAsksForUpdate() {
        // With 40 evaluations already counted for today under the key today|LEO|eval, opening the
        // pool only shows the limit toast and PoolFragment2 never reaches the container.
        server.state.counters.put(server.state.today() + "|" + LEO + "|eval", 40);
        shadowOf(main).clickMenuItem(R.id.menu_pool);
        waitFor(() -> main.getString(R.string.pool_limit_reached).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown() instanceof PoolFragment2);

        // Marking "1.0", the version seen in the evaluar_video_v2 request, as expired makes the
        // next opening show the expiry dialog instead.
        server.state.expiredVersions.add("1.0");
        shadowOf(main).clickMenuItem(R.id.menu_pool);
        waitForAlert();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_caducidad_titulo), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts an activity whose data is the store page for this
        // package.
        assertEquals("market://details?id=com.lanvano.raiser", waitForStarted().getDataString());
    }

    @Test
    public void optimizingMyLevelOnce() {
        openPool();
        // The first tap only asks for confirmation; the positive button sends the request, and the
        // server's levelOptimized flag proves it arrived.
        main.findViewById(R.id.btn_optimiza_nivel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.hp_opt_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state.user(LEO).levelOptimized);

        main.findViewById(R.id.btn_optimiza_nivel).performClick();   // the flag is now "0"
        // The second refusal comes at once, with no dialog and no wait.
        assertEquals(main.getString(R.string.hp_opt_already), ShadowToast.getTextOfLatestToast());

    }
}
