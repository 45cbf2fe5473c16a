// Stand-in for the YouTube Android Player API (no real playback): initialization never fails here.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
