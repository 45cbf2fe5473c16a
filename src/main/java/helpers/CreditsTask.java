/*
 * Runs one of two credit requests against the configured server on AsyncTask's background thread
 * and hands the raw response string to a CreditsListener on the main thread. The caller sets
 * listener, then calls execute with an operation code followed by its arguments. doInBackground
 * turns those arguments into strings, runRequest picks and performs the request, and onPostExecute
 * passes the result through deliverResult. Each request reads the host chosen at construction and
 * turns a connection failure into the localized e_connection text, so the listener receives a
 * string either way.
 */
package helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.lanvano.raiser.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CreditsTask extends AsyncTask {

    ProgressDialog progressDialog;
    private WeakReference<Context> contextRef;
    private Context context;
    SharedPreferences prefs;
    private String host;
    private boolean showProgress;
    /**
     * Set by runRequest on the background thread and read by deliverResult on the main thread;
     * AsyncTask runs the two in order, so the value written is the one read. Stays 0 until a known
     * code runs.
     */
    private int action;
    /**
     * Must be non-null when a known code finishes, since deliverResult calls it directly.
     */
    public CreditsListener listener;


    //the context is read through a WeakReference; the progress dialog is only created when it is available.
    public CreditsTask(Context context){
        contextRef = new WeakReference<Context>(context);
        this.context=contextRef.get();
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The host is read once, here; request paths are appended straight onto it, so a stored
        // sv_host needs its trailing separator.
        host = prefs.getString("sv_host", ApiConfig.serverHost);
        if(this.context!=null) {
            progressDialog = new ProgressDialog(this.context);
            showProgress=true;
        }
    }

    public interface CreditsListener {
        void onCreditsResult(final String result);

    }

    private String getWelcomeCredits(String channel_id) {
        String raiser_version=context.getString(R.string.app_version);
        String android_id=Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        Log.d("diarios",android_id);
        String url = host + "get_creditos_bienvenida_v2/" + channel_id + "/" +raiser_version+ "/" +android_id  ;

        HashMap<String, String> param_map = new HashMap<String, String>();

        // GET calls still pass a parameter map; it holds a single placeholder entry, and the real
        // values travel in the URL path.
        param_map.put("null", "null");
        HttpHelper http_helper = new HttpHelper();
        String respuesta = null;

        try {
            respuesta = http_helper.request(url, param_map, "GET");
        }
        catch (IOException io) {
            io.printStackTrace();
            Log.d("Error al conectar", io.getMessage());
            // A failed connection becomes the e_connection text instead of an exception, so the
            // listener gets it as an ordinary result.
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    private String recoverCredits(String channel_id,String video_id) {
        String raiser_version=context.getString(R.string.app_version);

        String url = host + "recuperar_creditos";

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_canal", channel_id);
        param_map.put("id_video", video_id );
        param_map.put("version", raiser_version);
        HttpHelper http_helper = new HttpHelper();
        String respuesta = null;

        try {
            respuesta = http_helper.request(url, param_map, "POST");
        }
        catch (IOException io) {
            io.printStackTrace();
            Log.d("Error al conectar", io.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }


    /**
     * Codes "1" and "2" both set action 1, so both results reach onCreditsResult. Any other code
     * leaves the result null and action unchanged; with action still 0, deliverResult calls no
     * listener.
     */
    protected String runRequest(String... param) {
        String address=null;
        //param[0]= action, param[1]=value1
        if(param[0].equalsIgnoreCase("1")){action=1;

            address=getWelcomeCredits(param[1]);  // channel_id
        }
        if(param[0].equalsIgnoreCase("2")){action=1;

            // Code "2" needs three parameters: the code, the channel id and the video id. A
            // shorter array throws on the background thread.
            address=recoverCredits(param[1],param[2]);  // channel_id , video

        }

        return address;
    }


    protected void deliverResult(String result) {

        // Only forwards the result; this method shows and dismisses no progress UI.
        switch (action) {
            case 1:  listener.onCreditsResult(result); break;   //general credits
        }
    }

    /**
     * Every value passed to execute must be a String, or the copy throws ArrayStoreException.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // A varargs execute on this raw type passes an Object[], so its values are copied into a String[].
        return runRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((String)o);
    }

    @Override
    protected void onPreExecute(){
    }
}
