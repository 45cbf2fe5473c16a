/*
 * Robolectric tests of the two-step promotion tutorial, Tuturial_paso1 and Tutorial_paso2, opened
 * from the intent a delivered "c4" push message produces. Each test stores the channel in the
 * userid_aux preference, builds step 1 through fromNotification and waits for its video list.
 * step2 taps a row and the neutral answer, then builds step 2 from the intent step 1 started.
 * Tests check the scheduled reminder alarm, the started MainActivity, the userid preference,
 * toasts, and the enviarPool_v4 request and credits the server recorded.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import helpers.AlarmReceiver;
import stubserver.State;
import stubserver.StubServer;

/** J6 and J7: the promotion tutorials, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTutorialTest {
    static final String LEO = "UCleoCooks0000000000002B";
    static final String ANA = "UCanaPlays0000000000001A";

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void step1ListsMyVideosPageByPageAndPromotesOneFor600CreditsADay() {
        StubServer server = server();
        // Adds 22 videos, leoV0000010 to leoV0000031, so the list needs more than one page.
        for (int i = 10; i < 32; i++) addVideo(server, LEO, "leoV00000" + i, "Leo recipe " + i);
        prefs().edit().putString("userid_aux", LEO).commit();   // a new user, as channel verification leaves it
        Tuturial_paso1 screen = fromNotification();
        ListView list = screen.findViewById(R.id.lista_estandar);

        // The first page holds 20 videos after the header row.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1 + 20);
        assertEquals("Leo recipe 31", rowText(list, 1, R.id.i_yv_titulo_video));
        list.setSelection(list.getCount() - 1);                 // scrolled to the end: the next page comes
        // 27 rows follow the header after the second page: the 22 added videos plus 5 more of
        // LEO's.
        waitFor(() -> list.getCount() == 1 + 27);

        tapRow(list, 1);
        assertEquals(app.getString(R.string.primer_mensaje_subida), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);

        // The positive answer schedules an alarm about 24 h ahead, within 60 s, aimed at
        // AlarmReceiver with the chosen video's id.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(screen.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(24 * 3600 * 1000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
        assertTrue(shadowOf(alarm.operation).isImmutable());   // Android 12+ refuses a PendingIntent without a mutability flag
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), reminder.getComponent().getClassName());
        assertEquals("leoV0000031", reminder.getStringExtra("video_id"));

        Intent home = waitForStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_tutorial_ok)));
        // After a successful promotion the id in userid_aux is copied to userid; the short-balance
        // test shows that userid stays unset on refusal.
        assertEquals(LEO, prefs().getString("userid", null));
        StubServer.Req sent = server.requests("enviarPool_v4").get(0);
        assertEquals("600", sent.f("num_creditos"));
        assertEquals("24", sent.f("num_videos"));
        assertEquals("http://images.example/vi/leoV0000031/mqdefault.jpg", sent.f("miniatura"));
        // The 600-credit one-day plan uses LEO's whole balance of 600, leaving 0.
        assertEquals(0, server.state.credits(LEO));
        assertNotNull(server.state.promo("leoV0000031"));
    }

    @Test
    public void step1RefusesAPromotedVideoAndAShortBalance() {
        StubServer server = server();
        prefs().edit().putString("userid_aux", ANA).commit();
        Tuturial_paso1 screen = fromNotification();
        ListView list = screen.findViewById(R.id.lista_estandar);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1 + 5);

        // A video already in the pool is refused with toast_tutorial_e2.
        promoteRow(list, "anaV0000001");                          // already in the pool: "2"
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.toast_tutorial_e2)));
        server.state.setCredits(ANA, 100);
        promoteRow(list, "anaV0000003");                          // 100 credits for a 600 plan: "3"
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.toast_tutorial_e3_2)));
        // A short balance shows both toast_tutorial_e3_2 and toast_tutorial_e3, no promo is
        // created, and userid stays unset.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_tutorial_e3)));
        assertNull(server.state.promo("anaV0000003"));
        assertNull(prefs().getString("userid", null));
    }

    @Test
    public void step2SubmitsThePlanAndBenefitChosen() {
        StubServer server = server();
        Tutorial_paso2 screen = step2(ANA, "anaV0000003");
        ListView list = screen.findViewById(R.id.lista_estandar);
        // Step 2 lists 3 benefit rows under its header.
        waitFor(() -> list.getCount() == 1 + 3);
        assertEquals("You have 5000 credits to spend.", text(screen.findViewById(R.id.header_beneficio_creditos)).trim());
        assertEquals("150 " + app.getString(R.string.sv_beneficio1), rowText(list, 2, R.id.ib_titulo));

        // The two-day plan with benefit row 2 costs 1700, sends num_videos 48 and schedules the
        // alarm 48 h ahead, against 24 for the one-day plan in step 1.
        screen.findViewById(R.id.btn_two_day).performClick();
        tapRow(list, 2);
        assertEquals("1700", text(screen.findViewById(R.id.tv_costo_total)).trim());
        screen.findViewById(R.id.btn_subir_video).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(screen.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(48 * 3600 * 1000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        StubServer.Req sent = server.requests("enviarPool_v4").get(0);
        assertEquals("1700", sent.f("num_creditos"));
        assertEquals("48", sent.f("num_videos"));
        assertEquals("Minecraft survival tips for beginners", sent.f("titulo"));
        assertEquals("http://images.example/vi/anaV0000003/mqdefault.jpg", sent.f("miniatura"));
        // The description starts with the title followed by ". Video 3", so only its prefix is
        // checked.
        assertTrue(sent.f("descripcion").startsWith("Minecraft survival tips for beginners. Video 3"));
        assertEquals(5000 - 1700, server.state.credits(ANA));
        assertEquals(ANA, prefs().getString("userid", null));
    }

    @Test
    public void step2AsksForAPlanABenefitAndEnoughCredits() {
        StubServer server = server();
        Tutorial_paso2 screen = step2(LEO, "leoV0000001");
        ListView list = screen.findViewById(R.id.lista_estandar);
        waitFor(() -> list.getCount() == 1 + 3);
        android.view.View upload = screen.findViewById(R.id.btn_subir_video);

        // Validation runs in order: a missing plan gives miss_tiempo, then a missing benefit gives
        // miss_desc, then too few credits gives toast_tutorial_e3, and no dialog opens and no
        // request is sent.
        upload.performClick();
        assertEquals(app.getString(R.string.miss_tiempo), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_one_day).performClick();
        upload.performClick();
        assertEquals(app.getString(R.string.miss_desc), ShadowToast.getTextOfLatestToast());
        tapRow(list, 1);                                         // 600 + 200 for Leo's 600 credits
        upload.performClick();
        assertEquals(app.getString(R.string.toast_tutorial_e3), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(server.requests("enviarPool_v4").isEmpty());
    }

    /** Step 2 as step 1's Other plans opens it, with the tapped video. */
    private Tutorial_paso2 step2(String channel, String videoId) {
        // The channel must be stored before step 1 is built, since the list it shows belongs to
        // that channel.
        prefs().edit().putString("userid_aux", channel).commit();
        ListView list = fromNotification().findViewById(R.id.lista_estandar);
        waitFor(() -> list.getAdapter() != null && list.getCount() > 1);
        tapRow(list, rowOf(list, videoId));
        answer(DialogInterface.BUTTON_NEUTRAL);
        // Clearing the dialogs means later getLatestAlertDialog calls see only step 2's dialogs,
        // and null when step 2 opened none.
        ShadowAlertDialog.reset();                              // step 1's dialog is done with
        return Robolectric.buildActivity(Tutorial_paso2.class, waitForStarted()).setup().get();
    }

    /** The tutorial as the push server's "c4" message opens it. */
    private static Tuturial_paso1 fromNotification() {
        return Robolectric.buildActivity(Tuturial_paso1.class, PushMessageTest.opens(PushMessageTest.deliver("c4", "hello"))).setup().get();
    }

    private static void promoteRow(ListView list, String videoId) {
        tapRow(list, rowOf(list, videoId));
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static int rowOf(ListView list, String videoId) {
        // Starts at 1 to skip the header row; an id missing from the list fails the test with an
        // AssertionError.
        for (int i = 1; i < list.getCount(); i++) {
            if (((models.VideoListResponse.VideoItem) list.getItemAtPosition(i)).videoId().equals(videoId)) return i;
        }
        throw new AssertionError("no row for " + videoId);
    }

    private static void addVideo(StubServer server, String channel, String id, String title) {
        State.Video v = new State.Video();
        // substring(8) of "leoV0000031" is "031", so that video gets 1031 views.
        v.id = id; v.channelId = channel; v.title = title; v.views = 1000 + Integer.parseInt(id.substring(8));
        v.publishedAt = "2024-10-01T10:00:00Z";
        server.state.videos.add(v);
    }
}
