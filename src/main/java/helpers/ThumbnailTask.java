/*
 * Runs one of eight thumbnail and video-search requests in the background and passes the raw
 * response to a ThumbnailCallback chosen by resultType. Most requests go to the base address from
 * the "sv_host" preference. Codes 4 and 8 instead build their URL through ApiConfig and send it
 * with requestWithHeaders, along with the package name and app signature. onPreExecute must gather
 * those two values first, and AsyncTask runs it on the main thread before doInBackground.
 * showResult hides the loading layout or dialog and then calls the listener.
 */
package helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvano.raiser.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ThumbnailTask extends AsyncTask {

    private String packageName, signature;
    ProgressDialog progressDialog;
    private RelativeLayout layout;
    private WeakReference<Context> contextRef;
    private Context context;
    SharedPreferences prefs;
    private String host;
    /**
     * Holds an ApiConfig instance so that the search requests can use its URL builders.
     */
    private ApiConfig settings;
    private int resultType;
    public ThumbnailCallback listener = null;
    /**
     * Exactly one of these ends up true: the single-argument constructor sets hasDialog, and the
     * layout constructor sets hasLayout.
     */
    private boolean hasLayout = false, hasDialog=false;

    public ThumbnailTask(Context cont){
        contextRef = new WeakReference<Context>(cont);
        context = contextRef.get();
        settings = new ApiConfig();
        prefs = context.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
        if(context != null){
            progressDialog = new ProgressDialog(context);
            hasDialog = true;
        }

    }

    /**
     * Always enables the layout path. No dialog is created, so cl is the only loading indicator.
     */
    public ThumbnailTask(Context cont, RelativeLayout cl){
        context = cont;
        layout = cl;
        hasLayout = true;
        settings = new ApiConfig();
        prefs = context.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);

    }

    /**
     * onFirstResult receives the replies to codes 1, 3, 4, 6, 7 and 8, and onSecondResult the
     * replies to codes 2 and 5.
     */
    public interface ThumbnailCallback {
        void onFirstResult(String result);
        void onSecondResult(String result);
    }

    @Override
    protected void onPreExecute()
    {
        // Package name and signature are sent along with the related video and title searches

        packageName = context.getPackageName();

        // Computed here for every request but read only by fetchVideoByTitle and
        // fetchRelatedVideos. Those run later in doInBackground and rely on these fields already
        // being set.
        signature = HttpHelper.getAppSignature(context.getPackageManager(), packageName);

        if(hasLayout && layout != null) {
            // Show the loading layout while the server request runs
            layout.setVisibility(View.VISIBLE);
        }
        else if(hasDialog && progressDialog != null){
            progressDialog.setTitle(context.getString(R.string.cargando));
            progressDialog.show();
        }
    }

    /**
     * A GET with the channel and the thumbnail value in the path. The header map is left empty.
     */
    private String fetchEvaluatedImages(String idChannel, String miniatura){

        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String url = host + "traerImagenesEvaluar/" + idChannel + "/" + miniatura + "/" + appVersion;

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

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
     * Posts the two selected thumbnails with the channel id and the app version to
     * "send_seleccion_miniatura".
     */
    private String sendThumbSelection(String idChannel, String miniatura1, String miniatura2){

        String appVersion = context.getString(R.string.app_version);
        String url = host + "send_seleccion_miniatura";

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("id_canal", idChannel);
        headerParams.put("miniatura1", miniatura1);
        headerParams.put("miniatura2", miniatura2);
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
     * The four thumbnail values go in the path in parameter order, followed by the app version.
     */
    private String fetchThumbStats(String minID, String minVistas, String minMeGusta, String minRetencion){

        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String url = host + "get_thumb_stats/" + minID + "/" + minVistas + "/" + minMeGusta + "/" + minRetencion + "/" + appVersion;

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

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
     * Posts the channel, the video and six thumbnails under miniatura1 to miniatura6. Reached
     * through code 5, so the call needs nine entries in total.
     */
    private String optimizeThumbs(String channel_id, String video_id, String thumb1, String thumb2, String thumb3, String thumb4, String thumb5, String thumb6){
        String appVersion = context.getString(R.string.app_version);
        String url = host + "optimizar_min";

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("id_canal", channel_id);
        headerParams.put("id_video", video_id);
        headerParams.put("miniatura1", thumb1);
        headerParams.put("miniatura2", thumb2);
        headerParams.put("miniatura3", thumb3);
        headerParams.put("miniatura4", thumb4);
        headerParams.put("miniatura5", thumb5);
        headerParams.put("miniatura6", thumb6);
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
     * The base URL comes from ApiConfig, not from the "sv_host" preference, and the title is
     * URI-encoded before it is appended. packageName and signature from onPreExecute travel with
     * the request.
     */
    private String fetchRelatedVideos(String titulo){
        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        Log.d("AdministrarOptimizador", "llamar\u00e9 a este link getRelatedVideos");
        String url = settings.buildRelatedVideosUrl() + Uri.encode(titulo);

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

        HttpHelper http = new HttpHelper();
        try {
            res = http.requestWithHeaders(packageName, signature, url, headerParams, "GET");
        } catch (IOException e) {
            e.printStackTrace();
            res = context.getString(R.string.e_connection);
            Log.d("Error al conectar", e.getMessage());
        }
        return res;
    }

    /**
     * A single path segment plus the app version, fetched from "get_bandeja_miniatura".
     */
    private String fetchThumbInbox(String param){
        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String url = host + "get_bandeja_miniatura/" + param + "/" + appVersion;

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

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
     * Like fetchRelatedVideos, this ignores the "sv_host" preference and sends the package name
     * and signature through requestWithHeaders.
     */
    private String fetchVideoByTitle(String param){
        Log.d("AdministarOptimizador", "llamar\u00e9 a este link obtenVideoPorTitle");
        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        // Escaped as UTF-8, so "my video & more" becomes "my%20video%20%26%20more".
        param = Uri.encode(param);
        String url = settings.buildSearchByTitleUrl() + param;

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

        HttpHelper http = new HttpHelper();
        try {
            res = http.requestWithHeaders(packageName, signature, url, headerParams, "GET");
        } catch (IOException e) {
            e.printStackTrace();
            res = context.getString(R.string.e_connection);
            Log.d("Error al conectar", e.getMessage());
        }
        return res;
    }

    /**
     * A GET for the optimization cost of one channel. The channel id and app version are in the
     * path.
     */
    private String fetchOptimizeCost(String idChannel){
        String androidSdk = Build.VERSION.RELEASE;
        String appVersion = context.getString(R.string.app_version);
        String url = host + "traer_costo_optimizar/" + idChannel + "/" + appVersion;

        String res = "";
        HashMap<String, String> headerParams = new HashMap<String, String>();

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

    // params[0] selects the request, the remaining entries are its arguments
    protected String runRequest(String... params) {

        String res = null;

        // These are independent if statements, but params[0] can equal at most one code, so at
        // most one request runs. The entries needed range from two (codes 3, 4, 6 and 8) to nine
        // (code 5).
        if (params[0].equalsIgnoreCase("1")) {
            resultType = 1;
            res = fetchEvaluatedImages(params[1], params[2]);
        }

        if (params[0].equalsIgnoreCase("2")) {
            resultType = 2;
            res = sendThumbSelection(params[1], params[2], params[3]);
        }

        if (params[0].equalsIgnoreCase("3")) {
            resultType = 1;
            res = fetchOptimizeCost(params[1]);
        }

        if (params[0].equalsIgnoreCase("4")) {
            resultType = 1;
            res = fetchVideoByTitle(params[1]);
        }

        if (params[0].equalsIgnoreCase("5")) {
            resultType = 2;
            res = optimizeThumbs(params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8]);
        }

        if (params[0].equalsIgnoreCase("6")) {
            resultType = 1;
            res = fetchThumbInbox(params[1]);
        }

        if (params[0].equalsIgnoreCase("7")) {
            resultType = 1;
            res = fetchThumbStats(params[1], params[2], params[3], params[4]);
        }

        if (params[0].equalsIgnoreCase("8")) {
            resultType = 1;
            res = fetchRelatedVideos(params[1]);
        }

        return res;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // A varargs execute on this raw type passes an Object[], so its values are copied into a String[].
        return runRequest(java.util.Arrays.copyOf(params, params.length, String[].class));

    }

    /**
     * Hides whichever indicator this task owns, then dispatches on resultType. A resultType of 0,
     * from an unknown code, reaches no callback.
     */
    protected void showResult(String res)
    {

        if(hasLayout && layout != null){
            layout.setVisibility(View.GONE);
        }
        else if(hasDialog && progressDialog != null){
            progressDialog.dismiss();
        }

        switch (resultType){
            case 1:
                this.listener.onFirstResult(res);
                break;
            case 2:
                this.listener.onSecondResult(res);
                break;
        }

    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Runs on the main thread. The cast holds because runRequest returns a String or null.
        showResult((String) result);
    }



}
