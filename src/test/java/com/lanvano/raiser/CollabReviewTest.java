/*
 * Runs the reviewer's player activity, TutorialReproductor, on a sponsor video or a disputed
 * collaboration. The intent it starts with comes either from a notification built by hand or from
 * the home menu. review() starts the activity and waits until the video id appears on screen. A
 * test then presses one of the classification buttons and checks the stub server's stored state
 * and balances. Each test starts its own stub server in setUp.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.texts;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static com.lanvano.raiser.CollabScreens.ANA;
import static com.lanvano.raiser.CollabScreens.MAX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.State;
import stubserver.StubServer;

/** Reviewing a sponsor video or a disputed collaboration (J53), from a notification's intent or the menu. */
@RunWith(RobolectricTestRunner.class)
public class CollabReviewTest {
    StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /** The reviewer's player, started with the intent a notification or the menu gives; waits for the video. */
    static TutorialReproductor review(Intent intent, String videoId) {
        // The activity is built, created and resumed with the given intent. The wait that follows
        // covers the video being fetched asynchronously.
        TutorialReproductor reviewer = Robolectric.buildActivity(TutorialReproductor.class, intent).setup().get();
        waitFor(() -> texts(screen(reviewer)).contains(videoId));
        return reviewer;
    }

    static View screen(TutorialReproductor reviewer) {
        return reviewer.findViewById(android.R.id.content);
    }

    /**
     * Opens Ana's home, clicks the menu item and returns the intent it started. That intent is
     * then passed to review().
     */
    static Intent fromMenu(int item) {
        MainActivity home = AppTestSupport.home(ANA);
        shadowOf(home).clickMenuItem(item);
        return shadowOf(home).getNextStartedActivity();
    }

    State.Collab disputed() {
        // get() throws if CL10003 is missing from the seed.
        return server.state.collabs.stream().filter(c -> c.code.equals("CL10003")).findFirst().get();
    }

    @Test
    public void aSponsorVideoFromItsNotificationIsClassifiedAsPreroll() {
        // A notification carries only the sponsor video's id, in the "sponsor" extra.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), TutorialReproductor.class)
                .putExtra("sponsor", "maxV0000002");
        TutorialReproductor reviewer = review(notification, "maxV0000002");
        // Preroll ends the review by starting MainActivity again, with the toast "Video already
        // used".
        reviewer.findViewById(R.id.btn_preroll).performClick();
        Intent home = AppTestSupport.waitForStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Video already used", ShadowToast.getTextOfLatestToast());
        State.Sponsor sponsor = server.state.sponsors.get(2);
        // The third sponsor in the list, index 2, ends with state "2", tipo "1" and 500 credits.
        assertEquals(Arrays.asList("2", "1", 500), Arrays.asList(sponsor.state, sponsor.tipo, sponsor.credits));
    }

    @Test
    public void aDisputedCollaborationFromItsNotificationIsAcceptedAndThePaymentReleased() {
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), TutorialReproductor.class)
                .putExtra("analiColab", "c21#" + MAX + "#CL10003#maxV0000001");
        TutorialReproductor reviewer = review(notification, "maxV0000001");
        assertTrue(texts(screen(reviewer)).containsAll(Arrays.asList("Collaboration made", "Bad collaboration")));
        reviewer.findViewById(R.id.btn_preroll).performClick();
        // The player reports the server's reply as a toast. The test waits for it rather than for
        // a state change.
        waitFor(() -> "200 es ok->200".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", disputed().state);
        // Accepting stores state "10" and releases the payment to Max, who then holds 4200
        // credits.
        assertEquals(4200, server.state.user(MAX).credits);
    }

    @Test
    public void theMenuFetchesTheNextCollaborationOrSponsorVideoToReview() {
        // With no intent extras, the menu item makes the player fetch the next disputed
        // collaboration itself.
        TutorialReproductor reviewer = review(fromMenu(R.id.menu_review_collab), "maxV0000001");
        reviewer.findViewById(R.id.btn_dedicado).performClick();   // "Bad collaboration"
        waitFor(() -> "200 es ok->200".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", disputed().state);
        // Rejecting stores state "7" and refunds the buyer, Sofia, to 3700 credits.
        assertEquals(3700, server.state.user("UCsofiaKitchen0000004D00").credits);   // the buyer is refunded

        TutorialReproductor sponsor = review(fromMenu(R.id.menu_review_sponsor), "maxV0000002");
        // Cancelling a sponsor review starts another activity and stores state "3" on the sponsor.
        sponsor.findViewById(R.id.btn_cancelar).performClick();
        AppTestSupport.waitForStarted();
        assertEquals("3", server.state.sponsors.get(2).state);
    }
}
