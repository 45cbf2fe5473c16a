package com.lanvano.raiser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import helpers.AlarmReceiver;

/** J11: the alarm a tutorial arms ends in a notification that opens the home on the finished promotion. */
@RunWith(RobolectricTestRunner.class)
public class PromotionReminderTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theAlarmPostsAReminderThatOpensTheHome() {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class)
                .putExtra("video_id", "leoV0000004").putExtra("titulo_video", "Best pancakes recipe ever"));
        shadowOf(Looper.getMainLooper()).idle();

        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notif_elixir_mensaje), shadowOf(reminder).getContentTitle().toString());
        assertEquals("Best pancakes recipe ever", shadowOf(reminder).getContentText().toString());
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("c8#leoV0000004", opens.getStringExtra("elixir"));
    }

    @Test
    public void anAlarmWithoutItsVideoOnlySaysSo() {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There was an error somewhere, but we still received an alarm", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
