/*
 * Tests the collaboration screens against the stub server, using the activity, server and seeded
 * channel ids the base class provides. channelPage opens a seller's page from the marketplace and
 * waits for its five videos. press taps one of the page's buttons and returns the dialog it opens.
 * buy calls the activity's openCollab directly with chosen balances, so the client-side checks can
 * be tried without the page. Each test then reads texts, dialog arguments, server request counts
 * and stub state to check what the app showed, sent and charged.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.answer;
import static com.lanvano.raiser.AppTestSupport.find;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.tapRow;
import static com.lanvano.raiser.AppTestSupport.texts;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static com.lanvano.raiser.AppTestSupport.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.dialogs.CollaborateDialogFragment;
import app.fragments.CollaborationPlayerFragment;
import app.fragments.CollaborationsFragment;
import app.fragments.FaqColabFragment;
import stubserver.State;

/** A creator's channel page (J46), buying a collaboration (J47), getting its link (J48), the mention market (J49). */
@RunWith(RobolectricTestRunner.class)
public class CollabChannelTest extends CollabScreens {
    /** The channel page of a seller, opened from its row of the marketplace (Max: 4, Sofia: 5). */
    CollaborationPlayerFragment channelPage(int row) {
        tapRow(openMarket(5).getView(), row);
        CollaborationPlayerFragment page = shown(activity, CollaborationPlayerFragment.class);
        // Waiting for all five videos makes sure the channel's list has loaded before a test reads
        // the page.
        waitFor(() -> page.videos.size() == 5);
        return page;
    }

    CollaborateDialogFragment press(CollaborationPlayerFragment page, int button) {
        page.getView().findViewById(button).performClick();
        // Returns null if the button opened no CollaborateDialogFragment, so a caller that reads
        // its arguments fails at once.
        return shown(activity, CollaborateDialogFragment.class);
    }

    static TextView text(View root, int id) {
        // Returns null when the id is absent, and the cast fails if the view is not a TextView.
        return (TextView) root.findViewById(id);
    }

    @Test
    public void channelPagePlaysItsCollaborationVideoAndListsTheOthersWithThumbnails() {
        CollaborationPlayerFragment page = channelPage(4);
        waitFor(() -> texts(page.getView()).contains("maxV0000001"));   // cued in the player
        assertEquals("Best game settings for more FPS", text(page.getView(), R.id.nombre_canal).getText().toString());
        assertTrue(texts(page.getView()).containsAll(Arrays.asList("Collaborate", "Mention", "Best game settings for more FPS",
                "How to win every ranked match", "Minecraft redstone tips and tricks", "Top 5 game controllers tested",
                "Beginner guide to strategy games")));

        ListView list = (ListView) find(page.getView(), R.id.lista_estandar);
        // Child 3 is the third video row, after the header at 0, which is why clicking its
        // thumbnail cues maxV0000003.
        YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) list.getChildAt(3).findViewById(R.id.ip_miniatura_reproductor);
        // A click before the listener is attached would do nothing, so the wait covers both the
        // loaded image and the listener.
        waitFor(() -> thumbnail.getDrawable() != null && thumbnail.hasOnClickListeners());
        thumbnail.performClick();
        AppTestSupport.waitFor(() -> texts(page.getView()).contains("maxV0000003"));
        assertEquals("Minecraft redstone tips and tricks", text(page.getView(), R.id.nombre_canal).getText().toString());

        // Tapping a row, not its thumbnail, opens the video in the YouTube app instead of cueing
        // it in the page's player; row 2 is the second video.
        tapRow(page.getView(), 2);
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=maxV0000002", watch.getDataString());
        assertEquals("com.google.android.youtube", watch.getPackage());

