/*
 * Fetches a channel's highlight cost, or submits a video highlight, to the configured server in
 * the background and delivers the raw response to a HighlightListener. Code "1" leads to
 * onCostLoaded and code "2" to onHighlighted; the code is kept in action between doInBackground
 * and onPostExecute. While the request runs, the task shows a caller-supplied RelativeLayout or
 * its own ProgressDialog, and it hides that indicator before calling the listener.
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

public class HighlightTask extends AsyncTask{
    ProgressDialog progressDialog;
    private WeakReference<Context> contextRef;
    private Context context;
    SharedPreferences prefs;
    private String host;

    private boolean useLayout,showProgress;
    private RelativeLayout layout;
    /**
     * 1 routes to onCostLoaded and 2 to onHighlighted; 0, meaning no known code ran, routes to
     * neither.
     */
    private int action;
    public HighlightListener listener;

    //the context is read through a WeakReference; the progress dialog is only created when it is available.
    public HighlightTask(Context context){
        contextRef = new WeakReference<Context>(context);
        this.context=contextRef.get();
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
        if(this.context!=null) {
            progressDialog = new ProgressDialog(this.context);
            showProgress=true;
        }
    }

    //optional to override behaviour
    public HighlightTask(Context context, RelativeLayout layout){

        // This constructor always uses the layout for progress and builds no dialog; the context
        // is held directly, not through contextRef.
        this.context=context;
        this.useLayout=true;
        this.layout=layout;
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    public interface HighlightListener {
        void onHighlighted(final String result);
        void onCostLoaded(final String result);
    }

    /**
     * POSTs the channel and video. The version goes under the raiser_version key rather than the
     * version key used by the other requests.
     */
    private String highlightVideo(String channel_id,String video_id) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);
        String url = host + "destacar_video_v66" ;

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_canal", channel_id);
        param_map.put("id_video", video_id);
        param_map.put("raiser_version" , raiser_version);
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

    // Gets the highlight price
    private String getHighlightCost(String channel_id) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);
        // Example: channel "c1" gives host + "costo_destacar/c1/" + the app_version string. All
        // values travel in the path, and the id is not escaped.
        String url = host + "costo_destacar/" + channel_id + "/" + raiser_version;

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
     * Code "1" needs two parameters and code "2" needs three. Any other code returns null with
     * action unchanged, so no listener runs on a fresh task.
     */
    protected String runRequest(String... param) {
        String address=null;

        //param[0]= action, param[1]=value1
        if(param[0].equalsIgnoreCase("1")){action=1;
            address=getHighlightCost(param[1]); //channelid,

        }

        if(param[0].equalsIgnoreCase("2")){action=2;

            address=highlightVideo(param[1],param[2]);//id_canal,id_video
        }


        return address;
    }


    protected void deliverResult(String result) {

        // The layout branch needs both useLayout and a non-null layout; otherwise the dialog is
        // dismissed only if this task built one.
        if(useLayout&&(layout!=null)) {
            layout.setVisibility(View.GONE);
        } else {
            if(showProgress&&progressDialog!=null) {
                progressDialog.dismiss();
            }
        }

        // listener must be set before the task finishes; each case calls it directly.
        switch (action) {
            case 1:  listener.onCostLoaded(result); break;
            case 2:  listener.onHighlighted(result); break;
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
        // Shows the same indicator that deliverResult later hides, before the background work
        // starts.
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
