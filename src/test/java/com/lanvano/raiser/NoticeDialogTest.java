/*
 * Tests the notice dialog that MainActivity shows when started with a "parametros" extra of the
 * form code#payload. open builds a new activity from that intent and returns the Dialog of the
 * SupportDialogFragment it shows. text trims the view's text before it is compared. The admin test
 * also stores the user id and the server host in the preferences before opening the dialog.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialogs.SupportDialogFragment;
import stubserver.State;
import stubserver.StubServer;

/** J12: the notice dialog MainActivity opens for a notification's "parametros". */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {
    static final String ADMIN = "UCCm3xDalujG8RHrhdTAZlgg";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachCodeShowsItsText() {
        // server() is called to set up the stub server; its return value is not needed in this
        // test.
        server();
        prefs().edit().putString("userid", "UCleoCooks0000000000002B").commit();
        // For c1, the payload after '#' is the video title, which is placed into the
        // promotion-ended message.
        Dialog c1 = open("c1#Best pancakes recipe ever");
        assertEquals(app.getString(R.string.notif_elixir_titulo), text(c1, R.id.dialog_notif_titulo));
        assertEquals("The promotion of your video Best pancakes recipe ever has ended. Open My videos to see how it did.",
                text(c1, R.id.dialog_notif_mensaje));
        Dialog c2 = open("c2#Welcome to the new version!-idpregunta-4");    // not the admin: shown as it came
        assertEquals("Welcome to the new version!-idpregunta-4", text(c2, R.id.dialog_notif_mensaje));
        assertEquals(View.GONE, c2.findViewById(R.id.dialogo_ia_layout3).getVisibility());
        // For c3, the payload 300 is the credit amount shown in the message.
        assertEquals("You received 300 credits.", text(open("c3#300"), R.id.dialog_notif_mensaje));
        assertEquals(app.getString(R.string.notif_tutorial_detalle), text(open("c4#x"), R.id.dialog_notif_mensaje));
        assertEquals(app.getString(R.string.notif_resp_soporte_t), text(open("c10#x"), R.id.dialog_notif_titulo));
    }

    @Test
    public void theAdminAnswersAQuestion() {
        StubServer server = server();
        State.Question q = new State.Question();
        q.id = "4"; q.user = "UCleoCooks0000000000002B"; q.question = "Can I promote two videos?";
        server.state.questions.add(q);
        // Signed in as ADMIN, a c2 payload ending in "-idpregunta-4" shows the answer layout, and
        // the message drops that suffix. The host saved here is where the answer request must go.
        prefs().edit().putString("userid", ADMIN).putString("sv_host", "http://www.app-site.example/app/").commit();
        Dialog dialog = open("c2#Leo asks: Can I promote two videos?-idpregunta-4");
        assertEquals("Leo asks: Can I promote two videos?", text(dialog, R.id.dialog_notif_mensaje));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialogo_ia_layout3).getVisibility());

        ((EditText) dialog.findViewById(R.id.et_respuesta_soporte)).setText("Yes, one after the other.");
        dialog.findViewById(R.id.dialog_notif_btn_salir).performClick();
        // Tapping the exit button with an answer typed sends that answer. The wait ends once the
        // server stores it on question 4, and afterwards the dialog must be closed.
        waitFor(() -> q.answer.equals("Yes, one after the other."));
        assertEquals("www.app-site.example", server.requests("enviar_respuesta_soporte").get(0).host);   // the saved host
        assertFalse(dialog.isShowing());
    }

    /** Opens MainActivity as the notification's intent does; returns the dialog it shows. */
    static Dialog open(String parametros) {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("parametros", parametros));
    }

    static Dialog open(Intent intent) {
        // setup() creates, starts and resumes the activity, so the dialog fragment must already be
        // shown at that point. requireDialog throws if the fragment has no dialog.
        return ((SupportDialogFragment) shownDialog(Robolectric.buildActivity(MainActivity.class, intent).setup().get())).requireDialog();
    }

    private static String text(Dialog dialog, int id) {
        return AppTestSupport.text(dialog.findViewById(id)).trim();
    }
}
