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
import android.widget.TextView;

import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import helpers.Notifier;

import java.util.ArrayList;
import java.util.Observer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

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

    /** MainActivity for a signed-in user, its first screen shown. */
    static MainActivity startMain(String userId) {
        prefs().edit().putString("userid", userId).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The texts shown under a view, one a line, to read what a screen shows. */
    static String text(View view) {
        StringBuilder b = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) b.append(text(g.getChildAt(i)));
        }
        return b.toString();
    }

    /** Waits for the next activity the app starts. */
    static Intent waitForStarted() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the next activity started for a result (plain starts are listed there too, with request code -1). */
    static IntentForResult waitForStartedForResult(Activity activity) {
        final IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null && started[0].requestCode >= 0);
        return started[0];
    }

    /** Clicks the view showing this text (the stand-ins' buttons have no ids). */
    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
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
        Observer atFinish = (o, arg) -> {
            if (result[0] == null && activity[0].isFinishing())
                result[0] = new ActivityResult(shadowOf(activity[0]).getResultCode(), shadowOf(activity[0]).getResultIntent());
        };
        Notifier.getInstance().addObserver(atFinish);   // told after SendTweet, which registers later
        try {
            activity[0] = Robolectric.buildActivity(SendTweet.class, sendTweet).setup().get();
            ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class,
                    shadowOf(activity[0]).getNextStartedActivity()).setup().get();
            if (post) clickText(composer, "Tweet");
            else composer.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Notifier.getInstance().deleteObserver(atFinish);
        }
        return result[0] != null ? result[0]
                : new ActivityResult(shadowOf(activity[0]).getResultCode(), shadowOf(activity[0]).getResultIntent());
    }
}
