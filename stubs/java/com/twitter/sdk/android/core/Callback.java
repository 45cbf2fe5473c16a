// Stand-in for Twitter Kit's Callback: how the kit reports a result or a failure.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
