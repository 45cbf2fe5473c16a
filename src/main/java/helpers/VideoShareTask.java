/*
 * Runs one of six video-sharing and credit-redemption requests against the configured server in
 * the background and hands the raw response to a VideoShareListener. The operation code given
 * first to execute picks the request in runRequest, which also sets action. deliverResult then
 * hides the progress indicator and calls onVideoResult for every code except "4", which goes to
 * onCreditsResult. Two requests read data with GET and values in the path, while four send form
 * fields with POST. A connection failure is returned as the localized e_connection string, so
 * listeners always receive text.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoShareTask extends AsyncTask{

    ProgressDialog progressDialog;
    private WeakReference<Context> contextRef;
    private Context context;
    SharedPreferences prefs;
    private String host;
    /**
     * useLayout is set only by the three-argument constructor; showProgress is set only when the
     * one-argument constructor obtained a context.
     */
    private boolean useLayout,showProgress;
    private RelativeLayout layout;
    /**
     * 1 routes to onVideoResult and 2 to onCreditsResult; 0, meaning no known code ran, routes to
     * neither.
     */
    private int action;
    public VideoShareListener listener;


    //the context is read through a WeakReference; the progress dialog is only created when it is available.
    public VideoShareTask(Context context){
        contextRef = new WeakReference<Context>(context);
        this.context=contextRef.get();
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
        if(this.context!=null) {
            progressDialog = new ProgressDialog(this.context);
            showProgress=true;
        }
    }

    public VideoShareTask(Context context, RelativeLayout layout, Boolean bandera){

        // Holds the context directly and builds no dialog, so with bandera false nothing is shown
        // or hidden during the request. bandera must be non-null to unbox.
        this.context=context;
        this.useLayout=bandera;
        this.layout=layout;
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    public interface VideoShareListener {
        void onVideoResult(final String result);
        void onCreditsResult(final String result);
    }

    private String getVideoInfo(String channel_id,String video_id) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);

        // Example: channel "c1" and video "v9" give host + "info_video_dia/c1/v9/" + the
        // app_version string. The ids are appended without escaping.
        String url = host + "info_video_dia/" + channel_id + "/" +video_id+ "/" + raiser_version;

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("null", "null");
        HttpHelper http_helper = new HttpHelper();
        String respuesta = null;

        try {
            respuesta = http_helper.request(url, param_map, "GET");
        }
        catch (IOException io) {
            io.printStackTrace();
            Log.d("Error al conectar", io.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    /**
     * Reached by code "6", with the platform as the fourth execute argument. Its result goes to
     * onVideoResult.
     */
    private String shareVideoDaily(String channel_id,String video_id,String platform) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);

        String url = host + "compartir_video_diario" ;

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_video", video_id);
        param_map.put("id_canal", channel_id);
        param_map.put("plataforma", platform );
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
     * Reached by code "5", which supplies six arguments in the order code, channel, video, points,
     * link_twitter, link_face. The points go out as the total field.
     */
    private String redeemVideoDaily(String channel_id,String video_id,String points,String link_twitter,String link_face) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);

        String url = host + "canjear_video_dia" ;

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_video", video_id);
        param_map.put("link_face", link_face);
        param_map.put("link_twitter", link_twitter);
        param_map.put("id_canal", channel_id);
        param_map.put("total", points);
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
     * Reached by code "2", which sends the amount under creditos. Its result still goes to
     * onVideoResult, since action is 1, not to onCreditsResult.
     */
    private String redeemCredits(String channel_id,String credits) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);

        String url = host + "canjear_creditos" ;

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_canal", channel_id);
        param_map.put("creditos", credits);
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
     * Sends the same four fields as shareVideoDaily to a different endpoint; reached by code "3".
     */
    private String registerShare(String channel_id,String video_id,String platform) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);

        String url = host + "registrar_comparticion" ;

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_canal", channel_id);
        param_map.put("id_video", video_id);
        param_map.put("plataforma", platform );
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

    private String listShareableVideos(String channel_id, String category, String page) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);


        // The page is the last path segment, after the version. For example, channel "c1",
        // category "music" and page "2" give host + "videos_a_compartir_v3/c1/music/" + version +
        // "/2".
        String url = host + "videos_a_compartir_v3/" + channel_id + "/" +category+ "/" + raiser_version + "/" + page;

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("null", "null");
        HttpHelper http_helper = new HttpHelper();
        String respuesta = null;

        try {
            respuesta = http_helper.request(url, param_map, "GET");
        }
        catch (IOException io) {
            io.printStackTrace();
            Log.d("Error al conectar", io.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    /**
     * The codes are distinct, so at most one branch matches. Codes "1", "3" and "6" need four
     * arguments, "2" and "4" need three, and "5" needs six. Any other code returns null with
     * action unchanged.
     */
    protected String runRequest(String... param) {
        String address=null;
        //param[0]= action, param[1]=value1
        if(param[0].equalsIgnoreCase("1")){action=1;
            address=listShareableVideos(param[1],param[2],param[3]);
        }
        if(param[0].equalsIgnoreCase("2")){action=1;

            address=redeemCredits(param[1],param[2]);
        }
        if(param[0].equalsIgnoreCase("3")){action=1;

            address=registerShare(param[1],param[2],param[3]);
        }
        // The only code that sets action 2, so the video info is the one result delivered through
        // onCreditsResult.
        if(param[0].equalsIgnoreCase("4")){action=2;

            address=getVideoInfo(param[1],param[2]);
        }
        if(param[0].equalsIgnoreCase("5")){action=1;

            address=redeemVideoDaily(param[1],param[2],param[3],param[4],param[5]);
        }

        if(param[0].equalsIgnoreCase("6")){action=1;

            address=shareVideoDaily(param[1],param[2],param[3]);
        }

        return address;
    }


    protected void deliverResult(String result) {

        // Undoes whichever indicator onPreExecute showed; the layout branch also needs a non-null
        // layout.
        if(useLayout&&(layout!=null)) {
            layout.setVisibility(View.GONE);
        } else {
            if(showProgress&&progressDialog!=null) {
                progressDialog.dismiss();
            }
        }

        // listener must be set before the task finishes; each case calls it directly.
        switch (action) {
            case 1:  listener.onVideoResult(result); break;
            case 2:  listener.onCreditsResult(result); break;
        }

    }

    /**
     * All execute arguments must be Strings, or the copy throws ArrayStoreException.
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
        // Runs on the main thread before the request, so the indicator covers the whole background
        // call.
        if(useLayout&&(layout!=null)) {
            layout.setVisibility(View.VISIBLE);
        } else {
            if(showProgress&&progressDialog!=null) {
                progressDialog.setTitle(context.getString(R.string.cargando));
                progressDialog.show();
            }
        }
    }
}
