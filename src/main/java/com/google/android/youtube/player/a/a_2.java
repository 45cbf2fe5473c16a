/*
 * Base thumbnail loader that holds its target view weakly and stops working once released.
 * setVideo and the listener setter throw after release; otherwise setVideo passes the id to the
 * subclass's b(String). Results come back through a(Bitmap, String) and errors through c(String),
 * and both are dropped after release. b() releases and calls the subclass teardown d().
 */
package com.google.android.youtube.player.a;

import android.graphics.Bitmap;

import com.google.android.youtube.player.YouTubeThumbnailView;

import java.lang.ref.WeakReference;

public abstract class a_2 implements com.google.android.youtube.player.YouTubeThumbnailLoader {
    private com.google.android.youtube.player.YouTubeThumbnailLoader.OnThumbnailLoadedListener b;
    private boolean c;
    // set once the loader has been released
    private boolean d;
    /**
     * Weak, so the loader does not keep the view alive; once the view is collected, results and
     * errors are dropped.
     */
    private final WeakReference<YouTubeThumbnailView> a;

    public a_2(YouTubeThumbnailView view) {
        a = new WeakReference<>(c_2.a(view));
    }

    private void e() {
        if (!a()) {
            throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
        }
    }

    /**
     * The image is set before the listener is called, so the listener already sees the new
     * thumbnail.
     */
    public final void a(Bitmap bitmap, String videoId) {
        YouTubeThumbnailView view = a.get();
        if (a() && view != null) {
            view.setImageBitmap(bitmap);
            com.google.android.youtube.player.YouTubeThumbnailLoader.OnThumbnailLoadedListener listener = b;
            if (listener != null) {
                listener.onThumbnailLoaded(view, videoId);
            }
        }
    }

    @Override
    public final void setOnThumbnailLoadedListener(com.google.android.youtube.player.YouTubeThumbnailLoader.OnThumbnailLoadedListener listener) {
        e();
        b = listener;
    }

    @Override
    public final void setVideo(String videoId) {
        e();
        c = false;
        b(videoId);
    }

    protected boolean a() {
        return !d;
    }

    /**
     * Runs at most once, because the flag is set first. The listener is cleared before the
     * subclass teardown d() runs.
     */
    public final void b() {
        if (a()) {
            d = true;
            b = null;
            d();
        }
    }

    public abstract void b(String videoId);

    /**
     * If still active, reports through ab.a that release() was skipped, then releases; once
     * released it does nothing.
     */
    public final void c() {
        if (a()) {
            ab.a("The finalize() method for a YouTubeThumbnailLoader has work to do. You should have called release().");
            b();
        }
    }

    /**
     * valueOf maps the reason name, and a null or unmatched name such as "FOO" becomes UNKNOWN;
     * nothing is reported without a listener.
     */
    public final void c(String reason) {
        YouTubeThumbnailView view = a.get();
        if (a() && b != null && view != null) {
            com.google.android.youtube.player.YouTubeThumbnailLoader.ErrorReason errorReason;
            try {
                errorReason = com.google.android.youtube.player.YouTubeThumbnailLoader.ErrorReason.valueOf(reason);
            } catch (IllegalArgumentException | NullPointerException e) {
                errorReason = com.google.android.youtube.player.YouTubeThumbnailLoader.ErrorReason.UNKNOWN;
            }
            b.onThumbnailError(view, errorReason);
        }
    }

    public abstract void d();
}
