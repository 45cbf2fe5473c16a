/*
 * Drives the collaborations marketplace as a user would, through Robolectric, against the stub
 * server that CollabScreens starts. Each test picks the user through the "userid" preference,
 * opens the market with the row count it expects, then taps buttons and rows and answers dialogs.
 * It checks what happens in three places: the screen texts, the latest toast or dialog, and the
 * stub server's state and logged requests. Several tests edit server.state before reopening the
 * market, so each reload reflects that change.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.answer;
import static com.lanvano.raiser.AppTestSupport.find;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.tapRow;
import static com.lanvano.raiser.AppTestSupport.texts;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.fragments.ColabFragment;
import app.fragments.CollabFragment;
import app.fragments.CollabPromoFragment;
import app.fragments.CollaborationPlayerFragment;
import app.fragments.ShareVideoFragment;
import stubserver.State;

/** The collaborations marketplace and its bonus (J43), mass collaborations (J44), selling them (J45) and the promo card (J52). */
@RunWith(RobolectricTestRunner.class)
public class CollabMarketTest extends CollabScreens {
    @Test
    public void marketShowsMyStatusThenMyCollaborationsByLabelThenTheSellers() {
        // Ana sees five rows: her three own collaborations, each followed by its label, then the
        // two sellers' offers. Before them come the header, the status lines and the three
        // buttons, in that order.
        CollabFragment market = openMarket(5);
        assertEquals(Arrays.asList("Collaborations",
                "Trade collaborations with other channels: they mention you, you mention them.",
                "Reward for your first mass collaboration: 200 credits", "Mass collaboration: available",
                "Mass collaboration", "Sell collaborations", "Bonus",
                "Max Game Tips", "45000", "1200 C | 30 CP", "Mention",
                "Sofia's Kitchen", "800", "500 C | 10 CP", "To confirm",
                "Max Game Tips", "45000", "800 C | 20 CP", "Bought from you",
                "Max Game Tips", "45000", "1200 C | 30 CP",
                "Sofia's Kitchen", "800", "500 C | 10 CP"), texts(market.getView()));

        // Selling needs 20 subscribers (Ana has 1200): it opens the settings with her count.
        find(market.getView(), R.id.btn_coll_vender).performClick();
        // The settings fragment gets Ana's subscriber count as a string argument. Here it is 1200,
        // which clears the 20-subscriber floor.
        assertEquals("1200", shown(activity, ColabFragment.class).getArguments().getString("suscriptores"));

        // Popping the settings returns to the same market fragment, so the earlier market
        // reference still has a live view to click on.
        activity.getSupportFragmentManager().popBackStackImmediate();   // Bonus: where bonus credits are earned by sharing
        find(market.getView(), R.id.btn_coll_bonus).performClick();
        assertNotNull(shown(activity, ShareVideoFragment.class));
    }

