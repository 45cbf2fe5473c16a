// Stand-in for the YouTube Android Player API (no real playback): the embedded player's fullscreen listener.
package com.google.android.youtube.player.a;

public interface h {

    /** onFullscreen */
    void a(boolean isFullscreen);

    abstract class a_2 implements h {
    }
}
