/*
 * Runs one of two requests against the server host saved in shared preferences, on a background
 * thread, and hands the raw response text to an ObjectiveResultListener on the UI thread. The
 * first execute argument picks the request: "1" for the listar_objetivos GET or "2" for the
 * reclamar_creditos PUT. It also records in action which listener method receives the result.
 * While the request runs, either a caller-supplied layout or a ProgressDialog is shown, chosen by
 * the constructor used. The host falls back to ApiConfig.serverHost when none is saved.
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

public class ObjectiveTask extends AsyncTask<String, String, String>
{
	private WeakReference<Context> contextRef;
	private Context context;
	
	private RelativeLayout layout;
	private boolean useLayout = false;
	
    SharedPreferences prefs;
    private String host;
    
	private boolean showProgress = false;
	ProgressDialog progressDialog;

	/**
	 * Must be set before execute, because onPostExecute calls it without a null check.
	 */
	public ObjectiveResultListener listener; 
	
	/**
	 * Stays -1 when the first argument is neither "1" nor "2"; then onPostExecute hides the
	 * indicator but calls no listener method.
	 */
	private int action = -1;
	
	//CON PROGRESS DIALOG
	public ObjectiveTask(Context context)
	{
		this.contextRef = new WeakReference<Context>(context);
		this.context = contextRef.get();
		this.prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		// The host is read once here, so a host saved later only affects tasks created after that.
		this.host = this.prefs.getString("sv_host", ApiConfig.serverHost);
		if(this.context != null)
		{
			progressDialog = new ProgressDialog(this.context);
			showProgress = true;
		}
	}
	
	//CON LAYOUT PROGRESS BAR
	public ObjectiveTask(Context context, RelativeLayout layout)
	{
		// Layout mode creates no dialog and leaves showProgress false, so a null layout means no
		// indicator at all.
		this.context = context;
		this.layout = layout;
		useLayout = true;
		this.prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        this.host = this.prefs.getString("sv_host", ApiConfig.serverHost);
	}
	
	private String claimCredits(String idObj, String idChannel, String videoId)
	{
		String deviceOS = Build.VERSION.RELEASE;
		String appVersion = context.getString(R.string.app_version);
		String url = host+"reclamar_creditos";

        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put("id_obj", idObj);
        parametros.put("id_canal", idChannel);
        parametros.put("elemento", videoId);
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
			// On failure the listener receives the localized connection-error text in place of a
			// server response, so callers tell the two apart by content.
			response = context.getString(R.string.e_connection);
		}
		return response;
	}

	private String listObjectives(String channelsId)
	{
		String deviceOS = Build.VERSION.RELEASE;
		String appVersion = context.getString(R.string.app_version);
		// Example: channelsId "42" gives host + "listar_objetivos/42/" + the app_version string,
		// with no encoding.
		String url = host+"listar_objetivos/"+channelsId+"/"+appVersion;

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
		
		// Expected arguments: "1" plus a channels id string, or "2" plus objective id, channel id
		// and video id. Fewer arguments throw ArrayIndexOutOfBoundsException here in the
		// background.
		if(params[0].equalsIgnoreCase("1"))
		{
			action = 1;
			response = listObjectives(params[1]);
		}
		
		if(params[0].equalsIgnoreCase("2"))
		{
			action = 2;
			response = claimCredits(params[1], params[2], params[3]);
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
		
		switch(action)
		{
			case 1:
				listener.onObjectivesLoaded(result);
				break;
			case 2:
				listener.onClaimed(result);
				break;
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		if(useLayout && layout != null)
		{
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
	
	public interface ObjectiveResultListener
	{
		public void onObjectivesLoaded(String result);
		public void onClaimed(String result);
	}
}
