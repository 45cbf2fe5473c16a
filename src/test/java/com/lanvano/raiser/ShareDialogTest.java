/*
 * Checks the share dialog MainActivity shows after onVideoRated, and its three actions. The
 * WhatsApp and Messenger buttons depend on whether those packages are registered in Robolectric's
 * package manager. The link button copies the video URL. install registers a package, and started
 * pops the next activity start the application recorded. The clicks before install test the same
 * dialog with the apps missing, so the order of steps matters.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import app.dialogs.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21 share a video by WhatsApp, Messenger or its link. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    /**
     * The exact EXTRA_TEXT: a fixed prefix, the title, then a colon with no space before the URL.
     */
    static final String SHARED = "Watch this video: Best game settings for more FPS:https://www.youtube.com/watch?v=maxV0000001";

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void sharesGoToTheInstalledAppsOrSayTheAppIsMissing() {
        server();
        MainActivity main = home(PoolTest.LEO);
        main.onVideoRated("maxV0000001", "Best game settings for more FPS", "https://www.youtube.com/watch?v=maxV0000001",
                "FPS tips", "http://images.example/t.jpg");
        // Idling the main looper lets the dialog fragment's transaction run, so getView is not
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareDialog).findFirst().get().getView();
        assertTrue(text(dialog).startsWith("Share this video\nhttps://www.youtube.com/watch?v=maxV0000001\n"));

        dialog.findViewById(R.id.dialog_ia_whatsap).performClick();
        // A missing WhatsApp shows a toast instead of starting anything.
        assertEquals(main.getString(R.string.app_no_instalada), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.dialog_ia_email).performClick();   // Messenger missing: nothing to send to
        // Null means no activity was started.
        assertNull(started());

        install("com.whatsapp");
        install("com.facebook.orca");
        dialog.findViewById(R.id.dialog_ia_whatsap).performClick();
        Intent sent = started();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(SHARED, sent.getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.dialog_ia_email).performClick();
        sent = started();
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals(SHARED, sent.getStringExtra(Intent.EXTRA_TEXT));

        // The clipboard gets only the URL, not the full SHARED text.
        dialog.findViewById(R.id.dc_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.youtube.com/watch?v=maxV0000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.general_copiar), ShadowToast.getTextOfLatestToast());
    }
}
