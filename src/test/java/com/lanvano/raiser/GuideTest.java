package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

import app.dialogs.GuideDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8 the guided tour: the pool's step and the objectives' step. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    MainActivity main;

    @Before
    public void setUp() {
        server();
    }

    List<GuideDialog> guides() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GuideDialog)
                .map(f -> (GuideDialog) f).collect(Collectors.toList());
    }

    /** With the guide at a step, opens a screen from the menu and returns the guide it shows. */
    View openAt(String step, int menuItem, int title) {
        prefs().edit().putString("guia", step).commit();
        main = home(PoolTest.LEO);
        shadowOf(main).clickMenuItem(menuItem);
        waitFor(() -> guides().size() == 1);
        View guide = guides().get(0).getView();
        assertTrue(text(guide), text(guide).startsWith(main.getString(title)));
        return guide;
    }

    @Test
    public void thePoolStepAdvancesTheGuideAndHoldsTheMenu() {
        View guide = openAt("1", R.id.menu_pool, R.string.guia_titulo1);
        main.requestAction("m1");   // asked again while it shows: still one
        assertEquals(1, guides().size());

        guide.findViewById(R.id.texto_guia_paso1).performClick();
        assertEquals("2", prefs().getString("guia", null));
        assertFalse(MainActivity.guideActive);
        assertTrue(guides().isEmpty());
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_objectives).isEnabled());
        assertTrue(menu.findItem(R.id.menu_my_videos).isEnabled());
    }

    @Test
    public void theObjectivesStepCanBeLeft() {
        View guide = openAt("4", R.id.menu_objectives, R.string.guia_titulo4);

        guide.findViewById(R.id.dialog_vc_cerrar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", prefs().getString("guia", null));
        assertFalse(MainActivity.guideActive);
        assertTrue(guides().isEmpty());
    }
}
