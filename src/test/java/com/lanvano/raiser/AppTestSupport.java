package com.lanvano.raiser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: the server stand-in, the app's preferences, and waiting for the app's tasks. */
final class AppTestSupport {
    private static StubServer server;

    private AppTestSupport() {
    }

    /** The server stand-in, started on first use and reset to its seed for each test. */
    static synchronized StubServer server() {
        if (server == null) server = StubServer.start();
        server.reset();
        return server;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds: the app's tasks reply on other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts. */
    static Intent waitForStarted() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The home of a signed-in user. */
    static MainActivity home(String userId) {
        prefs().edit().putString("userid", userId).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks an entry of the home's options menu and lets the screen it opens start. */
    static void menu(MainActivity home, int itemId) {
        shadowOf(home).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen shown in the home's container, or the open dialog of the given type (the latest one). */
    static <T extends Fragment> T shown(MainActivity home, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        T found = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded()) found = type.cast(f);
        return found;
    }

    /** The texts a view shows (its own and its visible children's), joined by " | ". */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) b.append(b.length() > 0 ? " | " : "").append(t);
            }
        return b.toString();
    }

    /** The texts of a list's row as the list draws it (position 0 is the first row after the headers). */
    static String row(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        return text(list.getAdapter().getView(at, null, list));
    }
}
