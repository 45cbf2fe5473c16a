// Stand-in for the YouTube Android Player API (no real playback): an ImageView for a video's thumbnail.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Hands the listener, on the main looper, a new loader for this view. The key is not checked. */
    public void initialize(String developerKey, OnInitializedListener listener) {
        ThumbnailLoader loader = new ThumbnailLoader(this);
        // Success is always reported here. The library's view reports onInitializationFailure when
        // it cannot reach the YouTube app's service.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, loader));
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
