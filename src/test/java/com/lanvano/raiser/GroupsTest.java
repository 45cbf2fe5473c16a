/*
 * Exercises the groups screen against a StubServer: the list with the user's own factor, joining
 * and moving with a once-per-day limit, refusals for a full group or too high a factor, opening a
 * new group from a full one, and the join filter. groups opens the screen from the menu and waits
 * for the header plus the expected rows. tap presses a row, checks the confirmation dialog's
 * title, accepts it, and waits for both a new server request and the reply's toast. Row numbers
 * given to tap and row() are zero-based group rows; the header sits before them.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.home;
import static com.lanvano.raiser.MyVideosTest.row;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.text;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.GroupListFragment;
import stubserver.StubServer;

/** J41 groups: the list, joining, moving ("200"/"201"/"202"/"401") and opening a new group from a full one. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * Shared with MyVideosTest so the same server-side user records apply.
     */
    static final String ANA = MyVideosTest.ANA, LEO = MyVideosTest.LEO;
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    private ListView groups(MainActivity home, int rows) {
        shadowOf(home).clickMenuItem(R.id.menu_groups);
        ListView list = shown(home, GroupListFragment.class).getView().findViewById(R.id.lista_estandar);
        // Counts on the adapter, where rows + 1 accounts for the header at position 0.
        waitFor(() -> list.getAdapter().getCount() == rows + 1);
        return list;
    }

    /** Taps a group and accepts the dialog it opens (whose title is given); then the reply's toast. */
    private void tap(ListView list, int row, int title, int toast) {
        // Taken before the tap so that the wait needs a fresh request, not just a toast left over
        // from an earlier step.
        int requests = server.requests.size();
        // row + 1 skips the header.
        list.performItemClick(null, row + 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getContext().getString(title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.requests.size() > requests
                && list.getContext().getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listShowsGroupsAndMyFactorAndMovesMeOncePerDay() {
        MainActivity home = home(ANA);
        ListView list = groups(home, 4);
        // The header view, built directly from the adapter, carries the user's own factor.
        assertEquals("40%\n", text(list.getAdapter().getView(0, null, list).findViewById(R.id.mi_factor_actividad)));
        assertEquals("Group | Actual | Active | 20%", row(list, 0));   // my group (2) first
        assertEquals("Group | 1 | Very active | 0%", row(list, 1));
        assertEquals("Group | 3 | Very active | 70%", row(list, 2));
        list.performItemClick(null, 3, 0);   // factor 70: too high, nothing asked
        assertEquals(home.getString(R.string.toast_factor_insuf), ShadowToast.getTextOfLatestToast());

        // Joining group 1 updates groupId on the server and closes the list, so the list must be
        // reopened before tapping again.
        tap(list, 1, R.string.ag_titulo3, R.string.toast_grupo_ingresado);
        assertEquals("1", server.state.user(ANA).groupId);
        assertNull(shown(home, GroupListFragment.class));   // back where I came from

        list = groups(home, 4);
        // After the move the top row is ANA's new group.
        assertEquals("Group | Actual | Very active | 0%", row(list, 0));
        // Tapping the group just left is answered with toast_ya_movido_hoy, the same-day refusal.
        tap(list, 1, R.string.ag_titulo3, R.string.toast_ya_movido_hoy);   // group 2, which I just left
    }

    @Test
    public void movingIsRefusedToAGroupFullOrAboveMyFactorMeanwhile() {
        MainActivity home = home(ANA);
        ListView list = groups(home, 4);
        // Changed after the list is shown, so the screen still offers the move and the refusal can
        // only come from the server's reply.
        server.state.group("1").otherMembers = 50;
        tap(list, 1, R.string.ag_titulo3, R.string.toast_grupo_lleno);
        server.state.group("1").factor = 45;
        server.state.group("1").otherMembers = 0;
        int moves = server.requests("mover_de_grupo").size();
        tap(list, 1, R.string.ag_titulo3, R.string.toast_factor_insuf);
        // The request count rising by exactly one proves the factor refusal came from a
        // mover_de_grupo request, not from a check on the screen.
        assertEquals(moves + 1, server.requests("mover_de_grupo").size());
        // After both refusals ANA stays in group "2".
        assertEquals("2", server.state.user(ANA).groupId);
    }

    @Test
    public void withoutAGroupIJoinOneAndFromAFullOneIOpenANewOne() {
        MainActivity home = home(LEO);
        ListView list = groups(home, 4);
        // LEO has no group, so the dialog carries the ag_titulo2 title instead of the ag_titulo3
        // one used when moving.
        tap(list, 0, R.string.ag_titulo2, R.string.toast_grupo_ingresado);
        assertEquals("1", server.state.user(LEO).groupId);

        home = home(ANA);
        list = groups(home, 4);
        assertEquals("Group | 4 | Little activity | 10%", row(list, 3));
        // Accepting the ag_titulo4 dialog on this full group puts ANA into a new group "5", whose
        // factor the server sets to 10.
        tap(list, 3, R.string.ag_titulo4, R.string.toast_grupo_ingresado);
        assertEquals("5", server.state.user(ANA).groupId);
        assertEquals(10, server.state.group("5").factor);
    }

    @Test
    public void onlyTheGroupsICanJoinWhenAskedWithMyGroupFirst() {
        MainActivity home = home(ANA);
        ListView list = groups(home, 4);
        // The filter checkbox lives in the header view fetched from the adapter.
        View filter = list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox_grupos_donde_entrar);
        filter.performClick();
        // 3 is the header plus the two groups ANA can join, with ANA's own group still first.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Group | Actual | Active | 20%", row(list, 0));
        assertEquals("Group | 1 | Very active | 0%", row(list, 1));
        filter.performClick();   // unticked: all groups again, my group first
        // 5 is the header plus all four groups.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("Group | Actual | Active | 20%", row(list, 0));

        server.state.groups.forEach(g -> g.factor = 100);   // none I can join: the list says it is empty
        filter.performClick();
        // With nothing left to list, the wait is for R.id.empty to be shown.
        waitFor(() -> home.findViewById(R.id.empty).isShown());
    }
}
