/*
 * Gathers the static helpers the Robolectric tests call: a shared stub server reset for each test,
 * the app's private preferences, and loops that pump the main looper until replies from background
 * threads have been handled. The other helpers wait for or open the activity the app started next,
 * read texts out of view trees, find the fragment a screen shows, and press dialog buttons or list
 * rows. Tests call server() first, since signInWith reads the static field that server() sets.
 */
package com.lanvano.raiser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import helpers.Notifier;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: the server stand-in, the app's preferences, and waiting for the app's tasks. */
final class AppTestSupport {
    /**
     * Created once per JVM and reused by every test; only server() assigns it.
     */
    private static StubServer server;

    private AppTestSupport() {
    }

    /** The server stand-in, started on first use and reset to its seed for each test (no guide open either). */
    static synchronized StubServer server() {
        // The server starts lazily and only once; reset() then restores its seed data so that
        // changes made by one test do not leak into the next.
        if (server == null) server = StubServer.start();
        server.reset();
        MainActivity.guideActive = false;   // static: a guide left open by an earlier test would keep the next one from showing
        return server;
    }

    static SharedPreferences prefs() {
        // The tests read and write the app's settings through this store. signInWith reads the
        // channel code from it, and home writes the signed-in user into it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds: the app's tasks reply on other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time bounds every wait; past that the test fails with an
        // AssertionError instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling runs the looper's queued messages, which is where replies posted from
            // background threads are handled; the short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds drains anything posted by the work that made it
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for that many milliseconds: time for a late reply to arrive and be handled. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Reuses waitFor with a condition that depends only on time, so the looper keeps being
        // idled for the whole span; for example, runFor(500) idles about every 20 ms for half a
        // second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for an alert the app shows (not its loading dialog) and returns it. */
    static android.app.AlertDialog waitForAlert() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. The dialog
        // must also still be showing, which skips one that has already been dismissed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the next activity the app starts. */
    static Intent waitForStarted() {
        // The array lets the lambda keep the intent it polled, because a lambda can only capture
        // effectively final locals; each poll consumes one started intent.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Builds and shows the next activity the app starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openStarted() {
        Intent intent = waitForStarted();
        try {
            // The class comes from the intent's component name, so the intent must be explicit; an
            // implicit intent has no component and throws here.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in from the launcher with one of my videos, the code put in its description; returns the screen that follows. */
    static <T extends Activity> T signInWith(String videoId) {
        // Walks the real sign-in flow: the welcome screen, then the by-video screen given a watch
        // URL, then the verify screen.
        Robolectric.buildActivity(bienvenidaActivity.class).setup().get().findViewById(R.id.btn_video).performClick();
        Activity byVideo = openStarted();
        ((EditText) byVideo.findViewById(R.id.lv_link)).setText("https://www.youtube.com/watch?v=" + videoId);
        byVideo.findViewById(R.id.lv_continuar).performClick();
        Activity verify = openStarted();
        // Before verifying, the test copies the code the app saved in preferences into the stub
        // video's description so that the server's check finds it. This needs server() to have run
        // already.
        server.state.setVideoDescription(videoId, "My code: " + prefs().getString("codigo_v_canal", null));
        verify.findViewById(R.id.btn_vc_verificar).performClick();
        return openStarted();
    }

    /** Waits for the next activity started for a result (plain starts are listed there too, with request code -1). */
    static IntentForResult waitForStartedForResult(Activity activity) {
        final IntentForResult[] started = new IntentForResult[1];
        // Plain starts also appear here, with request code -1, so the loop skips them until one
        // with a real request code arrives.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && started[0].requestCode >= 0);
        return started[0];
    }

    /** Clicks the view showing this text (the stand-ins' buttons have no ids). */
    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views whose text matches; get(0) throws when nothing
        // matches, which fails the test.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Runs SendTweet for this intent through the Twitter stand-in's composer, tweeting (or closing the composer),
     * and returns the result SendTweet finished with: Android delivers the result set when finish() is called.
     */
    static ActivityResult tweet(Intent sendTweet, boolean post) {
        final SendTweet[] activity = new SendTweet[1];
        final ActivityResult[] result = new ActivityResult[1];
        // Captures the result code and intent the first time a notification arrives while
        // SendTweet is finishing, and ignores later notifications.
        Observer atFinish = (o, arg) -> {
            if (result[0] == null && activity[0].isFinishing())
                result[0] = new ActivityResult(shadowOf(activity[0]).getResultCode(), shadowOf(activity[0]).getResultIntent());
        };
        Notifier.getInstance().addObserver(atFinish);   // told after SendTweet, which registers later
        try {
            activity[0] = Robolectric.buildActivity(SendTweet.class, sendTweet).setup().get();
            // The first intent SendTweet starts opens the composer; building the composer from
            // that intent drives it as the app would.
            ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class,
                    shadowOf(activity[0]).getNextStartedActivity()).setup().get();
            // Tapping Tweet posts, while pressing back closes the composer without posting.
            if (post) clickText(composer, "Tweet");
            else composer.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Removed in finally so that a failing test does not leave this observer attached to
            // the Notifier instance.
            Notifier.getInstance().deleteObserver(atFinish);
        }
        // If the observer never fired, the result is read from the activity as it stands after the
        // looper has idled.
        return result[0] != null ? result[0]
                : new ActivityResult(shadowOf(activity[0]).getResultCode(), shadowOf(activity[0]).getResultIntent());
    }

    /** The texts of the shown TextViews (and buttons) under root, in layout order; a list lays out its rows first. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Hidden or gone subtrees contribute nothing, and a hidden parent hides its children too,
        // so only what a user would see is collected.
        if (root.getVisibility() != View.VISIBLE) return out;
        // Populating the list first makes its rows children of the list, so the loop below reaches
        // them.
        if (root instanceof ListView) shadowOf((ListView) root).populateItems();
        // Buttons are TextViews, so their labels are collected as well.
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The screen of that type the activity shows, in its container or as a dialog (null if none). */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        // A screen in the container is found by its id; one shown as a dialog is looked up by its
        // simple class name used as the tag.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (!type.isInstance(f)) f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return type.isInstance(f) ? type.cast(f) : null;
    }

    /** The view with that id under root, once the lists under root have laid out their rows and headers. */
    static View find(View root, int id) {
        // Called only for its side effect: it populates the lists so that row and header views
        // exist before the id lookup.
        texts(root);
        return root.findViewById(id);
    }

    /** Taps the list row at that position (0 is a list's header) under root. */
    static void tapRow(View root, int position) {
        // Expects the list under root to have the id lista_estandar; the cast fails if that view
        // is something else.
        shadowOf((ListView) find(root, R.id.lista_estandar)).performItemClick(position);
    }

    /** Presses a button of the last alert dialog shown (DialogInterface.BUTTON_...). */
    static void answer(int button) {
        // Acts on the latest alert; button is a DialogInterface constant such as BUTTON_POSITIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity shown to that signed-in user. */
    static MainActivity home(String userId) {
        // commit() writes synchronously, so the activity built next already sees the signed-in
        // user.
        prefs().edit().putString("userid", userId).putString("username", "Test user").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The texts shown under a view, one a line, to read what a screen shows. */
    static String text(View view) {
        // Every text ends with a newline, the last included: texts "A" and "B" give "A\nB\n".
        return String.join("\n", texts(view)) + "\n";
    }

    /** Picks an entry of MainActivity's menu and lets the screen it opens come up. */
    static void pickMenu(MainActivity main, int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog MainActivity shows last. */
    static DialogFragment shownDialog(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = null;
        // Keeps the last dialog fragment, in the manager's order, that shows as a dialog, so the
        // most recently added one wins; returns null when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getShowsDialog()) shown = (DialogFragment) f;
        return shown;
    }

    /** The text a list row shows in one of its views (position 0 is the list's header). */
    static String rowText(ListView list, int position, int textViewId) {
        // Builds the row view fresh from the adapter instead of reading a laid-out child, so
        // positions off screen work too.
        TextView text = list.getAdapter().getView(position, null, list).findViewById(textViewId);
        return text.getText().toString();
    }
}
