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

/**
 * Runs one server request off the UI thread, chosen by the first string argument, and passes the
 * response text to listener on the UI thread. Progress is shown by either a caller-supplied layout
 * or a ProgressDialog, never both.
 */
public class VideoRequestTask extends AsyncTask {
    private Context context;
    private RelativeLayout layout;
    private boolean useLayout;
    private int callbackType;
    ProgressDialog progressDialog;
    private boolean showProgress;
    SharedPreferences prefs;
    private String serverHost;
    private WeakReference <Context> contextRef;

    // Interface que se define para mostrar el resultado de la consulta
    public interface VideoResultListener {
        void onResult(String result);
    }

    // Receptor del resultado
    public VideoResultListener listener;

    /**
     * With this constructor progress is shown through a ProgressDialog. useLayout stays false, so
     * onPreExecute and deliverResult take the dialog branch.
     */
    public VideoRequestTask (Context context){
        // Asignamos el contexto
        contextRef = new WeakReference<>(context);
        this.context = contextRef.get();

        prefs = this.context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        // A host saved under "sv_host" overrides the ApiConfig default. Paths are appended
        // directly after it, so the stored value has to end with a slash.
        serverHost = prefs.getString("sv_host", ApiConfig.serverHost);

        if (this.context != null){
            // Mostramos un mensaje mientras se carga la página
            this.progressDialog = new ProgressDialog (this.context);
            this.showProgress = true;
        }

    }

    /**
     * Here the Boolean argument turns on the layout overlay, not the dialog. showProgress stays
     * false and no ProgressDialog is created. Passing null for it throws when it is unboxed.
     */
    public VideoRequestTask (Context myContext, RelativeLayout layout, Boolean showProgress){
        // Asignamos el contexto
        this.context = myContext;
        this.useLayout = showProgress;
        this.layout = layout;

        // Variables obtenidas de las preferences
        prefs = this.context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        serverHost = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    // MAIN
    // Realizar consultas para traer los videos del usuario.
    protected String runRequest(String... valores){
        // valores[0] is the operation code, "1" to "7"; the other entries are its arguments,
        // usually channel id then video id. An unknown code leaves answer null and callbackType 0,
        // so no listener call follows.
        String answer = null;

        // Seleccionamos el valor
        // Traer los videos del usuario
        if (valores[0].equalsIgnoreCase("1")){
            this.callbackType = 1;
            answer = loadMyVideos(valores[1], valores[2]);
        // Traer los videos del usuario del plan diario
        } else if (valores[0].equalsIgnoreCase("2")){
            this.callbackType = 1;
            answer = loadDailyVideos(valores[1], valores[2]);
        }
        // Traer las estadísticas del video
        else if (valores[0].equalsIgnoreCase("3")){
            this.callbackType = 1;
            answer = loadStatistics(valores[1], valores[2]);
        }
        // Cargar la información del video terminado
        else if (valores[0].equalsIgnoreCase("4")){
            this.callbackType = 1;
            answer = loadFinishedVideoInfo(valores[1],valores [2]);
        }
        // Activar el bonus
        else if (valores[0].equalsIgnoreCase("5")){
            this.callbackType = 1;
            // Only the channel id is read here, so code "5" needs just two strings.
            answer = bonusHighlight(valores[1]);
        }

        // Traer los videos del usuario para el optimizador
        else if (valores[0].equalsIgnoreCase("6")){
            this.callbackType = 1;
            answer = loadOptimizerVideos(valores[1], valores[2]);
        }
        // Destacar videos diarios
        else if (valores[0].equalsIgnoreCase("7")){
            this.callbackType = 1;
            answer = highlightDay(valores[1], valores[2]);
        }
        return answer;
    }

    /**
     * Runs on the UI thread after the request. listener must be set before execute() for every
     * known code, or this throws.
     */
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
        // The layout takes precedence over the dialog, in the same order deliverResult uses to
        // hide them.
        if (useLayout && layout != null) {
            this.layout.setVisibility(View.VISIBLE);
        } else if (showProgress && progressDialog != null){
            // Mostramos mensaje de espera
            progressDialog.setTitle(context.getString(R.string.cargando));
            progressDialog.show();
        }
    }


