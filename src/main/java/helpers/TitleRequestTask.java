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

/**
 * Runs the title-related requests. It reports through four listener methods chosen by
 * callbackType, so one listener can tell which kind of request answered.
 */
public class TitleRequestTask extends AsyncTask {
    private Context context;
    private ApiConfig endpoints;
    SharedPreferences prefs;
    private String serverHost;
    private WeakReference<Context> contextRef;
    private RelativeLayout layout;
    private boolean useLayout;
    private int callbackType;
    ProgressDialog progressDialog;
    private boolean showProgress;
    /**
     * Selects the dialog title in onPreExecute: 1 to 3 pick the three step messages, and any other
     * value picks the generic loading text.
     */
    private int loadingStep = 0;

    // Interface que se define para mostrar el resultado de la consulta
    public interface TitleResultListener{
        void onResult(String result);
        void onSecondaryResult(String result);
        void onTertiaryResult(String result);
        void onQuaternaryResult(String result);
    }

    // Receptor del resultado
    public TitleResultListener listener;

    /**
     * Progress is shown through the dialog with the generic title, since loadingStep stays 0.
     */
    public TitleRequestTask (Context context){
        // Asignamos el contexto
        contextRef = new WeakReference<>(context);
        this.context = contextRef.get();
        // endpoints builds the URLs for codes "2" and "3". Every other code builds its URL from
        // serverHost.
        this.endpoints = new ApiConfig();

        prefs = this.context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        serverHost = prefs.getString("sv_host", ApiConfig.serverHost);

        if (this.context != null){
            // Mostramos un mensaje mientras se carga la página
            this.progressDialog = new ProgressDialog (this.context);
            showProgress = true;
        }

    }

    /**
     * Same as the one-argument constructor, except that stepLoad chooses the dialog title.
     */
    public TitleRequestTask (Context context, int stepLoad){
        // Asignamos el contexto
        contextRef = new WeakReference<>(context);
        this.context = contextRef.get();
        this.endpoints = new ApiConfig();

        prefs = this.context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        serverHost = prefs.getString("sv_host", ApiConfig.serverHost);

        if (this.context != null){
            // Mostramos un mensaje mientras se carga la página
            this.progressDialog = new ProgressDialog (this.context);
            showProgress = true;
        }
        // Asignamos el paso de la carga de datos
        this.loadingStep = stepLoad;
    }

    // MAIN
    // Realizar las consultas de títulos
    protected String runRequest(String... valores) {
        // Codes map to callbacks as follows: "1", "6", "8" and "9" go to onResult; "2" to
        // onSecondaryResult; "3" to onTertiaryResult; "4", "5" and "7" to onQuaternaryResult, so
        // that method receives replies from three different requests. Arrays must hold nine
        // strings for "4", five for "5", three for "7" and "9", and two for the rest. An unknown
        // code gives null and no callback.
        String answer = null;

        // Traer los datos iniciales de los títulos
        if (valores[0].equalsIgnoreCase("1")){
            this.callbackType = 1;
            answer = loadInitTitleOptions(valores[1]);
        // Obtener la información del endpoint por defecto
        } else if (valores[0].equalsIgnoreCase("2")) {
            this.callbackType = 2;
            answer = fetchFromPrimaryHost(valores[1]);
        // Obtener información del endpoint secundario
        } else if (valores[0].equalsIgnoreCase("3")) {
            this.callbackType = 3;
            answer = fetchFromSecondaryHost(valores[1]);
        // Registrar los datos iniciales de los títulos a usar
        } else if (valores[0].equalsIgnoreCase("4")){
            this.callbackType = 4;
            // The argument order is channel, the six title options, then the value sent as
            // "method".
            answer = registerTitlesFull(valores[1], valores[2], valores[3], valores[4], valores[5], valores[6], valores[7], valores[8]);
        // Registrar los datos iniciales de los títulos a usar (short)
        } else if (valores[0].equalsIgnoreCase("5")){
            this.callbackType = 4;
            // Posts to the same path as code "4", but only opt_title1 and opt_title2 are sent.
            answer = registerTitlesShort(valores[1], valores[2], valores[3], valores[4]);
        // Traer las opciones de títulos para evaluación
        } else if (valores[0].equalsIgnoreCase("6")){
            this.callbackType = 1;
            answer  = loadTitlesToEvaluate(valores[1]);
        // Evaluar el título escogido
        } else if (valores[0].equalsIgnoreCase("7")){
            this.callbackType = 4;
            answer  = evaluateTitle(valores[1],valores[2]);
        // Traer las opciones de títulos
        } else if (valores[0].equalsIgnoreCase("8")){
            this.callbackType = 1;
            answer  = loadTitleOptions(valores[1]);
        // Traer las estadísticas del video
        } else if (valores[0].equalsIgnoreCase("9")){
            this.callbackType = 1;
            answer  = loadStats(valores[1], valores[2]);
        }
        return answer;
    }

