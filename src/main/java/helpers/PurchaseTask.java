/*
 * Runs the credit-bag requests off the main thread as POSTs to the host read from sv_host.
 * doInBackground turns each code into an endpoint and field pairs through post(), and records
 * requestType. onPostExecute hides the progress indicator, then passes the reply to the listener
 * method mapped to that type. The second constructor swaps the dialog for an overlay layout from
 * the caller.
 */
package helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvano.raiser.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * The credit bags' server calls, chosen by params[0]: "1" the bags (user, app key), "2" a payload for
 * buying one (user, sku, bag id), "3" the check of a Play purchase (sku, payload, order id, user, flag,
 * app key, token), "4" a purchase left for manual crediting (user, sku, payload, order id, token, code).
 */
public class PurchaseTask extends AsyncTask<String, Void, String> {

    private int requestType;
    /**
     * Not final, because the layout constructor leaves it null; both callbacks check for that.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout layout;
    /**
     * True only when the layout constructor was given true.
     */
    private boolean useLayout;
    public PurchaseCallback listener;
    private final Context context;
    private final String host;

    public PurchaseTask(Context ctx) {
        context = ctx;
        progressDialog = new ProgressDialog(context);
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    public PurchaseTask(Context ctx, RelativeLayout layout, Boolean showLayout) {
        context = ctx;
        this.layout = layout;
        useLayout = showLayout;
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    /**
     * Reads fields as name, value pairs: post("x", "a", "1", "b", "2") sends a=1 and b=2, plus
     * version. An odd count drops the last name, and a repeated name keeps its last value.
     */
    private String post(String endPoint, String... fields) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2) params.put(fields[i], fields[i + 1]);
        // Added after the pairs, so it replaces any caller field named version.
        params.put("version", context.getString(R.string.app_version));
        try {
            return new HttpHelper().request(host + endPoint, params, "POST");
        } catch (IOException e) {
            Log.d("Error al conectar", String.valueOf(e.getMessage()));
            // A network failure returns the localized connection-error text, not null.
            return context.getString(R.string.e_connection);
        }
    }

    @Override
    protected String doInBackground(String... p) {
        // Each branch needs p to reach its last index (p[2], p[3], p[7] and p[6] for codes 1 to
        // 4); shorter arrays throw.
        if (p[0].equalsIgnoreCase("1")) {
            requestType = 1;
            return post("listar_bolsas", "id_canal", p[1], "llave", p[2]);
        }
        if (p[0].equalsIgnoreCase("2")) {
            requestType = 2;
            return post("generar_payload", "id_canal", p[1], "sku", p[2], "id_bolsa", p[3]);
        }
        if (p[0].equalsIgnoreCase("3")) {
            requestType = 3;
            return post("verificar_compra", "sku", p[1], "payload", p[2], "order_id", p[3], "id_canal", p[4],
                    "bandera", p[5], "llave", p[6], "token", p[7]);
        }
        if (p[0].equalsIgnoreCase("4")) {
            requestType = 4;
            return post("registrar_compra_manual", "id_canal", p[1], "sku", p[2], "payload", p[3],
                    "order_id", p[4], "token", p[5], "codigo", p[6]);
        }
        // Unknown codes return null with requestType 0, so no listener method is called.
        return null;
    }

    @Override
    protected void onPreExecute() {
        // The layout is used only if it was both requested and provided; otherwise the dialog is
        // shown, if there is one.
        if (useLayout && layout != null) {
            layout.setVisibility(View.VISIBLE);
        } else if (progressDialog != null) {
            progressDialog.setTitle(context.getString(R.string.cargando));
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(String message) {
        if (useLayout && layout != null) {
            layout.setVisibility(View.GONE);
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requestType == 1) listener.onBolsasResult(message);
        if (requestType == 2) listener.onPayloadResult(message);
        if (requestType == 3) listener.onManualPaymentResult(message);
        if (requestType == 4) listener.onPurchaseResult(message);
    }

    public interface PurchaseCallback {
        void onPayloadResult(String result);

        void onBolsasResult(String result);

        void onManualPaymentResult(String result);

        void onPurchaseResult(String result);
    }
}
