/*
 * Runs one of two GET requests against the app's server off the main thread and hands the text
 * reply to a listener. The caller sets listener, then executes the task with a selector string and
 * its arguments. doInBackground turns them into strings for runRequest, which picks the request
 * and marks whether to notify. A loading layout is shown before the request and hidden after it.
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

public class DataLoadTask extends AsyncTask {

    private String serverUrl;
    public ResultListener listener;
    private Context context;
    private int shouldNotify;
    ProgressDialog dialog;
    SharedPreferences prefs;
    private boolean showLayout;
    private boolean showDialog;
    private RelativeLayout layout;

    public interface ResultListener{
        void onResult(String s);
    }

    public DataLoadTask(Context c, RelativeLayout lay, Boolean showLayout) {
        this.context = c;
        this.showLayout = showLayout;
        this.layout = lay;
        prefs = this.context.getSharedPreferences("MyPrefsFile", this.context.MODE_PRIVATE);
        // The base URL comes from the saved "sv_host" preference, falling back to
        // ApiConfig.serverHost. Paths are appended directly to it, so it must end with a slash.
        serverUrl = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    private String cargarVideosElixir(String categoria, String pais) {
        String version = context.getString(R.string.app_version);
        String urll = serverUrl + "traer_datos_elixir/" + categoria + "/" + pais + "/" + version;
        HashMap<String, String> obtenerDatos = new HashMap<>();
        // HttpHelper.request writes parameters only for POST and PUT, so this entry is not sent on
        // a GET.
        obtenerDatos.put("null", "null");
        HttpHelper conexion = new HttpHelper();
        String resultado;
        try {
            resultado = conexion.request(urll, obtenerDatos, "GET");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            // request already turns most failures into "0", so this catch sees only an IOException
            // raised while the connection is being closed.
            resultado = context.getString(R.string.e_connection);
        }
        return resultado;
    }
    private String cargarDatosIniciales(String id_usuario) {
        String version = context.getString(R.string.app_version);
        String urll = serverUrl + "get_datos_iniciales/" + id_usuario + "/" + version;
        HashMap<String, String> obtenerDatos = new HashMap<>();
        obtenerDatos.put("null", "null");
        HttpHelper conexion = new HttpHelper();
        String resultado;
        try {
            resultado = conexion.request(urll, obtenerDatos, "GET");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            resultado = context.getString(R.string.e_connection);
        }
        return resultado;
    }


    protected String runRequest(String...params) {
        String res = null;
        // Selector "1" loads the video list, with category and country in params[1] and params[2].
        // Selector "2" loads initial data for the user id in params[1]. Any other selector returns
        // null and leaves shouldNotify at 0, so the listener is not called.
        if (params[0].equalsIgnoreCase("1")) {
            shouldNotify = 1;
            res = cargarVideosElixir(params[1], params[2]);
        } else if (params[0].equalsIgnoreCase("2")) {
            shouldNotify = 1;
            res = cargarDatosIniciales(params[1]);
        }
        return res;
    }

    protected void deliverResult(String s) {
        if(showLayout && layout != null) {
            layout.setVisibility(View.GONE);
        } else if(showDialog) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        if(shouldNotify == 1){
            listener.onResult(s);
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // AsyncTask passes an Object[]. Copying it into a String[] lets runRequest index strings,
        // and a non-String argument throws ArrayStoreException.
        return runRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        if(showLayout && layout != null) {
            layout.setVisibility(View.VISIBLE);
        } else if(showDialog) {
            if (dialog != null) {
                dialog.setTitle(context.getString(R.string.cargando));
                dialog.show();
            }
        }
    }
}