    protected void deliverResult(String myResult){

        // Cerramos el layout o el progress dialog al terminar
        if (useLayout && layout != null) {
            this.layout.setVisibility(View.GONE);
        } else if (showProgress && progressDialog != null){
            // The isShowing check skips dismiss when the dialog was never shown or is already
            // closed.
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        // Mostramos el resultado o lo ejecutamos del lado opuesto
        switch (callbackType){

            case 1:
                // Enviar la información del primer string
                listener.onResult(myResult);
                break;
            case 2:
                // Enviar la información del segundo string
                listener.onSecondaryResult(myResult);
                break;
            case 3:
                // Enviar la información del tercer string
                listener.onTertiaryResult(myResult);
                break;
            case 4:
                // Enviar la información del cuarto string
                listener.onQuaternaryResult(myResult);
                break;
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
            // Validamos el mensaje a mostrar
            if (loadingStep == 1) {
                progressDialog.setTitle(context.getString(R.string.fvrepresent_load_msg1));
            } else if (loadingStep == 2) {
                progressDialog.setTitle(context.getString(R.string.fvrepresent_load_msg2));
            } else if (loadingStep == 3) {
                progressDialog.setTitle(context.getString(R.string.fvrepresent_load_msg3));
            } else {
                // Mostramos mensaje de espera
                progressDialog.setTitle(context.getString(R.string.cargando));
            }
            progressDialog.show();
        }
    }

    // EJECUTAR TAREAS
    // Traer los datos iniciales de los títulos
    private String loadInitTitleOptions(String id_channel){
        // Channel "c1" and version "2.0" give host + "get_init_titleop/c1/2.0". This request and
        // codes "2", "3" and "6" go through requestNoCache; the others use request.
        String result = null;

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link con la versión de la app
        String myLink =  serverHost + "get_init_titleop/" +
                    id_channel + "/" + appVersion;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("null", "null");

        try{
            // Enviamos la petición
            result = enviarHttp.requestNoCache(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = context.getString(R.string.e_connection);
        }
        return  result;
    }

    // Obtener la información del endpoint por defecto
    private String fetchFromPrimaryHost(String token){
        // The token is appended as is to the URL built by ApiConfig. serverHost and the "sv_host"
        // preference are not used here.
        String result = null;

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        // Obtener la versión de android
        String androidVer = Build.VERSION.RELEASE;

        // Asignamos el link con el token
        String myLink =  endpoints.buildRelatedVideosTopUrl() + token;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("null", "null");

        try{
            // Enviamos la petición
            result = enviarHttp.requestNoCache(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }

    // Obtener la información del endpoint secundario
    private String fetchFromSecondaryHost(String token){
        // Works like fetchFromPrimaryHost, but the URL comes from buildVideoStatsUrl.
        String result = null;

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        // Obtener la versión de android
        String androidVer = Build.VERSION.RELEASE;

        // Asignamos el link con el token
        String myLink =  endpoints.buildVideoStatsUrl() + token;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("null", "null");

        try{
            // Enviamos la petición
            result = enviarHttp.requestNoCache(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }

    // Registrar los datos iniciales de los títulos a usar
    private String registerTitlesFull(String channelId, String title_op1, String title_op2, String title_op3,
                                    String title_op4,  String title_op5,  String title_op6, String type_op){
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link
        String myLink = this.serverHost + "registrarTitulos";

        // Enviamos los títulos y la versión de la app
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("id_canal", channelId);
        parametros.put("opt_title1", title_op1);
        parametros.put("opt_title2", title_op2);
        parametros.put("opt_title3", title_op3);
        parametros.put("opt_title4", title_op4);
        parametros.put("opt_title5", title_op5);
        parametros.put("opt_title6", title_op6);
        // type_op travels as the "method" form field. The HTTP verb is chosen separately below.
        parametros.put("method", type_op);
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
            // On failure the listener receives the e_connection text in place of a response.
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }

    // Registrar los datos iniciales de los títulos a usar (tipo pequeña)
    private String registerTitlesShort(String channelId, String title_op1, String title_op2, String type_op){
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link
        String myLink = this.serverHost + "registrarTitulos";

        // Enviamos los títulos y la versión de la app
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("id_canal", channelId);
        parametros.put("opt_title1", title_op1);
        parametros.put("opt_title2", title_op2);
        parametros.put("method", type_op);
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

    // Traer las opciones de títulos
    private String loadTitleOptions(String channelId){
        // Channel "c1" and version "2.0" give host + "get_titulos_opt/c1/2.0".
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link con la versión de la app
        String myLink = serverHost + "get_titulos_opt/"
                + channelId + "/" + appVersion;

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

    // Traer las opciones de títulos para evaluación
    private String loadTitlesToEvaluate(String channelId){
        // Channel "c1" and version "2.0" give host + "get_titulosEvaluar/c1/2.0".
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link con la versión de la app
        String myLink = serverHost + "get_titulosEvaluar/"
                + channelId + "/" + appVersion;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("null", "null");

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        try{
            // Enviamos la petición
            result = enviarHttp.requestNoCache(myLink, parametros, methodo);
        } catch (IOException ex){
            ex.printStackTrace();
            Log.d("Error al conectar", ex.getMessage());
            result = context.getString(R.string.e_connection);
        }

        return  result;
    }

    // Evaluar el título escogido
    private String evaluateTitle(String id_channel, String title_type){
        // title_type is sent under the field name "id_titulo".
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Asignamos el link
        String myLink = serverHost + "evaluar_titulo";

        // Enviamos el canal, el título y la versión de la app
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("id_canal", id_channel);
        parametros.put("id_titulo", title_type);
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

    // Traer las estadisticas del título seleccionado
    private String loadStats(String id_channel, String title_id){
        // Channel comes before title id: channel "c1", title "t3" and version "2.0" give host +
        // "get_stats/c1/t3/2.0".
        String result = null;

        // Versión de la app
        String appVersion = this.context.getString(R.string.app_version);

        // Definimos el método de envío
        String methodo = "GET";
        HttpHelper enviarHttp = new HttpHelper();

        // Asignamos el link con la versión de la app
        String myLink =  serverHost + "get_stats/" +
                id_channel + "/" + title_id + "/" + appVersion;

        // Parámetros de la petición
        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("null", "null");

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
