/*
 * Runs the channel registration off the main thread. The constructor reads sv_host from
 * MyPrefsFile, falling back to ApiConfig.serverHost, and doInBackground posts the form.
 * onPostExecute closes the progress dialog before passing the reply to listener, so listener must
 * be set before execute.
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
 * Registers a verified channel: params[0] "3" with the channel id, name, image, access and refresh
 * tokens, device id and subscribers; the reply goes to onRegisterResult.
 */
public class AuthTask extends AsyncTask<String, Void, String> {

    private int requestType;
    private final ProgressDialog progressDialog;
    public AuthCallback listener;
    private final Context context;
    private final String host;

    public AuthTask(Context ctx) {
        context = ctx;
        progressDialog = new ProgressDialog(context);
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The host is read once here, so a host changed after construction applies only to later
        // tasks.
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    /**
     * Needs eight entries: params[1] to params[7] fill the fields in order, and the app version is
     * added.
     */
    private String register(String... params) {
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("id_canal", params[1]);
        postData.put("nombre_canal", params[2]);
        postData.put("url_imagen", params[3]);
        postData.put("access_token", params[4]);
        postData.put("refresh_token", params[5]);
        // String.valueOf turns a null id into the text "null".
        postData.put("android_id", String.valueOf(params[6]));
        postData.put("suscriptores", params[7]);
        postData.put("version", context.getString(R.string.app_version));
        try {
            return new HttpHelper().request(host + "registrar_canal", postData, "POST");
        } catch (IOException e) {
            Log.d("Error al conectar", String.valueOf(e.getMessage()));
            // On a network failure the reply is the localized connection-error text, so the
            // listener always gets a string.
            return context.getString(R.string.e_connection);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Any other code returns null and leaves requestType at 0, so onPostExecute calls no
        // listener.
        if (params[0].equalsIgnoreCase("3")) {
            requestType = 3;
            return register(params);
        }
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
        if (requestType == 3) listener.onRegisterResult(message);
    }

    public interface AuthCallback {
        void onTokenResult(String result);

        void onChannelResult(String result);

        void onRegisterResult(String result);
    }
}
