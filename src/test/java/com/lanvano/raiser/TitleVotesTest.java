/*
 * Checks the voting screen, where a user picks one of another user's title options to earn
 * credits. The six options load and come back after navigating away and back, and the next button
 * stays locked until a countdown ends. A vote is then recorded on the server and rewarded. After
 * that the next batch is empty: a dialog says so, and accepting it leaves the screen. The
 * countdown is run by advancing the main looper by hand with idleFor.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import app.fragments.TitleOptimizerFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J19 rate other users' title options for credits. */
@RunWith(RobolectricTestRunner.class)
public class TitleVotesTest {
    /**
     * Reuses PoolTest's user constant so this test votes as the same stub user.
     */
    static final String LEO = PoolTest.LEO;

    @Test
    public void aVoteAfterTheCountdownEarnsCreditsThenNoTitlesAreLeft() {
        StubServer server = server();
        MainActivity main = home(LEO);
        shadowOf(main).clickMenuItem(R.id.menu_title_votes);
        // Waits on the sixth option's text, because it is filled only once the batch has loaded.
        waitFor(() -> main.findViewById(R.id.fo_img6) != null
                && "Best games coming next month".equals(((TextView) main.findViewById(R.id.fo_img6)).getText().toString()));
        pickMenu(main, R.id.menu_title_test);   // away and Back: the same six titles again
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.fo_img6) != null
                && "Best games coming next month".equals(((TextView) main.findViewById(R.id.fo_img6)).getText().toString()));
        TextView next = main.findViewById(R.id.fo_btn_siguiente);
        // While locked, the button shows the countdown string; the first argument prints the
        // actual text if the check fails.
        assertTrue(next.getText().toString(), next.getText().toString().startsWith(main.getString(R.string.fot_next_tema)));
        assertFalse(next.isClickable());

        // Fifteen seconds of main-looper time run out the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(main.getString(R.string.btn_fo_paso1), next.getText().toString());
        assertTrue(next.isClickable());
        // The third option is chosen, which the server records as TT1_2 and counts in votes[2].
        main.findViewById(R.id.fo_img3).performClick();
        next.performClick();
        waitFor(() -> "Thank you! You earned 15 credits.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TT1_2", server.requests("evaluar_titulo").get(0).f("id_titulo"));
        assertEquals(1, server.state.titleTests.get(0).votes[2]);
        // 615 is the 600 the user starts with plus the 15 credits just earned.
        assertEquals(615, server.state.credits(LEO));
        assertEquals(main.getString(R.string.btn_sig_titulo), next.getText().toString());

        next.performClick();   // the next batch: none left for Leo
        waitForAlert();
        // With no titles left, the first option's view shows the empty-batch message.
        assertEquals(main.getString(R.string.ot_unexisted), ((TextView) main.findViewById(R.id.fo_img1)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the navigation started by the dialog's button before the fragment check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TitleOptimizerFragment);
    }
}
