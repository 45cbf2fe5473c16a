/*
 * Tests the phone-number gift screen, reached from the objectives' gift button, against the stub
 * server. phoneScreen opens the objectives and waits for their four rows. It then taps the gift
 * button, waits for the state text that the server's status produces, and returns the root view
 * holding the screen. The main test walks through the states: no number yet, sending a number, a
 * wrong code, then the code stored in the server state, which pays the configured gift credits.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/** J26: the phone number gift, from the objectives' gift button: send a code, validate it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneGiftTest {
    static final String ANA = "UCanaPlays0000000000001A";

    @Test
    public void theCodeSentToMyPhoneVerifiesItAndEarnsTheGift() {
        StubServer server = server();
        server.state.user(ANA).registered = server.state.today();   // the gift is offered to new users
        MainActivity main = home(ANA);
        // The balance before the gift is kept, so the check at the end adds phoneGiftCredits to
        // it.
        int credits = server.state.credits(ANA);
        View screen = phoneScreen(main, R.string.cn_state_5);   // "400": no number yet
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText("+34600111222");
        screen.findViewById(R.id.btn_enviarInfo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.cn_toast_msg5).equals(ShadowToast.getTextOfLatestToast()));
        State.User ana = server.state.user(ANA);
        assertEquals("+34600111222", ana.phone);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_code).getVisibility());   // to type the code sent
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_validar).getVisibility());

        screen = phoneScreen(main, R.string.cn_state_1);        // waiting for the code
        EditText code = screen.findViewById(R.id.et_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        // This types a code certain to differ from the stored one: 11111 when the stored code is
        // 00000, otherwise 00000.
        code.setText("00000".equals(ana.phoneCode) ? "11111" : "00000");
        screen.findViewById(R.id.btn_validar).performClick();   // the server checks the typed code
        waitFor(() -> main.getString(R.string.cn_toast_msg4).equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code gets the msg4 toast after one verification request, and the phone state
        // stays at 1.
        assertEquals(1, server.requests("verif_contactCode").size());
        assertEquals(1, ana.phoneState);

        // Typing the stored code succeeds: the phone state becomes 3 and the configured gift
        // credits are added.
        code.setText(ana.phoneCode);
        screen.findViewById(R.id.btn_validar).performClick();
        waitFor(() -> main.getString(R.string.cn_escoger_video).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(credits + server.state.config.phoneGiftCredits, server.state.credits(ANA));
        assertEquals(3, ana.phoneState);
    }

    @Test
    public void sendTappedBeforeTheStatusArrivesSaysTheConnectionFailed() {
        StubServer server = server();
        server.state.user(ANA).registered = server.state.today();
        MainActivity main = home(ANA);
        pickMenu(main, R.id.menu_objectives);
        waitFor(() -> ((ListView) main.findViewById(R.id.lista_estandar)).getCount() == 4);
        synchronized (server) {   // the server holds the phone's status back
            main.findViewById(R.id.btn_abrir_wspnumber).performClick();
            // Idling the main looper inside the block shows the phone screen while its status is
            // still held back, so Send is tapped before any status exists. The toast is then
            // checked immediately after the block.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ((EditText) main.findViewById(R.id.et_phone_number)).setText("+34600111222");
            main.findViewById(R.id.btn_enviarInfo).performClick();
        }
        assertEquals(main.getString(R.string.e_connection), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the phone screen with the objectives' gift button and waits for its state text. */
    static View phoneScreen(MainActivity main, int stateText) {
        pickMenu(main, R.id.menu_objectives);
        waitFor(() -> ((ListView) main.findViewById(R.id.lista_estandar)).getCount() == 4);
        main.findViewById(R.id.btn_abrir_wspnumber).performClick();
        // The view is null until the phone screen is shown, and its text must start with the
        // expected state string.
        waitFor(() -> main.findViewById(R.id.tv_estado_valor) != null
                && ((TextView) main.findViewById(R.id.tv_estado_valor)).getText().toString().startsWith(main.getString(stateText)));
        return main.findViewById(R.id.tv_estado_valor).getRootView();
    }
}
