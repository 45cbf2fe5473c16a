// Stand-in for the YouTube Android Player API (no real playback): the fragment that hosts a player.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.a.c_2;
import com.google.android.youtube.player.a.e_2;
import com.google.android.youtube.player.a.v;

/**
 * Each initialize() hands its listener, on the main looper once the fragment's view exists, a new
 * player: a v over an EmbeddedPlayer, whose view replaces the last one. The fragment forwards its
 * lifecycle to the player (pausing it pauses playback) and releases it with its view.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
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
        // The listener only ever hears of success here. The library's fragment calls
        // onInitializationFailure when the YouTube app's service is missing, disabled or needs an
        // update.
        initializedListener.onInitializationSuccess(this, newPlayer, restored);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.e();
        }
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.f();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (player != null) {
            player.g();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle state = player != null ? player.j() : savedPlayerState;
        if (state != null) {
            outState.putBundle(PLAYER_STATE, state);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.a(getActivity() != null && getActivity().isFinishing());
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
