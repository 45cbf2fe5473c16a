/*
 * Covers the FAQ and support screens inside MainActivity and the rating dialog. The FAQ test opens
 * the menu entry, expands a topic and opens question dialogs. Their positive button either just
 * closes them or hands off to SupportFragment2. It then sends an empty support message and a
 * filled one, and checks the question stored in server state. The rating test taps each of the
 * dialog's three buttons in turn. For each, it checks the analytics label in Tracker.HITS, the
 * evaluar preference and the Play Store intent. Helpers idle the main looper after clicks so that
 * posted fragment transactions and dialog dismissals take effect before the assertions.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.prefs;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.fragments.SupportFragment;
import app.fragments.SupportFragment2;
import stubserver.State;
import stubserver.StubServer;

/** J61 the built-in FAQ and its hand-off to support; J62 rating the app. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private static MainActivity openMenu(int itemId) {
        // A fresh activity on each call. The short idle after the menu click lets the chosen
        // fragment commit before it is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Taps the row showing text (a topic or a question) in the FAQ list. */
    private static void tapRow(ExpandableListView list, String text) {
        // Idles first so the rows of a group that was just expanded are laid out before the loop
        // searches them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only rows currently attached as children are scanned, so the target must be on screen.
        // getChildAt counts from the first visible row, hence the offset below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // For example, a first visible position of 2 and child index 1 give flat position
                // 3.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Fails rather than silently tapping nothing.
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.container).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case. isShown
        // further requires the view and every ancestor to be visible and attached.
        return found.stream().anyMatch(View::isShown);
    }

    @Test
    public void faqAnswersAndHandsOffToSupportWhichSendsMyMessage() {
        StubServer server = AppTestSupport.server();
        prefs().edit().putString("userid", "UCanaPlays0000000000001A").commit();
        MainActivity activity = openMenu(R.id.menu_faq);
        ExpandableListView list = activity.findViewById(R.id.expLV);
        // Five flat rows while all groups are collapsed; the question under a topic is not shown
        // until that topic expands.
        assertEquals(5, list.getCount());
        assertFalse(shows(activity, activity.getString(R.string.asup_visitas_p1)));

        tapRow(list, activity.getString(R.string.asup_visitas));
        assertTrue(list.isGroupExpanded(0));
        tapRow(list, activity.getString(R.string.asup_visitas_p1));
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.asup_visitas_r1), shadowOf(answer).getMessage().toString());
        // Back does not dismiss the answer, and its negative button is gone, so the positive
        // button is the only way to close it.
        answer.onBackPressed();
        assertTrue(answer.isShowing());
        assertEquals(View.GONE, answer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer.isShowing());
        // Closing a plain answer leaves SupportFragment in the container, so no hand-off happened.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SupportFragment);

        tapRow(list, activity.getString(R.string.asup_visitas_p3));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.asup_visitas_r3), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SupportFragment2);
        assertTrue(shows(activity, activity.getString(R.string.soporte_titulo)));

        // Back leaves SupportFragment2, and the contact button then opens it again by a second
        // route.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_contactar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SupportFragment2);

        TextView reply = activity.findViewById(R.id.tv_soporte_respuesta);
        // A form with nothing written is refused and the reply text says it was not sent.
        activity.findViewById(R.id.btn_soporte_enviar).performClick();          // nothing written: not sent
        waitFor(() -> reply.getText().toString().equals(activity.getString(R.string.soporte_no_enviado)));
        ((EditText) activity.findViewById(R.id.et_soporte_email)).setText("ana@example.com");
        ((EditText) activity.findViewById(R.id.et_soporte_mensaje)).setText("My credits did not arrive");
        activity.findViewById(R.id.btn_soporte_enviar).performClick();
        waitFor(() -> reply.getText().toString().equals(activity.getString(R.string.dialog_vc_notificado)));
        State.Question sent = server.state.questions.get(server.state.questions.size() - 1);
        // The last stored question carries the email and the message exactly as typed.
        assertEquals("ana@example.com My credits did not arrive", sent.email + " " + sent.question);
    }

    private static Dialog tapInRateDialog(MainActivity activity, int buttonId) {
        // Each call reopens the dialog from the menu, so one activity serves all three taps.
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every button closes the dialog.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private static String lastLabel() {
        // The "el" field of the most recent analytics hit; with no hits recorded, get(-1) throws.
        return Tracker.HITS.get(Tracker.HITS.size() - 1).get("el");
    }

    @Test
    public void rateLaterAsksAgainYesOpensThePlayStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapInRateDialog(activity, R.id.btn_evaluar_tarde);
        assertEquals("Despues", lastLabel());
        // Later leaves evaluar unset.
        assertNull(prefs().getString("evaluar", null));

        tapInRateDialog(activity, R.id.btn_evaluar_ev);
        assertEquals("Si", lastLabel());
        // Yes stores "1" and opens the market URI for the app's package.
        assertEquals("1", prefs().getString("evaluar", null));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.lanvano.raiser"), store.getData());

        // Preferences are cleared so that the "1" checked next can only come from the cancel
        // button.
        prefs().edit().clear().commit();
        tapInRateDialog(activity, R.id.btn_evaluar_cancelar);
        assertEquals("No", lastLabel());
        assertEquals("1", prefs().getString("evaluar", null));
        // Cancel stores "1" too but starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
