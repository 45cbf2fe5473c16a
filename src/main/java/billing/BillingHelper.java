package billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (service API 3): binds the service, reads the products' details and
 * runs a purchase, whose signed data it checks with the app's licence key (base64 RSA public key).
 */
public class BillingHelper {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6;
    static final int REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, VERIFICATION_FAILED = -1003, SEND_INTENT_FAILED = -1004;

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueryFinished(BillingResult result, Inventory inv);
    }

    /** purchase is null when nothing was paid; result fails also when the purchase's signature does not verify. */
    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, JSONObject purchase);
    }

    private final Context context;
    private final String publicKey;
    private IInAppBillingService service;
    private ServiceConnection connection;
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64EncodedPublicKey) {
        this.context = context.getApplicationContext();
        publicKey = base64EncodedPublicKey;
    }

    public void startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                } catch (RemoteException e) {
                    response = REMOTE_EXCEPTION;
                }
                listener.onSetupFinished(new BillingResult(response, "Setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /** Reads the products' details off the main thread; the listener runs on the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final InventoryListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final BillingResult result = querySkuDetails ? querySkuDetails(skus, inventory) : new BillingResult(OK, "Inventory");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInventoryQueryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    private BillingResult querySkuDetails(List<String> skus, Inventory inventory) {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        try {
            Bundle details = service.getSkuDetails(3, context.getPackageName(), "inapp", query);
            int response = details.getInt("RESPONSE_CODE", BAD_RESPONSE);
            if (response != OK) return new BillingResult(response, "Products' details");
            for (String json : details.getStringArrayList("DETAILS_LIST")) inventory.addSkuDetails(new SkuDetails("inapp", json));
            return new BillingResult(OK, "Inventory");
        } catch (RemoteException e) {
            return new BillingResult(REMOTE_EXCEPTION, "Products' details");
        } catch (JSONException e) {
            return new BillingResult(BAD_RESPONSE, "Products' details");
        }
    }

    /** Opens Play's purchase screen; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String payload) {
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing not set up"), null);
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
            int response = buy.getInt("RESPONSE_CODE", BAD_RESPONSE);
            if (response != OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent screen = buy.getParcelable("BUY_INTENT");
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new BillingResult(REMOTE_EXCEPTION, "Unable to buy " + sku), null);
        } catch (IntentSender.SendIntentException e) {
            listener.onPurchaseFinished(new BillingResult(SEND_INTENT_FAILED, "Unable to buy " + sku), null);
        }
    }

    /** True when the result was the purchase screen's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        int response = data == null ? ERROR : data.getIntExtra("RESPONSE_CODE", OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != OK || purchaseData == null) {
            listener.onPurchaseFinished(new BillingResult(response != OK ? response : USER_CANCELED, "Purchase not paid"), null);
            return true;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            boolean verified = verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onPurchaseFinished(verified ? new BillingResult(OK, "Purchase")
                    : new BillingResult(VERIFICATION_FAILED, "Signature verification failed"), purchase);
        } catch (JSONException e) {
            listener.onPurchaseFinished(new BillingResult(BAD_RESPONSE, "Purchase data"), null);
        }
        return true;
    }

    /** Whether signature is Google Play's RSA (SHA1) signature of data under the licence key. */
    private boolean verify(String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /** Unbinds the service; throws IllegalArgumentException when it was not bound. */
    public void dispose() {
        ServiceConnection bound = connection;
        connection = null;
        service = null;
        if (bound != null) context.unbindService(bound);
    }
}
