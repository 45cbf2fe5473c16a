/*
 * Implements the public player interface by forwarding every call to an embedded player and
 * wrapping any RemoteException in t. The listener setters wrap each public listener in a callback
 * stub whose single-letter methods map onto the listener's named methods, and they hand that stub
 * to the embedded player. Release passes true through a(boolean), which tells the embedded player
 * first, then the connection client, then calls the client's d(). Both collaborators are assigned
 * only in the constructor.
 */
package com.google.android.youtube.player.a;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;

public final class v implements com.google.android.youtube.player.YouTubePlayer {
    /**
     * Connection client; it receives the release flag in a(boolean) and is then given d().
     */
    private com.google.android.youtube.player.a.e_2 a;
    private g_2 b;

    public v(com.google.android.youtube.player.a.e_2 connectionClient, g_2 embeddedPlayer) {
        a = c_2.a(connectionClient, "connectionClient cannot be null");
        b = c_2.a(embeddedPlayer, "embeddedPlayer cannot be null");
    }

    @Override
    public final void release() {
        a(true);
    }

    @Override
    public final void seekToMillis(int value) {
        // RemoteException is rethrown wrapped in t; every forwarding method below follows this
        // same pattern.
        try {
            b.a(value);
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    public final void a(Configuration configuration) {
        try {
            b.a(configuration);
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    @Override
    public final void setOnFullscreenListener(com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener listener) {
        try {
            b.a(new h.a_2() {
                @Override
                public final void a(boolean flag) {
                    listener.onFullscreen(flag);
                }
            });
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    @Override
    public final void setPlaybackEventListener(com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener listener) {
        try {
            // Overloads of a are told apart by parameter: a() means playing, a(int) carries the
            // seek target and a(boolean) the buffering state; b() and c() mean paused and stopped.
            b.a(new i.a_2() {
                @Override
                public final void a() {
                    listener.onPlaying();
                }

                @Override
                public final void a(int value) {
                    listener.onSeekTo(value);
                }

                @Override
                public final void a(boolean flag) {
                    listener.onBuffering(flag);
                }

                @Override
                public final void b() {
                    listener.onPaused();
                }

                @Override
                public final void c() {
                    listener.onStopped();
                }
            });
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    @Override
    public final void setPlayerStateChangeListener(com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener listener) {
        try {
            // Same letter scheme: a() and a(String) cover loading and loaded, b() and b(String)
            // cover ad start and error, and c() and d() cover video start and end.
            b.a(new j.a_2() {
                @Override
                public final void a() {
                    listener.onLoading();
                }

                @Override
                public final void a(String videoId) {
                    listener.onLoaded(videoId);
                }

                @Override
                public final void b() {
                    listener.onAdStarted();
                }

                @Override
                public final void b(String reason) {
                    // The reason arrives as an enum name, and valueOf maps it; a null or unknown
                    // name such as "FOO" falls back to UNKNOWN, so onError always receives a
                    // value.
                    com.google.android.youtube.player.YouTubePlayer.ErrorReason errorReason;
                    try {
                        errorReason = com.google.android.youtube.player.YouTubePlayer.ErrorReason.valueOf(reason);
                    } catch (IllegalArgumentException | NullPointerException e) {
                        errorReason = com.google.android.youtube.player.YouTubePlayer.ErrorReason.UNKNOWN;
                    }
                    listener.onError(errorReason);
                }

                @Override
                public final void c() {
                    listener.onVideoStarted();
                }

                @Override
                public final void d() {
                    listener.onVideoEnded();
                }
            });
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    @Override
    public final void cueVideo(String videoId) {
        // Cueing starts at 0 ms and goes through the shared a(String, int) path.
        a(videoId, 0);
    }

    public final void a(String videoId, int timeMillis) {
        try {
            b.a(videoId, timeMillis);
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    /**
     * Order matters: the embedded player gets the flag before the connection client. a.d() sits
     * outside the try, so it runs only when both remote calls succeed; a failure throws t and
     * skips it. release() passes true.
     */
    public final void a(boolean flag) {
        try {
            b.a(flag);
            a.a(flag);
        } catch (RemoteException e) {
            throw new t(e);
        }
        a.d();
    }

    /**
     * Returns the embedded player's boolean result for the key event; b(int, KeyEvent) does the
     * same through the player's second key entry point.
     */
    public final boolean a(int keyCode, KeyEvent event) {
        try {
            return b.a(keyCode, event);
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    /**
     * Hands the bundle to the embedded player and returns its boolean answer; j() fetches a bundle
     * from the player in the other direction.
     */
    public final boolean a(Bundle bundle) {
        try {
            return b.a(bundle);
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    @Override
    public final int getDurationMillis() {
        try {
            return b.i();
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    public final void b(boolean flag) {
        try {
            b.e(flag);
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    public final boolean b(int keyCode, KeyEvent event) {
        try {
            return b.b(keyCode, event);
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    /**
     * The result of b.s() is unwrapped by y.a and then cast; anything other than a View throws
     * ClassCastException here.
     */
    public final View c() {
        try {
            return (View) y.a(b.s());
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    /**
     * The methods d() through i() each forward to a single argument-less call on the embedded
     * player, and the letters do not line up: d() to h() call m() to q(), while i() calls l().
     */
    public final void d() {
        try {
            b.m();
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    public final void e() {
        try {
            b.n();
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    public final void f() {
        try {
            b.o();
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    public final void g() {
        try {
            b.p();
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    public final void h() {
        try {
            b.q();
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    public final void i() {
        try {
            b.l();
        } catch (RemoteException e) {
            throw new t(e);
        }
    }

    public final Bundle j() {
        try {
            return b.r();
        } catch (RemoteException e) {
            throw new t(e);
        }
    }
}
