/*
 * Pushes data messages through the app's messaging service and checks, for each message code, the
 * notification's title, the activity its tap opens, the extra that carries the code and
 * parameters, and the screen the home then shows. deliver clears all posted notifications before
 * each message, so the first one left is the one that message posted. opens reads the intent
 * stored inside the notification's pending intent. title and screenShown turn a resource name and
 * an activity into strings the assertions can compare. The table test needs the stub server and a
 * signed-in user in prefs before the first delivery.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushnotifications.MyFcmListenerService;

/** J10: push messages handed in as the push server would, their notifications and the screens these open. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Used only by title, to resolve string resources by name.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Delivers a data message to the app's messaging service; returns the notification it posted (null if none). */
    static Notification deliver(String codigo, String parametros) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Without cancelAll, getAllNotifications would still hold an earlier delivery's
        // notification, and get(0) could return that one instead of this message's.
        manager.cancelAll();
        // The action is the one the messaging service receives; "codigo" and "parametros" are the
        // extras the table's assertions later find joined as code#parameters.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234567890")
                .putExtra("message", "-").putExtra("codigo", codigo).putExtra("parametros", parametros);
        // create followed by startCommand hands the message intent to the service the way the
        // system would.
        Robolectric.buildService(MyFcmListenerService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Null means the code posted nothing, which anUnknownCodeNotifiesNothing relies on.
        return posted.isEmpty() ? null : posted.get(0);
    }

    static Intent opens(Notification notification) {
        // Robolectric's shadow of the PendingIntent keeps the intent it was built from, so the
        // target can be checked without tapping the notification.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachCodeNotifiesWithTheScreenItOpens() {
        // The stub server and a signed-in user id let the home activity built for each row start
        // normally.
        server();
        prefs().edit().putString("userid", "UCanaPlays0000000000001A").commit();
        // code, parameters, notification title, activity, extra it reads, screen the home shows
        List<String[]> table = Arrays.asList(
                new String[] {"c1", "Leo", "notif_elixir_titulo", "MainActivity", "parametros", "SupportDialogFragment"},
                new String[] {"c2", "Hello", "notif_elixir_titulo2", "MainActivity", "parametros", "SupportDialogFragment"},
                new String[] {"c10", "-", "notif_elixir_titulo2", "MainActivity", "parametros", "SupportDialogFragment"},
                new String[] {"c4", "-", "notif_tutorial_titulo", "Tuturial_paso1", "parametros", null},
                new String[] {"c3", "250", "notif_elixir_titulo3", "MainActivity", "parametros", "SupportDialogFragment"},
                // c5 while the c3's notification is still untapped: its own intent, not the c3's
                new String[] {"c5", "anaV0000001", "notif_sugerencia_titulo", "MainActivity", "sugerencia", "SuggestionsFragment"},
                new String[] {"c6", "CL10001", "notif_colab_notific_titulo", "MainActivity", "colaboracion", "CollabFragment"},
                new String[] {"c7", "CL10001", "notif_colab_compra_titulo", "MainActivity", "colaboracion", "CollabFragment"},
                new String[] {"c8", "anaV0000001", "notif_video_dia_titulo", "MainActivity", "MisViralizados", "ViralFragment"},
                new String[] {"c9", "-", "gcm_miniatura_opt_t", "MainActivity", "BandejaMiniaturas", "OptimizerInboxFragment"},
                new String[] {"c20", "-", "gcm_opt_titulo_t", "MainActivity", "BandejaTitulos", "InboxFragment"},
                new String[] {"c21", "UCmax#CL10003#maxV0000001", "notif_colab_notific_titulo", "TutorialReproductor", "analiColab", null});
        // For row c1/Leo: the title must equal the string resource notif_elixir_titulo, the target
        // must be com.lanvano.raiser.MainActivity, and the "parametros" extra must be "c1#Leo".
        // Rows with a null screen open another activity, so no home is built for them.
        for (String[] row : table) {
            Notification n = deliver(row[0], row[1]);
            assertEquals(row[0], title(row[2]), shadowOf(n).getContentTitle().toString());
            Intent opens = opens(n);
            assertEquals(row[0], "com.lanvano.raiser." + row[3], opens.getComponent().getClassName());
            assertEquals(row[0], row[0] + "#" + row[1], opens.getStringExtra(row[4]));
            // Starting MainActivity with the tap intent shows which screen the home picks for that
            // extra.
            if (row[5] != null) assertEquals(row[0], row[5], screenShown(Robolectric.buildActivity(MainActivity.class, opens).setup().get()));
        }
        // a second c1 before the first is tapped opens with its own parameters
        assertEquals("c1#Max", opens(deliver("c1", "Max")).getStringExtra("parametros"));
        Intent sponsor = opens(deliver("c11", "sofV0000001"));  // the video to review, without the code
        // Unlike every table row, c11 puts the bare parameter in "sponsor" and opens
        // TutorialReproductor.
        assertEquals("com.lanvano.raiser.TutorialReproductor", sponsor.getComponent().getClassName());
        assertEquals("sofV0000001", sponsor.getStringExtra("sponsor"));
    }

    /**
     * Looks in the container first and falls back to a shown dialog. It returns "-" when neither
     * exists, so a missing screen fails as a value mismatch rather than a NullPointerException.
     */
    private static String screenShown(MainActivity home) {
        androidx.fragment.app.Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.container);
        if (screen == null) screen = shownDialog(home);
        return screen == null ? "-" : screen.getClass().getSimpleName();
    }

    @Test
    public void anUnknownCodeNotifiesNothing() {
        // c99 appears in no table row, and deliver returns null when nothing was posted.
        assertNull(deliver("c99", "x"));
    }

    private String title(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws, so a
        // misspelled table entry fails loudly.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }
}
