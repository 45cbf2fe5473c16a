// Stand-in for the YouTube Android Player API (no real playback): a thumbnail loader that shows a plain placeholder.
package com.google.android.youtube.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.youtube.player.a.a_2;

/** Nothing is fetched: each video's thumbnail is a dark grey 120x90 bitmap, set on the main looper. */
final class ThumbnailLoader extends a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());

    ThumbnailLoader(YouTubeThumbnailView view) {
        super(view);
    }

    @Override
    public void b(String videoId) {
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            Bitmap placeholder = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            placeholder.eraseColor(Color.DKGRAY);
            a(placeholder, videoId);
        });
    }

    @Override
    public void release() {
        b();
    }

    @Override
    public void d() {
        handler.removeCallbacksAndMessages(null);
    }
}
