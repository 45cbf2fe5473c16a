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

/**
 * Fetches the news list for one channel in the device language and passes the raw response to
 * listener on the UI thread.
 */
public class NewsTask extends AsyncTask {
    private Context context;
    private RelativeLayout layout;
    private boolean useLayout;
    private int callbackType;
    ProgressDialog progressDialog;
    private boolean showProgress;
    SharedPreferences prefs;
    private String serverHost;

    // Interface que se define para mostrar el resultado de la consulta
    public interface NewsResultListener {
        void onResult(String result);
    }

    // Receptor del resultado
    public NewsTask.NewsResultListener listener;

    /**
     * The Boolean argument only enables the layout overlay. showProgress stays false and
     * progressDialog is never created, so the dialog branches never run.
     */
    public NewsTask(Context myContext, RelativeLayout layout, Boolean showProgress){
        // Asignamos el contexto
        this.context = myContext;
        this.useLayout = showProgress;
        this.layout = layout;

        // Variables obtenidas de las preferences
        prefs = this.context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        // Paths are appended directly after this host, so a stored "sv_host" value must end with a
        // slash.
        serverHost = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    // MAIN
    // Realizar consultas para traer las noticias.
    protected String runRequest(String... valores){
        String answer = null;

        // Seleccionamos el valor
        // Traer las noticias
        int paso = 0;
        // paso walks the arguments: code "1" at index 0, channel id at index 1. Any other code
        // returns null and no listener is called.
        if (valores[paso++].equalsIgnoreCase("1")){
            this.callbackType = 1;
            answer = loadNews(valores[paso++]);
        }
        return answer;
    }

    protected void deliverResult(String myResult){

        // Cerramos el layout o el progress dialog al terminar
        if (useLayout && layout != null) {
            this.layout.setVisibility(View.GONE);
        } else if (showProgress && progressDialog != null){
            progressDialog.dismiss();
        }

        // Mostramos el resultado o lo ejecutamos del lado opuesto
        if (callbackType == 1){
            listener.onResult(myResult);
        }
    }

    // COMUNICACIÓN ASYNCTASK
    @Override
    protected Object doInBackground(Object[] params) {
        // A varargs execute on this raw type passes an Object[], so its values are copied into a String[].
        return runRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        if (useLayout && layout != null) {
            this.layout.setVisibility(View.VISIBLE);
        } else if (showProgress && progressDialog != null){
            // Mostramos mensaje de espera
            progressDialog.setTitle(context.getString(R.string.cargando));
            progressDialog.show();
        }
    }


    // FUNCIONES
    // Traer las noticias en el idioma del dispositivo
    private String loadNews(String channelId){
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);
        // Lowercase language code of the default locale, such as "es", read each time the request
        // runs. Channel "c1", language "es" and version "2.0" give host +
        // "listar_noticias/c1/es/2.0".
        String lng_code = Locale.getDefault().getLanguage();

        // Asignamos el link con la versión de la app
        String myLink = serverHost + "listar_noticias/"
                + channelId + "/"+ lng_code +
                "/" + appVersion;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        try{
            // Enviamos la petición
            result = enviarHttp.request(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            // The same failure rule as the other tasks applies: the e_connection text replaces the
            // response.
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }
}