    // FUNCIONES
    // Traer los videos del usuario
    private String loadMyVideos(String channelId, String videoId){
        // The path puts the video id before the channel id. Channel "c1", video "v9" and app
        // version "2.0" give host + "mis_videos/v9/c1/2.0".
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link con la versión de la app
        String myLink = serverHost + "mis_videos/"
                + videoId + "/"+
                channelId +  "/" + appVersion;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        // A GET carries its ids in the path, so the map holds only this placeholder pair.
        parametros.put("null", "null");

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        try{
            // Enviamos la petición
            result = enviarHttp.request(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            // On a connection failure the listener receives the localized e_connection text
            // instead of a response. Callers can only tell the two apart by comparing against that
            // string.
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }

    // Traer los videos del usuario del plan diario
    private String loadDailyVideos(String channelId, String videoId){
        // Same order as loadMyVideos: video "v9", channel "c1" and version "2.0" give host +
        // "misVideosDiarios/v9/c1/2.0".
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link con la versión de la app
        String myLink = this.serverHost + "misVideosDiarios/"
                + videoId + "/"+
                channelId +  "/" + appVersion;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("null", "null");

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        try{
            // Enviamos la petición
            result = enviarHttp.request(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = this.context.getString(R.string.e_connection);
        }

        return  result;
    }

    // Cargar la información del video terminado
    private String loadFinishedVideoInfo(String channelId, String videoId){
        // Unlike loadMyVideos, the channel id comes first: host +
        // "info_video_terminado/c1/v9/2.0".
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link con la versión de la app
        String myLink = this.serverHost + "info_video_terminado/"
                + channelId +  "/"
                + videoId + "/"+
                appVersion;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("null", "null");

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        try{
            // Enviamos la petición
            result = enviarHttp.request(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }

    // Traer las estadísticas del video
    private String loadStatistics(String channelId, String videoId){
        // Channel first here as well: host + "traer_estadisticas/c1/v9/2.0".
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link con la versión de la app
        String myLink = this.serverHost + "traer_estadisticas/"
                + channelId +  "/"
                + videoId + "/"+
                appVersion;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("null", "null");

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        try{
            // Enviamos la petición
            result = enviarHttp.request(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }

    // Activar el bonus
    private String bonusHighlight(String channelId){
        // Sent as a POST with the ids in form fields rather than the path. The link has no version
        // segment.
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link
        String myLink = this.serverHost + "bonus_destacado";

        // Enviamos el canal y la versión de la app
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("id_canal", channelId);
        parametros.put("version", appVersion);

        // Definimos el método de envío
        String methodo = "POST";
        HttpHelper enviarHttp = new HttpHelper();

        try{
            // Enviamos la petición
            result = enviarHttp.request(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = context.getString(R.string.e_connection);
        }

        return  result;

    }

    // Traer los videos del usuario para el optimizador
    private String loadOptimizerVideos(String channelId, String videoId){
        // Video first, as in loadMyVideos: host + "mis_videos_optimizador/v9/c1/2.0".
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link con la versión de la app
        String myLink = this.serverHost + "mis_videos_optimizador/"
                + videoId + "/"+
                channelId +  "/" + appVersion;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("null", "null");

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        try{
            // Enviamos la petición
            result = enviarHttp.request(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }

    // Destacar videos diarios
    private String highlightDay(String channelId, String videoId){
        // Sent as a PUT to a fixed path. The channel, the video and the version travel as fields.
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link
        String myLink = this.serverHost + "destacar_un_dia";

        // Enviamos el canal, el video y la versión de la app
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("id_canal", channelId);
        parametros.put("id_video", videoId);
        parametros.put("version", appVersion);

        // Definimos el método de envío
        String methodo = "PUT";
        HttpHelper enviarHttp = new HttpHelper();

        try{
            // Enviamos la petición
            result = enviarHttp.request(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }
}
