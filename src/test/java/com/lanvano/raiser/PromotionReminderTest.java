/*
 * Robolectric tests of AlarmReceiver and of the dialog its notification opens. A broadcast
 * carrying the video_id and titulo_video extras posts a notification whose PendingIntent starts
 * MainActivity with an "elixir" extra; building MainActivity from that intent shows a dialog that
 * loads the finished promotion's figures from the server. The tests store the userid preference
 * before the broadcast or the activity start, and run the main looper so queued work completes
 * before asserting.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import helpers.AlarmReceiver;
import stubserver.StubServer;

/** J11: the alarm a tutorial arms ends in a notification that opens the finished promotion (VideoFinishedDialog). */
@RunWith(RobolectricTestRunner.class)
public class PromotionReminderTest {
    /**
     * The application context sends the broadcasts and supplies the notification and system
     * services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theAlarmPostsAReminderThatOpensTheFinishedPromotion() {
        server();
        prefs().edit().putString("userid", "UCanaPlays0000000000001A").commit();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class)
                .putExtra("video_id", "anaV0000002").putExtra("titulo_video", "How to speedrun Celeste in 30 minutes"));
        // Delivery runs on the main looper, so it must be idled before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notif_elixir_mensaje), shadowOf(reminder).getContentTitle().toString());
        assertEquals("How to speedrun Celeste in 30 minutes", shadowOf(reminder).getContentText().toString());
        // Android 8+ shows it only on a channel the app made; Android 12+ wants its intent's mutability said
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(reminder.getChannelId()));
        assertTrue(shadowOf(reminder.contentIntent).isImmutable());
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        // The extra joins "c8#" and the video id, the same form the second test builds by hand.
        assertEquals("c8#anaV0000002", opens.getStringExtra("elixir"));
        View dialog = shownDialog(Robolectric.buildActivity(MainActivity.class, opens).setup().get()).getView();
        // The visits stat is filled only when the server's reply has arrived, so the title is
        // checked after that.
        waitFor(() -> text(dialog.findViewById(R.id.stat_visitas)).trim().length() > 0);
        assertEquals("How to speedrun Celeste in 30 minutes", text(dialog.findViewById(R.id.dc_titulo)).trim());
    }

    @Test
    public void aReplyThatComesAfterTheDialogIsClosedIsLeftAlone() {
        StubServer server = server();
        prefs().edit().putString("userid", "UCanaPlays0000000000001A").commit();
        Intent opens = new Intent(app, MainActivity.class).putExtra("elixir", "c8#leoV0000001");   // not mine: "500"
        // The cancel tap and the looper idle both happen while the server is held back, so its
        // reply can only come after the dialog has closed.
        synchronized (server) {   // the server answers once the dialog is closed
            shownDialog(Robolectric.buildActivity(MainActivity.class, opens).setup().get()).getView()
                    .findViewById(R.id.dialog_ia_cancelar).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> server.requests("info_video_terminado").size() == 1);
        // Running 1.5 s after the request is recorded gives the late reply time to be handled; the
        // test passes as long as nothing throws.
        AppTestSupport.runFor(1500);
    }

    @Test
    public void anAlarmWithoutItsVideoOnlySaysSo() {
        // A broadcast with no extras only shows the error toast, and the notification list stays
        // empty.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There was an error somewhere, but we still received an alarm", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
