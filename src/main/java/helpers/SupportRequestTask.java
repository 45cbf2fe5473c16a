/*
 * Sends support and advisory requests to the host from the sv_host preference, defaulting to
 * ApiConfig.serverHost, and returns the raw reply to a ResponseCallback. onPreExecute shows a
 * progress dialog, and runRequest maps an operation code to one of five request methods and a
 * callback number. handleResult then dismisses the dialog and invokes the matching callback.
 * Network failures turn into the localized e_connection text.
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

import com.lanvano.raiser.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SupportRequestTask extends AsyncTask {

    private String host;
    SharedPreferences prefs;

    private int requestType;
    ProgressDialog progressDialog;
    public ResponseCallback listener;
    private RelativeLayout layout;
    /**
     * No constructor sets this, so it stays false and the progress dialog is the only loader.
     */
    private boolean useLayout;

    private boolean showDialog;

    private WeakReference<Context> contextRef;
    private Context context;

    /**
     * ctx must be non-null because preferences are read from it before the dialog is created.
     */
    public SupportRequestTask(Context ctx) {
        contextRef = new WeakReference<Context>(ctx);
        context = contextRef.get();

        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);

        if(context != null) {
            progressDialog = new ProgressDialog(context);
            showDialog=true;
        }
    }

    /**
     * Posts a reply to a support question, sending the question id as id_pregunta and the text as
     * respuesta along with the channel and app version; reached by code 5 and reported through
     * onMessageSent.
     */
    private String sendAdvisoryMessageWithEvenue(String id_canal, String id_pregunta, String mensaje){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"enviar_respuesta_soporte";

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        postData.put("id_canal", id_canal);
        postData.put("id_pregunta", id_pregunta);
        postData.put("respuesta", mensaje);
        postData.put("version", app_version);

        HttpHelper http = new HttpHelper();

        //make request
        try {
            message = http.request(
                    api_url,
                    postData,
                    "POST"
            );

        }catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            message = context.getString(R.string.e_connection);
        }

        return message;
    }

    /**
     * Sends a GET to listar_preguntas with the channel id and app version in the path; reached by
     * code 4 and reported through onMessageSent.
     */
    private String notifySponsors(String id_canal){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"listar_preguntas/"+id_canal+"/"+app_version;

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        HttpHelper http = new HttpHelper();

        //make request
        try {
            message = http.request(
                    api_url,
                    postData,
                    "GET"
            );

        }catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            message = context.getString(R.string.e_connection);
        }

        return message;
    }

    /**
     * Posts to mensaje_soporte with asesoria set to "1" and no version field; reached by code 3
     * and reported through onAdvisoryMessageSent.
     */
    private String sendAdvisoryMessage(String id_canal, String email, String mensaje){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"mensaje_soporte";

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        postData.put("id_canal", id_canal);
        postData.put("email", email);
        postData.put("mensaje", mensaje);
        postData.put("asesoria", "1");

        HttpHelper http = new HttpHelper();

        //make request
        try {
            message = http.request(
                    api_url,
                    postData,
                    "POST"
            );

        }catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            message = context.getString(R.string.e_connection);
        }

        return message;
    }

    /**
     * GET to chequear_asesoria with the channel id and app version in the path; it is the only
     * request reported through onAdvisoryChecked.
     */
    private String checkAdvisory(String id_canal){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"chequear_asesoria/"+id_canal+"/"+app_version;

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        HttpHelper http = new HttpHelper();

        //make request
        try {
            message = http.request(
                    api_url,
                    postData,
                    "GET"
            );

        }catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            message = context.getString(R.string.e_connection);
        }

        return message;
    }

    /**
     * Posts the same three fields to the same endpoint as sendAdvisoryMessage, but without the
     * asesoria field; reached by code 1.
     */
    private String sendAdvisoryMessageWithAdvisoryFlag(String id_canal, String email, String mensaje){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"mensaje_soporte";

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        postData.put("id_canal", id_canal);
        postData.put("email", email);
        postData.put("mensaje", mensaje);

        HttpHelper http = new HttpHelper();

        //make request
        try {
            message = http.request(
                    api_url,
                    postData,
                    "POST"
            );

        }catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            message = context.getString(R.string.e_connection);
        }

        return message;
    }



    /**
     * params[0] selects the request and the strings after it are its arguments: codes 1, 3 and 5
     * need 4 strings, and codes 2 and 4 need 2. Three codes share requestType 1. For example,
     * execute("5", "c1", "q7", "ok") posts an answer to question q7 and fires onMessageSent, just
     * as a code 1 message would.
     */
    protected String runRequest(String ... params) {


        String message = null;

        if(params[0].equalsIgnoreCase("1")){
            requestType = 1;
            message = sendAdvisoryMessageWithAdvisoryFlag(params[1], params[2], params[3]);
        }

        if(params[0].equalsIgnoreCase("2")){
            requestType = 2;
            message = checkAdvisory(params[1]);
        }

        if(params[0].equalsIgnoreCase("3")){
            requestType = 3;
            message = sendAdvisoryMessage(params[1], params[2], params[3]);
        }

        if(params[0].equalsIgnoreCase("4")){
            requestType = 1;
            message = notifySponsors(params[1]);
        }

        if(params[0].equalsIgnoreCase("5")){
            requestType = 1;
            message = sendAdvisoryMessageWithEvenue(params[1], params[2], params[3]);
        }


        return message;
    }

    /**
     * Runs on the main thread; listener must be assigned before execution for requestType 1 to 3,
     * while an unknown code leaves requestType 0 and skips every callback.
     */
    protected void handleResult(String message) {

        if(useLayout){
            if(layout!=null) layout.setVisibility(View.GONE);
        }
        else{
            // dismiss is called whether or not the dialog is still showing.
            if(showDialog) if(progressDialog!=null) progressDialog.dismiss();
        }

        switch(requestType){
            case 1: listener.onMessageSent(message); break;
            case 2: listener.onAdvisoryChecked(message); break;
            case 3: listener.onAdvisoryMessageSent(message); break;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // A varargs execute on this raw type passes an Object[], so its values are copied into a String[].
        return runRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object message) {
        handleResult((String) message);
    }

    @Override
    protected void onPreExecute() {

        if(useLayout){
            if(layout!=null) layout.setVisibility(View.VISIBLE);
        }
        else{
            // The dialog exists only when the context was non-null, so it is checked before
            // setTitle.
            if(showDialog) if(progressDialog!=null) {
                progressDialog.setTitle(context.getString(R.string.cargando));
                progressDialog.show();
            }
        }

    }

    /**
     * onMessageSent receives replies from three different codes, so the caller must interpret the
     * result from its own state.
     */
    public static interface ResponseCallback{

        void onMessageSent(String result);
        void onAdvisoryChecked(String result);
        void onAdvisoryMessageSent(String result);

    }

}
