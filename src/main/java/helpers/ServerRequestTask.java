/*
 * Runs one of five GET lookups against endpoints from ApiConfig off the main thread and hands the
 * response to a ResponseCallback on the main thread. A caller sets listener, then executes with a
 * numeric code string and an id. onPreExecute shows a loader and captures the package name and
 * signing signature, and doInBackground routes through runRequest to one request method.
 * onPostExecute hides the loader and picks a callback from the requestType that runRequest stored.
 * Connection failures reach the callback as the localized e_connection text, not as an exception.
 */
package helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvano.raiser.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ServerRequestTask extends AsyncTask {

    /**
     * Written by runRequest on the background thread and read by handleResult on the main thread;
     * it stays 0 for an unknown code, and then no callback fires.
     */
    private int requestType;
    ProgressDialog progressDialog;
    public ResponseCallback listener;
    private RelativeLayout layout;
    /**
     * True only through the layout constructor; it makes the pre and post steps toggle the layout
     * instead of the dialog.
     */
    private boolean useLayout;

    private boolean showDialog;

    /**
     * The weak reference is read once in the constructor; every later step uses the strong context
     * field.
     */
    private WeakReference<Context> contextRef;
    private Context context;

    private ApiConfig endpoints;

    /**
     * Both are filled in onPreExecute on the main thread before doInBackground runs, and they are
     * sent as headers on every request.
     */
    private String packageName;
    private String packageSignature;

    /**
     * No dialog is built here, so showDialog stays false and only the layout signals loading.
     */
    public ServerRequestTask(Context ctx, RelativeLayout layout) {
        context = ctx;
        this.layout = layout;
        useLayout=true;

        endpoints = new ApiConfig();
    }

    public ServerRequestTask(Context ctx) {

        contextRef = new WeakReference<Context>(ctx);
        context = contextRef.get();


        endpoints = new ApiConfig();

        if(context != null) {
            progressDialog = new ProgressDialog(context);
            showDialog=true;
        }

    }

    /**
     * Appends id_canal unencoded to the video-description endpoint and sends an empty GET with the
     * package headers; reached by code 5 and reported through onThirdResult.
     */
    private String request1(String id_canal){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=endpoints.buildVideoDescriptionUrl()+id_canal;

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        HttpHelper http = new HttpHelper();

        //make request with proper headers
        try {
            // Returns the response body as a string; IOException is the only failure caught here.
            message = http.requestWithHeaders(
                    packageName,
                    packageSignature,
                    api_url,
                    postData,
                    "GET"
            );

        }catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            // The callback receives this localized text in place of a body, so callers must tell
            // the two apart by content.
            message = context.getString(R.string.e_connection);
        }

        return message;
    }

    /**
     * Same shape on the channel-info endpoint; reached by code 4 and reported through
     * onSecondResult.
     */
    private String request2(String id_canal){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=endpoints.buildChannelInfoUrl()+id_canal;

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        HttpHelper http = new HttpHelper();

        //make request with proper headers
        try {
            message = http.requestWithHeaders(
                    packageName,
                    packageSignature,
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
     * Video-channel lookup, reached by code 3.
     */
    private String request3(String id_canal){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=endpoints.buildVideoChannelUrl()+id_canal;

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        HttpHelper http = new HttpHelper();

        //make request with proper headers
        try {
            message = http.requestWithHeaders(
                    packageName,
                    packageSignature,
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
     * Channel-description lookup, reached by code 2.
     */
    private String request4(String id_canal){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=endpoints.buildChannelDescriptionUrl()+id_canal;

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        HttpHelper http = new HttpHelper();

        //make request with proper headers
        try {
            message = http.requestWithHeaders(
                    packageName,
                    packageSignature,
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
     * Here the appended value is a video URL rather than a channel id; reached by code 1.
     */
    private String request5(String videoUrl){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=endpoints.buildChannelSearchUrl()+videoUrl;

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        HttpHelper http = new HttpHelper();

        //make request with proper headers
        try {
            message = http.requestWithHeaders(
                    packageName,
                    packageSignature,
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
     * params[0] is the operation code and params[1] the value appended to the URL, so a known code
     * needs at least two strings. Codes 1 to 3 map to requestType 1, code 4 to 2 and code 5 to 3.
     * For example, execute("4", "abc") calls request2 with "abc" and later fires onSecondResult.
     * Each code is distinct, so at most one branch runs.
     */
    protected String runRequest(String ... params) {


        String message = null;

        if(params[0].equalsIgnoreCase("1")){
            requestType = 1;
            message = request5(params[1]);
        }


        if(params[0].equalsIgnoreCase("2")){
            requestType = 1;
            message = request4(params[1]);
        }

        if(params[0].equalsIgnoreCase("3")){
            requestType = 1;
            message = request3(params[1]);
        }


        if(params[0].equalsIgnoreCase("4")){
            requestType = 2;
            message = request2(params[1]);
        }


        if(params[0].equalsIgnoreCase("5")){
            requestType = 3;
            message = request1(params[1]);
        }

        return message;
    }

    /**
     * Runs on the main thread after the background work; it hides whichever loader onPreExecute
     * showed, and it needs listener to be non-null for requestType 1 to 3.
     */
    protected void handleResult(String message) {

        if(useLayout){
            if(layout!=null) layout.setVisibility(View.GONE);
        }
        else{
            // The dialog is dismissed only if it is still showing.
            if(showDialog) if(progressDialog!=null) if(progressDialog.isShowing()) progressDialog.dismiss();
        }

        switch(requestType){
            case 1: listener.onFirstResult(message); break;
            case 2: listener.onSecondResult(message); break;
            case 3 : listener.onThirdResult(message); break;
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

        // Computed here so the values exist before doInBackground reads them; this step
        // dereferences context, so it needs a live context even when no dialog was made.
        packageName=context.getPackageName();
        packageSignature = HttpHelper.getAppSignature(context.getPackageManager(), packageName);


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
     * Each method receives either a response body or the e_connection text; which one is called
     * depends only on the code passed to execute.
     */
    public static interface ResponseCallback{

        void onFirstResult(String result);
        void onSecondResult(String result);
        void onThirdResult(String result);

    }

}
