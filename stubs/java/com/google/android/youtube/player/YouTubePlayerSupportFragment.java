// Stand-in for the YouTube Android Player API (no real playback): the fragment that hosts a player.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.youtube.player.a.c_2;
import com.google.android.youtube.player.a.e_2;
import com.google.android.youtube.player.a.v;

/**
 * Each initialize() hands its listener, on the main looper once the fragment's view exists, a new
 * player: a v over an EmbeddedPlayer, whose view replaces the last one. The fragment forwards its
 * lifecycle to the player (pausing it pauses playback) and releases it with its view. Its lifecycle
 * members are d_2's, under the names the app calls them by (a() onResume, a_() onPause, ...).
 */
public class YouTubePlayerSupportFragment extends androidx.f.a.d_2 implements YouTubePlayer.Provider {
    private static final String PLAYER_STATE = "YouTubePlayerSupportFragment.playerState";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout box;
    private YouTubePlayer.OnInitializedListener listener;
    private Bundle savedPlayerState;
    private v player;
    private Connection connection;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** The key is not checked. */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = c_2.a(listener, "listener cannot be null");
        if (box != null) {
            handler.post(this::connect);
        }
    }

    private void connect() {
        YouTubePlayer.OnInitializedListener initializedListener = listener;
        if (initializedListener == null || box == null) {
            return;
        }
        listener = null;
        if (player != null) {
            player.a(false);
        }
        Connection newConnection = new Connection();
        v newPlayer = new v(newConnection, new EmbeddedPlayer(box.getContext()));
        connection = newConnection;
        player = newPlayer;
        boolean restored = savedPlayerState != null && newPlayer.a(savedPlayerState);
        savedPlayerState = null;
        box.removeAllViews();
        box.addView(newPlayer.c(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initializedListener.onInitializationSuccess(this, newPlayer, restored);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        box = new FrameLayout(inflater.getContext());
        if (savedInstanceState != null) {
            savedPlayerState = savedInstanceState.getBundle(PLAYER_STATE);
        }
        if (listener != null) {
            handler.post(this::connect);
        }
        return box;
    }

    @Override
    public void a() {
        super.a();
        if (player != null) {
            player.e();
        }
    }

    @Override
    public void a_() {
        if (player != null) {
            player.f();
        }
        super.a_();
    }

    @Override
    public void c() {
        if (player != null) {
            player.g();
        }
        super.c();
    }

    @Override
    public void a(Bundle outState) {
        Bundle state = player != null ? player.j() : savedPlayerState;
        if (state != null) {
            outState.putBundle(PLAYER_STATE, state);
        }
        super.a(outState);
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.a(q() != null && q().isFinishing());
        }
        box = null;
        super.onDestroyView();
    }

    /** Nothing is bound, so disconnecting only forgets the player it was made for. */
    private final class Connection implements e_2 {
        @Override
        public void a(boolean finishing) {
        }

        @Override
        public void d() {
            if (connection == this) {
                connection = null;
                player = null;
            }
        }
    }
}
