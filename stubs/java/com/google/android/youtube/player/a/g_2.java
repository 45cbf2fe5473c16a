// Stand-in for the YouTube Android Player API (no real playback): the embedded player the YouTubePlayer drives.
package com.google.android.youtube.player.a;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface g_2 {

    /** seekToMillis */
    void a(int milliseconds) throws RemoteException;

    /** onConfigurationChanged */
    void a(Configuration configuration) throws RemoteException;

    void a(h listener) throws RemoteException;

    void a(i listener) throws RemoteException;

    void a(j listener) throws RemoteException;

    /** cueVideo, at a start time */
    void a(String videoId, int startMillis) throws RemoteException;

    /** release */
    void a(boolean finishing) throws RemoteException;

    /** onKeyDown */
    boolean a(int keyCode, KeyEvent event) throws RemoteException;

    /** restoreState: whether a video was restored */
    boolean a(Bundle state) throws RemoteException;

    /** getDurationMillis */
    int i() throws RemoteException;

    /** setFullscreen */
    void e(boolean fullscreen) throws RemoteException;

    /** onKeyUp */
    boolean b(int keyCode, KeyEvent event) throws RemoteException;

    /** the player's view */
    y s() throws RemoteException;

    /** onStart */
    void m() throws RemoteException;

    /** onResume */
    void n() throws RemoteException;

    /** onPause */
    void o() throws RemoteException;

    /** onStop */
    void p() throws RemoteException;

    /** onDestroyView */
    void q() throws RemoteException;

    /** onDestroy */
    void l() throws RemoteException;

    /** saveState */
    Bundle r() throws RemoteException;
}
