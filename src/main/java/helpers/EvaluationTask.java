/*
 * Sends an evaluation-list or suggestion request on a background thread and passes the raw
 * response to the listener's onResult. Codes 1 and 2 both set mode 1, so every recognised request
 * ends in the same callback. onPreExecute shows the layout when useLayout is true, and
 * handleResult hides it again before calling the listener.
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
import java.util.Locale;

public class EvaluationTask extends AsyncTask {
    ProgressDialog progressDialog;
    private boolean showProgress;
    /**
     * Base URL from the sv_host preference, with ApiConfig.serverHost as the fallback; endpoint
     * paths are appended to it directly.
     */
    private String host;
    private boolean useLayout;
    private Context context;
    private RelativeLayout layout;
    private int mode;
    SharedPreferences prefs;

    public EvaluationTask.EvaluationCallback listener;
    /**
     * This is the only constructor. showProgress stays false and no dialog is created, so when
     * useLayout is false no indicator appears. A null useLayout throws when unboxed.
     */
    public EvaluationTask(Context context, RelativeLayout layout, Boolean useLayout) {
        this.context = context;
        this.layout = layout;
        this.useLayout = useLayout;
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    private String fetchEvaluations(String id_channel, String id_video) {
        String respuesta = "";
        String androidVersion = Build.VERSION.RELEASE; // e.g. myVersion := "1.6"
        String version = context.getString(R.string.app_version);
        // The device language is appended to the path. For example, video 10, channel 4, version V
        // and language es give listar_evaluaciones/10/4/V/es.
        String idioma = Locale.getDefault().getLanguage();
        String endPoint  = "listar_evaluaciones/"+id_video+"/"+id_channel+"/"+version+"/"+idioma;
        String url = host + endPoint;
        HashMap<String,String> params = new HashMap<>();
        params.put("null", "null");

        HttpHelper httpHelper = new HttpHelper();
        try {
            //obtenerResultados
            respuesta = httpHelper.request(url, params, "GET");
        }
        catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            // On IOException the e_connection string resource is returned and reaches onResult
            // like any other response.
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    private String sendSuggestion(String id_canal, String id_video, String mensaje) {
        String respuesta = "";
        String androidVersion = Build.VERSION.RELEASE; // e.g. myVersion := "1.6"
        String version = context.getString(R.string.app_version);
        String endPoint = "mensaje_sugerencia";
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();
        params.put("id_canal", id_canal);
        params.put("id_video", id_video);
        // The suggestion body carries id_canal, id_video and mensaje.
        params.put("mensaje", mensaje);

        HttpHelper httpHelper = new HttpHelper();
        try {
            //obtenerResultados
            respuesta = httpHelper.request(url, params, "POST");
        }
        catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    protected String runRequest(String... params1){
        // Code 1 needs four array entries and code 2 needs three. An unknown code returns null and
        // leaves mode at 0, so onResult is not called.
        String response = null;
        if (params1[0].equalsIgnoreCase("1")){
            mode = 1;
            response = sendSuggestion(params1[1],params1[2],params1[3]);
        }

        if (params1[0].equalsIgnoreCase("2")){
            mode = 1;
            response = fetchEvaluations(params1[1], params1[2]);
        }
        return response;
    }

    protected void handleResult(String response){
        // With useLayout true, layout must be non-null both here and in onPreExecute, since
        // neither method checks it.
        if(useLayout) {
            layout.setVisibility(View.GONE);
        }else{
            if (showProgress) {
                progressDialog.dismiss();
            }
        }
        // listener is dereferenced whenever a code matched, so it must be assigned before execute.
        if(mode==1)listener.onResult(response);
    }

    @Override
    protected Object doInBackground(Object[] params1) {
        // A varargs execute on this raw type passes an Object[], so its values are copied into a String[].
        return runRequest(java.util.Arrays.copyOf(params1, params1.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object response) {
        handleResult((String)response);
    }

    @Override
    protected void onPreExecute() {
        if(useLayout){
            layout.setVisibility(View.VISIBLE);
        }else{
            if(showProgress){
                progressDialog.setTitle(context.getString(R.string.cargando));
                progressDialog.show();
            }
        }
    }

    /**
     * Implemented by the caller and assigned to listener; it receives the raw response text for
     * both request kinds.
     */
    public interface EvaluationCallback{
        public void onResult(String response);
    }
}
