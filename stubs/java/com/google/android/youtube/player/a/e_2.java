// Stand-in for the YouTube Android Player API (no real playback): the player's connection client.
package com.google.android.youtube.player.a;

public interface e_2 {

    /** Told, on release, whether the host is finishing. */
    void a(boolean finishing);

    /** Disconnects: the player is gone. */
    void d();
}
