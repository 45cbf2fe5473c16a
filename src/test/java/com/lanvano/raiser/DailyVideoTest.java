/*
 * Covers the video of the day for Leo. Before each test, setUp opens it from the menu, starts its
 * player and waits until the share buttons show. The helpers stand in for the outside apps.
 * share() confirms the prompt and catches the intent started for a result. tweetIt and
 * postOnFacebook run a fake Twitter or Facebook step and feed its result back to MainActivity.
 * redeem() clears the last toast and then presses redeem. Tests then compare the toasts, dialog
 * titles, pasted-link fields and server credits.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.clickText;
import static com.lanvano.raiser.AppTestSupport.home;
import static com.lanvano.raiser.AppTestSupport.tweet;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static com.lanvano.raiser.AppTestSupport.waitForStartedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation.ActivityResult;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J22: the video of the day, from the home's menu: watch it, share it, paste the links, redeem the bonus. */
@RunWith(RobolectricTestRunner.class)
public class DailyVideoTest {
    private static final String LEO = "UCleoCooks0000000000002B";
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        main = home(LEO);
        shadowOf(main).clickMenuItem(R.id.menu_daily_video);
        waitFor(() -> main.findViewById(R.id.fidd_btn_viralizar) != null);
        assertEquals("Easy chocolate cake recipe", text(R.id.fidd_titulo));
        main.findViewById(R.id.fidd_btn_viralizar).performClick();
        // The player is ready once the Twitter button exists and its text begins with "50".
        waitFor(() -> main.findViewById(R.id.btn_t) != null && text(R.id.btn_t).startsWith("50"));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private IntentForResult share(int button) {
        main.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForStartedForResult(main);
    }

    private void tweetIt() {
        IntentForResult sendTweet = share(R.id.btn_t);
        ActivityResult result = tweet(sendTweet.intent, true);
        // The fake tweet's result is handed to MainActivity as if the Twitter step had returned.
        // This fills in the tweet link field.
        shadowOf(main).receiveResult(sendTweet.intent, result.getResultCode(), result.getResultData());
    }

    private void postOnFacebook() {
        IntentForResult post = share(R.id.btn_f);
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, post.intent).setup().get();
        clickText(facebook, "Post");
        // The Facebook activity runs for real. The test clicks "Post" and passes its result intent
        // back to MainActivity.
        shadowOf(main).receiveResult(post.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
    }

    private String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private void redeem() {
        // The toast is reset first so that an older message cannot satisfy the next assertion.
        ShadowToast.reset();
        main.findViewById(R.id.btn_vd_canjear).performClick();
    }

    @Test
    public void tweetTheVideoOfTheDayThenRedeemItsBonus() {
        redeem();
        // Redeeming before sharing anything is refused.
        assertEquals(main.getString(R.string.sin_compartir), ShadowToast.getTextOfLatestToast());
        int credits = server.state.credits(LEO);
        tweetIt();
        assertTrue(text(R.id.texto_bonus_t).startsWith("http://twitter.com/mytweet/status/"));
        waitFor(() -> main.getString(R.string.alerta_publicar_vd_titulo).equals(latestDialogTitle()));

        redeem();
        waitFor(() -> main.getString(R.string.alerta_finalizar_vd_titulo).equals(latestDialogTitle()));
        // The redeem dialog's message names the amounts 25 and 50. Leo's balance then rises by 50.
        assertEquals(main.getString(R.string.alerta_finalizar_vd_desc1) + " 25 " + main.getString(R.string.alerta_finalizar_vd_desc2)
                        + " 50 " + main.getString(R.string.alerta_finalizar_vd_desc3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(credits + 50, server.state.credits(LEO));
        assertEquals(text(R.id.texto_bonus_t), server.requests("canjear_video_dia").get(0).f("link_twitter"));
        // The redeem request carries the pasted tweet link, and "0" for the Facebook link that was
        // never posted.
        assertEquals("0", server.requests("canjear_video_dia").get(0).f("link_face"));
    }

    @Test
    public void pastedLinksAreCheckedBeforeRedeeming() {
        postOnFacebook();
        assertEquals(main.getString(R.string.alerta_publicar_vd_titulo), latestDialogTitle());
        EditText twitterLink = main.findViewById(R.id.texto_bonus_t), facebookLink = main.findViewById(R.id.texto_bonus_f);
        redeem();
        // Sharing alone is not enough: redeem is refused while no link is pasted.
        assertEquals(main.getString(R.string.caompartio_no_pego), ShadowToast.getTextOfLatestToast());
        facebookLink.setText("https://www.facebook.com/leo/posts/1");
        // A Facebook URL in the Twitter field is refused as the wrong platform.
        twitterLink.setText("https://www.facebook.com/leo/posts/1");
        redeem();
        assertEquals(main.getString(R.string.plat_incorrecta), ShadowToast.getTextOfLatestToast());
        twitterLink.setText("");
        // A Facebook link with 200 extra characters is refused as too long.
        facebookLink.setText("https://www.facebook.com/leo/posts/" + "1".repeat(200));
        redeem();
        assertEquals(main.getString(R.string.link_f_largo), ShadowToast.getTextOfLatestToast());
        // None of these three refusals sends a redeem request.
        assertTrue(server.requests("canjear_video_dia").isEmpty());

        int credits = server.state.credits(LEO);
        facebookLink.setText("https://www.facebook.com/leo/posts/1");
        redeem();
        waitFor(() -> main.getString(R.string.alerta_finalizar_vd_titulo).equals(latestDialogTitle()));
        // With only a valid Facebook link, the balance rises by 80.
        assertEquals(credits + 80, server.state.credits(LEO));
    }

    @Test
    public void onAndroid44DecliningThePlayerWarningStillStartsThePlayer() {
        // The reported Android version is set to 4.4.2 before the player is opened again, so the
        // player warning dialog appears.
        ShadowBuild.setVersionRelease("4.4.2");
        main.getSupportFragmentManager().popBackStackImmediate();   // back to the intro, then the video again
        waitFor(() -> main.findViewById(R.id.fidd_btn_viralizar) != null && "Easy chocolate cake recipe".equals(text(R.id.fidd_titulo)));
        main.findViewById(R.id.fidd_btn_viralizar).performClick();
        waitFor(() -> main.getString(R.string.alerta_yt_etitulo).equals(latestDialogTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the warning still starts the player. The choice is saved as "1" under
        // "alertayt".
        waitFor(() -> AppTestSupport.texts(main.findViewById(R.id.youtube_layout)).contains("Play"));
        assertEquals("1", AppTestSupport.prefs().getString("alertayt", null));
    }

    @Test
    public void sharingOrRedeemingTwiceIsRefused() {
        tweetIt();
        // The first share must reach the server before the second one. Otherwise the server has
        // nothing to refuse.
        waitFor(() -> server.requests("compartir_video_diario").size() == 1);
        waitFor(() -> main.getString(R.string.alerta_publicar_vd_titulo).equals(latestDialogTitle()));
        ShadowToast.reset();
        tweetIt();
        waitFor(() -> main.getString(R.string.ya_compartido).equals(ShadowToast.getTextOfLatestToast()));

        redeem();
        waitFor(() -> main.getString(R.string.alerta_finalizar_vd_titulo).equals(latestDialogTitle()));
        redeem();
        // A second redeem is refused with the same already-shared message as a second share.
        waitFor(() -> main.getString(R.string.ya_compartido).equals(ShadowToast.getTextOfLatestToast()));
    }
}
