/*
 * Runs one collaboration-related server request off the UI thread and hands the raw response text
 * to a CollabCallback. The caller passes execute a string array whose first element is a numeric
 * code. runRequest dispatches that code to one private request method, records in mode which
 * callback family applies, and returns the response. onPreExecute shows either the given layout or
 * a ProgressDialog, and onPostExecute hides the same indicator and calls onListLoaded,
 * onActionDone or onSaved according to mode. Because mode lives on the instance and the listener
 * is called without a check, each instance carries one request and needs listener set first.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CollabTask extends AsyncTask {
    //definir atributos

    ProgressDialog progressDialog;
    /**
     * Server base URL, read from the preference key sv_host with ApiConfig.serverHost as the
     * fallback. Every request appends its endpoint straight onto it, so the stored value must
     * already end with a path separator for the URL to be well formed.
     */
    private String host;
    /**
     * Set true only by the single-context constructor. Together with a non-null progressDialog, it
     * decides whether a dialog is shown when the layout path is not used.
     */
    private boolean showProgress;
    private WeakReference<Context> contextRef;
    private Context context;
    /**
     * Indicator view made visible in onPreExecute and hidden in handleResult. It is used only when
     * useLayout is true and the view is non-null; otherwise the dialog path is checked.
     */
    private RelativeLayout layout;

    private boolean useLayout;
    SharedPreferences prefs;
    /**
     * Written by runRequest on the background thread and read by handleResult on the UI thread,
     * relying on AsyncTask making doInBackground's field writes visible to onPostExecute. A value
     * of 1 routes to onListLoaded, 2 to onActionDone and 3 to onSaved; any other value, including
     * the initial 0 when no code matched, calls nothing.
     */
    private int mode;

    /**
     * Receives every response in handleResult and is dereferenced there without a check, so it has
     * to be assigned before execute for any recognised code.
     */
    public CollabTask.CollabCallback listener;

    /**
     * Layout-based constructor: no dialog is created and showProgress stays false, so when bandera
     * is false no indicator appears at all. bandera is unboxed, so passing null throws.
     */
    public CollabTask(Context contexto, RelativeLayout layout, Boolean bandera){
        this.context = contexto;
        this.useLayout = bandera;
        this.layout = layout;
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    /**
     * Dialog-based constructor: useLayout stays false and layout stays null, so onPreExecute
     * always takes the dialog branch and shows the loading title.
     */
    public CollabTask(Context ctx)
    {
        contextRef = new WeakReference<>(ctx);
        context = contextRef.get();

        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);

        if(context!=null) {
            progressDialog = new ProgressDialog(context);
            showProgress = true;
        }
    }

    /**
     * Constructor with no indicator: neither a layout nor a dialog is set up, so onPreExecute
     * shows nothing and handleResult only forwards the response.
     */
    public CollabTask(Context ctx, boolean loading)
    {
        contextRef = new WeakReference<>(ctx);
        context = contextRef.get();
        showProgress = false;
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        host = prefs.getString("sv_host", ApiConfig.serverHost);
    }

    //Mode 1
    private String listCollabs(String id_canal, String id_video)
    {
        // The request methods in this class share one pattern. Each builds the URL from host plus
        // an endpoint, fills a parameter map and calls HttpHelper.request with the HTTP verb. On
        // IOException it logs the error and returns the e_connection string resource, so callbacks
        // receive that text in place of a server body rather than an exception.
        String respuesta = "";
        String version = context.getString(R.string.app_version);
        // The video id comes before the channel id in the path. For example, listCollabs("7",
        // "42") with app_version V requests listar_colaboraciones/42/7/V. The ids are concatenated
        // exactly as given.
        String endPoint  = "listar_colaboraciones/"+id_video+"/"+id_canal+"/"+version;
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
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    //Mode 3
    private String processCollab(String id_c, String id_b, String bandera)
    {
        String respuesta = "";
        String version = context.getString(R.string.app_version);
        String endPoint  = "process_colab";
        String url = host + endPoint;
        HashMap<String,String> params = new HashMap<>();
        // Sent with PUT, whereas every other write request in this class uses POST. The body
        // carries both ids, the bandera value and the app version.
        params.put("id_colaborador", id_c);
        params.put("id_beneficiado",id_b);
        params.put("bandera",bandera);
        params.put("version",version);

        HttpHelper httpHelper = new HttpHelper();
        try {
            //obtenerResultados
            respuesta = httpHelper.request(url, params, "PUT");
        }
        catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    /**
     * Reached through code 2, the only mode 2 request that takes four arguments. It posts both
     * channel ids, the two cost strings and the app version to comprar_mencion, passing the
     * strings through unchanged.
     */
    private String buyMention(String id_mi_canal, String id_su_canal, String costo_c, String costo_cp)
    {
        String respuesta = "";
        String version = context.getString(R.string.app_version);
        String endPoint = "comprar_mencion";
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();
        params.put("id_su_canal", id_su_canal);
        params.put("id_mi_canal", id_mi_canal);
        params.put("costo_c", costo_c);
        params.put("costo_cp", costo_cp);
        params.put("version", version);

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

    /**
     * Reached through code 5, the only request that reads five arguments after the code, so
     * execute must receive six strings. valorCredit is sent under the key valor_credits.
     */
    private String adjustCollab(String idCanal, String idVideo, String valorColab, String valorCredit, String habilitado){
        String respuesta = "";
        String version = context.getString(R.string.app_version);
        String endPoint = "ajustes_colaboracion";
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();
        params.put("id_canal", idCanal);
        params.put("id_video", idVideo);
        params.put("valor_colab", valorColab);
        params.put("valor_credits", valorCredit);
        params.put("habilitado", habilitado);
        params.put("version", version);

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

    /**
     * Reached through code 14 and routed to onListLoaded. It is a GET with an empty parameter map
     * whose path is getColabOlvidadas followed by the channel id and the version.
     */
    private String fetchForgottenCollabs(String idCanal)
    {
        String respuesta = "";
        String version = context.getString(R.string.app_version);
        String endPoint = "getColabOlvidadas/"+idCanal+"/"+version;
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();

        HttpHelper httpHelper = new HttpHelper();
        try {
            //obtenerResultados
            respuesta = httpHelper.request(url, params, "GET");
        }
        catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    //Mode 2
    private String deleteNotification(String id_mi_canal, String id_su_canal)
    {
        String respuesta = "";
        //obtener versión actual
        String version = context.getString(R.string.app_version);
        // deleteNotification, notifyCollab and cancelCollab all POST the same three keys and
        // differ only in endpoint. Codes 10, 9 and 8 therefore take identical argument lists: my
        // channel id first, then the other channel id.
        String endPoint = "eliminar_notificacion";
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();
        params.put("id_mi_canal", id_mi_canal);
        params.put("id_su_canal", id_su_canal);
        params.put("version",version);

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

    //Mode 3
    private String registerMassPromo(String id_canal, String num_client, String cook_promo)
    {
        String respuesta = "";
        //obtener versión actual
        String version = context.getString(R.string.app_version);
        String endPoint = "reg_mass_promo";
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();
        // The wire keys differ from the argument names: num_client is sent as creditos and
        // cook_promo as cp.
        params.put("id_canal", id_canal);
        params.put("creditos", num_client);
        params.put("cp", cook_promo);
        params.put("version",version);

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

    //{Mode 2}
    private String listCollabInfo(String id_c)
    {
        String respuesta = "";
        String version = context.getString(R.string.app_version);
        // Reached through code 7: one id followed by the version. For example, id 5 gives
        // listar_info_colaboracion/5/V.
        String endPoint  = "listar_info_colaboracion/"+id_c+"/"+version;
        String url = host + endPoint;
        HashMap<String,String> params = new HashMap<>();
        HttpHelper httpHelper = new HttpHelper();
        try {
            //obtenerResultados
            respuesta = httpHelper.request(url, params, "GET");
        }
        catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    //Mode 2
    private String notifyCollab(String id_mi_canal, String id_su_canal)
    {
        String respuesta = "";
        String version = context.getString(R.string.app_version);
        String endPoint = "notificar_colaboracion";
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();
        params.put("id_mi_canal", id_mi_canal);
        params.put("id_su_canal", id_su_canal);
        params.put("version",version);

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

    //Mode 1
    private String listCollabVideos(String id_c)
    {
        String respuesta = "";
        String version  = context.getString(R.string.app_version);
        // Reached through code 3 and routed to onListLoaded, like the other GET listings in this
        // class.
        String endPoint  = "listar_videos_colaborador/"+id_c+"/"+version;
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
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    //Mode 2
    private String cancelCollab(String id_mi_canal, String id_su_canal)
    {
        String respuesta = "";
        //obtener versión actual
        String version  = context.getString(R.string.app_version);
        String endPoint = "cancelar_colaboracion";
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();
        params.put("id_mi_canal", id_mi_canal);
        params.put("id_su_canal", id_su_canal);
        params.put("version",version);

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

    //{Mode 2}
    private String fetchCollabVideo(String id_c, String id_v)
    {
        String respuesta = "";
        //obtener versión actual
        String version  = context.getString(R.string.app_version);
        // fetchCollabVideo and fetchCollabLink build the same path shape, with the collaboration
        // id before the video id. They differ only in the endpoint prefix (codes 11 and 6).
        String endPoint  = "traer_video_colaboracion/"+id_c+"/"+id_v+"/"+version;
        String url = host + endPoint;
        HashMap<String,String> params = new HashMap<>();

        HttpHelper httpHelper = new HttpHelper();
        try {
            //obtenerResultados
            respuesta = httpHelper.request(url, params, "GET");
        }
        catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    //Mode 1
    private String listMyVideos(String str_id_colaborador, String str_id_channel)
    {
        String respuesta = "";
        //obtener versión actual
        String version  = context.getString(R.string.app_version);
        // The path puts the channel id before the collaborator id, which is the reverse of the
        // argument order. For example, listMyVideos("3", "9") requests mis_videos/9/3/V, and code
        // 4 passes params1[1] as the collaborator.
        String endPoint  = "mis_videos/"+str_id_channel+"/"+str_id_colaborador+"/"+version;
        String url = host + endPoint;
        HashMap<String,String> params = new HashMap<>();
        params.put("null","null");

        HttpHelper httpHelper = new HttpHelper();
        try {
            //obtenerResultados
            respuesta = httpHelper.request(url, params, "GET");
        }
        catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }

    //{Mode 2}
    private String fetchCollabLink(String id_c, String id_v) {
        String respuesta = "";
        String version  = context.getString(R.string.app_version);
        String endPoint  = "traer_link_colaboracion/"+id_c+"/"+id_v+"/"+version;
        String url = host + endPoint;
        HashMap<String,String> params = new HashMap<>();

        HttpHelper httpHelper = new HttpHelper();
        try {
            //obtenerResultados
            respuesta = httpHelper.request(url, params, "GET");
        }
        catch (IOException e){
            e.printStackTrace();
            Log.d("Error al conectar", e.getMessage());
            respuesta = context.getString(R.string.e_connection);
        }
        return respuesta;
    }
    //Ejecuta en background
    protected String runRequest(String... params1){
        // Compares params1[0] against each code in independent if blocks; the codes are distinct,
        // so at most one branch runs. An unknown code returns null and leaves mode unchanged. The
        // array must hold as many entries as the chosen method reads, for example six for code 5,
        // or an ArrayIndexOutOfBoundsException is thrown on the background thread.
        String response = null;
        if (params1[0].equalsIgnoreCase("1")){
            // Codes 1, 3, 4 and 14 set mode 1; codes 2 and 5 through 11 set mode 2; codes 12 and
            // 13 set mode 3.
            mode = 1;
            response = listCollabs(params1[1], params1[2]);
        }
        if (params1[0].equalsIgnoreCase("2")){
            mode=2;
            response = buyMention(params1[1],params1[2],params1[3],params1[4]);
        }
        if (params1[0].equalsIgnoreCase("3")){
            mode = 1;
            response = listCollabVideos(params1[1]);
        }
        if (params1[0].equalsIgnoreCase("4")){
            mode = 1;
            response = listMyVideos(params1[1],params1[2]);
        }
        if (params1[0].equalsIgnoreCase("5")){
            mode = 2;
            response = adjustCollab(params1[1],params1[2],params1[3],params1[4],params1[5]);
        }
        if (params1[0].equalsIgnoreCase("6")){
            mode = 2;
            response = fetchCollabLink(params1[1],params1[2]);
        }
        if (params1[0].equalsIgnoreCase("7")){
            mode = 2;
            response = listCollabInfo(params1[1]);
        }
        if (params1[0].equalsIgnoreCase("8")){
            mode = 2;
            response = cancelCollab(params1[1],params1[2]);
        }
        if (params1[0].equalsIgnoreCase("9")){
            mode = 2;
            response = notifyCollab(params1[1],params1[2]);
        }
        if (params1[0].equalsIgnoreCase("10")){
            mode = 2;
            response = deleteNotification(params1[1],params1[2]);
        }
        if (params1[0].equalsIgnoreCase("11")){
            mode = 2;
            response = fetchCollabVideo(params1[1],params1[2]);
        }
        if (params1[0].equalsIgnoreCase("12")){
            mode=3;
            response = registerMassPromo(params1[1],params1[2],params1[3]);
        }
        if (params1[0].equalsIgnoreCase("13")){
            mode = 3;
            response = processCollab(params1[1],params1[2],params1[3]);
        }
        if (params1[0].equalsIgnoreCase("14")){
            mode = 1;
            response = fetchForgottenCollabs(params1[1]);
        }
        return response;
    }

    //ejecuta resultados
    protected void handleResult(String response){
        // Hides whichever indicator onPreExecute showed, using the same conditions, so the
        // indicator is gone before the listener reacts to the response.
        if(useLayout && layout!=null) {
            layout.setVisibility(View.GONE);
        }else{
            if(showProgress) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
        // mode holds a single value, so at most one of these three calls fires per run.
        if(mode==1)listener.onListLoaded(response);
        if(mode==2)listener.onActionDone(response);
        if(mode==3)listener.onSaved(response);
    }


    @Override
    protected Object doInBackground(Object[] params1) {
        // A varargs execute on this raw type passes an Object[], so its values are copied into a String[].
        return runRequest(java.util.Arrays.copyOf(params1, params1.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object response) {
        // The cast holds because doInBackground only ever returns runRequest's String result.
        handleResult((String)response);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The layout is used whenever useLayout is
        // set and layout is non-null; otherwise a dialog appears only if the single-context
        // constructor built one.
        if(useLayout && layout!=null){
            layout.setVisibility(View.VISIBLE);
        }else{
            if(showProgress){
                if(progressDialog != null) {
                    progressDialog.setTitle(context.getString(R.string.cargando));
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Implemented by the caller and assigned to listener. Each method receives either the raw
     * server response or the e_connection string.
     */
    public interface CollabCallback{
        public void onActionDone(String response);
        public void onSaved(String response);
        public void onListLoaded(String response);
    }
}
