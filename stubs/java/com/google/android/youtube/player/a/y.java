// Stand-in for the YouTube Android Player API (no real playback): the handle through which the player hands over its view.
package com.google.android.youtube.player.a;

public final class y {
    private final Object a;

    public y(Object wrapped) {
        a = wrapped;
    }

    public static Object a(y handle) {
        return handle == null ? null : handle.a;
    }
}
