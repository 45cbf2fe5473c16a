/*
 * Sends sponsorship requests to a host read from the MyPrefsFile preference sv_host, falling back
 * to ApiConfig.serverHost, and reports the server's reply to a ResponseCallback. Callers set
 * listener and execute with an operation code followed by its arguments. runRequest picks one of
 * five private request methods and records which of three callbacks should fire, and onPostExecute
 * hides the loader and invokes it. Requests go through HttpHelper.request without package headers,
 * and any IOException becomes the localized e_connection text.
 */
package helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvano.raiser.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SponsorRequestTask extends AsyncTask {

    /**
     * Set in each constructor from preferences; registerSponsorType overwrites it with
     * ApiConfig.serverHost.
     */
    private String host;
    SharedPreferences prefs;

    private int requestType;
    ProgressDialog progressDialog;
    public ResponseCallback listener;
    private RelativeLayout layout;
    private boolean useLayout;

    private boolean showDialog;

    private WeakReference<Context> contextRef;
    private Context context;

    /**
     * ctx must be non-null because preferences are read from it; a progress dialog then serves as
     * the loader.
     */
    public SponsorRequestTask(Context ctx) {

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
     * preClean decides whether the layout is used; when it is false, showDialog is also false and
     * no loader is shown at all.
     */
    public SponsorRequestTask(Context context, RelativeLayout loader, Boolean preClean) {

        this.context = context;
        this.useLayout = preClean;
        this.layout = loader;

        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    /**
     * Builds the URL from host, listar_patrocinios/, id_video, a slash and the app_version string,
     * then sends a GET with no parameters.
     */
    private String getSponsorList(String id_canal, String id_video){

        String message = "";
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"listar_patrocinios/"+id_video+"/"+app_version;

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
            message = context.getString(R.string.e_connection);
        }

        return message;
    }

    /**
     * Sends the sponsorship id, channel, video and app version as a PUT body; the server's reply
     * is passed on unparsed.
     */
    private String claimSponsorCredits(String id_patrocinio, String id_canal, String id_video){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"reclamar_creditos_sponsor";

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        postData.put("id_canal", id_canal);
        postData.put("id_patrocinio", id_patrocinio);
        postData.put("id_video", id_video);
        postData.put("version", app_version);

        HttpHelper http = new HttpHelper();

        //make request
        try {
            message = http.request(
                    api_url,
                    postData,
                    "PUT"
            );

        }catch (IOException e){
            e.printStackTrace();
            message = context.getString(R.string.e_connection);
        }

        return message;
    }

    /**
     * Posts the five sponsorship fields plus the app version; reached by code 2 and reported
     * through onSponsorRegistered.
     */
    private String registerSponsor(String id_canal, String id_video, String titulo, String miniatura, String descripcion){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"registrar_patrocinio";

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        postData.put("id_canal", id_canal);
        postData.put("id_video", id_video);
        postData.put("titulo", titulo);
        postData.put("miniatura", miniatura);
        postData.put("descripcion", descripcion);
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
            message = context.getString(R.string.e_connection);
        }

        return message;
    }

    /**
     * GET whose path carries the channel id and app version; reached by code 5 and, like the list
     * request, reported through onSponsorResult.
     */
    private String getSponsorToEvalute(String id_canal){

        String message = "";
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"getPatrocinioEvaluar/"+id_canal+"/"+app_version;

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
            message = context.getString(R.string.e_connection);
        }

        return message;
    }



    private String registerSponsorType(String id_video, String sponsorshipType){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        // This resets the host field to ApiConfig.serverHost, so this request ignores the sv_host
        // preference the constructors read.
        host = ApiConfig.serverHost;

        String api_url=host+"registrar_tipo_sponsor";

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        postData.put("tipo", sponsorshipType);
        postData.put("id_video", id_video);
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
            message = context.getString(R.string.e_connection);
        }

        return message;
    }

    /**
     * params[0] is the code and the rest are positional arguments. Code 1 needs 3 strings, code 2
     * needs 6, code 3 needs 3, code 4 needs 4 and code 5 needs 2, or indexing past the array
     * throws. For example, execute("4", "p9", "c1", "v1") claims credits for sponsorship p9 and
     * fires onSponsorClaimed. An unmatched code leaves message null and requestType 0.
     */
    protected String runRequest(String ... params) {


        String message = null;

        if(params[0].equalsIgnoreCase("1")){
            requestType = 1;
            message = getSponsorList(params[1], params[2]);
        }

        if(params[0].equalsIgnoreCase("2")){
            requestType = 2;
            message = registerSponsor(params[1], params[2], params[3], params[4], params[5]);
        }

        if(params[0].equalsIgnoreCase("3")){
            requestType = 2;
            message = registerSponsorType(params[1], params[2]);
        }

        if(params[0].equalsIgnoreCase("4")){
            requestType = 3;
            message = claimSponsorCredits(params[1], params[2], params[3]);
        }

        if(params[0].equalsIgnoreCase("5")){
            requestType = 1;
            message = getSponsorToEvalute(params[1]);
        }


        return message;
    }

    /**
     * Runs on the main thread; listener must be set before execution for types 1 to 3, while type
     * 0 from an unknown code calls nothing.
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
            case 1: listener.onSponsorResult(message); break;
            case 2: listener.onSponsorRegistered(message); break;
            case 3: listener.onSponsorClaimed(message); break;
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

        // No package name or signature is captured here; these requests carry no identity headers.
        if(useLayout){
            if(layout!=null) layout.setVisibility(View.VISIBLE);
        }
        else{
            if(showDialog) if(progressDialog!=null) {
                progressDialog.setTitle(context.getString(R.string.cargando));
                progressDialog.show();
            }
        }

    }

    /**
     * Two codes share onSponsorResult and two share onSponsorRegistered, so a listener must tell
     * those replies apart by content.
     */
    public static interface ResponseCallback{

        void onSponsorResult(String result);
        void onSponsorRegistered(String result);
        void onSponsorClaimed(String result);

    }

}
