// Stand-in for Twitter Kit's tweet composer (no real post): shows the tweet with a Tweet button; posting or
// closing it sends the composer's broadcasts (UPLOAD_SUCCESS with the new tweet's id, or TWEET_COMPOSE_CANCEL).
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.TwitterSession;

import java.util.concurrent.atomic.AtomicLong;

public class ComposerActivity extends Activity {
    static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
    private static final AtomicLong nextTweetId = new AtomicLong(System.currentTimeMillis() * 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText text = new EditText(this);
        text.setText(getIntent().getStringExtra("EXTRA_TEXT"));
        Button tweet = new Button(this);
        tweet.setText("Tweet");
        tweet.setOnClickListener(v -> {
            sendBroadcast(new Intent(UPLOAD_SUCCESS).setPackage(getPackageName())
                    .putExtra("EXTRA_TWEET_ID", nextTweetId.incrementAndGet()));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(tweet);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent(TWEET_COMPOSE_CANCEL).setPackage(getPackageName()));
        super.onBackPressed();
    }

    public static class Builder {
        private final Context context;
        private String text = "";
        private String hashtags = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            // The session is ignored here. The kit's createIntent throws IllegalStateException
            // when no session was set.
            return this;
        }

        public Builder text(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            this.hashtags = " " + String.join(" ", hashtags);
            return this;
        }

        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class).putExtra("EXTRA_TEXT", text + hashtags);
        }
    }
}
