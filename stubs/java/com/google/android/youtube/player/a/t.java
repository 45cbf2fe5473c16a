// Stand-in for the YouTube Android Player API (no real playback): a RemoteException from the player, unchecked.
package com.google.android.youtube.player.a;

import android.os.RemoteException;

public final class t extends RuntimeException {

    public t(RemoteException cause) {
        super(cause);
    }
}
