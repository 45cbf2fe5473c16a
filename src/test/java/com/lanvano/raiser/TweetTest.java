/*
 * Runs the two activities that post a tweet, SendTweet and TweetCustomWebView, each launched with
 * a tweettext extra, and checks what they return. A posted tweet comes back as RESULT_OK with a
 * status_id extra, and a closed composer or page comes back as RESULT_CANCELED without it.
 * AppTestSupport.tweet drives SendTweet through sign-in and the composer, and its boolean chooses
 * whether the composer posts. One test also checks that a closed SendTweet stops observing
 * Notifier.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.tweet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import helpers.Notifier;
import org.robolectric.shadows.ShadowToast;

/** J63: post a tweet and hand its link back to the screen that asked (SendTweet; TweetCustomWebView). */
@RunWith(RobolectricTestRunner.class)
public class TweetTest {
    /**
     * Builds the launching intent for either activity; both read the same tweettext extra.
     */
    private static Intent asking(Class<? extends Activity> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("tweettext", "Watch this video: http://x.example/v");
    }

    @Test
    public void aPostedTweetComesBackAsItsLinkAndSignInIsKept() {
        // true makes the composer post; the first run also signs in, hence the toast.
        ActivityResult posted = tweet(asking(SendTweet.class), true);
        assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, posted.getResultCode());
        // SendTweet returns a full status link ending in digits, while the web page variant
        // returns only the bare id.
        assertTrue(posted.getResultData().getStringExtra("status_id").matches("http://twitter.com/mytweet/status/\\d+"));

        // Clears toasts so the null check below proves the second run showed none.
        ShadowToast.reset();
        assertEquals(Activity.RESULT_OK, tweet(asking(SendTweet.class), true).getResultCode());
        assertNull(ShadowToast.getTextOfLatestToast());   // signed in already: straight to the composer
    }

    @Test
    public void closingTheComposerCancels() {
        ActivityResult cancelled = tweet(asking(SendTweet.class), false);
        assertEquals(Activity.RESULT_CANCELED, cancelled.getResultCode());
        assertNull(cancelled.getResultData().getStringExtra("status_id"));
    }

    @Test
    public void aClosedShareIsNoLongerKeptForLaterTweets() {
        // Counts observers first, so the check holds whatever earlier code registered.
        int before = Notifier.getInstance().countObservers();
        ActivityController<SendTweet> closed = Robolectric.buildActivity(SendTweet.class, asking(SendTweet.class)).setup();
        closed.get().onBackPressed();
        // Runs the lifecycle through to destroy; the observer count must be back where it started.
        closed.pause().stop().destroy();
        assertEquals(before, Notifier.getInstance().countObservers());
    }

    @Test
    public void theWebPageVariantReturnsTheNewStatusId() {
        TweetCustomWebView activity = Robolectric.buildActivity(TweetCustomWebView.class, asking(TweetCustomWebView.class)).setup().get();
        WebView page = activity.findViewById(R.id.wv);
        // The tweet text is appended after text= as given, without URL encoding.
        assertEquals("http://twitter.com/intent/tweet?text=Watch this video: http://x.example/v", shadowOf(page).getLastLoadedUrl());
        // Simulates the page redirecting to its completion address; the activity takes
        // latest_status_id from that query and finishes.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://twitter.com/intent/tweet/complete?latest_status_id=1234567");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1234567", shadowOf(activity).getResultIntent().getStringExtra("status_id"));

        // A fresh activity for the back-press case, because the first one has already finished.
        activity = Robolectric.buildActivity(TweetCustomWebView.class, asking(TweetCustomWebView.class)).setup().get();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("status_id"));
    }
}
