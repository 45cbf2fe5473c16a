// Stand-in for the YouTube Android Player API (no real playback): the library's log.
package com.google.android.youtube.player.a;

import android.util.Log;

public final class ab {

    private ab() {
    }

    public static void a(String message) {
        Log.w("YouTubeAndroidPlayerAPI", message);
    }
}
