/*
 * Signs a new user in through a video and checks the state the survey starts from, in preferences
 * and on the server. It then submits the survey. A submit with nothing answered only toasts
 * form_missing. After one rating and two checkboxes are chosen, the app starts Intro with the user
 * id. It also logs a PUT to registrar_urgencia that carries the score.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.prefs;
import static com.lanvano.raiser.AppTestSupport.signInWith;
import static com.lanvano.raiser.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J4: a new user, once signed in, answers the onboarding survey; it sends its score, then the intro. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private static final String LEO = "UCleoCooks0000000000002B";

    @Test
    public void aNewUserAnswersTheSurveyAfterSignInThenSeesTheIntro() {
        StubServer server = AppTestSupport.server();
        formulario activity = signInWith("leoV0000001");
        // Before the survey, the signed-in id is held under userid_aux and guia is "2".
        assertEquals(LEO, prefs().getString("userid_aux", null));
        assertEquals("2", prefs().getString("guia", null));
        assertNotNull(server.state.user(LEO));
        activity.findViewById(R.id.encuesta_continuar).performClick();
        // Nothing is answered yet, so the submit stops at this toast.
        assertEquals(activity.getString(R.string.form_missing), ShadowToast.getTextOfLatestToast());

        ((RadioButton) activity.findViewById(R.id.rate1)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.form_ans_4)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.form_ans_8)).setChecked(true);
        activity.findViewById(R.id.encuesta_continuar).performClick();
        Intent next = waitForStarted();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertEquals(LEO, next.getStringExtra("id_usuario"));
        // The score for rate1, form_ans_4 and form_ans_8 is 36, matched in the logged request
        // line.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("PUT /app/registrar_urgencia") && l.contains("puntos=36")));
    }
}
