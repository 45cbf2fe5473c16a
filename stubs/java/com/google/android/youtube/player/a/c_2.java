// Stand-in for the YouTube Android Player API (no real playback): argument checks.
package com.google.android.youtube.player.a;

public final class c_2 {

    private c_2() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
