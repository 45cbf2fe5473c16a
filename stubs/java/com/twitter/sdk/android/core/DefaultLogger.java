// Stand-in for Twitter Kit's DefaultLogger: the kit's log level (nothing is logged).
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int logLevel) {
    }
}
