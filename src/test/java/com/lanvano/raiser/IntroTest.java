/*
 * Drives the Intro activity, started with a user id extra, through its slides by clicking its next
 * button. It checks that the id reaches the shared preferences and MainActivity starts only after
 * the last click.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3: the five intro slides; the last "next" activates the account and opens the home. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void lastSlideStoresTheUserAndOpensMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Intro.class)
                .putExtra("id_usuario", "UCleoCooks0000000000002B");
        Intro activity = Robolectric.buildActivity(Intro.class, intent).setup().get();
        Button next = activity.findViewById(R.id.btn_next);
        // Four clicks reach the fifth slide, whose button then reads the start text. The
        // preferences must still have no user id, which proves the id is stored only by the final
        // click.
        for (int i = 0; i < 4; i++) next.performClick();
        assertEquals(activity.getString(R.string.start), next.getText().toString());
        assertNull(prefs().getString("userid", null));

        next.performClick();
        assertEquals("UCleoCooks0000000000002B", prefs().getString("userid", null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
