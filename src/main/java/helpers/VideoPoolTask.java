/*
 * Runs one of nine HTTP requests on a background thread and passes the raw response text to a
 * PoolResultListener on the UI thread. The first execute argument picks the request. Requests 1,
 * 2, 4, 5, 8 and 9 go to URLs built by ApiConfig and send the app's package name and signature
 * through requestWithHeaders. Requests 3, 6 and 7 go to the host saved in shared preferences. The
 * action field groups the requests onto four callbacks, so a callback shows the group, not the
 * exact request. packageName and signature are filled in onPreExecute, which AsyncTask runs before
 * doInBackground.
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

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoPoolTask extends AsyncTask<String, String, String>
{
	private WeakReference<Context> contextRef;
	private Context context;
	SharedPreferences prefs;
	private String host;
	private RelativeLayout layout;
	private boolean useLayout;

	/**
	 * Set only by the single-argument constructor, so a task built with the layout constructor
	 * never shows the dialog.
	 */
	private boolean showProgress;
	ProgressDialog progressDialog;
	/**
	 * Set only when the context is a MainActivity. With any other context (the tutorial screens)
	 * onPostExecute delivers the result without the isFinishing() check.
	 */
	protected MainActivity activity;

    /**
     * Must be set before execute, because onPostExecute calls it without a null check.
     */
    public PoolResultListener listener;
	/**
	 * 0 matches no case in onPostExecute, so an unrecognized first argument delivers no callback.
	 */
	private int action = 0;

	/**
	 * Filled on the UI thread in onPreExecute and read by the header-carrying requests in
	 * doInBackground.
	 */
	private String packageName;
	private String signature;
	private ApiConfig urlProvider;

	public VideoPoolTask(Context context)
	{
		this.urlProvider = new ApiConfig();
		this.contextRef = new WeakReference<Context>(context);
		this.context = contextRef.get();
		if (activity == null && context instanceof MainActivity)
		{
			activity = (MainActivity) this.context;
		}

		this.prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		// Read once per task, so a host saved later only affects tasks created after that.
		this.host = this.prefs.getString("sv_host", ApiConfig.serverHost);
		if(this.context != null)
		{
			progressDialog = new ProgressDialog(this.context);
			useLayout = false;
			showProgress = true;
		}
	}

	/**
	 * bLayout is unboxed, so passing null throws NullPointerException. With bLayout false, no
	 * indicator is shown at all, since showProgress stays false and no dialog is created.
	 */
	public VideoPoolTask(Context context, RelativeLayout layout, Boolean bLayout)
	{
		this.context = context;
		useLayout = bLayout;
		this.layout = layout;
		this.urlProvider = new ApiConfig();
		this.contextRef = new WeakReference<Context>(context);
		this.context = contextRef.get();

		if (activity == null && context instanceof MainActivity)
		{
			activity = (MainActivity) this.context;
		}
		this.prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        this.host = this.prefs.getString("sv_host", ApiConfig.serverHost);
	}

	private String fetchPage(String query, String start)
	{
		String deviceOS = Build.VERSION.RELEASE;
		// Example: query "abc" and start "T1" give the by-date search URL followed by
		// "abc&pageToken=T1"; neither value is encoded here.
		String url = urlProvider.buildSearchByDateUrl() + query + "&pageToken=" + start;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("null", "null");

		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.requestWithHeaders(packageName, signature, url, parameters, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			// On failure the listener receives the localized connection-error text instead of a
			// response body.
			response = context.getString(R.string.e_connection);
		}
		return response;
	}

	private String updateVideo(String channelsId, String videoId, String credits, String prob)
	{
		// Example: host + "actualizarVideo_v4", sent as a PUT with channel id, video id, credit
		// count and prob.
		String url = host + "actualizarVideo_v4";

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("id_canal", channelsId);
        parameters.put("id_video", videoId);
		parameters.put("num_creditos", credits);
        parameters.put("prob", prob);

		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.request(url, parameters, "PUT");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			// Unlike most requests here, a failure returns this fixed text, not the
			// R.string.e_connection resource, so a caller checking for that resource text will not
			// match it.
			response = "Error al conectar con el server";
		}
		return response;
	}
	
	private String sendPool(String channelsId, String videoId, String title, String thumbnail, String description, String duration, String credits, String prob)
	{
		// Arguments arrive as params[1] to params[8] in this order, and duration is sent under the
		// key num_videos.
		String appVersion = context.getString(R.string.app_version);
		String url = host + "enviarPool_v4";

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("id_canal", channelsId);
        parameters.put("id_video", videoId);
        parameters.put("titulo", title);
        parameters.put("miniatura", thumbnail);
        parameters.put("descripcion", description);
        parameters.put("num_videos",  duration);
        parameters.put("num_creditos", credits);
        parameters.put("version", appVersion);
		parameters.put("num_videos", duration);
	    parameters.put("prob", prob);
        
		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.request(url, parameters, "POST");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			// Same fixed failure text as updateVideo.
			response = "Error al conectar con el server";
		}
		return response;
	}
	
	private String fetchInfo(String info)
	{
		String deviceOS = Build.VERSION.RELEASE;
		String url = urlProvider.buildVideoDescriptionUrl() + info;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("null", "null");

		HttpHelper httpRequest = new HttpHelper();
		String response = "";

		try
		{
			response = httpRequest.requestWithHeaders(packageName, signature, url, parameters, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}
		return response;
	}
	
	private String fetchNextPage(String query, String start)
	{
		String deviceOS = Build.VERSION.RELEASE;
		// Same shape as fetchPage, but built on the top-search URL; it serves request 2 and
		// reports through onSecondResult.
		String url = urlProvider.buildSearchTopUrl() + query + "&pageToken=" + start;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("null", "null");

		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.requestWithHeaders(packageName, signature, url, parameters, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}
		return response;
	}
	
	private String checkBlocked(String channelsId)
	{
		String appVersion = context.getString(R.string.app_version);
		// Example: channelsId "42" gives host + "verificar_bloqueo_v2/42/" + the app_version
		// string; the result reaches onFourthResult.
		String url = host+"verificar_bloqueo_v2/"+channelsId+"/"+appVersion;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("null", "null");

		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.request(url, parameters, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}
		return response;
	}
	/*-------------------------------------------------
	 * Consulta alternativa, usada cuando la consulta
	 * principal de información de videos devuelve "0"
	 -------------------------------------------------*/

	private String fetchAlternate(String info) throws UnsupportedEncodingException, Billing.DecryptionException
	{
		String deviceOS = Build.VERSION.RELEASE;

		String url = urlProvider.buildVideoInfoUrlDecrypted() +
				info;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("null", "null");

		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.requestWithHeaders(packageName, signature, url, parameters, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}
		return response;
	}
	/*-------------------------------------------------
	 Consulta principal de información de videos; si
	 la respuesta es "0" recurre a la consulta alternativa
	 -------------------------------------------------*/

	private String fetchWithFallback(String info) throws UnsupportedEncodingException, Billing.DecryptionException
	{
		String deviceOS = Build.VERSION.RELEASE;

		// The info string is appended to the primary video-info URL without encoding.
		String url = urlProvider.buildVideoInfoUrl() + info;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("null", "null");

		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.requestWithHeaders(packageName, signature, url, parameters, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}

		// A failed connection yields the error text, not "0". So only an actual "0" reply from the
		// server triggers the alternate request.
		if (response.equalsIgnoreCase("0")) {
			Log.d("config", "Mal aizas, buscaré la de urgencia");
			// Exceptions from the alternate request reach doInBackground, which prints them and
			// leaves the result null for onFirstResult.
			response = fetchAlternate(info);
		}
		return response;
	}

	private String fetchPrimary(String query)
	{
		String deviceOS = Build.VERSION.RELEASE;
		String url = urlProvider.buildSearchByDateUrl() + query;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("null", "null");

		HttpHelper httpRequest = new HttpHelper();
		String response = "";

		try
		{
			response = httpRequest.requestWithHeaders(packageName, signature, url, parameters, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}
		return response;
	}
	
	private String fetchSecondary(String query)
	{
		String deviceOS = Build.VERSION.RELEASE;
		// Serves request 1; the query is appended to the top-search URL with no page token.
		String url = urlProvider.buildSearchTopUrl() + query;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("null", "null");

		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.requestWithHeaders(packageName, signature, url, parameters, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}
		return response;
	}

	@Override
	protected String doInBackground(String... params)
	{
		String response = null;
		
		// Each first argument is compared in turn, and at most one branch matches. Later arguments
		// are read by position, so too few of them throw ArrayIndexOutOfBoundsException.
		if(params[0].equalsIgnoreCase("1"))
		{
			action = 1;
			response = fetchSecondary(params[1]);
		}
		
		if(params[0].equalsIgnoreCase("2"))
		{
			action = 2;
			response = fetchNextPage(params[1], params[2]);
		}
		
		if(params[0].equalsIgnoreCase("3"))
		{
			action = 3;
			response = sendPool(params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8]);
		}
		
		if(params[0].equalsIgnoreCase("4"))
		{
			// Requests 1, 4, 8 and 9 all report through onFirstResult, and requests 2 and 5
			// through onSecondResult.
			action = 1;
			response = fetchPrimary(params[1]);
		}
		
		if(params[0].equalsIgnoreCase("5"))
		{
			action = 2;
			response = fetchPage(params[1], params[2]);
		}
		
		if(params[0].equalsIgnoreCase("6"))
		{
			action = 3;
			// Requests 3 and 6 both report through onThirdResult.
			response = updateVideo(params[1], params[2], params[3], params[4]);
		}
		
		if(params[0].equalsIgnoreCase("7"))
		{
			action = 4;
			response = checkBlocked(params[1]);
		}

		if (params[0].equalsIgnoreCase("8")){
			action = 1;
			response = fetchInfo(params[1]);
		}

		if (params[0].equalsIgnoreCase("9")){
			action = 1;
			try {
				response = fetchWithFallback(params[1]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Billing.DecryptionException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		// While the owning activity is finishing, the indicator is not hidden and no callback is
		// called.
		if (activity == null || !activity.isFinishing())
		{
			if (useLayout && layout != null)
			{
				// Layout mode hides the caller's layout; otherwise the dialog is dismissed, if
				// this task created one.
				layout.setVisibility(View.GONE);
			}
			else
			{
				if (showProgress)
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
				}
			}
			switch (action)
			{
				case 1:
					listener.onFirstResult(result);
					break;
				case 2:
					listener.onSecondResult(result);
					break;
				case 3:
					listener.onThirdResult(result);
					break;
				case 4:
					listener.onFourthResult(result);
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		packageName = context.getPackageName();
		// Computed on the UI thread once per task, before doInBackground sends it as a header.
		signature = HttpHelper.getAppSignature(context.getPackageManager(), packageName);

		if (useLayout && layout != null)
		{
			// The layout is shown only in layout mode with a non-null layout; otherwise only the
			// dialog from the single-argument constructor can appear.
			layout.setVisibility(View.VISIBLE);
		}
		else
		{
			if (showProgress)
			{
				if (progressDialog != null)
				{
					progressDialog.setTitle(context.getString(R.string.cargando));
					progressDialog.show();
				}
			}
		}
	}
	
	public interface PoolResultListener
	{
		public void onFirstResult(String result);
		public void onSecondResult(String result);
		public void onThirdResult(String result);
		public void onFourthResult(String result);
	}

}
