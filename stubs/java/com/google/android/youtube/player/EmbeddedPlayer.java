// Stand-in for the YouTube Android Player API (no real playback): the embedded player, a clock behind a Play/Pause button.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.a.g_2;
import com.google.android.youtube.player.a.h;
import com.google.android.youtube.player.a.i;
import com.google.android.youtube.player.a.j;
import com.google.android.youtube.player.a.y;

/**
 * Plays nothing: a cued video is its id and a clock. The clock reads SystemClock.uptimeMillis and
 * the end of the video is a message on the main Handler, so whatever runs the main looper (in
 * tests, Robolectric's clock) runs playback. Every video lasts DURATION_MILLIS. Playback starts and
 * pauses only from the view's button, as a user would do it.
 */
final class EmbeddedPlayer implements g_2 {
    /**
     * Every video reports this length, where the real player reports the video's own length once
     * it is loaded.
     */
    static final int DURATION_MILLIS = 60_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable load = this::load;
    private final Runnable end = this::end;
    private final LinearLayout view;
    private final TextView videoText;
    private final Button playPause;
    private h fullscreenListener;
    private i playbackListener;
    private j stateListener;
    private String videoId;
    // onLoaded was reported for videoId, so it can play
    private boolean loaded;
    // onVideoStarted was reported since the video was cued or last ended
    private boolean started;
    private boolean playing;
    private boolean fullscreen;
    private boolean released;
    // the position in ms; while playing, as of playingSince
    private int position;
    private long playingSince;

    EmbeddedPlayer(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        videoText = new TextView(context);
        videoText.setTextColor(Color.WHITE);
        playPause = new Button(context);
        playPause.setText("Play");
        playPause.setEnabled(false);
        playPause.setOnClickListener(button -> {
            if (playing) {
                pause();
            } else {
                play();
            }
        });
        view.addView(videoText);
        view.addView(playPause);
    }

    private int position() {
        if (!playing) {
            return position;
        }
        return (int) Math.min(DURATION_MILLIS, position + SystemClock.uptimeMillis() - playingSince);
    }

    private static int clamp(int millis) {
        return Math.max(0, Math.min(DURATION_MILLIS, millis));
    }

    private void load() {
        if (videoId == null || videoId.isEmpty()) {
            if (stateListener != null) stateListener.b(YouTubePlayer.ErrorReason.NOT_PLAYABLE.name());
            return;
        }
        loaded = true;
        playPause.setEnabled(true);
        if (stateListener != null) stateListener.a(videoId);
    }

    private void play() {
        if (released || !loaded || playing) {
            return;
        }
        if (position >= DURATION_MILLIS) {
            position = 0;
            started = false;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(end, DURATION_MILLIS - position);
        playPause.setText("Pause");
        if (!started) {
            started = true;
            if (stateListener != null) stateListener.c();
        }
        if (playbackListener != null) playbackListener.a();
    }

    /** Stops the clock where it is; false if it was not running. */
    private boolean halt() {
        if (!playing) {
            return false;
        }
        position = position();
        playing = false;
        handler.removeCallbacks(end);
        playPause.setText("Play");
        return true;
    }

    private void pause() {
        if (halt() && playbackListener != null) playbackListener.b();
    }

    private void end() {
        halt();
        position = DURATION_MILLIS;
        if (playbackListener != null) playbackListener.c();
        if (stateListener != null) stateListener.d();
    }

    @Override
    public void a(String videoId, int startMillis) {
        if (released) {
            return;
        }
        if (halt() && playbackListener != null) playbackListener.c();
        handler.removeCallbacks(load);
        this.videoId = videoId;
        loaded = false;
        started = false;
        position = clamp(startMillis);
        videoText.setText(videoId);
        playPause.setEnabled(false);
        if (stateListener != null) stateListener.a();
        handler.post(load);
    }

    @Override
    public void a(int milliseconds) {
        if (released || videoId == null) {
            return;
        }
        position = clamp(milliseconds);
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
            handler.removeCallbacks(end);
            handler.postDelayed(end, DURATION_MILLIS - position);
        }
        if (playbackListener != null) playbackListener.a(position);
    }

    @Override
    public int i() {
        return loaded ? DURATION_MILLIS : 0;
    }

    @Override
    public void a(h listener) {
        fullscreenListener = listener;
    }

    @Override
    public void a(i listener) {
        playbackListener = listener;
    }

    @Override
    public void a(j listener) {
        stateListener = listener;
    }

    @Override
    public void e(boolean fullscreen) {
        if (released || this.fullscreen == fullscreen) {
            return;
        }
        // Only the flag and the listener change; the view keeps its layout, unlike the real
        // player, which switches to a full-screen layout.
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) fullscreenListener.a(fullscreen);
    }

    /** Stops everything: no clock, no events, a dead button. */
    @Override
    public void a(boolean finishing) {
        if (released) {
            return;
        }
        halt();
        released = true;
        handler.removeCallbacksAndMessages(null);
        fullscreenListener = null;
        playbackListener = null;
        stateListener = null;
        playPause.setEnabled(false);
    }

    @Override
    public Bundle r() {
        Bundle state = new Bundle();
        if (videoId != null) {
            state.putString("videoId", videoId);
            state.putInt("position", position());
        }
        return state;
    }

    @Override
    public boolean a(Bundle state) {
        String id = state.getString("videoId");
        if (released || id == null || id.isEmpty()) {
            return false;
        }
        videoId = id;
        position = clamp(state.getInt("position"));
        loaded = true;
        started = position > 0;
        videoText.setText(id);
        playPause.setEnabled(true);
        return true;
    }

    @Override
    public y s() {
        return new y(view);
    }

    @Override
    public void o() {
        pause();
    }

    @Override
    public void p() {
        pause();
    }

    // Nothing else here depends on the configuration, the keys or the rest of the lifecycle.

    @Override
    public void a(Configuration configuration) {
    }

    @Override
    public boolean a(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean b(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void m() {
    }

    @Override
    public void n() {
    }

    @Override
    public void q() {
    }

    @Override
    public void l() {
    }
}
