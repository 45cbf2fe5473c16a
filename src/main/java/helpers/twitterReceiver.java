/*
 * Reacts to tweet composer upload broadcasts by notifying the Notifier singleton; it sends "-1"
 * for success, failure and cancel alike.
 */
package helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class twitterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // A successful upload first passes the tweet id, then falls through to the "-1"
            // notification below, so listeners get two calls.
            Long tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");
            Notifier.getInstance().notifyChange(tweetId);

        }else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            Intent retryIntent = intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {}
        else return;

        Notifier.getInstance().notifyChange("-1");
    }
}
