/*
 * Exercises the list of pool videos the home's menu opens for sharing with a bonus. The flow is:
 * pick a row, choose Twitter or Facebook, accept the confirmation, complete the post in the result
 * activity, then check the toast and the stub server's credits and shares. setUp gives each test a
 * new server and a home signed in as ANA. openList must run before the row helpers, because they
 * read the list field it assigns. Results come back through receiveResult with the code and data
 * of the activity the test ran itself.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.clickText;
import static com.lanvano.raiser.AppTestSupport.prefs;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.home;
import static com.lanvano.raiser.AppTestSupport.text;
import static com.lanvano.raiser.AppTestSupport.tweet;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static com.lanvano.raiser.AppTestSupport.waitForStartedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation.ActivityResult;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialogs.GuideDialog;
import app.dialogs.ShareDialog;
import app.fragments.FaqColabFragment;

import com.facebook.FacebookActivity;

import helpers.ApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import java.util.function.Supplier;

/** J20: share a pool video on Twitter or Facebook for a bonus, from the home's menu. */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest {
    private static final String ANA = "UCanaPlays0000000000001A";
    private StubServer server;
    private MainActivity main;
    /**
     * Assigned by openList. It must be reassigned whenever the list view is rebuilt, as after
     * popBackStack.
     */
    private ListView list;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        main = home(ANA);
    }

    private void openList() {
        shadowOf(main).clickMenuItem(R.id.menu_share_videos);
        // More than one row is needed because position 0 is the header. The assignment inside the
        // lambda keeps the latest view it finds.
        waitFor(() -> (list = main.findViewById(R.id.lista_estandar)) != null && list.getAdapter().getCount() > 1);
    }

    /** The title shown in the list's row for this position (0 is the header). */
    private String rowTitle(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ic_titulo)).getText().toString();
    }

    private int rowOf(String title) {
        // Starts at 1 to skip the header. A title not found throws AssertionError, so the test
        // fails with that title.
        for (int i = 1; i < list.getAdapter().getCount(); i++) if (rowTitle(i).equals(title)) return i;
        throw new AssertionError("no row " + title);
    }

    /** Opens the share screen of a row and asks to share on the network of this button. */
    private void share(String title, int button) {
        list.performItemClick(null, rowOf(title), 0);
        waitFor(() -> main.findViewById(button) != null);
        main.findViewById(button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // When a confirmation appeared it is accepted. When sharing is refused before any dialog,
        // as in theDailyLimitBlocksSharing, there is nothing to accept.
        if (confirm != null) confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void tweetFromShareScreen() {
        share("Best game settings for more FPS", R.id.btn_twitter);
        // The share opens SendTweet for a result. tweet(..., true) builds a successful result,
        // which receiveResult passes back to the home as the system would.
        IntentForResult sendTweet = waitForStartedForResult(main);
        assertEquals(SendTweet.class.getName(), sendTweet.intent.getComponent().getClassName());
        ActivityResult result = tweet(sendTweet.intent, true);
        shadowOf(main).receiveResult(sendTweet.intent, result.getResultCode(), result.getResultData());
    }

    @Test
    public void tweetingAPoolVideoEarnsItsBonus() {
        openList();
        assertEquals("Easy chocolate cake recipe", rowTitle(1));   // only the best, by rating
        int credits = server.state.credits(ANA);
        tweetFromShareScreen();
        waitFor(() -> main.getString(R.string.compartir_canjear_sucess).equals(ShadowToast.getTextOfLatestToast()));
        // A tweet earns 40 credits; the Facebook test below expects 60.
        assertEquals(credits + 40, server.state.credits(ANA));
        State.Share share = server.state.shares.get(server.state.shares.size() - 1);
        // The last recorded share names the video and platform "t", the one the Twitter button
        // records.
        assertEquals("maxV0000001 t", share.videoId + " " + share.platform);
    }

    @Test
    public void sharingOnFacebookThroughTheHomeEarnsItsBonus() {
        openList();
        int credits = server.state.credits(ANA);
        share("Best game settings for more FPS", R.id.btn_facebook);
        IntentForResult post = waitForStartedForResult(main);
        // Running FacebookActivity and clicking "Post" sets the result code and intent, which are
        // then forwarded to the home.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, post.intent).setup().get();
        clickText(facebook, "Post");
        shadowOf(main).receiveResult(post.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        waitFor(() -> main.getString(R.string.compartir_canjear_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(credits + 60, server.state.credits(ANA));
    }

    @Test
    public void ownAndViralVideosAreNotSharedForABonus() {
        openList();
        list.performItemClick(null, rowOf("Best indie game of the year - full playthrough"), 0);
        // Picking one of the user's own videos only shows the pool_e_creador toast.
        assertEquals(main.getString(R.string.pool_e_creador), ShadowToast.getTextOfLatestToast());
        int viral = rowOf("How to make fresh pasta at home");
        assertEquals(main.getString(R.string.etiqueta_viral), ((TextView) list.getAdapter().getView(viral, null, list)
                .findViewById(R.id.tv_ip_destacado)).getText().toString());
        // A viral row, marked with the etiqueta_viral label, opens no share screen, so btn_twitter
        // is never found.
        list.performItemClick(null, viral, 0);
        assertNull(main.findViewById(R.id.btn_twitter));
    }

    @Test
    public void theHeaderOpensTheHelpMoreOptionsTheShareDialogAndTheGuideShowsOverTheList() {
        // "guia" set to "4" makes the guide dialog show as soon as the list opens.
        prefs().edit().putString("guia", "4").commit();
        openList();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GuideDialog));
        // Position 0 is the header and opens FaqColabFragment.
        list.performItemClick(null, 0, 0);
        FaqColabFragment help = shown(main, FaqColabFragment.class);
        // Joining the three arguments lets one assertion check "from", "id_video" and "faqen"
        // together.
        assertEquals("m2 EBHWU5Py3QI " + ApiConfig.enFaqShareUrl, help.getArguments().getString("from") + " "
                + help.getArguments().getString("id_video") + " " + help.getArguments().getString("faqen"));
        main.getSupportFragmentManager().popBackStack();
        waitFor(() -> main.findViewById(R.id.lista_estandar) != null);
        // After popBackStack the list view is a new instance, so the field must be reassigned
        // before more clicks.
        list = main.findViewById(R.id.lista_estandar);
        list.performItemClick(null, rowOf("Best game settings for more FPS"), 0);
        waitFor(() -> main.findViewById(R.id.more_options) != null);
        main.findViewById(R.id.more_options).performClick();
        // Idling lets the ShareDialog's transaction run before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareDialog).findFirst().get().getView();
        assertTrue(text(dialog).contains("https://www.youtube.com/watch?v=maxV0000001"));
    }

    @Test
    public void afterTheFilterIsTickedAgainLaterPagesStillLoad() {
        // 25 more promos give enough rows for several pages.
        PoolTest.addPromos(server, 25, false);
        openList();
        Supplier<ListView> rows = () -> main.findViewById(R.id.lista_estandar);
        View all = AppTestSupport.find(list, R.id.checkBox_mejores);
        all.performClick();   // all videos, not only the best
        PoolTest.scrollPast(rows, 21);   // pages 0 to 2
        all.performClick();
        waitFor(() -> list.getCount() > 1 && list.getCount() < 11);   // the best only
        all.performClick();
        // The same scroll must pass 21 rows again, which shows paging still works after the filter
        // toggled twice.
        PoolTest.scrollPast(rows, 21);
    }

    @Test
    public void theDailyLimitBlocksSharing() {
        // With a limit of 0, the first share is already over it.
        server.state.config.dailyShareLimit = 0;
        openList();
        share("Best game settings for more FPS", R.id.btn_twitter);
        assertEquals(main.getString(R.string.e_limite_compartir), ShadowToast.getTextOfLatestToast());
        // The refusal comes before any confirmation dialog and before any "viralizar" request.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(server.requests("viralizar").isEmpty());
    }

    @Test
    public void aRewardRefusedForTheLimitOrARepeatSaysSo() {
        State.Share before = new State.Share();
        // An earlier share of the same video on "t" by ANA makes the server refuse the reward as a
        // repeat (ya_compartido).
        before.user = ANA; before.videoId = "maxV0000001"; before.owner = "UCmaxGameTips00000003C00"; before.platform = "t";
        server.state.shares.add(before);
        openList();
        tweetFromShareScreen();
        waitFor(() -> main.getString(R.string.ya_compartido).equals(ShadowToast.getTextOfLatestToast()));

        server.state.shares.remove(before);
        server.state.config.dailyShareLimit = 0;   // reached after the link was given
        // Resetting the toasts keeps waitFor from matching the earlier ya_compartido toast.
        ShadowToast.reset();
        // The share screen is still open, so its Twitter button is clicked directly instead of
        // going through share().
        main.findViewById(R.id.btn_twitter).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IntentForResult sendTweet = waitForStartedForResult(main);
        ActivityResult result = tweet(sendTweet.intent, true);
        shadowOf(main).receiveResult(sendTweet.intent, result.getResultCode(), result.getResultData());
        waitFor(() -> main.getString(R.string.e_limite_compartir).equals(ShadowToast.getTextOfLatestToast()));
    }
}
