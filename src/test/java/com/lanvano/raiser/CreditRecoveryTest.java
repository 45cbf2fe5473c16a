/*
 * Checks the reminder sent when a promotion ends, as in J27. MainActivity is opened with the
 * reminder's "elixir" extra, which shows a stats dialog for that video. When the finished
 * promotion got no views, the dialog offers to recover its credits. The test reads the server's
 * balance before and after recovering twice, to show that credits are returned only once.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J27: the promotion-end reminder opens the finished video's stats; a promotion with no views gives its credits back once. */
@RunWith(RobolectricTestRunner.class)
public class CreditRecoveryTest {
    static final String ANA = "UCanaPlays0000000000001A";

    @Test
    public void aFinishedPromotionWithNoViewsGivesItsCreditsBackOnce() {
        StubServer server = server();
        prefs().edit().putString("userid", ANA).commit();
        // The starting balance is read from the server, so the expected totals do not depend on
        // the seed's amount.
        int credits = server.state.credits(ANA);
        View dialog = reminder("anaV0000002");   // finished, 0 views, 400 credits
        assertEquals("How to speedrun Celeste in 30 minutes", ((TextView) dialog.findViewById(R.id.dc_titulo)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_ia_recuperar).getVisibility());
        dialog.findViewById(R.id.dialog_recuperar).performClick();
        waitFor(() -> "Your credits were given back.".equals(ShadowToast.getTextOfLatestToast()));
        // The first recovery returns exactly the 400 credits the promotion cost.
        assertEquals(credits + 400, server.state.credits(ANA));

        reminder("anaV0000002").findViewById(R.id.dialog_recuperar).performClick();   // "500"
        waitFor(() -> "You already got these credits back.".equals(ShadowToast.getTextOfLatestToast()));
        // The second recovery is refused, and the balance stays at the starting amount plus 400.
        assertEquals(credits + 400, server.state.credits(ANA));

        View withViews = reminder("anaV0000001");   // still running, 12 views: nothing to recover
        assertEquals("12", ((TextView) withViews.findViewById(R.id.stat_visitas)).getText().toString());
        // With views counted, the recovery row is hidden (GONE), not just disabled.
        assertEquals(View.GONE, withViews.findViewById(R.id.dialog_ia_recuperar).getVisibility());
    }

    /** MainActivity opened by the reminder's notification ("elixir" = "c8#" + video id), once the stats are shown. */
    static View reminder(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("elixir", "c8#" + videoId);
        // Each call builds a new MainActivity, so every reminder starts from a fresh screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View dialog = shownDialog(main).getView();
        // The view count arrives asynchronously. A non-empty count is the sign that the dialog's
        // stats are filled in.
        waitFor(() -> ((TextView) dialog.findViewById(R.id.stat_visitas)).getText().length() > 0);
        return dialog;
    }
}
