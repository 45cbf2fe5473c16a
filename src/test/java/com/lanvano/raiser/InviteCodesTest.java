/*
 * Tests the invite-code dialogs against the stub server. One dialog shows and copies the user's
 * own code; the redeem dialog sends a typed code and shows the server's answer. Both tests edit
 * the server's in-memory state directly, through redeemedThisMonth, to reach a code's monthly
 * limit without making real redemptions. redeem clears the answer text before each attempt, so two
 * attempts in a row can be checked even when they would show the same text.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

/** J24 my invite code and J25 redeeming a friend's code. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodesTest {
    static final String ANA = "UCanaPlays0000000000001A", LEO = "UCleoCooks0000000000002B", SOFIA = "UCsofiaKitchen0000004D00";

    @Test
    public void myCodeIsShownAndCopiedUntilItsMonthlyLimit() {
        StubServer server = server();
        MainActivity main = home(ANA);
        pickMenu(main, R.id.menu_invitar);
        TextView code = shownDialog(main).getView().findViewById(R.id.dc_link);
        waitFor(() -> code.getText().toString().equals("RAI10001"));
        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RAI10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Adding as many users who redeemed RAI10001 today as the configured monthly limit makes
        // the next request for the code answer with the limit text instead of the code.
        redeemedThisMonth(server.state, "RAI10001", server.state.config.inviteMonthlyLimit);
        pickMenu(main, R.id.menu_invitar);
        TextView limited = shownDialog(main).getView().findViewById(R.id.dc_link);
        waitFor(() -> limited.getText().toString().equals(main.getString(R.string.limit_code_month)));
    }

    @Test
    public void aFriendsCodeGivesBothCreditsOnceAndEachRefusalSaysWhy() {
        StubServer server = server();
        MainActivity main = home(LEO);
        // The balances are read before redeeming, so the assertions check the +300 each side gains
        // rather than absolute numbers.
        int leo = server.state.credits(LEO), ana = server.state.credits(ANA);
        pickMenu(main, R.id.menu_codigo);
        View dialog = shownDialog(main).getView();
        redeem(dialog, "RAI10001", main.getString(R.string.dialog_cp_sucess));   // "1"
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cp_canjear).getVisibility());
        assertEquals(leo + 300, server.state.credits(LEO));
        assertEquals(ana + 300, server.state.credits(ANA));

        pickMenu(main, R.id.menu_codigo);
        dialog = shownDialog(main).getView();
        redeem(dialog, "RAI10003", main.getString(R.string.dialog_cp_error3));   // "202": one code per user
        redeem(dialog, "NOPE", main.getString(R.string.dialog_cp_error));        // "0": no such code

        // Changing the stored user id makes the next request come from SOFIA. Filling RAI10003's
        // monthly quota makes the server refuse with "500". LEO's balance must still show only his
        // single gain.
        prefs().edit().putString("userid", SOFIA).commit();
        redeemedThisMonth(server.state, "RAI10003", server.state.config.inviteMonthlyLimit);
        pickMenu(main, R.id.menu_codigo);
        redeem(shownDialog(main).getView(), "RAI10003", main.getString(R.string.dialog_cp_error2));   // "500": its monthly limit
        assertEquals(leo + 300, server.state.credits(LEO));
    }

    /** Types a code, sends it and waits for the dialog's answer. */
    static void redeem(View dialog, String code, String answer) {
        TextView shown = dialog.findViewById(R.id.dialogo_cp_respuesta);
        // Clearing the answer first means the wait below needs a new answer, even if the previous
        // attempt showed the same text.
        shown.setText("");
        ((EditText) dialog.findViewById(R.id.et_cp_codigo)).setText(code);
        dialog.findViewById(R.id.btn_cp_canjear).performClick();
        waitFor(() -> shown.getText().toString().equals(answer));
    }

    static void redeemedThisMonth(State s, String code, int times) {
        for (int i = 0; i < times; i++) {
            State.User u = new State.User();
            // Ids join the code and the index so each added user is distinct; for example, the
            // first user for RAI10001 is UCfriendRAI100010.
            u.id = "UCfriend" + code + i;
            u.redeemedCode = code;
            u.redeemedOn = s.today();
            s.users.add(u);
        }
    }
}
