/*
 * Runs one contact-verification or promo-code server request on a background thread and passes the
 * raw response to a ContactCallback. The first execute argument is a code that runRequest maps to
 * a request method and to mode. handleResult then uses mode to pick onPromoCode, onContactInfo or
 * onPhoneRegistered. The only constructor builds a ProgressDialog that onPreExecute shows and
 * handleResult dismisses, so the layout branches never run. listener has to be set before execute.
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

public class ContactTask extends AsyncTask {
    //definir atributos

    ProgressDialog progressDialog;
    /**
     * Base URL from the sv_host preference, falling back to ApiConfig.serverHost; endpoints are
     * appended to it directly.
     */
    private String host;
    private boolean showProgress;

    private WeakReference<Context> contextRef;
    private Context context;
    private RelativeLayout layout;

    private boolean useLayout;
    SharedPreferences prefs;
    /**
     * Codes 1, 2 and 5 set 1 (onPromoCode), code 3 sets 2 (onContactInfo) and code 4 sets 3
     * (onPhoneRegistered). Any other code leaves it at 0, and no callback runs.
     */
    private int mode;

    public ContactTask.ContactCallback listener;

    /**
     * Reads host from preferences and creates the dialog. showProgress becomes true, so every run
     * shows the loading title until the result arrives.
     */
    public ContactTask(Context ctx)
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

    //Mode 2 retorna info
    private String fetchContactInfo(String idCanal)
    {
        // Every request method here catches IOException, logs it and returns the e_connection
        // string resource, so callers receive that text through the same callback as a real
        // response.
        String respuesta = "";
        String androidVersion = Build.VERSION.RELEASE; // e.g. myVersion := "1.6"
        String version = context.getString(R.string.app_version);
        // For example, channel 12 with app_version V requests init_contact_info/12/V.
        String endPoint  = "init_contact_info/"+idCanal+"/"+version;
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

    //Mode 3
    private String registerPhone(String idCanal, String telefono)
    {
        String respuesta = "";
        String androidVersion = Build.VERSION.RELEASE; // e.g. myVersion := "1.6"
        String version = context.getString(R.string.app_version);
        String endPoint = "reg_phone";
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();
        // The body holds just id_canal and telefono.
        params.put("id_canal", idCanal);
        params.put("telefono", telefono);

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

    //Mode 1 retorna el codigo de promocion
    private String generatePromoCode(String idCanal)
    {
        String respuesta = "";
        String androidVersion = Build.VERSION.RELEASE; // e.g. myVersion := "1.6"
        String version = context.getString(R.string.app_version);
        String endPoint  = "generaCodigoProm/"+idCanal+"/"+version;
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

    //Mode 1 envia codigo
    private String sendCode(String idCanal, String codigo)
    {
        String respuesta = "";
        String androidVersion = Build.VERSION.RELEASE; // e.g. myVersion := "1.6"
        String version = context.getString(R.string.app_version);
        String endPoint = "enviarCodigo";
        String url = host+endPoint;
        HashMap<String,String> params = new HashMap<>();
        // The channel id is posted under the key id_usuario.
        params.put("id_usuario", idCanal);
        params.put("codigo", codigo);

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

    private String verifyContactCode(String idCanal, String codigo)
    {
        String respuesta = "";
        String androidVersion = Build.VERSION.RELEASE; // e.g. myVersion := "1.6"
        String version = context.getString(R.string.app_version);

        String endPoint  = "verif_contactCode";
        String url = host + endPoint;
        HashMap<String,String> params = new HashMap<>();
        params.put("id_canal", idCanal);
        params.put("codigo", codigo);
        // Sent with PUT and, unlike sendCode, includes the app version. Its answer goes to
        // onPromoCode because code 5 sets mode 1.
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

    protected String runRequest(String... params1)
    {
        String response = null;
        // Independent if blocks on distinct codes, so at most one matches. Codes 2, 4 and 5 need
        // three array entries, and codes 1 and 3 need two.
        if(params1[0].equalsIgnoreCase("1")){
            mode = 1;
            response = generatePromoCode(params1[1]);
        }
        if(params1[0].equalsIgnoreCase("2")){
            mode =1;
            response = sendCode(params1[1],params1[2]);
        }
        if(params1[0].equalsIgnoreCase("3")){
            mode=2;
            response = fetchContactInfo(params1[1]);
        }
        if(params1[0].equalsIgnoreCase("4")){
            mode =3;
            response = registerPhone(params1[1],params1[2]);
        }
        if(params1[0].equalsIgnoreCase("5")){
            mode =1;
            response = verifyContactCode(params1[1],params1[2]);
        }
        return response;
    }

    protected void handleResult(String response)
    {
        // Dismisses the dialog shown by onPreExecute before the listener is called.
        if(useLayout && layout!=null) {
            layout.setVisibility(View.GONE);
        }else{
            if(showProgress) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
        if(mode==1)listener.onPromoCode(response);
        if(mode==2)listener.onContactInfo(response);
        if(mode==3)listener.onPhoneRegistered(response);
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
     * Implemented by the caller and assigned to listener. The names do not match the codes one to
     * one: sendCode and verifyContactCode also answer through onPromoCode.
     */
    public interface ContactCallback{
        public void onPromoCode(String response);
        public void onContactInfo(String response);
        public void onPhoneRegistered(String response);
    }

}
