/*
 * Runs one of three video-sharing requests in the background and passes the raw response to a
 * SharedVideosCallback chosen by the request code. The server base address comes from the
 * "sv_host" preference, with ApiConfig.serverHost as the fallback. Its flow matches the other
 * tasks: onPreExecute shows a progress dialog, doInBackground copies the arguments into
 * runRequest, and showResult closes the dialog and dispatches on resultType. When the context is a
 * MainActivity, showResult leaves the dialog alone while that activity is finishing.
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

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SharedVideosTask extends AsyncTask
{

    private WeakReference<Context> contextRef;
    private Context context;
    /**
     * Set only when the constructor's context is a MainActivity. Otherwise it stays null, and
     * showResult treats null as "not finishing".
     */
    protected MainActivity activity;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    private String host;
    private int resultType;
    /**
     * The one constructor never sets hasLayout, so it stays false and the progress dialog branch
     * is the one taken.
     */
    private boolean hasLayout;
    private RelativeLayout layout;
    private boolean hasDialog = false;
    public SharedVideosCallback listener = null;

    public SharedVideosTask(Context cont){
        contextRef = new WeakReference<Context>(cont);
        context = contextRef.get();

        // The cast is guarded by instanceof, so any other Context subtype leaves activity null
        // instead of throwing.
        if(activity == null && cont instanceof MainActivity){
            activity = (MainActivity)context;
        }

        prefs = context.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
        if(context != null){
            progressDialog = new ProgressDialog(context);
            hasDialog = true;
        }
    }

    /**
     * onFirstResult receives the replies to codes 1 and 2, and onSecondResult the reply to code 3.
     */
    public interface SharedVideosCallback {
        void onFirstResult(String result);
        void onSecondResult(String result);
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
     * The values travel in the path (package, channel, version). The map holds only a placeholder
     * entry.
     */
    private String fetchAvailableVideos(String pkg, String idCanal){

        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String url = host + "traerVideosDisponibles_v2/" + pkg + "/" + idCanal + "/" + appVersion;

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
     * Posts the channel, video, evaluation, goal and app version to "evaluar_reproduccion".
     */
    private String submitEvaluation(String idCanal, String idVideo, String evaluacion, String goal){
        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String url = host + "evaluar_reproduccion";

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("id_canal", idCanal);
        headerParams.put("id_video", idVideo);
        headerParams.put("evaluacion", evaluacion);
        headerParams.put("goal", goal);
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
     * A GET whose path carries the channel id, then the account, then the app version.
     */
    private String validateSharedVideos(String idCanal, String cuenta){

        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String url = host + "valida_videos_compartidos/" + idCanal + "/" + cuenta + "/" + appVersion;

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

        String res = null;

        // Code 1 needs three entries, code 2 three, and code 3 five. An unknown code leaves res
        // null and resultType 0.
        if (params[0].equalsIgnoreCase("1")) {
            resultType = 1;
            res = fetchAvailableVideos(params[1], params[2]);
        }
        else if (params[0].equalsIgnoreCase("2")) {
            resultType = 1;
            res = validateSharedVideos(params[1], params[2]);
        }

        else if (params[0].equalsIgnoreCase("3")) {
            resultType = 2;
            res = submitEvaluation(params[1], params[2], params[3], params[4]);
        }
        return res;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        showResult((String) result);
    }

    protected void showResult(String result)
    {

        // The indicator is left alone while the activity is finishing, because dismissing a dialog
        // whose window is already gone can throw. The callback below still runs in that case.
        // activity is null when the context is not a MainActivity.
        if(hasLayout && layout != null && (activity == null || ! activity.isFinishing())){
            layout.setVisibility(View.GONE);
        }
        else if(hasDialog && progressDialog != null && (activity == null || ! activity.isFinishing())){
            progressDialog.dismiss();
        }

        // A resultType of 0 matches no case, so the listener is not called.
        switch (resultType){
            case 1:
                this.listener.onFirstResult(result);
                break;
            case 2:
                this.listener.onSecondResult(result);
                break;
        }

    }
}
