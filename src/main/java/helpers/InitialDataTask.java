/*
 * Runs the two start-up GET requests off the main thread. doInBackground picks the URL by code and
 * records requestType. After the progress dialog closes, onPostExecute uses requestType to route
 * the reply to onConfigResult or onInitialDataResult, so listener must be set before execute.
 */
package helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvano.raiser.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * The start's two checks. params[0] "1" asks whether the server is up (always on ApiConfig.serverHost,
 * since its reply decides sv_host) and "2" whether the user in params[1] is known.
 */
public class InitialDataTask extends AsyncTask<String, Void, String> {

    private int requestType;
    private final ProgressDialog progressDialog;
    public InitialDataCallback listener;
    private final Context context;
    /**
     * The prefs are kept rather than a host, so code "2" reads sv_host when the task runs, not
     * when it is built.
     */
    private final SharedPreferences prefs;

    public InitialDataTask(Context ctx) {
        context = ctx;
        progressDialog = new ProgressDialog(context);
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    private String get(String url) {
        try {
            // The parameter map is empty because both routes carry their values in the URL path.
            return new HttpHelper().request(url, new HashMap<String, String>(), "GET");
        } catch (IOException e) {
            Log.d("Error al conectar", String.valueOf(e.getMessage()));
            // A network failure comes back as the localized connection-error text instead of null.
            return context.getString(R.string.e_connection);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String appVersion = context.getString(R.string.app_version);
        if (params[0].equalsIgnoreCase("1")) {
            requestType = 1;
            // For example, params[1] "x" gives serverHost + "estado_servidor/x/" + the app
            // version.
            return get(ApiConfig.serverHost + "estado_servidor/" + params[1] + "/" + appVersion);
        }
        if (params[0].equalsIgnoreCase("2")) {
            requestType = 2;
            String host = prefs.getString("sv_host", ApiConfig.serverHost);
            return get(host + "get_datos_iniciales/" + params[1] + "/" + appVersion);
        }
        // Unknown codes return null and leave requestType at 0, so no callback runs.
        return null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.cargando));
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String message) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (requestType == 1) listener.onConfigResult(message);
        if (requestType == 2) listener.onInitialDataResult(message);
    }

    public interface InitialDataCallback {
        void onInitialDataResult(String result);

        void onConfigResult(String result);
    }
}
