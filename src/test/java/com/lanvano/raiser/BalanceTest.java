/*
 * Checks the balance dialog. The stub user's credit count is set before the dialog opens, and the
 * test waits for that number to replace the dialog's first text. It then reads the points and taps
 * buy.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.BagsFragment;

/** J29: my balance of credits and CP; its buy button opens the credits page. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
    @Test
    public void theBalanceShowsMyCreditsAndPointsAndLeadsToBuying() {
        server().state.user("UCanaPlays0000000000001A").credits = 4321;
        MainActivity main = home("UCanaPlays0000000000001A");
        pickMenu(main, R.id.menu_saldo);
        View dialog = shownDialog(main).getView();
        TextView credits = dialog.findViewById(R.id.dcoins_creditos);
        waitFor(() -> credits.getText().toString().equals("4321"));
        // The test never sets the points, so 300 comes from the stub's seed data for this user.
        assertEquals("300", ((TextView) dialog.findViewById(R.id.dcoins_puntos)).getText().toString());

        dialog.findViewById(R.id.dcoins_comprar).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BagsFragment);
        // No dialog fragment may still be showing once the credits page is in the container.
        assertNull(shownDialog(main));
    }
}
