/*
 * Runs each helper task directly from a home MainActivity against a StubServer and checks both the
 * reply and the server state it leaves behind. The class implements every task's listener
 * interface: each callback appends "method result" to replies, and reply() waits for the oldest
 * entry and removes it. Tasks started back to back must therefore answer in the order in which the
 * assertions read them. videoIds pulls each row's ID_VIDEO out of a JSON list reply once the
 * method-name prefix has been cut off with substring.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import helpers.CreditsTask;
import helpers.DataLoadTask;
import helpers.DestacadoTask;
import helpers.EvaluationTask;
import helpers.ServerRequestTask;
import helpers.SharedVideosTask;
import helpers.SupportRequestTask;
import helpers.VideoPoolTask;
import helpers.VideoRequestTask;
import helpers.VideoShareTask;
import helpers.ViralTask;
import helpers.YoutuberTask;
import stubserver.State;
import stubserver.StubServer;

/**
 * J64-J76: the helpers' calls that no screen makes, each run from the home screen as its code shows and answered by
 * the server stand-in. (ServerRequestTask "3" and "4" of J76 are run by SignInTest through LoginByYoutubeVideo.)
 */
@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest implements CreditsTask.CreditsListener, DestacadoTask.DestacadoCallback,
        SharedVideosTask.SharedVideosCallback, VideoRequestTask.VideoResultListener,
        VideoShareTask.VideoShareListener, ViralTask.ViralResultListener, YoutuberTask.YoutuberListener,
        VideoPoolTask.PoolResultListener, ServerRequestTask.ResponseCallback, DataLoadTask.ResultListener,
        EvaluationTask.EvaluationCallback, SupportRequestTask.ResponseCallback {
    /**
     * Channel ids of users held in the server state; SOFIA is the receiving user in the mention
     * payment.
     */
    static final String ANA = "UCanaPlays0000000000001A", LEO = "UCleoCooks0000000000002B", SOFIA = "UCsofiaKitchen0000004D00";
    /**
     * Filled by the callbacks and drained by reply(); JUnit creates a new instance for each test,
     * so no reply is carried over into the next test.
     */
    private final List<String> replies = new ArrayList<>();
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = server();
    }

    /** The next reply handed to a listener method, as "method reply". */
    private String reply() {
        waitFor(() -> !replies.isEmpty());
        // Removes from the front, so replies are read oldest first.
        return replies.remove(0);
    }

    /** The ID_VIDEO of each row of a list reply. */
    private static List<String> videoIds(String reply, String key) throws JSONException {
        // Throws JSONException if the reply is not a JSON object or lacks the key, which fails the
        // test.
        JSONArray rows = new JSONObject(reply).getJSONArray(key);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) ids.add(rows.getJSONObject(i).getString("ID_VIDEO"));
        return ids;
    }

    @Test
    public void j64WelcomeCreditsAreGivenOnce() {
        main = home(LEO);
        // Both tasks are started before any reply is read, so the two replies come back in call
        // order: 300 first, then 500, with a balance of 900.
        for (int i = 0; i < 2; i++) {
            CreditsTask task = new CreditsTask(main);
            task.listener = this;
            task.execute("1", LEO);
        }
        assertEquals("onCreditsResult 300", reply());
        assertEquals("onCreditsResult 500", reply());
        assertEquals(900, server.state.credits(LEO));
    }

    @Test
    public void j65InitialDataTellsThatIHaveVideos() {
        main = home(ANA);
        DataLoadTask task = new DataLoadTask(main, null, false);
        task.listener = this;
        task.execute("2", ANA);
        assertEquals("onResult 300", reply());
    }

    @Test
    public void j66PoolPageAndTutorialPoolListOthersVideosFeaturedFirst() throws JSONException {
        main = home(ANA);
        DestacadoTask page = new DestacadoTask(main);
        page.listener = this;
        page.execute("1", "0", ANA, "0");
        String pool = reply();
        assertTrue(pool.startsWith("onFirstResult "));
        // substring(14) cuts off "onFirstResult ", which is 14 characters long; the ids must come
        // in exactly this order.
        assertEquals(List.of("maxV0000001", "sofV0000001", "maxV0000002", "sofV0000002"), videoIds(pool.substring(14), "listar_videos"));

        DestacadoTask tutorial = new DestacadoTask(main);
        tutorial.listener = this;
        tutorial.execute("3", "anaV0000001", ANA);
        // The tutorial call must give exactly the same reply as the pool page, prefix included.
        assertEquals(pool, reply());
    }

    @Test
    public void j67ASuggestionIsKeptWithMyRatingOfTheVideo() {
        main = home(ANA);
        EvaluationTask task = new EvaluationTask(main, null, false);
        task.listener = this;
        task.execute("1", ANA, "sofV0000002", "Try a brighter thumbnail & title");
        assertEquals("onResult 200", reply());
        State.Evaluation mine = server.state.evaluations.stream()
                .filter(e -> e.user.equals(ANA) && e.videoId.equals("sofV0000002")).findFirst().get();
        // The stored record for ANA and sofV0000002 must hold rating 4 together with the
        // suggestion as its detail.
        assertEquals("4 Try a brighter thumbnail & title", mine.rating + " " + mine.detail);
    }

    @Test
    public void j68AvailableVideosLeaveOutRatedOnesAndSharingIsAllowed() throws JSONException {
        main = home(ANA);
        SharedVideosTask available = new SharedVideosTask(main);
        available.listener = this;
        available.execute("1", main.getPackageName(), ANA);
        // Only these two remain, because videos ANA has already rated are left out.
        assertEquals(List.of("maxV0000001", "maxV0000002"), videoIds(reply().substring(14), "listar_videos"));

        SharedVideosTask validate = new SharedVideosTask(main);
        validate.listener = this;
        validate.execute("2", ANA, "t");
        assertEquals("onFirstResult 1", reply());
    }

    /** Runs SupportRequestTask as its callers do: a raw execute(code, ...). */
    private void support(Object... params) {
        SupportRequestTask task = new SupportRequestTask(main);
        task.listener = this;
        task.execute(params);
    }

    @Test
    public void j69SupportAndAdvisoryMessagesAreKeptAndListedWithTheFaq() throws JSONException {
        main = home(LEO);
        // Four calls are started at once, and their replies are read back in the order the calls
        // were started.
        support("3", LEO, "leo@example.com", "How do I grow my channel?");
        support("2", LEO);
        support("1", LEO, "leo@example.com", "The app closed itself");
        support("4", LEO);
        assertEquals("onAdvisoryMessageSent 200", reply());
        assertEquals("onAdvisoryChecked 1", reply());
        assertEquals("onMessageSent 200", reply());
        // The fourth call lists the questions, and the last one in the list is the support message
        // sent here.
        JSONArray questions = new JSONObject(reply().substring(14)).getJSONArray("listar_preguntas");
        assertEquals(5, questions.length());
        assertEquals("The app closed itself", questions.getJSONObject(4).getString("PREGUNTA"));
        // Indexes 3 and 4 in the server state are the two messages sent here, in send order: the
        // advisory one with its email, then the ordinary one.
        State.Question advisory = server.state.questions.get(3);
        assertTrue(advisory.advisory && advisory.email.equals("leo@example.com") && !server.state.questions.get(4).advisory);
    }

    @Test
    public void j71TodaysVideosBonusOfAFeaturedOneAndMyChannelsVideos() throws JSONException {
        main = home(ANA);
        State.Promo promo = server.state.promo("anaV0000001");
        // Creating the promo today and featuring it gives codes 2 and 5 a video to return and to
        // pay for.
        promo.created = server.state.today();
        promo.featured = true;
        for (String code : new String[] {"2", "5", "6"}) {
            VideoRequestTask task = new VideoRequestTask(main);
            task.listener = this;
            // Code 5 takes ANA as its second parameter, the others take "0".
            task.execute(code, code.equals("5") ? ANA : "0", ANA);
        }
        assertEquals(List.of("anaV0000001"), videoIds(reply().substring(9), "listar_mis_videos"));
        assertEquals("onResult 200", reply());
        // ANA starts at 5000, as j72 and j74 show (4900 after spending 100, 4500 after spending
        // 500), so the bonus added 50.
        assertEquals(5050, server.state.credits(ANA));
        assertEquals(List.of("anaV0000001", "anaV0000002", "anaV0000003", "anaV0000004", "anaV0000005"),
                videoIds(reply().substring(9), "listar_mis_videos"));
    }

    @Test
    public void j72RedeemingCreditsGivesCollaborationPoints() {
        main = home(ANA);
        VideoShareTask task = new VideoShareTask(main);
        task.listener = this;
        task.execute("2", ANA, "100");
        assertEquals("onVideoResult 200", reply());
        assertEquals(4900, server.state.credits(ANA));
        // Spending 100 credits leaves 5000 - 100 = 4900 and raises cp to 310.
        assertEquals(310, server.state.user(ANA).cp);
    }

    @Test
    public void j73ViralsToShareAreOthersViralVideos() throws JSONException {
        main = home(LEO);
        ViralTask task = new ViralTask(main);
        task.listener = this;
        task.execute("1", LEO, "1");
        // LEO is offered only another user's viral video.
        assertEquals(List.of("sofV0000002"), videoIds(reply().substring(9), "listar_virales"));
    }

    @Test
    public void j74PayingAYoutuberForAMentionMovesTheCredits() {
        main = home(ANA);
        YoutuberTask task = new YoutuberTask(main, null, false);
        task.listener = this;
        task.execute("2", ANA, SOFIA, "500", "10");
        assertEquals("onYoutuberMentioned 1", reply());
        // 500 credits move from ANA (5000 to 4500) to SOFIA, who ends at 3000; the trailing "10"
        // is passed as given.
        assertEquals(4500, server.state.credits(ANA));
        assertEquals(3000, server.state.credits(SOFIA));
    }

    @Test
    public void j75BlockCheckTellsTheMinutesLeft() {
        main = home(LEO);
        // Set on the server before the task runs; the reply must carry exactly these minutes back.
        server.state.user(LEO).blockMinutes = 30;
        VideoPoolTask task = new VideoPoolTask(main);
        task.listener = this;
        task.execute("7", LEO);
        assertEquals("onFourthResult 30", reply());
    }

    @Test
    public void j76ChannelSearchAndVideoDescriptionFromYouTube() throws JSONException {
        main = home(LEO);
        ServerRequestTask search = new ServerRequestTask(main);
        search.listener = this;
        // Uri.encode turns the space into %20 before the query is sent.
        search.execute("1", Uri.encode("Leo Cooks"));
        JSONObject found = new JSONObject(reply().substring(14)).getJSONArray("items").getJSONObject(0);
        assertEquals(LEO, found.getJSONObject("id").getString("channelId"));

        VideoPoolTask info = new VideoPoolTask(main);
        info.listener = this;
        info.execute("8", "leoV0000001");
        JSONObject snippet = new JSONObject(reply().substring(14)).getJSONArray("items").getJSONObject(0).getJSONObject("snippet");
        // The description must match the one held for leoV0000001 in the server state.
        assertEquals(server.state.video("leoV0000001").description, snippet.getString("description"));
    }

    /**
     * Several interfaces share method names such as onResult and onFirstResult, so one method
     * serves all of them, and the recorded prefix alone does not tell which task replied.
     */
    @Override public void onCreditsResult(String result) { replies.add("onCreditsResult " + result); }
    @Override public void onFirstResult(String result) { replies.add("onFirstResult " + result); }
    @Override public void onSecondResult(String result) { replies.add("onSecondResult " + result); }
    @Override public void onThirdResult(String result) { replies.add("onThirdResult " + result); }
    @Override public void onFourthResult(String result) { replies.add("onFourthResult " + result); }
    @Override public void onResult(String result) { replies.add("onResult " + result); }
    @Override public void onVideoResult(String result) { replies.add("onVideoResult " + result); }
    @Override public void onYoutuberMentioned(String result) { replies.add("onYoutuberMentioned " + result); }
    @Override public void onMessageSent(String result) { replies.add("onMessageSent " + result); }
    @Override public void onAdvisoryChecked(String result) { replies.add("onAdvisoryChecked " + result); }
    @Override public void onAdvisoryMessageSent(String result) { replies.add("onAdvisoryMessageSent " + result); }
    @Override public void onYoutubersListed(String result) { replies.add("onYoutubersListed " + result); }
}
