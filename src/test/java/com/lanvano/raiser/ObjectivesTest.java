/*
 * Tests the objectives list against the stub server on an h2000dp screen. LEO, with 15
 * evaluations, has one completed objective, which is claimed for credits, and then the list
 * reloads. A second part checks that returning with Back from another screen loads the objectives
 * only once more.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J18 objectives: a completed one is claimed for its reward. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ObjectivesTest {
    static final String LEO = PoolTest.LEO;

    @Test
    public void aCompletedObjectiveIsClaimedAndTheListReloads() {
        StubServer server = server();
        server.state.user(LEO).evaluations = 15;
        MainActivity main = home(LEO);
        shadowOf(main).clickMenuItem(R.id.menu_objectives);
        // The list view is absent until the objectives fragment is attached, so the wait checks
        // that it exists before counting the four objectives.
        waitFor(() -> main.findViewById(R.id.lista_estandar) != null
                && ((ListView) main.findViewById(R.id.lista_estandar)).getCount() == 4);
        ListView list = main.findViewById(R.id.lista_estandar);
        String shown = text(main.findViewById(R.id.container));
        assertTrue(shown, shown.contains("Rate 15 videos\n100 credits\n15/15"));
        assertTrue(shown, shown.contains("Share 3 videos\n150 credits\n0/3"));

        // Position 2, an objective not yet reached, is refused immediately with the not-enough
        // toast. Position 1, clicked below, is the completed objective.
        list.performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.toast_insuficiente), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btn_abrir_wspnumber).performClick();   // the gift needs a promoted video
        assertEquals(main.getString(R.string.toast_no_video), ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 1, 1);
        waitFor(() -> main.getString(R.string.toast_completo).equals(ShadowToast.getTextOfLatestToast()));
        // Claiming pays the reward, bringing the server-state balance to 700, and restarts the
        // counter at 0/15, as the reloaded list shows.
        assertEquals(700, server.state.credits(LEO));
        waitFor(() -> text(main.findViewById(R.id.container)).contains("Rate 15 videos\n100 credits\n0/15"));
        assertEquals(4, list.getCount());

        shadowOf(main).clickMenuItem(R.id.menu_news);   // another screen, then Back: the objectives load again, once each
        main.getSupportFragmentManager().popBackStackImmediate();
        android.view.View screen = main.findViewById(R.id.container);
        // Three list requests are expected: the first load, the reload after claiming, and one
        // more after Back.
        waitFor(() -> server.requests("listar_objetivos").size() == 3 && screen.findViewById(R.id.layoutbar).getVisibility() == android.view.View.GONE);
        assertEquals(4, ((ListView) screen.findViewById(R.id.lista_estandar)).getCount());
    }
}
