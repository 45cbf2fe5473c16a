package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * J28: buying credits. The Play stand-in answers unpaid; a purchase the test records comes back
 * unsigned, so it fails the licence-key check, which the server's check ("3") holds to: the purchase
 * is kept for manual crediting ("4").
 */
@RunWith(RobolectricTestRunner.class)
public class BuyCreditsTest {
    /**
     * The seeded user whose balance starts at 600 credits, as the heading assertion below shows.
     */
    static final String LEO = "UCleoCooks0000000000002B";

    @Test
    public void anUnpaidBuyGrantsNothingAndAnUncheckedPurchaseIsLeftForManualCrediting() throws Exception {
        StubServer server = server();
        MainActivity main = home(LEO);
        ListView bags = creditsPage(main);
        assertEquals("You have 600 credits. Buy a bag to get more.", ((TextView) bags.findViewById(R.id.tv_hb_titulo)).getText().toString());
        String[] names = {"Small bag", "Medium bag", "Big bag"};
        // Row 0 is the header, so the three bags sit at positions 1 to 3; names[row - 1] maps each
        // row back to its name, so row 2 is the Medium bag.
        for (int row = 1; row <= 3; row++) {
            assertEquals(names[row - 1], rowText(bags, row, R.id.ib_nombre_bolsa));
            assertEquals("US$1.00", rowText(bags, row, R.id.ib_btn_comprar));
        }
        // The loading bar beside the list must be hidden once the prices have arrived.
        assertEquals(View.GONE, ((View) bags.getParent()).findViewById(R.id.layoutbar).getVisibility());

        buy(bags, 1);
        waitFor(() -> main.getString(R.string.compra_no_pagada).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertTrue(server.requests("verificar_compra").isEmpty());

        Intent screen = purchaseScreen(main, bags, 1);
        // The purchase data is read before answering so that its order id can be compared with
        // what the server stored.
        JSONObject purchase = new JSONObject(screen.getStringExtra("INAPP_PURCHASE_DATA"));
        answer(main, screen);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && main.getString(R.string.resp_manual_buy_title)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("0", server.requests("verificar_compra").get(0).f("bandera"));   // the licence check did not pass
        assertEquals(purchase.getString("orderId"), server.state.manualPurchases.get(0).get("order_id"));
        assertEquals("300", server.state.manualPurchases.get(0).get("codigo"));
        // The balance stays at 600 and no success marker is saved, because the purchase is only
        // queued for manual crediting.
        assertEquals(600, server.state.credits(LEO));
        assertNull(prefs().getString("buy_sucess", null));
    }

    /** The credits page from the menu, once its bags show Play's prices. */
    static ListView creditsPage(MainActivity main) {
        pickMenu(main, R.id.menu_comprar);
        ListView bags = main.findViewById(R.id.lista_estandar);
        // Four rows means one header plus three bags; waiting for the US$ prefix makes sure Play's
        // prices have replaced the row's first text.
        waitFor(() -> bags.getAdapter().getCount() == 4 && rowText(bags, 1, R.id.ib_btn_comprar).startsWith("US$"));
        return bags;
    }

    static void buy(ListView bags, int row) {
        // The adapter builds a fresh row view, so the click goes to that view's own listener, not
        // to a laid-out child.
        bags.getAdapter().getView(row, null, bags).findViewById(R.id.ib_btn_comprar).performClick();
    }

    /** The test's own call records a Play purchase of the bag's product; buying it then opens Play's purchase screen. */
    static Intent purchaseScreen(MainActivity main, ListView bags, int row) {
        IInAppBillingService.Stub.recordPurchase(((models.Bag) bags.getAdapter().getItem(row)).getSku());
        buy(bags, row);
        waitFor(() -> shadowOf(main).getLastIntentSenderRequest() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The purchase screen gives back what it holds, as Play does when the user pays. */
    static void answer(MainActivity main, Intent screen) {
        main.onActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, screen);
    }
}
