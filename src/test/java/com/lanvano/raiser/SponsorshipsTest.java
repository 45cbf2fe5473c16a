/*
 * Drives the sponsorships screen of the home activity against the StubServer. It checks that
 * claiming a due sponsorship adds its credits once, and that one not yet due is refused without a
 * second request. The test reads the starting credits from server state and opens the menu entry.
 * It waits for the list to load, then taps rows and compares the toasts, row texts, the server's
 * credit count and its request log.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J30: my sponsorships; claiming their credits ("200"), or too early ("100", which stops further claims). */
@RunWith(RobolectricTestRunner.class)
public class SponsorshipsTest {
    static final String ANA = "UCanaPlays0000000000001A";

    @Test
    public void claimingPaysADueSponsorshipOnceAndRefusesOneNotYetDue() {
        StubServer server = server();
        MainActivity main = home(ANA);
        // Baseline taken before any claim, so later assertions compare against it rather than a
        // fixed total.
        int credits = server.state.credits(ANA);
        pickMenu(main, R.id.menu_patrocinios);
        ListView list = main.findViewById(R.id.lista_estandar);
        waitFor(() -> list.getAdapter().getCount() == 3);   // header + two sponsorships
        assertEquals("Pending", rowText(list, 1, R.id.is_estado));
        assertEquals("500", rowText(list, 1, R.id.is_creditos_ganar));

        list.performItemClick(null, 1, 0);   // due since 2024-02-01
        waitFor(() -> "Sponsor credits added to your account.".equals(ShadowToast.getTextOfLatestToast()));
        // The server credits rise by exactly the row's 500; no later tap may change this total
        // again.
        assertEquals(credits + 500, server.state.credits(ANA));
        waitFor(() -> list.getAdapter().getCount() == 3 && "Claimed".equals(rowText(list, 1, R.id.is_estado)));
        list.performItemClick(null, 1, 0);
        assertEquals("You already claimed these credits.", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 2, 0);   // due on 2099-12-31: "100"
        waitFor(() -> "These credits cannot be claimed yet: wait for the claim date.".equals(ShadowToast.getTextOfLatestToast()));
        // Claim requests counted after the first refusal; the retry below must leave this count
        // unchanged.
        int claims = server.requests("reclamar_creditos_sponsor").size();
        // Cleared so the assertion after the next tap can pass only if that tap raised the toast
        // itself.
        ShadowToast.reset();
        list.performItemClick(null, 2, 0);   // no second request after a "100"
        assertEquals("These credits cannot be claimed yet: wait for the claim date.", ShadowToast.getTextOfLatestToast());
        assertEquals(claims, server.requests("reclamar_creditos_sponsor").size());
        assertEquals(credits + 500, server.state.credits(ANA));
    }
}
