package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.fragments.PoolFragment2;
import app.fragments.VideoPlayerFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J13 the pool and my level, J14 optimizing my level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PoolTest {
    static final String LEO = "UCleoCooks0000000000002B";

    StubServer server;
    MainActivity main;

    @Before
    public void setUp() {
        server = server();
        main = home(LEO);
    }

    ListView openPool() {
        shadowOf(main).clickMenuItem(R.id.menu_pool);
        waitFor(() -> main.findViewById(R.id.lista_estandar) != null
                && ((ListView) main.findViewById(R.id.lista_estandar)).getCount() > 2);
        return main.findViewById(R.id.lista_estandar);
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void poolShowsLevelAndOpensOthersVideosOnly() {
        ListView list = openPool();
        String shown = text(main.findViewById(R.id.container));
        assertTrue(shown, shown.contains("Reach level 2!"));
        assertTrue(shown, shown.contains("0%"));
        assertTrue(shown, shown.contains("Best game settings for more FPS"));
        assertEquals(LEO + "/0/0/1.0", String.join("/", server.requests("evaluar_video_v2").get(0).seg));

        list.performItemClick(null, 1, 1);   // my own row
        assertEquals(main.getString(R.string.pool_e_creador), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 2, 2);   // the featured video first
        waitFor(() -> shown() instanceof VideoPlayerFragment2);
        assertEquals("maxV0000001", shown().getArguments().getString("id_video"));
        assertEquals("20", shown().getArguments().getString("bonus"));
    }

    @Test
    public void dailyLimitClosesThePoolAndExpiredVersionAsksForUpdate() {
        server.state.counters.put(server.state.today() + "|" + LEO + "|eval", 40);
        shadowOf(main).clickMenuItem(R.id.menu_pool);
        waitFor(() -> main.getString(R.string.pool_limit_reached).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown() instanceof PoolFragment2);

        server.state.expiredVersions.add("1.0");
        shadowOf(main).clickMenuItem(R.id.menu_pool);
        waitForAlert();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_caducidad_titulo), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.lanvano.raiser", waitForStarted().getDataString());
    }

    @Test
    public void optimizingMyLevelOnce() {
        openPool();
        main.findViewById(R.id.btn_optimiza_nivel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.hp_opt_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state.user(LEO).levelOptimized);

        main.findViewById(R.id.btn_optimiza_nivel).performClick();   // the flag is now "0"
        assertEquals(main.getString(R.string.hp_opt_already), ShadowToast.getTextOfLatestToast());

    }
}