        // The Collaborate button passes method m1, where the Mention button passes m2, along with
        // the seller, its price in credits and CP, its subscribers and my own balances, all as
        // strings.
        Bundle buy = press(page, R.id.colaborar).getArguments();
        assertEquals(Arrays.asList("m1", MAX, "1200", "30", "45000", "5000", "300"), Arrays.asList(buy.getString("metodo"),
                buy.getString("id_su_canal"), buy.getString("c_asignado"), buy.getString("cp_asignado"), buy.getString("subs"),
                buy.getString("my_c"), buy.getString("my_cp")));
    }

    @Test
    public void buyingACollaborationChargesItsPrice() {
        CollaborateDialogFragment dialog = press(channelPage(4), R.id.colaborar);
        assertTrue(texts(dialog.getView()).containsAll(Arrays.asList("Max Game Tips", "45000 subscribers",
                "This channel will mention yours in one of its videos.", "1200 credits", "30 collaboration points", "Collaborate")));
        dialog.getView().findViewById(R.id.dc_colaboracion_ejemplo).performClick();
        // The confirmation text is built from the two prices passed in the arguments, 1200 credits
        // and 30 points.
        assertEquals("It costs 1200 credits + 30 collaboration points.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Purchase completed.".equals(ShadowToast.getTextOfLatestToast()));
        State.User ana = server.state.user(ANA);
        // Ana starts with 5000 credits and 300 points, so paying 1200 and 30 leaves 3800 and 270.
        assertEquals(3800, ana.credits);
        assertEquals(270, ana.cp);
        // The purchase appends a collaboration, so the last one in the list must be Ana buying
        // from Max, in state "1".
        State.Collab bought = server.state.collabs.get(server.state.collabs.size() - 1);
        assertEquals(Arrays.asList(ANA, MAX, "1"), Arrays.asList(bought.buyer, bought.seller, bought.state));
    }

    /** Opens the buy dialog as the channel page does, with these balances, and confirms if it can. */
    void buy(String channel, String price, String cp, String myCredits, String myCp) {
        // Skips the channel page: openCollab receives method m1 and the chosen price and balances
        // directly, with a fixed name and image.
        activity.openCollab("m1", channel, "A channel", "http://images.example/ch/x.jpg", price, cp, "1000", myCredits, myCp);
        CollaborateDialogFragment dialog = shown(activity, CollaborateDialogFragment.class);
        dialog.getView().findViewById(R.id.dc_colaboracion_ejemplo).performClick();
    }

    @Test
    public void buyingChecksBothBalancesThenShowsWhyTheServerRefuses() {
        // 1000 credits against a price of 1200 fails the first check before any request is sent.
        buy(MAX, "1200", "30", "1000", "300");
        assertEquals("This collaboration costs 1200 credits and you have 1000",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Enough credits, but 10 points against 30, fails the second check; the request count of
        // zero below shows that neither attempt reached the server.
        buy(MAX, "1200", "30", "5000", "10");
        assertEquals("Not enough collaboration points", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, server.requests("comprar_mencion").size());

        int requests = 0;
        // These two attempts do reach the server, and the messages come from its refusals: Sofia's
        // collaboration is pending and Leo has not set his up.
        for (String[] refusal : new String[][]{{SOFIA, "Your collaboration with this channel is waiting for a review."},
                {LEO, "This channel hasn't set up its collaborations yet."}}) {
            buy(refusal[0], "10", "1", "5000", "300");
            answer(DialogInterface.BUTTON_POSITIVE);
            // sent is a fresh effectively final copy, so the lambda can capture the running count,
            // first 1 and then 2.
            int sent = ++requests;
            waitFor(() -> server.requests("comprar_mencion").size() == sent);
            waitFor(() -> refusal[1].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        }
        // The server refuses a blocked buyer with a toast, and the balance stays at the seeded
        // 5000.
        server.state.user(ANA).collabBlocked = true;
        buy(MAX, "1200", "30", "5000", "300");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Collaborations aren't possible for your channel right now.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5000, server.state.user(ANA).credits);
    }

    @Test
    public void theMentionButtonGetsTheLinkOfTheVideoCarryingMyCollaboration() {
        CollaborateDialogFragment dialog = press(channelPage(5), R.id.btn_mencionar);   // Ana bought from Sofia, made
        // The Mention button opens mode m2, whose my_c and c_asignado arguments hold the literal
        // strings "my_c" and "c", not numbers.
        assertEquals(Arrays.asList("m2", "my_c", "c"), Arrays.asList(dialog.getArguments().getString("metodo"),
                dialog.getArguments().getString("my_c"), dialog.getArguments().getString("c_asignado")));
        dialog.getView().findViewById(R.id.dc_colaboracion_ejemplo).performClick();
        waitFor(() -> texts(dialog.getView()).contains("https://www.youtube.com/watch?v=sofV0000001"));
        assertTrue(dialog.getView().findViewById(R.id.dialogo_ia_layout3).getVisibility() == View.GONE);
        dialog.getView().findViewById(R.id.dc_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the link copies exactly the URL shown to the clipboard and confirms this with a
        // toast.
        assertEquals("https://www.youtube.com/watch?v=sofV0000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkIsRefusedWhilePendingAndForABlockedChannel() {
        AppTestSupport.prefs().edit().putString("userid", MAX).commit();   // Max bought from Ana, not made yet
        activity.openCollab("m2", ANA, "Ana Plays", "http://images.example/ch/ana.jpg", "c", "cp", "1200", "my_c", "my_cp");
        shown(activity, CollaborateDialogFragment.class).getView().findViewById(R.id.dc_colaboracion_ejemplo).performClick();
        waitForAlert();
        // Max's purchase from Ana is not made yet, so the server's answer shows as a pending
        // alert.
        assertEquals("Collaboration pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        server.state.user(MAX).collabBlocked = true;
        activity.openCollab("m2", ANA, "Ana Plays", "http://images.example/ch/ana.jpg", "c", "cp", "1200", "my_c", "my_cp");
        View button = shown(activity, CollaborateDialogFragment.class).getView().findViewById(R.id.dc_colaboracion_ejemplo);
        button.performClick();
        waitFor(() -> "Collaborations aren't possible for your channel right now.".equals(ShadowToast.getTextOfLatestToast()));
        // Toasts are reset so that the next assertion can only pass on a toast raised by the
        // second click.
        ShadowToast.reset();
        button.performClick();   // refused without asking
        assertEquals("Collaborations aren't possible for your channel right now.", ShadowToast.getTextOfLatestToast());
        // Two requests in all, the pending one and the first blocked one; the second click after
        // blocking sent none.
        assertEquals(2, server.requests("traer_link_colaboracion").size());
    }

    @Test
    public void channelPageListsItsVideosOnceWhenShownAgainAndPlaysAfterAPause() {
        CollaborationPlayerFragment page = channelPage(4);
        AppTestSupport.pickMenu(activity, R.id.menu_mentions);
        // Popping the back stack shows the page again, which makes it ask for its videos a second
        // time.
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> server.requests("listar_videos_colaborador").size() == 2);
        waitFor(() -> find(page.getView(), R.id.layoutbar).getVisibility() == View.GONE);
        // Still five after the reload: the new list replaces the videos already shown instead of
        // being added to them.
        assertEquals(5, page.videos.size());

        org.robolectric.shadows.ActivityReflector life = org.robolectric.util.reflector.Reflector.reflector(
                org.robolectric.shadows.ActivityReflector.class, activity);
        life.performPause();   // another app shown, then this one again
        life.performResume(true, "resume");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) find(page.getView(), R.id.lista_estandar);
        YouTubeThumbnailView thumbnail = (YouTubeThumbnailView) list.getChildAt(3).findViewById(R.id.ip_miniatura_reproductor);
        // After resuming, the thumbnails must have click listeners again before a tap can cue a
        // video.
        waitFor(thumbnail::hasOnClickListeners);
        thumbnail.performClick();
        waitFor(() -> texts(page.getView()).contains("maxV0000003"));
    }

    @Test
    public void mentionMarketLoadsItsNextPageAndListsAfreshAfterAMention() {
        // Ten extra sellers plus the two seeded ones make twelve, more than one page of ten, so
        // scrolling has a second page to load.
        for (int i = 10; i < 20; i++) {
            State.User seller = new State.User();
            seller.id = "UCseller" + i;
            seller.name = "Seller " + i;
            seller.collabEnabled = "1";
            seller.image = "http://images.example/ch/x.jpg";
            server.state.users.add(seller);
        }
        shadowOf(activity).clickMenuItem(R.id.menu_mentions);
        CollaborationsFragment market = shown(activity, CollaborationsFragment.class);
        waitFor(() -> market.collaborations.size() == 10);
        ((ListView) find(market.getView(), R.id.lista_estandar)).setSelection(10);
        // Selecting position 10 reaches the end of the first page, so the next page loads: ten
        // plus the remaining two gives 12.
        waitFor(() -> market.collaborations.size() == 12);

        // Tapping a row asks for confirmation; BUTTON_POSITIVE goes on to the seller's page, which
        // is then left through the back stack.
        tapRow(market.getView(), 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        shown(activity, CollaborationPlayerFragment.class);
        activity.getSupportFragmentManager().popBackStackImmediate();
        // page 0 afresh, then page 1 as the list is back at its end: each seller once
        waitFor(() -> server.requests("listar_mm").size() == 4 && market.collaborations.size() == 12);
        // Counting distinct channel ids shows that the reload listed no seller twice.
        assertEquals(12, market.collaborations.stream().map(c -> c.getChannelId()).distinct().count());
        assertTrue(find(market.getView(), R.id.layoutbar).getVisibility() == View.GONE);
    }

    @Test
    public void mentionMarketListsYoutubersAndOpensTheirPageForAMentionOrTheHelp() {
        shadowOf(activity).clickMenuItem(R.id.menu_mentions);
        CollaborationsFragment market = shown(activity, CollaborationsFragment.class);
        waitFor(() -> market.collaborations.size() == 2);
        // Texts come out in layout order: the header, then the name, subscribers and price of each
        // seller.
        assertEquals(Arrays.asList("Youtubers who can mention your channel", "Max Game Tips", "45000", "1200 C | 30 CP",
                "Sofia's Kitchen", "800", "500 C | 10 CP"), texts(market.getView()));

        tapRow(market.getView(), 1);
        assertEquals("Get a mention", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        CollaborationPlayerFragment page = shown(activity, CollaborationPlayerFragment.class);
        waitFor(() -> page.videos.size() == 5);
        assertTrue(texts(page.getView()).contains("Tap Mention to be mentioned by this youtuber."));
        // When the page is opened for a mention, it hides the Collaborate button and shows a hint
        // instead.
        assertTrue(page.getView().findViewById(R.id.colaborar).getVisibility() == View.GONE);
        Bundle mention = press(page, R.id.btn_mencionar).getArguments();
        assertEquals(Arrays.asList("m2", MAX, "1200", "30", "45000"), Arrays.asList(mention.getString("metodo"),
                mention.getString("id_su_canal"), mention.getString("c_asignado"), mention.getString("cp_asignado"),
                mention.getString("subs")));

        shadowOf(activity).clickMenuItem(R.id.menu_mentions);
        CollaborationsFragment again = shown(activity, CollaborationsFragment.class);
        waitFor(() -> again.collaborations.size() == 2);
        tapRow(again.getView(), 2);
        // BUTTON_NEUTRAL on the confirmation leads to the help screen instead of the channel page,
        // and its arguments carry m1 and a video id.
        answer(DialogInterface.BUTTON_NEUTRAL);
        Bundle help = shown(activity, FaqColabFragment.class).getArguments();
        assertEquals(Arrays.asList("m1", "WomliihnBm8"), Arrays.asList(help.getString("from"), help.getString("id_video")));
    }
}
