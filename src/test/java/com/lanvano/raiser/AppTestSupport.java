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
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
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

    /** The texts of the shown TextViews (and buttons) under root, in layout order; a list lays out its rows first. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof ListView) shadowOf((ListView) root).populateItems();
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The screen of that type the activity shows, in its container or as a dialog (null if none). */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (!type.isInstance(f)) f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return type.isInstance(f) ? type.cast(f) : null;
    }

    /** The view with that id under root, once the lists under root have laid out their rows and headers. */
    static View find(View root, int id) {
        texts(root);
        return root.findViewById(id);
    }

    /** Taps the list row at that position (0 is a list's header) under root. */
    static void tapRow(View root, int position) {
        shadowOf((ListView) find(root, R.id.lista_estandar)).performItemClick(position);
    }

    /** Presses a button of the last alert dialog shown (DialogInterface.BUTTON_...). */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity shown to that signed-in user. */
    static MainActivity home(String userId) {
        prefs().edit().putString("userid", userId).putString("username", "Test user").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The texts shown under a view, one a line, to read what a screen shows. */
    static String text(View view) {
        return String.join("\n", texts(view)) + "\n";
    }
}
