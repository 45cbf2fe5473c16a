/*
 * Base class for tests of the screens MainActivity hosts. Before each test, signIn gets the stub
 * server and a home signed in as ANA, and keeps both in fields that subclasses and the helpers
 * share. screen, view and text look inside whatever fragment is currently in R.id.container, so
 * they need a shown fragment with a created view; otherwise they throw a NullPointerException.
 * openHome replaces that home with one built from a notification-style intent that notified makes.
 * waitForToast waits until Robolectric's count of shown toasts rises.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** For tests of the screens MainActivity hosts: the signed-in home and what its current screen shows. */
abstract class HomeScreens {
    static final String ANA = "UCanaPlays0000000000001A";
    StubServer server;
    MainActivity home;

    @Before
    public void signIn() {
        server = server();
        home = home(ANA);
    }

    /** Opens the home (with the intent's extras, as a notification opens it). */
    void openHome(Intent intent) {
        home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    Intent notified(String extra, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, value);
    }

    Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    View view(int id) {
        return screen().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A text of a list's row (position 0 is the list's header). */
    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Does what the app answers with a toast, and waits for that toast. */
    static void waitForToast(Runnable action) {
        // The count is read before the action runs, so only a new toast ends the wait. An earlier
        // toast with the same text cannot satisfy it.
        int toasts = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }
}
