/*
 * Sends an urgency point amount for a channel to the sv_host server as a PUT, showing a progress
 * dialog while it runs, and passes the raw reply or the e_connection text to onUrgencySent.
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
import java.util.HashMap;

public class UrgencyRequestTask extends AsyncTask {

    private String host;
    SharedPreferences prefs;

    private int requestType;
    ProgressDialog progressDialog;
    public ResponseCallback listener;
    private RelativeLayout layout;
    private boolean useLayout;

    private boolean showDialog;

    private Context context;

    /**
     * This keeps no weak reference and builds the dialog without a null check, so ctx must be
     * non-null.
     */
    public UrgencyRequestTask(Context ctx) {
        context = ctx;
        progressDialog = new ProgressDialog(context);
        showDialog=true;


        //server host
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host= prefs.getString("sv_host", ApiConfig.serverHost);
    }

    /**
     * Sends puntos as the cantidad string unchanged, for example "50", with the channel id and app
     * version.
     */
    private String sendUrgency(String id_canal, String cantidad){

        String message = "";
        String version = Build.VERSION.RELEASE;
        String app_version = context.getString(R.string.app_version);

        String api_url=host+"registrar_urgencia";

        //Map to manage parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        postData.put("id_canal", id_canal);
        postData.put("puntos", cantidad);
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
            Log.d("Error al conectar", e.getMessage());
            message = context.getString(R.string.e_connection);
        }

        return message;
    }



    /**
     * Only code 1 is handled; it needs a channel id and an amount, three strings in all. Any other
     * code leaves requestType 0, and no callback fires.
     */
    protected String runRequest(String ... params) {

        String message = null;

        if(params[0].equalsIgnoreCase("1")){
            requestType = 1;
            message = sendUrgency(params[1], params[2]);
        }



        return message;
    }

    /**
     * useLayout is never set true in this class, so the dialog branch is the one taken and layout
     * is never touched.
     */
    protected void handleResult(String message) {

        if(useLayout){
            layout.setVisibility(View.GONE);
        }
        else{
            if(showDialog) progressDialog.dismiss();
        }

        if(requestType==1) listener.onUrgencySent(message);


    }

    @Override
    protected Object doInBackground(Object... params) {
        return runRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object message) {
        handleResult((String) message);
    }

    @Override
    protected void onPreExecute() {


        if(useLayout){
            layout.setVisibility(View.VISIBLE);
        }
        else{
            if(showDialog){
                progressDialog.setTitle(context.getString(R.string.cargando));
                progressDialog.show();
            }
        }

    }

    /**
     * A single callback, invoked only for requestType 1.
     */
    public static interface ResponseCallback{

        void onUrgencySent(String result);

    }

}
