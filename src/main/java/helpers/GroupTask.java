/*
 * Sends group operations for a channel (listing, joining, moving and creating) to the configured
 * server on AsyncTask's background thread and returns the raw response to a GroupListener method
 * chosen by operation code. execute takes the code followed by its arguments; runRequest records
 * the code in action and performs the request. deliverResult then hides the progress indicator on
 * the main thread and dispatches by action. Progress is shown either by toggling a caller-supplied
 * RelativeLayout or with a ProgressDialog, depending on which constructor built the task.
 * Connection failures arrive as the localized e_connection string rather than as an exception.
 */
package helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvano.raiser.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GroupTask extends AsyncTask {
    ProgressDialog progressDialog;
    private WeakReference<Context> contextRef;
    private Context context;
    SharedPreferences prefs;
    private String host;

    /**
     * useLayout selects layout toggling over the dialog. showProgress is true only when the
     * one-argument constructor obtained a context.
     */
    private boolean useLayout,showProgress;
    private RelativeLayout layout;
    /**
     * Written by runRequest in the background and read by deliverResult; 0 means no known code
     * ran.
     */
    private int action;
    public GroupListener listener;

    //the context is read through a WeakReference; the progress dialog is only created when it is available.
    public GroupTask(Context context){
        contextRef = new WeakReference<Context>(context);
        this.context=contextRef.get();
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
        if(this.context!=null) {
            progressDialog = new ProgressDialog(this.context);
            useLayout = false;
            showProgress=true;
        }
    }

    //optional to override behaviour
    public GroupTask(Context context, RelativeLayout layout, Boolean bandera){

        // The context is held directly here, not through contextRef, and no dialog is built. With
        // bandera false, showProgress stays false, so neither onPreExecute nor deliverResult
        // changes the UI. bandera must be non-null to unbox.
        this.context=context;
        this.useLayout=bandera;
        this.layout=layout;
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    public interface GroupListener {
        void onGroupMoved(final String result);
        void onGroupJoined(final String result);
        void onGroupCreated(final String result);
        void onGroupsListed(final String result);

    }

    /**
     * The chosen name is sent under the id_grupo key with PUT, and the response body is returned
     * unchanged.
     */
    private String createGroup(String channel_id,String group_name) {
        String raiser_version=context.getString(R.string.app_version);
        Log.d("Grupo","Id_canal = "+channel_id);
        String url = host + "crear_grupo";

        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_canal", channel_id);
        param_map.put("id_grupo",group_name);
        param_map.put("version", raiser_version);
        HttpHelper http_helper = new HttpHelper();
        String respuesta = null;

        try {
            respuesta = http_helper.request(url, param_map, "PUT");
        }
        catch (IOException io) {
            io.printStackTrace();
            Log.d("Error al conectar", io.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    private String listGroups(String channel_id,String search,String filter) {
        String raiser_version=context.getString(R.string.app_version);
        // search and filter are escaped as path segments, so a "/" inside a value stays in its
        // segment. An empty search yields "listar_grupos/7//f/ver".
        String url = host + "listar_grupos/" + channel_id +"/"+ Uri.encode(search) +"/"+ Uri.encode(filter) + "/" + raiser_version;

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
     * Sends the same three fields as joinGroup, but with PUT to a different endpoint.
     */
    private String moveToGroup(String channel_id,String group_id) {
        String raiser_version=context.getString(R.string.app_version);
        Log.d("Grupo","Id_canal = "+channel_id + " id_grupo:"+group_id );
        String url = host + "mover_de_grupo";
        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_canal", channel_id);
        param_map.put("id_grupo",  group_id);
        param_map.put("version", raiser_version);
        HttpHelper http_helper = new HttpHelper();
        String respuesta = null;

        try {
            respuesta = http_helper.request(url, param_map, "PUT");
        }
        catch (IOException io) {
            io.printStackTrace();
            Log.d("Error al conectar", io.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }
    /**
     * Posts the channel, group and version; the server's reply goes to onGroupJoined through
     * action 2.
     */
    private String joinGroup(String channel_id,String group_id) {
        String raiser_version=context.getString(R.string.app_version);
        Log.d("Grupo","Id_canal = "+channel_id + " id_grupo:"+group_id );
        String url = host + "ingresar_a_grupo";
        HashMap<String, String> param_map = new HashMap<String, String>();

        param_map.put("id_canal", channel_id);
        param_map.put("id_grupo",  group_id);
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
     * Codes "1" to "4" map one to one onto actions 1 to 4. For example, execute("3", channel,
     * group) moves the channel and reaches onGroupMoved. Any other code leaves the result null
     * and, on a fresh task, action 0, so no listener is called.
     */
    protected String runRequest(String... param) {
        String address=null;

        //param[0]= action, param[1]=value1
        if(param[0].equalsIgnoreCase("1")){action=1;
            // Code "1" needs four parameters: the code, the channel id, the search and the filter.
            address=listGroups(param[1],param[2],param[3]); //channelid,

        }

        if(param[0].equalsIgnoreCase("2")){action=2;

            // Codes "2" to "4" each need three parameters; missing ones throw on the background
            // thread.
            address=joinGroup(param[1],param[2]);//id_canal,id_grupo
        }

        if(param[0].equalsIgnoreCase("3")){action=3;

            address=moveToGroup(param[1],param[2]);//id_canal,id_grupo
        }

        if(param[0].equalsIgnoreCase("4")){action=4;

            address=createGroup(param[1],param[2]);//id_canal,id_grupo
        }

        return address;
    }


    protected void deliverResult(String result) {

        // Undoes whichever indicator onPreExecute showed. The layout branch needs both useLayout
        // and a non-null layout; otherwise the dialog is dismissed only if this task built one.
        if(useLayout&&(layout!=null)) {
            layout.setVisibility(View.GONE);
        } else {
            if(showProgress&&progressDialog!=null) {
                progressDialog.dismiss();
            }
        }

        // The indicator is already hidden when the listener runs. listener must be set by now,
        // since each case calls it directly.
        switch (action) {
            case 1:  listener.onGroupsListed(result); break;
            case 2:  listener.onGroupJoined(result); break;
            case 3:  listener.onGroupMoved(result); break;
            case 4:  listener.onGroupCreated(result); break;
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
        // Runs on the main thread before doInBackground, so the indicator is up while the request
        // is in flight.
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