    @Test
    public void rowsInOtherStatesTellTheirStateAndAnAcceptedOneIsSeenOnce() {
        // openMarket reads the user from this preference, so Max's market is loaded from here on.
        AppTestSupport.prefs().edit().putString("userid", MAX).commit();
        // Max sold to Sofia (disputed: "6") and bought from Ana (not made yet: "5").
        tapRow(openMarket(4).getView(), 1);
        // Row 1 is a collaboration in a state the market only reports. It answers with a toast
        // rather than opening a dialog.
        assertEquals("This collaboration is being processed.", ShadowToast.getTextOfLatestToast());

        // The row's state is changed on the stub server directly. The next reload picks it up
        // without any request from the app.
        server.state.collabs.stream().filter(c -> c.code.equals("CL10003")).findFirst().get().state = "7";
        tapRow(openMarket(4).getView(), 1);
        // With state "7", the same row now opens a dialog titled as a rejection instead of showing
        // the toast.
        assertEquals("Your collaboration was rejected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        server.state.collabs.stream().filter(c -> c.code.equals("CL10003")).findFirst().get().state = "10";
        CollabFragment market = openMarket(4);
        // With state "10", tapping the row and confirming saves the collaboration's code under
        // "StorCode" in the preferences.
        tapRow(market.getView(), 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CL10003", AppTestSupport.prefs().getString("StorCode", null));
        // Confirming drops the row from the open fragment's list, from 4 to 3, before any reload.
        assertEquals(3, market.items.size());
        openMarket(3);   // the accepted one, first in the list, is no longer shown
    }

    @Test
    public void channelsUnderTwentySubscribersCanNeitherSellNorTrade() {
        // Leo's channel is below the 20-subscriber floor, so both the sell button and a seller row
        // are refused.
        AppTestSupport.prefs().edit().putString("userid", LEO).commit();
        CollabFragment market = openMarket(3);
        find(market.getView(), R.id.btn_coll_vender).performClick();
        assertEquals("Collaborations need a channel with at least 20 subscribers.", ShadowToast.getTextOfLatestToast());
        tapRow(market.getView(), 1);
        answer(DialogInterface.BUTTON_NEGATIVE);   // Leo's collaborations are off: "enable?" asked, declined
        // The same refusal follows the declined prompt, with " 10" appended to the message.
        assertEquals("Collaborations need a channel with at least 20 subscribers. 10", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void massCollaborationCostsTheFirstSellersRateAndIsAskedForOnce() {
        // With no collaborations pending, the pending-row check passes. The first seller row,
        // Max's offer at 1200 C | 30 CP, is the one that sets the price.
        server.state.collabs.clear();   // nothing pending: the first row is Max's offer, 45000 subscribers
        State.User ana = server.state.user(ANA);
        ana.credits = 10000;
        ana.cp = 500;
        CollabFragment market = openMarket(2);
        find(market.getView(), R.id.btn_coll_masiva).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String cost = shadowOf(dialog).getMessage().toString();
        // The confirmation shows the cost before anything is charged: 9000 credits and 450
        // collaboration points.
        assertTrue(cost, cost.contains("credits: 9000\nCollaboration points: 450"));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Done!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(market.getView()).contains("Mass collaboration: requested"));
        // Worked through, 10000 − 9000 leaves 1000 credits and 500 − 450 leaves 50 points. The
        // mass state becomes 1, which the status line reports as "requested".
        assertEquals(1000, ana.credits);
        assertEquals(50, ana.cp);
        assertEquals(1, ana.massState);

        find(market.getView(), R.id.btn_coll_masiva).performClick();
        assertEquals("You have already asked for a mass collaboration.", ShadowToast.getTextOfLatestToast());
        // The second tap is refused on the client, so exactly one reg_mass_promo request reaches
        // the server.
        assertEquals(1, server.requests("reg_mass_promo").size());
    }

    /**
     * The checks run in a fixed order: pending rows first, then the 50-subscriber floor, then an
     * already queued request, and the balance only after the user confirms. Each step clears the
     * condition that came before it.
     */
    @Test
    public void massCollaborationNeedsNoPendingRowFiftySubscribersAFreeQueueAndTheBalance() {
        find(openMarket(5).getView(), R.id.btn_coll_masiva).performClick();
        assertEquals("Handle your pending collaborations first.", ShadowToast.getTextOfLatestToast());

        server.state.collabs.clear();
        State.User ana = server.state.user(ANA);
        ana.subs = 40;
        find(openMarket(2).getView(), R.id.btn_coll_masiva).performClick();
        assertEquals("Mass collaborations need at least 50 subscribers. Your channel has: 40", ShadowToast.getTextOfLatestToast());

        ana.subs = 1200;
        ana.massState = 1;   // queued
        find(openMarket(2).getView(), R.id.btn_coll_masiva).performClick();
        assertEquals("You have already asked for a mass collaboration.", ShadowToast.getTextOfLatestToast());

        ana.massState = 0;   // 9000 credits and 450 CP asked, Ana has 5000 and 300
        find(openMarket(2).getView(), R.id.btn_coll_masiva).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Ana's seeded 5000 credits and 300 points fall short of the 9000 and 450 asked. The
        // refusal comes after confirming, and no request is sent.
        assertEquals("You don't have enough credits or collaboration points.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("reg_mass_promo").size());
    }

    @Test
    public void sellingSetsTheVideoAndPricesWithinTheSubscriberCaps() {
        find(openMarket(5).getView(), R.id.btn_coll_vender).performClick();
        ColabFragment settings = shown(activity, ColabFragment.class);
        // The video list fills in asynchronously, so the test waits for Ana's two videos before
        // reading the screen.
        waitFor(() -> settings.videos.size() == 2);
        List<String> screen = texts(settings.getView());
        // Each cap shows as "current/maximum". Both sliders start at 0, with maxima of 1200 for
        // credits and 240 for points.
        assertTrue(screen.containsAll(Arrays.asList("0/1200", "0/240",
                "How to speedrun Celeste in 30 minutes", "Best indie game of the year - full playthrough")));

        // Saving before a video is chosen is refused with a toast and sends nothing.
        find(settings.getView(), R.id.btn_guardar_ajustes).performClick();
        assertEquals("Pick one of your videos first.", ShadowToast.getTextOfLatestToast());

        tapRow(settings.getView(), 2);
        // The credits slider is set to 455, and the screen then shows 450/1200.
        slide((SeekBar) find(settings.getView(), R.id.seekBar_credits), 455);   // credits go in steps of 10
        slide((SeekBar) find(settings.getView(), R.id.seekBarCollab), 100);
        assertTrue(texts(settings.getView()).containsAll(Arrays.asList("Best indie game of the year - full playthrough",
                "450/1200", "100/240")));
        find(settings.getView(), R.id.btn_guardar_ajustes).performClick();
        assertEquals("Sell collaborations", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Saving confirms in a "Sell collaborations" dialog, then returns to the market once the
        // server acknowledges.
        waitFor(() -> "Your collaboration settings were saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity, CollabFragment.class) != null);
        State.User ana = server.state.user(ANA);
        assertEquals("anaV0000001", ana.collabVideo);
        assertEquals(450, ana.collabCredits);
        assertEquals(100, ana.collabCp);
        // The server stores the chosen video id, both prices and an enabled flag of "1".
        assertEquals("1", ana.collabEnabled);
    }

    /**
     * setProgress alone does not call onStopTrackingTouch, so the helper calls that listener by
     * hand. Any code hooked to the end of a drag then runs as it would after a real drag.
     */
    static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void promoCardOffersOneOfTheFirstRowsAndOpensItsChannelPage() {
        // Enabling Leo's collaborations adds his offer as a sixth row.
        server.state.user(LEO).collabEnabled = "1";   // six rows: one of rows 2 to 6 is always offered
        CollabFragment market = openMarket(6);
        CollabPromoFragment card = shown(activity, CollabPromoFragment.class);
        Bundle offer = card.getArguments();
        List<String> offered = Arrays.asList(offer.getString("nombre_canal"), offer.getString("id_su_canal"),
                offer.getString("sus_subs"), offer.getString("miniatura"), offer.getString("costo_c"), offer.getString("costo_cp"));
        // The card's six arguments must equal one of the rows at indexes 1 to 5. subList(1, 6)
        // leaves out the first row.
        assertTrue(offered.toString(), market.items.subList(1, 6).stream().anyMatch(i -> offered.equals(Arrays.asList(
                i.getTitle(), i.getChannelId(), i.getSubscribers(), i.getThumbnail(), i.getCoins(), i.getCollabPoints()))));
        assertTrue(texts(card.getView()).contains("Meet " + offered.get(0)));
        // The card must be at least 280 dp wide, converted to pixels with the display density.
        assertTrue(card.getView().getWidth() >= 280 * card.getResources().getDisplayMetrics().density);   // reads whole

        card.getView().findViewById(R.id.fidd_btn_viralizar).performClick();
        Bundle page = shown(activity, CollaborationPlayerFragment.class).getArguments();
        // The channel page receives method "0", the offered channel and title, and Ana's seeded
        // balances of 5000 credits and 300 points.
        assertEquals(Arrays.asList("0", offered.get(1), offered.get(0), "5000", "300"),
                Arrays.asList(page.getString("method"), page.getString("id_su_canal"), page.getString("titulo_canal"),
                        page.getString("my_c"), page.getString("my_cp")));
    }
}
