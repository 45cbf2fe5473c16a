/*
 * Covers the dialogs that open from a user's own marketplace rows: a collaboration sold or bought,
 * and a paid mention. Each test switches the "userid" preference, opens the market with an exact
 * row count and taps a row. It then presses a dialog button and checks the resulting toast and the
 * stub server's stored state and balances. The helpers keep that sequence in one place, and
 * waitForToast waits for asynchronous server replies to land.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.answer;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.tapRow;
import static com.lanvano.raiser.AppTestSupport.texts;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.dialogs.ColabValidationDialog;
import app.dialogs.MentionValidationDialog;
import app.fragments.CollabFragment;
import stubserver.State;

/** A collaboration sold to me or bought by me (J50) and a mention I paid for (J51), from their marketplace rows. */
@RunWith(RobolectricTestRunner.class)
public class CollabReceivedTest extends CollabScreens {
    /**
     * Looks a collaboration up on the stub server by code. get() throws if no collaboration has
     * that code.
     */
    State.Collab collab(String code) {
        return server.state.collabs.stream().filter(c -> c.code.equals(code)).findFirst().get();
    }

    /**
     * Switches the user, reloads the market with the expected row count, taps a row and returns
     * the validation dialog it opened.
     */
    ColabValidationDialog openRow(String user, int rows, int row) {
        AppTestSupport.prefs().edit().putString("userid", user).commit();
        tapRow(openMarket(rows).getView(), row);
        return shown(activity, ColabValidationDialog.class);
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSellerSaysACollaborationIsDoneThenTheBuyerConfirmsItAndPays() {
        CollabFragment market = openMarket(5);
        tapRow(market.getView(), 3);   // "Bought from you": Max bought a collaboration from Ana
        ColabValidationDialog dialog = shown(activity, ColabValidationDialog.class);
        assertTrue(texts(dialog.getView()).containsAll(Arrays.asList("Max Game Tips", "CL10001",
                "Your collaboration with Max Game Tips carries this code. When it is done, tap Done.")));
        // The seller reports the collaboration as done. The dialog closes, the market is rebuilt
        // as a new fragment, and the stored state becomes "2".
        dialog.getView().findViewById(R.id.dialog_vc_notificar).performClick();
        waitForToast("Sent. Thank you!");
        assertNull(shown(activity, ColabValidationDialog.class));
        assertNotSame(market, shown(activity, CollabFragment.class));   // the list is shown anew
        assertEquals("2", collab("CL10001").state);

        ShadowToast.reset();
        // Max, the buyer, sees the same collaboration under "To confirm" at row 2 of his four
        // rows.
        openRow(MAX, 4, 2).getView().findViewById(R.id.dialog_vc_notificar).performClick();   // Max: "To confirm"
        waitForToast("Sent. Thank you!");
        assertEquals("4", collab("CL10001").state);
        // After the buyer confirms, Ana's seeded 5000 credits grow by the row's 800 to 5800.
        assertEquals(5800, server.state.user(ANA).credits);
    }

    @Test
    public void cancellingDisputesAMadeOneOrRefundsAnUnmadeOneForAPenalty() {
        // Row 2 is a collaboration Ana has to confirm. Cancelling it warns that a reviewer will
        // check it, and the stored state becomes "6".
        View cancel = openRow(ANA, 5, 2).getView().findViewById(R.id.dialog_vc_cancelar);   // "To confirm" from Sofia
        cancel.performClick();
        assertEquals("A reviewer will check whether the collaboration was made.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("The collaboration was cancelled.");
        assertEquals("6", collab("CL10002").state);

        // With 50 credits Ana cannot pay the 100-credit penalty. The server refuses, and the app
        // shows a "Not enough credits" dialog.
        server.state.user(ANA).credits = 50;   // the penalty for cancelling a sold one is 100
        View cancelSold = openRow(ANA, 5, 3).getView().findViewById(R.id.dialog_vc_cancelar);   // "Bought from you"
        cancelSold.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Not enough credits".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        server.state.user(ANA).credits = 150;
        ShadowToast.reset();
        cancelSold.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("The collaboration was cancelled.");
        // With 150 credits, cancelling leaves 150 − 100 = 50. Max, the buyer, is expected to hold
        // 3800 after his refund.
        assertEquals(50, server.state.user(ANA).credits);
        assertEquals(3800, server.state.user(MAX).credits);   // refunded

        // The same dialog is pressed again after the cancel succeeded. The server now finds no
        // open collaboration and reports that.
        cancelSold.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast("There is no open collaboration to update.");
    }

    @Test
    public void aMentionIPaidForOpensItsVideoAndCanBeRemoved() {
        openMarket(5);
        // Tapping the row and closing the dialog both happen while the test holds the stub
        // server's monitor. The test then asserts that the dialog is already gone.
        synchronized (server) {   // closed before its link comes, which is then left alone
            tapRow(shown(activity, CollabFragment.class).getView(), 1);
            shown(activity, MentionValidationDialog.class).getView().findViewById(R.id.dialog_vc_cerrar).performClick();
            assertNull(shown(activity, MentionValidationDialog.class));
        }
        tapRow(shown(activity, CollabFragment.class).getView(), 1);   // "Mention": Max mentions Ana
        MentionValidationDialog dialog = shown(activity, MentionValidationDialog.class);
        View link = dialog.getView().findViewById(R.id.dialog_vm_link);
        assertTrue(texts(dialog.getView()).contains("Max Game Tips mentioned your channel in a video."));
        // The link button stays disabled until the video link arrives, so the test waits for it
        // before clicking.
        waitFor(link::isEnabled);
        assertTrue(texts(dialog.getView()).contains("Watch the video"));
        link.performClick();
        // Clicking the link starts an activity whose data is the video's YouTube watch URL.
        assertEquals("https://www.youtube.com/watch?v=maxV0000001", shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.getView().findViewById(R.id.dialog_vm_eliminar).performClick();
        waitForToast("The mention was removed from your list.");
        assertNull(shown(activity, MentionValidationDialog.class));
        // Removing the mention sets its stored state to "0", and the reloaded market drops from
        // five rows to four.
        assertEquals("0", collab("MN20001").state);
        CollabFragment market = shown(activity, CollabFragment.class);
        waitFor(() -> market.items.size() == 4);

        // The removed mention is requested again. The server's failure toast appears, and the link
        // button stays disabled.
        activity.sendMention("Max Game Tips", MAX, "http://images.example/ch/max.jpg");   // gone: no link, no removal
        MentionValidationDialog gone = shown(activity, MentionValidationDialog.class);
        waitForToast("The server could not complete the request. Please try again.");
        assertFalse(gone.getView().findViewById(R.id.dialog_vm_link).isEnabled());
    }
}
