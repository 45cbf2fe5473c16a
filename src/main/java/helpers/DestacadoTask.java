/*
 * Runs one of seven server requests off the main thread, chosen by the first string passed to
 * execute, and hands the raw response text to a DestacadoCallback. Every server URL is the base
 * address from the "sv_host" preference, or ApiConfig.serverHost when that preference is absent,
 * followed by a path. onPreExecute shows a loading layout or a progress dialog. doInBackground
 * copies the arguments and calls runRequest, which stores a resultType next to the response.
 * showResult then hides the indicator and uses resultType to choose which of the four callback
 * methods gets the text, so listener must be set before execute.
 */
package helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvano.raiser.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DestacadoTask extends AsyncTask{

    private WeakReference<Context> contextRef;
    private Context context;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    private String host;
    /**
     * Written by runRequest on the background thread and read by showResult on the main thread.
     * AsyncTask runs doInBackground before onPostExecute, so the value is in place when it is
     * read. It stays 0 when params[0] matches no code, and then no callback method is called.
     */
    private int resultType;
    private RelativeLayout layout;
    /**
     * hasDialog is set only by the single-argument constructor and hasLayout only by the layout
     * constructor, and where both are true the layout is preferred.
     */
    private boolean hasLayout, hasDialog;
    /**
     * Called from showResult on the main thread without a null check, so it must be assigned
     * before the task finishes.
     */
    public DestacadoCallback listener;

    /**
     * Creates a progress dialog on the context so onPreExecute can show it while the request runs.
     */
    public DestacadoTask(Context cont){
        contextRef = new WeakReference<Context>(cont);
        context = contextRef.get();
        prefs = context.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
        if(context != null){
            progressDialog = new ProgressDialog(context);
            hasDialog = true;
        }
    }

    /**
     * Takes no dialog, so a loading indicator appears only when layoutB is true and cl is
     * non-null. The host is read from the same "sv_host" preference as in the other constructor.
     */
    public DestacadoTask(Context cont, RelativeLayout cl, Boolean layoutB){
        context = cont;
        hasLayout = layoutB;
        layout = cl;
        prefs = context.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    /**
     * The method that runs depends on the request code: onFirstResult for 1, 3 and 5,
     * onSecondResult for 2, onThirdResult for 4 and 6, and onFourthResult for 7.
     */
    public interface DestacadoCallback {
        void onFirstResult(String result);
        void onSecondResult(String result);
        void onThirdResult(String result);
        void onFourthResult(String result);
    }

    protected void onPreExecute() {
        if (hasLayout && layout != null) {
            // Show the loading layout while the server request runs
            layout.setVisibility(View.VISIBLE);
        }
        else if(hasDialog && progressDialog != null){
            progressDialog.setTitle(context.getString(R.string.cargando));
            progressDialog.show();
        }
    }

    /**
     * Sends a POST to "canjear_obj_destacado" with the channel id, the evaluated items and the app
     * version. If the connection fails, the returned text is the e_connection string rather than a
     * server reply, so callers always receive a string and must tell the two apart by its content.
     */
    private String redeemFeaturedObject(String idCanal, String destEvaluados){

        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String url = host + "canjear_obj_destacado";

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

        // The key names are part of the request format expected by the endpoint, so renaming a key
        // changes what the server receives.
        headerParams.put("id_canal", idCanal);
        headerParams.put("dest_evaluados", destEvaluados);
        headerParams.put("version", appVersion);

        HttpHelper http = new HttpHelper();
        try {
            res = http.request(url, headerParams, "POST");
        } catch (IOException e) {
            e.printStackTrace();
            res = context.getString(R.string.e_connection);
            Log.d("Error al conectar", e.getMessage());
        }
        return res;

    }

    /**
     * Every value goes in the path, in this order: session, minutes, channel, version. For
     * example, runRequest("5", "c9", "s1", "30") requests host + "objetivo_destacado/s1/30/c9/" +
     * version.
     */
    private String fetchFeaturedObjective(String idCanal, String idSesion, String minutos){

        String appVersion = context.getString(R.string.app_version);
        String url = host + "objetivo_destacado/" + idSesion + "/" + minutos + "/" + idCanal + "/" + appVersion;

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // The map holds only a literal "null" entry, and the real values travel in the URL path.
        headerParams.put("null", "null");

        HttpHelper http = new HttpHelper();
        try {
            res = http.request(url, headerParams, "GET");
        } catch (IOException e) {
            e.printStackTrace();
            res = context.getString(R.string.e_connection);
            Log.d("Error al conectar", e.getMessage());
        }
        return res;
    }

    /**
     * Sends a PUT to "opt_mi_nivel". On failure it returns a fixed literal message instead of the
     * e_connection resource that the other requests use, so comparing the result with e_connection
     * does not detect this case.
     */
    private String optimizeMyLevel(String idCanal){
        String appVersion = context.getString(R.string.app_version);
        String url = host + "opt_mi_nivel";
        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("id_canal", idCanal);
        headerParams.put("version", appVersion);

        HttpHelper http = new HttpHelper();
        try {
            res = http.request(url, headerParams, "PUT");
        } catch (IOException e) {
            e.printStackTrace();
            res = "Error al conectar con el server";
            Log.d("Error al conectar", e.getMessage());
        }
        return res;
    }

    /**
     * The user id, video id and app version are sent under the keys b1, b2 and b3.
     */
    private String viralize(String userId, String videoId){
        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String url = host + "viralizar";

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("b1", userId);
        headerParams.put("b2", videoId);
        headerParams.put("b3", appVersion);

        HttpHelper http = new HttpHelper();
        try {
            res = http.request(url, headerParams, "POST");
        } catch (IOException e) {
            e.printStackTrace();
            res = context.getString(R.string.e_connection);
            Log.d("Error al conectar", e.getMessage());
        }
        return res;
    }

    /**
     * The path order (channel, session, video, version) differs from the parameter order, so
     * runRequest("4", v, c, s) requests "evaluar_video_v2/c/s/v/" + version.
     */
    private String evaluateVideo(String idVideo, String idCanal, String idSesion){
        String appVersion = context.getString(R.string.app_version);
        String url = host + "evaluar_video_v2/" + idCanal + "/" + idSesion + "/" + idVideo + "/" + appVersion;

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("null", "null");

        HttpHelper http = new HttpHelper();
        try {
            res = http.request(url, headerParams, "GET");
        } catch (IOException e) {
            e.printStackTrace();
            res = context.getString(R.string.e_connection);
            Log.d("Error al conectar", e.getMessage());
        }
        return res;
    }

    /**
     * The channel comes before the video in the path, even though the parameters list the video
     * first.
     */
    private String fetchPoolTutorial(String idVideo, String idCanal){
        String appVersion = context.getString(R.string.app_version);
        String url = host + "pool_tutorial/" + idCanal + "/" + idVideo + "/" + appVersion;

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("null", "null");

        HttpHelper http = new HttpHelper();
        try {
            res = http.request(url, headerParams, "GET");
        } catch (IOException e) {
            e.printStackTrace();
            res = context.getString(R.string.e_connection);
            Log.d("Error al conectar", e.getMessage());
        }
        return res;

    }

    private String fetchPoolV4(String param1, String param2, String param3){
        String appVersion = context.getString(R.string.app_version);
        // The path reorders the arguments. For example, runRequest("1", "a", "b", "c") requests
        // host + "pool_v4/b/a/" + version + "/c".
        String url = host + "pool_v4/" + param2 + "/" + param1 + "/" + appVersion + "/" + param3;

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("null", "null");

        HttpHelper http = new HttpHelper();
        try {
            res = http.request(url, headerParams, "GET");
        } catch (IOException e) {
            e.printStackTrace();
            res = context.getString(R.string.e_connection);
            Log.d("Error al conectar", e.getMessage());
        }
        return res;

    }
    @Override
    protected Object doInBackground(Object[] params) {
        // A varargs execute on this raw type passes an Object[], so its values are copied into a String[].
        return runRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    // params[0] selects the request, the remaining entries are its arguments
    protected String runRequest(String... params) {

        // Stays null when no code matches, and that null is then passed to showResult.
        String res = null;

        // Each code needs a fixed number of entries: code 1, 4 and 5 need four, code 2 and 6 need
        // three, and code 7 needs two. With too few entries, indexing throws inside the background
        // thread. A null params[0] also throws.
        if (params[0].equalsIgnoreCase("1")) {
            resultType = 1;
            res = fetchPoolV4(params[1], params[2], params[3]);
        }
        else if (params[0].equalsIgnoreCase("2")) {
            resultType = 2;
            res = viralize(params[1], params[2]);
        }

        else if (params[0].equalsIgnoreCase("3")) {
            resultType = 1;
            res = fetchPoolTutorial(params[1], params[2]);
        }

        else if (params[0].equalsIgnoreCase("4")) {
            resultType = 3;
            res = evaluateVideo(params[1], params[2], params[3]);
        }

        else if (params[0].equalsIgnoreCase("5")) {
            resultType = 1;
            res = fetchFeaturedObjective(params[1], params[2], params[3]);
        }

        else if (params[0].equalsIgnoreCase("6")) {
            resultType = 3;
            res = redeemFeaturedObject(params[1], params[2]);
        }

        else if (params[0].equalsIgnoreCase("7")) {
            resultType = 4;
            res = optimizeMyLevel(params[1]);
        }
        return res;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Runs on the main thread. The cast holds because runRequest returns only a String or
        // null.
        showResult((String) result);
    }

    protected void showResult(String result)
    {

        // The indicator is hidden before the callback runs, so the callback can change the UI
        // without the loader still covering it.
        if(hasLayout && layout != null){
            layout.setVisibility(View.GONE);
        }
        else if(hasDialog && progressDialog != null){
            // The isShowing check avoids dismissing a dialog that was never shown or was already
            // closed.
            if(progressDialog.isShowing())
                progressDialog.dismiss();

        }

        // Only codes 1 to 4 have a branch, so a resultType of 0 passes the result to nobody.
        switch (resultType){
            case 1:
                this.listener.onFirstResult(result);
                break;
            case 2:
                this.listener.onSecondResult(result);
                break;
            case 3:
                this.listener.onThirdResult(result);
                break;
            case 4:
                this.listener.onFourthResult(result);
                break;
        }

    }

}
