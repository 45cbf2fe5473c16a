/*
 * Runs one of five requests against the server host saved in shared preferences, on a background
 * thread, and passes the raw response text to the single ViralResultListener callback on the UI
 * thread. The first execute argument chooses the request, and the following ones are its
 * arguments. Every recognized choice sets the same action, so the callback does not reveal which
 * request ran. While the request runs, either a caller-supplied layout or a ProgressDialog is
 * shown, depending on the constructor.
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

public class ViralTask extends AsyncTask<String, String, String>
{
	private WeakReference<Context> contextRef;
	private Context context;

	private RelativeLayout layout;
	private boolean useLayout;
	
    SharedPreferences prefs;
    private String host;
    
	private boolean showProgress;
	ProgressDialog progressDialog;

	/**
	 * Must be set before execute, because onPostExecute calls it without a null check.
	 */
	public ViralResultListener listener; 
	
	/**
	 * -1 until doInBackground recognizes the first argument; every recognized value sets 1, the
	 * only value onPostExecute acts on.
	 */
	private int action = -1;
	
	//CON PROGRESS DIALOG
	public ViralTask(Context context)
	{
		this.contextRef = new WeakReference<Context>(context);
		this.context = contextRef.get();
		this.prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Read once per task, so a host saved later only affects tasks created after that.
        this.host = this.prefs.getString("sv_host", ApiConfig.serverHost);
        
		if(this.context != null)
		{
			progressDialog = new ProgressDialog(this.context);
			showProgress = true;
		}
	}
	
	//CON LAYOUT PROGRESS BAR
	public ViralTask(Context context, RelativeLayout layout)
	{
		// Layout mode creates no dialog and leaves showProgress false, so a null layout means
		// nothing is shown or hidden.
		this.context = context;
		this.layout = layout;
		useLayout = true;
		this.prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        this.host = this.prefs.getString("sv_host", ApiConfig.serverHost);
	}
	
	private String viralizeVideo(String channelsId, String videoId)
	{
		String deviceOS = Build.VERSION.RELEASE;
		String appVersion = context.getString(R.string.app_version);
		String url = host+"viralizar_video";

        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("id_canal", channelsId);
        parametros.put("id_video", videoId);
        parametros.put("version", appVersion);
        
		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.request(url, parametros, "PUT");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			// On failure the listener receives the localized connection-error text instead of a
			// server response, so callers tell the two apart by content.
			response = context.getString(R.string.e_connection);
		}
		return response;
	}
	
	private String verifyViralization(String channelsId, String uChannelId, String videoId, String intentToken, String mediaPlatform)
	{
		String deviceOS = Build.VERSION.RELEASE;
		String appVersion = context.getString(R.string.app_version);
		Log.d("VerificaViralizacion", "id_canal:"+channelsId+"id_su_canal"+uChannelId);
		String url = host+"verificar_viralizacion";

        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("id_canal", channelsId);
        parametros.put("id_su_canal", uChannelId);
        parametros.put("id_video", videoId);
        parametros.put("plataforma", mediaPlatform);
        // intentToken is sent under the key etiqueta and mediaPlatform under the key plataforma.
        parametros.put("etiqueta", intentToken);
        parametros.put("version", appVersion);
        
		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.request(url, parametros, "PUT");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}
		return response;
	}
	
	private String getRating(String channelsId, String uChannelId)
	{
		String deviceOS = Build.VERSION.RELEASE;
		String appVersion = context.getString(R.string.app_version);
		// Example: channelsId "7" and uChannelId "9" give host + "traer_calificacion/7/9/" + the
		// app_version string; the ids are not encoded.
		String url = host+"traer_calificacion/"+channelsId+"/"+uChannelId+"/"+appVersion;

        HashMap<String, String> parametros = new HashMap<String, String>();
        
		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.request(url, parametros, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}
		return response;
	}
	
	private String listViralVideos(String channelsId, String viralType)
	{
		String deviceOS = Build.VERSION.RELEASE;
		String appVersion = context.getString(R.string.app_version);
		// Example: channelsId "7" and viralType "1" give host + "listar_virales/7/1/" + the
		// app_version string.
		String url = host+"listar_virales/"+channelsId+"/"+viralType+"/"+appVersion;

        HashMap<String, String> parametros = new HashMap<String, String>();
        
		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.request(url, parametros, "GET");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Error al conectar", e.getMessage());
			response = context.getString(R.string.e_connection);
		}
		return response;
	}
	
	private String listMyViralVideos(String channelsId, String viralType)
	{
		String deviceOS = Build.VERSION.RELEASE;
		String appVersion = context.getString(R.string.app_version);
		// Same URL shape as listViralVideos, under the listar_mis_virales path.
		String url = host+"listar_mis_virales/"+channelsId+"/"+viralType+"/"+appVersion;

        HashMap<String, String> parametros = new HashMap<String, String>();
        
		HttpHelper httpRequest = new HttpHelper();
		String response = "";
		
		try
		{
			response = httpRequest.request(url, parametros, "GET");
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
		
		// Expected arguments after the choice: "1" and "2" take channel id and type, "3" takes
		// five values, "4" takes two channel ids, and "5" takes channel id and video id. Too few
		// throw ArrayIndexOutOfBoundsException in the background.
		if(params[0].equalsIgnoreCase("1"))
		{
			action = 1;
			response = listViralVideos(params[1], params[2]);
		}
		
		if(params[0].equalsIgnoreCase("2"))
		{
			action = 1;
			response = listMyViralVideos(params[1], params[2]);
		}
		
		if(params[0].equalsIgnoreCase("3"))
		{
			action = 1;
			response = verifyViralization(params[1], params[2], params[3], params[4], params[5]);
		}
		
		if(params[0].equalsIgnoreCase("4"))
		{
			action = 1;
			response = getRating(params[1], params[2]);
		}
		
		if(params[0].equalsIgnoreCase("5"))
		{
			action = 1;
			response = viralizeVideo(params[1], params[2]);
		}
		
		return response;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		if(useLayout && layout != null)
		{
			layout.setVisibility(View.GONE);
		}
		else
		{
			if(showProgress)
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		}
		// An unrecognized first argument leaves action at -1. The indicator is still hidden, but
		// no callback fires and the null result is dropped.
		if(action == 1)
		{
			listener.onResult(result);
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		if(useLayout && layout != null)
		{
			// Shown before the request starts; onPostExecute hides it again on the UI thread.
			layout.setVisibility(View.VISIBLE);
		}
		else
		{
			if(showProgress)
			{
				if(progressDialog != null)
				{
					progressDialog.setTitle(context.getString(R.string.cargando));
					progressDialog.show();
				}
			}
		}
	}
	
	public interface ViralResultListener
	{
		public void onResult(String result);
	}
}
