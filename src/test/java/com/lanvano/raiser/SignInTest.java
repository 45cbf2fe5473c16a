/*
 * Walks the channel sign-in. LoginByYoutubeVideo turns a video link into the channel extras for
 * Verifica_canal. Verifica_canal checks the stub server for the code stored in prefs under
 * "codigo_v_canal" in the video's or the channel's description. verify builds Verifica_canal with
 * the extras LoginByYoutubeVideo would pass, adding the video extras only when a videoId is given.
 * A passing check stores "userid" and starts MainActivity.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.prefs;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static com.lanvano.raiser.AppTestSupport.waitForAlert;
import static com.lanvano.raiser.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J2: sign in by proving the channel is mine with a code in a description. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String LEO = "UCleoCooks0000000000002B", ANA = "UCanaPlays0000000000001A";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    private Verifica_canal verify(String channelId, String name, String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Verifica_canal.class)
                .putExtra("id_canal", channelId).putExtra("nombre", name)
                .putExtra("miniatura", "http://images.example/ch.jpg").putExtra("subs", "10");
        // Without videoId, the intent has no "link_video", and the check in
        // codeInMyChannelSignsInACreatorWithVideosToMain uses the channel description instead.
        if (videoId != null) intent.putExtra("link_video", videoId).putExtra("thumbnail", "http://images.example/v.jpg");
        return Robolectric.buildActivity(Verifica_canal.class, intent).setup().get();
    }

    @Test
    public void videoLinkFindsMyChannelForVerification() {
        LoginByYoutubeVideo activity = Robolectric.buildActivity(LoginByYoutubeVideo.class).setup().get();
        ((EditText) activity.findViewById(R.id.lv_link)).setText("https://www.youtube.com/watch?v=leoV0000001");
        activity.findViewById(R.id.lv_continuar).performClick();
        Intent next = waitForStarted();
        assertEquals(Verifica_canal.class.getName(), next.getComponent().getClassName());
        // The channel id, name and "subs" come from the stub server's data for leoV0000001.
        assertEquals(LEO, next.getStringExtra("id_canal"));
        assertEquals("Leo Cooks", next.getStringExtra("nombre"));
        assertEquals("10", next.getStringExtra("subs"));
        assertEquals("leoV0000001", next.getStringExtra("link_video"));
    }

    @Test
    public void linksWithoutAVideoOrToAnUnknownOneAreRefused() {
        LoginByYoutubeVideo activity = Robolectric.buildActivity(LoginByYoutubeVideo.class).setup().get();
        TextView message = activity.findViewById(R.id.lv_message);
        ((EditText) activity.findViewById(R.id.lv_link)).setText("https://www.youtube.com/");
        activity.findViewById(R.id.lv_continuar).performClick();
        // A link with no video id is refused at once, without waiting for the server.
        assertEquals(activity.getString(R.string.tv_login_by_video_missing_link), message.getText().toString());

        ((EditText) activity.findViewById(R.id.lv_link)).setText("https://youtu.be/zzzzzzzzzzz");
        activity.findViewById(R.id.lv_continuar).performClick();
        // A well-formed link to an unknown id is refused only after the lookup, hence waitFor.
        waitFor(() -> message.getText().toString().equals(activity.getString(R.string.login_video_not_found)));
    }

    @Test
    public void codeMissingFromMyVideoShowsWhatToDo() {
        Verifica_canal activity = verify(LEO, "Leo Cooks", "leoV0000001");
        activity.findViewById(R.id.btn_vc_verificar).performClick();
        // Leo's video description lacks the code, so an alert titled with the how-to text appears.
        waitForAlert();
        assertEquals(activity.getString(R.string.verif_canal_desc_tit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void codeInMyChannelSignsInACreatorWithVideosToMain() {
        Verifica_canal activity = verify(ANA, "Ana Plays", null);
        activity.findViewById(R.id.btn_vc_verificar).performClick();
        // The first click fails because ANA's channel description does not yet contain the code.
        waitFor(() -> activity.getString(R.string.error_descripcion_canal).equals(ShadowToast.getTextOfLatestToast()));

        // Putting the code the activity saved in prefs into the channel description makes the
        // second click pass.
        server.state.setChannelDescription(ANA, "Let's play! " + prefs().getString("codigo_v_canal", null));
        activity.findViewById(R.id.btn_vc_verificar).performClick();
        Intent next = waitForStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ANA, prefs().getString("userid", null));
    }
}
