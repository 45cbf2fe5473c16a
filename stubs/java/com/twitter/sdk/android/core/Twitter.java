// Stand-in for Twitter Kit's Twitter (no real Twitter service): keeps the configuration the app starts the kit with.
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }
}
