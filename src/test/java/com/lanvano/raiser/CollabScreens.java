/*
 * Gives the collaboration tests a fresh stub server and Ana's home activity before each test, plus
 * openMarket. Subclasses switch users by rewriting the "userid" preference before calling
 * openMarket.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;

import app.fragments.CollabFragment;
import stubserver.StubServer;

/** What the collaboration tests share: the seed's channels, and the home shown to Ana. */
abstract class CollabScreens {
    /**
     * These channel ids match the users in the stub server's seed.
     */
    static final String ANA = "UCanaPlays0000000000001A", LEO = "UCleoCooks0000000000002B";
    static final String MAX = "UCmaxGameTips00000003C00", SOFIA = "UCsofiaKitchen0000004D00";

    StubServer server;
    MainActivity activity;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        activity = AppTestSupport.home(ANA);
    }

    /** Opens the marketplace from the menu as the user in the preferences; waits for its rows. */
    CollabFragment openMarket(int rows) {
        shadowOf(activity).clickMenuItem(R.id.menu_collabs);
        CollabFragment market = shown(activity, CollabFragment.class);
        // The row count passed in must match exactly. Waiting for it is what keeps each test in
        // step with the asynchronous load.
        waitFor(() -> market.items.size() == rows);
        return market;
    }
}
