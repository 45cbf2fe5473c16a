package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J4: the onboarding survey sends its score, then the intro. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void answersAreRequiredThenTheScoreIsSent() {
        StubServer server = AppTestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), formulario.class)
                .putExtra("id_usuario", "UCleoCooks0000000000002B");
        formulario activity = Robolectric.buildActivity(formulario.class, intent).setup().get();
        activity.findViewById(R.id.encuesta_continuar).performClick();
        assertEquals(activity.getString(R.string.form_missing), ShadowToast.getTextOfLatestToast());

        ((RadioButton) activity.findViewById(R.id.rate1)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.form_ans_4)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.form_ans_8)).setChecked(true);
        activity.findViewById(R.id.encuesta_continuar).performClick();
        Intent next = waitForStarted();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertEquals("UCleoCooks0000000000002B", next.getStringExtra("id_usuario"));
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("PUT /app/registrar_urgencia") && l.contains("puntos=36")));
    }
}
