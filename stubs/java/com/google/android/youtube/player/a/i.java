// Stand-in for the YouTube Android Player API (no real playback): the embedded player's playback listener.
package com.google.android.youtube.player.a;

public interface i {

    /** onPlaying */
    void a();

    /** onSeekTo */
    void a(int newPositionMillis);

    /** onBuffering */
    void a(boolean isBuffering);

    /** onPaused */
    void b();

    /** onStopped */
    void c();

    abstract class a_2 implements i {
    }
}
