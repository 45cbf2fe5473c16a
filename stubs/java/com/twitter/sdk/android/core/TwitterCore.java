// Stand-in for Twitter Kit's TwitterCore: hands out the session manager of the kit started by Twitter.initialize.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final TwitterConfig config;
    private final SessionManager<TwitterSession> sessionManager;

    private TwitterCore(TwitterConfig config) {
        this.config = config;
        sessionManager = new SessionManager<>(config.context);
    }

    public static TwitterCore getInstance() {
        if (Twitter.config == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        // Unlike Twitter Kit's singleton, each new initialize config builds a fresh core.
        if (instance == null || instance.config != Twitter.config) instance = new TwitterCore(Twitter.config);
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
