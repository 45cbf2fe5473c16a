/*
 * Checks the list of a user's shared videos. An unreviewed row opens a review dialog, and
 * confirming it pays the sharing user the configured reward once. A second review of the same
 * share is refused and pays nothing more. A row that is already reviewed opens its link in a
 * viewer activity. Credits and share records are read straight from the stub server's state before
 * and after each step.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/** J23: my shared videos; checking an unreviewed share, opening a reviewed one. */
@RunWith(RobolectricTestRunner.class)
public class ViralsTest {
    /**
     * ANA is the signed-in viewer, and MAX owns the share that has not been reviewed.
     */
    static final String ANA = "UCanaPlays0000000000001A", MAX = "UCmaxGameTips00000003C00";

    @Test
    public void checkingAShareRewardsItsAuthorOnceAndAReviewedShareOpensItsLink() {
        StubServer server = server();
        MainActivity main = home(ANA);
        pickMenu(main, R.id.menu_virales);
        ListView list = main.findViewById(R.id.lista_estandar);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);   // header + Max's tweet + Sofia's post
        assertEquals("Best indie game of the year - full playthrough", rowText(list, 1, R.id.ip_titulo));

        // Balance before the review, compared with the configured reward afterwards.
        int maxCredits = server.state.credits(MAX);
        list.performItemClick(null, 1, 0);   // Max's tweet, not reviewed yet
        View dialog = shownDialog(main).getView();
        // The dialog shows the share's stored link.
        assertEquals("http://twitter.com/mytweet/status/1790000000001", ((TextView) dialog.findViewById(R.id.dvv_link)).getText().toString());
        dialog.findViewById(R.id.dvv_btn_correcto).performClick();
        // The correct button asks for confirmation, and this positive click sends the review.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Review sent: 200 thank you!", ShadowToast.getTextOfLatestToast());
        // Exactly one reward is added.
        assertEquals(maxCredits + server.state.config.viralShareReward, server.state.credits(MAX));
        // The share is now stored as reviewed, with "1".
        assertEquals("1", share(server.state, MAX).reviewed);

        // The same share again (the list still shows it unreviewed): the server refuses it.
        ShadowToast.reset();
        list.performItemClick(null, 1, 0);
        shownDialog(main).getView().findViewById(R.id.dvv_btn_roto).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dvv_alert_desc3), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server refuses the second review, and the app shows its generic error text.
        assertEquals(main.getString(R.string.e_response), ShadowToast.getTextOfLatestToast());
        // No second reward was paid.
        assertEquals(maxCredits + server.state.config.viralShareReward, server.state.credits(MAX));

        list.performItemClick(null, 2, 0);   // Sofia's post, already reviewed
        // A reviewed row starts an ACTION_VIEW activity instead of opening the review dialog.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(share(server.state, "UCsofiaKitchen0000004D00").link, opened.getDataString());
    }

    static State.Share share(State s, String user) {
        // Returns the first share by that user; get() throws NoSuchElementException if the user
        // has none.
        return s.shares.stream().filter(x -> x.user.equals(user)).findFirst().get();
    }
}
