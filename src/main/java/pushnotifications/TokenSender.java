/*
 * Posts a channel id and a Firebase token to the server's gcm_token endpoint off the main thread
 * and hands back the reply string. execute passes the id and then the token to doInBackground,
 * which routes them through executeRequest into postToken. onPostExecute then gives the reply to
 * deliverResult on the main thread, which forwards it to listener when callbackMode is 1. The
 * server host comes from the sv_host preference and falls back to ApiConfig.serverHost.
 */
package pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvano.raiser.R;

import helpers.ApiConfig;
import helpers.HttpHelper;

import java.io.IOException;
import java.util.HashMap;

public class TokenSender extends AsyncTask {

    private String host;

    private Context context;
    SharedPreferences prefs;
    private int callbackMode;
    public TokenListener listener;


    public TokenSender(Context context){
        this.context = context;
        prefs = this.context.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
        // The request URL is this host with gcm_token appended and no separator added, so a host
        // ending in /api/ yields /api/gcm_token.
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object[] args) {
        String response = "";
        // args hold id_canal then token. A loose varargs execute on this raw type passes an
        // Object[], so they are copied into a String[]. A shorter array throws.
        response = executeRequest(java.util.Arrays.copyOf(args, args.length, String[].class));
        return response;
    }

    private String postToken(String id_canal, String token){
        Log.d("GCM","ID_canal: "+id_canal+" token: "+token);
        HttpHelper httpHelper = new HttpHelper();
        String response = "";
        String apiVersion = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String urlRequest = host +"gcm_token";

        HashMap<String, String> params = new HashMap<>();
        params.put("id_canal", id_canal);
        params.put("gcm_token", token);
        params.put("app_version", appVersion);

        // A connection failure produces the e_connection string instead of an exception, so the
        // caller always receives a string.
        try {
            response = httpHelper.request(urlRequest, params, "POST");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Error al conectar",e.getMessage());
            response = context.getString(R.string.e_connection);
        }
        return response;
    }



    @Override
    protected void onPostExecute(Object response) {
        deliverResult((String)response);
    }

    /**
     * data[0] maps to id_canal and data[1] to token; any further entries are ignored.
     */
    protected String executeRequest(String... data){
        String id_canal = data[0];
        String token = data[1];

        return postToken(id_canal, token);
    }

    protected void deliverResult(String response){
        Log.d("GCM","Lo mande al onpost: "+response);
        if(callbackMode == 1){
            listener.onResponse(response);
        }

    }


    /**
     * Implemented by both registration services to receive the server's reply string.
     */
    public interface TokenListener{
        public void onResponse(String response);
    }
}
