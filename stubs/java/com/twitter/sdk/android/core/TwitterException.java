// Stand-in for Twitter Kit's TwitterException: a failed Twitter call (the stand-in's sign-in never fails).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
}
