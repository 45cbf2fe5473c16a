// Stand-in for Google Play's in-app billing service (the AIDL interface IInAppBillingService, API 3):
// no Play Store runs here, so binding hands the app this in-process stand-in. Every product the app asks about
// has a plain price. It takes no payment: a buy ends cancelled (unpaid) unless a test's own call recorded a
// purchase of that product first.
// Nothing here signs purchases, so the app's licence-key check never passes them.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final Stub PLAY = new Stub();
        private static final Set<String> recorded = new HashSet<>();
        private static int orders;

        /** The service whatever the binding gave: there is no Play Store process to talk to. */
        public static IInAppBillingService asInterface(IBinder obj) {
            // The binder argument is ignored: where the real asInterface wraps a remote binder in
            // a proxy, this always returns the one shared Stub.
            return PLAY;
        }

        /** A test's own call: the next buy of this product ends paid. */
        public static synchronized void recordPurchase(String sku) {
            recorded.add(sku);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only in-app products at API 3 get 0 here, and every other case gets
            // BILLING_UNAVAILABLE (3); the real service also answers 0 for subscriptions.
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        /** Details of the products asked for, each at the same plain price. */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Every requested id gets details, with no price_amount_micros or
                // price_currency_code fields; the real service lists only the products defined for
                // the app.
                details.add(json("productId", sku, "type", type, "price", "US$1.00", "title", sku, "description", sku));
            }
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        /**
         * Unpaid: USER_CANCELED (1). A recorded purchase: the purchase screen, whose intent holds the
         * result it gives back (the purchase data, with an empty signature).
         */
        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            if (!recorded.remove(sku)) {
                // The real service would still hand back a BUY_INTENT and report the cancel in the
                // purchase screen's result; here the cancel code comes back at once.
                answer.putInt("RESPONSE_CODE", 1);
                return answer;
            }
            orders++;
            Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", json("orderId", "GPA.0000-" + orders, "packageName", packageName,
                            "productId", sku, "purchaseState", "0", "developerPayload", developerPayload,
                            "purchaseToken", "token-" + orders))
                    .putExtra("INAPP_DATA_SIGNATURE", "");
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), orders,
                    screen, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        private static String json(String... kv) {
            JSONObject o = new JSONObject();
            try {
                for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return o.toString();
        }
    }
}
