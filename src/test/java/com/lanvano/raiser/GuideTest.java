/*
 * Walks the guided tour stored in the "guia" preference, checking which GuideDialog each screen
 * shows, the step each button stores, and how the menu is limited while the tour runs. openAt
 * stores a step, starts the home screen and opens a screen from the menu. shownGuide waits for
 * exactly one GuideDialog and checks its title. next taps the step's button, expects the dialog to
 * be gone and returns the stored step. menuEnabled builds the options menu the way the activity
 * does and reads one item's enabled state.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import app.dialogs.GuideDialog;
import app.fragments.BagsFragment;
import app.fragments.VideoPlayerFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8 the guided tour, from the pool's step to the objectives' step. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * Set by openAt; every helper reads it, so openAt must run first in each test.
     */
    MainActivity main;

    @Before
    public void setUp() {
        server();
    }

    List<GuideDialog> guides() {
        // Idling the main looper lets pending fragment transactions finish before the fragments
        // are listed.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GuideDialog)
                .map(f -> (GuideDialog) f).collect(Collectors.toList());
    }

    /** With the guide at a step, opens a screen from the menu and returns the guide it shows. */
    View openAt(String step, int menuItem, int title) {
        // commit() writes synchronously, so the step is stored before home() starts the activity.
        prefs().edit().putString("guia", step).commit();
        main = home(MyVideosTest.ANA);
        shadowOf(main).clickMenuItem(menuItem);
        return shownGuide(title);
    }

    /** Waits for the one guide shown, checks its title and returns its view. */
    View shownGuide(int title) {
        waitFor(() -> guides().size() == 1);
        View guide = guides().get(0).getView();
        assertTrue(text(guide), text(guide).startsWith(main.getString(title)));
        return guide;
    }

    /** Taps the shown step's button and returns the guide's stored progress. */
    String next(int title) {
        shownGuide(title).findViewById(R.id.texto_guia_paso1).performClick();
        assertTrue(guides().isEmpty());
        return prefs().getString("guia", null);
    }

    boolean menuEnabled(int item) {
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        // Both calls run on a fresh MenuBuilder, so any change onPrepareOptionsMenu makes to the
        // items is included in the result.
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(item).isEnabled();
    }

    @Test
    public void theTourLeadsFromThePoolThroughMyVideosAndTheCreditsToTheObjectives() {
        openAt("1", R.id.menu_pool, R.string.guia_titulo1);
        main.requestAction("m1");   // asked again while it shows: still one
        assertEquals(1, guides().size());
        // Finishing step 1 stores "2" and must clear MainActivity.guideActive.
        assertEquals("2", next(R.string.guia_titulo1));
        assertFalse(MainActivity.guideActive);
        assertFalse(menuEnabled(R.id.menu_objectives));   // the guide holds the menu to My videos
        assertTrue(menuEnabled(R.id.menu_my_videos));

        // Opening My videos with its two rows shows the step 2 guide; its button stores "3".
        ListView list = MyVideosTest.myVideos(main, R.id.menu_my_videos, 2);
        assertEquals("3", next(R.string.guia_titulo2));
        assertTrue(menuEnabled(R.id.menu_objectives));    // past the first step: the menu is whole again

        list.performItemClick(null, 2, 0);                // my video's feature, declined: how to get credits
        shown(main, VideoPlayerFragment.class).getView().findViewById(R.id.destacar_video).performClick();
        // Declining the feature dialog brings the step 2 guide back; its button then stores "4"
        // and leaves a BagsFragment shown.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("4", next(R.string.guia_titulo2));
        assertNotNull(shown(main, BagsFragment.class));

        pickMenu(main, R.id.menu_objectives);
        // The objectives guide's button ends the tour by storing "0".
        assertEquals("0", next(R.string.guia_titulo4));
    }

    @Test
    public void theObjectivesStepCanBeLeft() {
        View guide = openAt("4", R.id.menu_objectives, R.string.guia_titulo4);

        // Closing asks for confirmation; only after the positive button and an idle looper are the
        // step reset to "0" and the guide gone.
        guide.findViewById(R.id.dialog_vc_cerrar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", prefs().getString("guia", null));
        assertFalse(MainActivity.guideActive);
        assertTrue(guides().isEmpty());
    }
}
