/*
 * Opens the suggestions screen (ratings and comments on the user's videos) and the news screen
 * from the home's menu, then checks their lists once the stub server answers. Both screens fill
 * their lists later, so every check first waits with waitFor on the adapter count or a view's
 * visibility. setUp gives each test a new server, so request counts start from zero. row is
 * borrowed from MyVideosTest.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.home;
import static com.lanvano.raiser.MyVideosTest.row;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.fragments.NewsFragment;
import app.fragments.SuggestionsFragment;
import stubserver.StubServer;

/** J40 the ratings and comments others left on my videos, J42 the news. */
@RunWith(RobolectricTestRunner.class)
public class RatingsAndNewsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    @Test
    public void ratingsOfMyVideosShowTheirStarsAndOpenTheirComment() {
        MainActivity home = home(MyVideosTest.ANA);
        shadowOf(home).clickMenuItem(R.id.menu_suggestions);
        ListView list = shown(home, SuggestionsFragment.class).getView().findViewById(R.id.lista_estandar);
        // Three rows: row 0 reads as a video title, row 1 carries a 4-star rating, and row 2 opens
        // a comment.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Best indie game of the year - full playthrough", row(list, 0));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals(4.0f, ((RatingBar) first.findViewById(R.id.rating_evaluacion)).getRating(), 0);

        // Tapping position 2 opens an AlertDialog whose message is that rating's comment.
        list.performItemClick(null, 2, 0);
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Great editing, keep it up!", shadowOf(comment).getMessage().toString());
    }

    @Test
    public void withoutRatingsTheListSaysSo() {
        MainActivity home = home(MyVideosTest.LEO);
        shadowOf(home).clickMenuItem(R.id.menu_suggestions);
        View screen = shown(home, SuggestionsFragment.class).getView();
        // Waiting for the request first means the empty view is checked after the list was asked
        // for, not in its initial state.
        waitFor(() -> server.requests("listar_evaluaciones").size() == 1);
        waitFor(() -> screen.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newsListsTheEntriesInMyLanguage() {
        MainActivity home = home(MyVideosTest.ANA);
        shadowOf(home).clickMenuItem(R.id.menu_news);
        ListView list = shown(home, NewsFragment.class).getView().findViewById(R.id.lista_estandar);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Groups are here | Join a group to promote your videos faster.", row(list, 0));
        assertEquals("Double credits weekend | Rate videos this weekend and earn double credits.", row(list, 1));

        shadowOf(home).clickMenuItem(R.id.menu_suggestions);   // another screen, then Back: the news load again, once each
        home.getSupportFragmentManager().popBackStackImmediate();
        View again = shown(home, NewsFragment.class).getView();
        // Two "listar_noticias" requests show the list reloaded on return; layoutbar turning GONE
        // marks the reload as done.
        waitFor(() -> server.requests("listar_noticias").size() == 2 && again.findViewById(R.id.layoutbar).getVisibility() == View.GONE);
        // The reload replaces the entries rather than adding to them: the count is still 2.
        assertEquals(2, ((ListView) again.findViewById(R.id.lista_estandar)).getAdapter().getCount());
    }
}
