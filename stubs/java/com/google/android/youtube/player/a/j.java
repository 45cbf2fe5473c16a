// Stand-in for the YouTube Android Player API (no real playback): the embedded player's state listener.
package com.google.android.youtube.player.a;

public interface j {

    /** onLoading */
    void a();

    /** onLoaded */
    void a(String videoId);

    /** onAdStarted */
    void b();

    /** onError, with the ErrorReason's name */
    void b(String reason);

    /** onVideoStarted */
    void c();

    /** onVideoEnded */
    void d();

    abstract class a_2 implements j {
    }
}
