/*
 * Lists channels for mentioning, or submits a paid mention for a channel, on AsyncTask's
 * background thread and passes the raw server response to a YoutuberListener. Code "1" leads to
 * onYoutubersListed and code "2" to onYoutuberMentioned, through the action field set in
 * runRequest. Its only constructor takes the layout used as a progress indicator. That layout is
 * made visible before the request and hidden before the listener is called.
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
import java.util.Locale;

public class YoutuberTask extends AsyncTask {
    ProgressDialog progressDialog;

    private Context context;
    SharedPreferences prefs;
    private String host;

    /**
     * showProgress is never assigned here and keeps its default false, so with bandera false
     * onPreExecute and deliverResult change no UI.
     */
    private boolean useLayout,showProgress;
    private RelativeLayout layout;
    private int action;
    public YoutuberListener listener;

    public YoutuberTask(Context context, RelativeLayout layout, Boolean bandera){

        this.context=context;
        this.layout=layout;
        // bandera must be non-null to unbox. When it is true, the layout must be non-null, because
        // the visibility calls are made on it without a check.
        this.useLayout=bandera;
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    public interface YoutuberListener {
        void onYoutuberMentioned(final String result);
        void onYoutubersListed(final String result);
    }

    private String listYoutubers(String channel_id, String direction) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);
        // The device's language code, such as "es", becomes the last path segment. For example,
        // channel "c1" and direction "d" give host + "listar_mm/c1/d/" + version + "/es".
        String locale =  Locale.getDefault().getLanguage();
        String url = host + "listar_mm/" + channel_id + "/" + direction + "/" + raiser_version + "/" + locale;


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
     * Unlike the other POST requests in these tasks, no version field is sent. The target goes as
     * id_amencionar and the two prices as pago_c and pago_cp.
     */
    private String mentionYoutuber(String channel_id,String skylink,String price_c,String price_cp) {
        String os_version = android.os.Build.VERSION.RELEASE;
        String raiser_version=context.getString(R.string.app_version);
        String url = host + "mencionarYoutuber_mm";

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_canal", channel_id);
        param_map.put("id_amencionar", skylink);
        param_map.put("pago_c", price_c);
        param_map.put("pago_cp", price_cp);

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
     * Code "1" needs three arguments and code "2" needs five. Any other code returns null and
     * leaves action at its last value, 0 on a fresh task, so no listener is called.
     */
    protected String runRequest(String... param) {
        String address=null;

        //param[0]= action, param[1]=value1
        if(param[0].equalsIgnoreCase("1")){action=1;
            address=listYoutubers(param[1],param[2]); //channelid,direction

        }

        if(param[0].equalsIgnoreCase("2")){action=2;

            address=mentionYoutuber(param[1],param[2],param[3],param[4]);//id_canal,id_amencionar,pago_c,pago_cp
        }

        return address;
    }


    protected void deliverResult(String result) {

        // Only useLayout is checked, so a true flag with a null layout fails here on the main
        // thread.
        if(useLayout) {
            layout.setVisibility(View.GONE);
        } else {
            if(showProgress) {
                progressDialog.dismiss();
            }
        }

        // listener must be set before the task finishes; each case calls it directly.
        switch (action) {
            case 1:  listener.onYoutubersListed(result); break;
            case 2:  listener.onYoutuberMentioned(result); break;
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
        if(useLayout) {
            layout.setVisibility(View.VISIBLE);
        } else {
            if(showProgress) {
                progressDialog.setTitle(context.getString(R.string.cargando));
                progressDialog.show();
            }
        }
    }

}
