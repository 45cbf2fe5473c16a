/*
 * Tests the my-videos screen against the stub server: its rows, opening a video, the header's
 * buttons, paging, the guide step, the empty layout and the phone gift's one-day feature. myVideos
 * clicks a menu item, and shownList waits until the adapter holds the given rows plus the headers,
 * so callers pass the row count the server state will produce. row renders an adapter view and
 * joins its texts, counting positions after the headers. performItemClick positions, by contrast,
 * include the headers.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.home;
import static com.lanvano.raiser.AppTestSupport.prefs;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.texts;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.GroupListFragment;
import app.fragments.MyVideosFragment;
import app.fragments.SuggestionsFragment;
import app.fragments.UploadVideoFragment;
import app.fragments.VideoPlayerFragment;
import stubserver.StubServer;

/** J35 my videos (the first-video layout on "401") and J36 the phone gift's video featured for a day ("414"/"304"). */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
    static final String ANA = "UCanaPlays0000000000001A", LEO = "UCleoCooks0000000000002B", MAX = "UCmaxGameTips00000003C00";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /** The texts of a list's row, joined by " | " (position 0 is the first row after the headers). */
    static String row(ListView list, int position) {
        // Adding getHeaderViewsCount makes position 0 the first data row; with one header,
        // row(list, 1) renders adapter position 2.
        return String.join(" | ", texts(list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list)));
    }

    /** Opens my videos from the menu and waits for the given number of rows. */
    static ListView myVideos(MainActivity home, int menuItem, int rows) {
        shadowOf(home).clickMenuItem(menuItem);
        return shownList(home, rows);
    }

    private static ListView shownList(MainActivity home, int rows) {
        ListView list = shown(home, MyVideosFragment.class).getView().findViewById(R.id.lista_estandar);
        // The adapter's count includes the header views, so the expected count is the rows plus
        // the headers.
        waitFor(() -> list.getAdapter().getCount() == rows + list.getHeaderViewsCount());
        return list;
    }

    @Test
    public void listsMyPromotionsAndOpensAVideoAndTheHeaderSections() {
        MainActivity home = home(ANA);
        prefs().edit().putString("username", "Ana Plays").commit();
        ListView list = myVideos(home, R.id.menu_my_videos, 2);
        assertEquals("How to speedrun Celeste in 30 minutes | Views: | 0 | Hours: | 48 | Finished", row(list, 0));
        assertEquals("Best indie game of the year - full playthrough | Views: | 12 | Hours: | 48 | Running", row(list, 1));

        // Item position 2 is the second data row after the single header, which is anaV0000001.
        list.performItemClick(null, 2, 0);
        VideoPlayerFragment player = shown(home, VideoPlayerFragment.class);
        assertEquals("anaV0000001", player.getArguments().getString("id_video"));
        assertEquals("Best indie game of the year - full playthrough",
                ((TextView) player.getView().findViewById(R.id.titulo_video)).getText().toString());

        home.getSupportFragmentManager().popBackStack();
        // After going back, my videos is opened again from the menu. Position 0 of the new adapter
        // is its header, which holds the channel name stored in the preferences.
        View header = myVideos(home, R.id.menu_my_videos, 2).getAdapter().getView(0, null, list);
        assertEquals("Ana Plays", ((TextView) header.findViewById(R.id.header_nombre_canal)).getText().toString());
        header.findViewById(R.id.btn_evaluaciones).performClick();
        assertNotNull(shown(home, SuggestionsFragment.class));
        header.findViewById(R.id.btn_grupos).performClick();
        assertNotNull(shown(home, GroupListFragment.class));
    }

    @Test
    public void backFromAVideoAfterTheSecondPageListsFromTheFirstPageAgain() {
        // Ten extra promotions for ANA, Clip 10 to Clip 19, plus her own two make twelve. The
        // first page lists ten and the second page the remaining two.
        for (int i = 10; i < 20; i++) {
            stubserver.State.Promo promo = new stubserver.State.Promo();
            promo.videoId = "anaV00000" + i; promo.channelId = ANA; promo.title = "Clip " + i; promo.created = "2024-06-01";
            server.state.pool.add(promo);
        }
        MainActivity home = home(ANA);
        ListView list = myVideos(home, R.id.menu_my_videos, 10);
        list.setSelection(list.getCount() - 1);   // scrolled to the end: the second page comes
        // All twelve of ANA's promotions plus one header must be in the adapter before a row is
        // opened.
        waitFor(() -> list.getAdapter().getCount() == 12 + 1);
        list.performItemClick(null, 1, 0);
        assertNotNull(shown(home, VideoPlayerFragment.class));
        home.getSupportFragmentManager().popBackStackImmediate();
        // The first row after returning is Clip 19, and the third mis_videos request carries "0"
        // as its second segment. Together they show the reload began again at the first page.
        assertEquals("Clip 19", row(shownList(home, 12), 0).split(" \\| ")[0]);   // both pages again, from the first
        assertEquals("0", server.requests("mis_videos").get(2).seg(1));
    }

    @Test
    public void atTheGuideSecondStepTheListOpensIt() {
        MainActivity home = home(ANA);
        // Guide step "2" in the preferences makes the loaded list open the guide dialog with "m2".
        prefs().edit().putString("guia", "2").commit();
        myVideos(home, R.id.menu_my_videos, 2);
        assertEquals("m2", shown(home, app.dialogs.GuideDialog.class).getArguments().getString("guia"));
    }

    @Test
    public void withoutVideosTheFirstVideoLayoutLeadsToTheLinkScreen() {
        // LEO has no promotions, so the screen shows the first-video layout. Its upload button
        // opens the upload screen with method 1.
        MainActivity home = home(LEO);
        shadowOf(home).clickMenuItem(R.id.menu_my_videos);
        View screen = shown(home, MyVideosFragment.class).getView();
        waitFor(() -> screen.findViewById(R.id.layout_primer_video).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_subir_video).performClick();
        assertEquals(1, shown(home, UploadVideoFragment.class).getArguments().getInt("metodo"));
    }

    private void feature(ListView list, int position) {
        // position + 1 skips the header. The helper then accepts the confirmation dialog that the
        // tap opens.
        list.performItemClick(null, position + 1, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void thePhoneGiftFeaturesOneVideoADayButNotAFeaturedOne() {
        MainActivity home = home(MAX);
        // onVerified(true) opens the my-videos list for choosing the gift's video. Its header
        // shows the feature description instead of the channel header.
        home.onVerified(true);
        ListView list = shownList(home, 2);
        assertEquals(home.getString(R.string.mv_description), texts(list.getAdapter().getView(0, null, list)).get(0));
        assertTrue(row(list, 1).startsWith("Best game settings for more FPS"));

        feature(list, 1);   // maxV0000001 is featured already
        waitFor(() -> home.getString(R.string.mv_destacado).equals(ShadowToast.getTextOfLatestToast()));

        // Featuring maxV0000002 succeeds once; a second try on the same day is refused with the
        // one-per-day error.
        feature(list, 0);
        waitFor(() -> server.state.promo("maxV0000002").featured);
        feature(list, 0);
        waitFor(() -> home.getString(R.string.mv_error_destundia).equals(ShadowToast.getTextOfLatestToast()));
    }
}
