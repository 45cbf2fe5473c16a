/*
 * Plays a daily video in an embedded YouTube player and lets the user share it to Twitter or
 * Facebook for credits, then redeem those credits by submitting the pasted share links.
 * onAttach(Context) must store the context first, because onCreateView reads preferences through
 * it, asks VideoShareTask (operation "4") for the video info, and starts the player, possibly
 * after a warning dialog. onResume wires the buttons. A share button records pendingShare (1
 * Twitter, 3 Facebook), which onActivityResult later uses to mark that platform as shared. Redeem
 * validates both text fields and submits operation "5". Server replies arrive in onCreditsResult
 * and onVideoResult, and the player is released on pause, stop and save, then re-initialized on
 * resume.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;
import com.lanvano.raiser.SendTweet;

import helpers.ApiConfig;
import helpers.IntParser;
import helpers.VideoShareTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyVideoFragment extends Fragment implements VideoShareTask.VideoShareListener{

	com.google.android.youtube.player.YouTubePlayerSupportFragment playerFragment;
	Handler handler;
	private String videoId,twitterCredit,facebookCredit,userId;
	private int pendingShare,shareBonus;
	private String imageUrl,videoTitle,videoDescription,ytAlertFlag,videoLink;
	private SharedPreferences prefs;
	private boolean twitterShared, facebookShared;
	private EditText twitterBonusText, facebookBonusText;
	private TextView btnTwitter, btnFacebook,titleView,playerTextView;
	private Button btnRedeem, btnCancel;
	private com.facebook.CallbackManager facebookHelper;
	private static final String youtubeApiKey = ApiConfig.defaultApiKey;
	private DailyVideoHost host;
	  protected MainActivity mainActivity;
	  private Context context;
	  private View rootView;
	  private com.google.android.youtube.player.YouTubePlayer youtubePlayer ;
	  private String helpUrl="https://www.youtube.com/watch?v=ydIX_siIvm8";
	  private com.google.android.gms.analytics.Tracker analyticsTracker;
	  private RelativeLayout barLayout;
	  /**
	   * Only the Android 4.3 branch of the warning condition reads this flag, so on 4.2 and 4.4
	   * the warning appears whenever the stored flag is still "0".
	   */
	  boolean alertShown=false;
	  /**
	   * Becomes true once a player initialization has been started, either directly or from a
	   * warning dialog button. While a warning dialog is still open it stays false, so onResume
	   * does not start the player behind the dialog.
	   */
	  boolean playerRequested=false;
	  boolean playerConnecting=false; // set while an initialize call waits for its callback


	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    rootView = inflater.inflate(R.layout.video_del_dia, container, false);
	    barLayout=(RelativeLayout)rootView.findViewById(R.id.layoutbar);
	    videoId = ((getArguments() != null) ? getArguments().getString("id_video") : null);
	    // Relies on onAttach(Context) having stored the context, which it does only when the host
	    // is a MainActivity.
	    this.prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	    this.userId = this.prefs.getString("userid", null);
	    // "0" means the user never chose the negative button of the YouTube warning dialog, which
	    // writes "1" under the same key.
	    this.ytAlertFlag=	this.prefs.getString("alertayt", "0");
	    this.twitterShared = false;
	    this.facebookShared = false;
	    //#hardcodeo del link para el tweeter
	    this.videoLink = "https://www.youtube.com/watch?v="+videoId;
	    this.btnFacebook = ((TextView)this.rootView.findViewById(R.id.btn_f));
	    this.btnTwitter = ((TextView)this.rootView.findViewById(R.id.btn_t));
	    this.titleView = ((TextView)this.rootView.findViewById(R.id.titulo_video));
	    this.playerTextView=((TextView)this.rootView.findViewById(R.id.texto_reproductor));
	    this.twitterBonusText = ((EditText)this.rootView.findViewById(R.id.texto_bonus_t));
	    this.facebookBonusText = ((EditText)this.rootView.findViewById(R.id.texto_bonus_f));
	    this.btnRedeem = ((Button)this.rootView.findViewById(R.id.btn_vd_canjear));
	    this.btnCancel = ((Button)this.rootView.findViewById(R.id.btn_vd_cancelar));
	    this.facebookHelper = MainActivity.getFacebookCallbacks(getActivity());
	    // Clears the static pending flags so neither platform is marked pending when the screen
	    // opens; shareToFacebook and shareToTwitter set them again.
	    MainActivity.facebookSharePending = false;
	    MainActivity.twitterSharePending = false;
	    this.playerFragment = com.google.android.youtube.player.YouTubePlayerSupportFragment.newInstance();
	    // Runs asynchronously and answers in onCreditsResult, so twitterCredit and facebookCredit
	    // stay null, and share dialogs show that, until the reply arrives.
	    requestVideoInfo();
	    // Added through the child fragment manager so the player fragment is nested inside this
	    // fragment's youtube_layout container.
	    getChildFragmentManager().beginTransaction().add(R.id.youtube_layout, this.playerFragment).commit();
	    handler = new Handler();
	    String sdk = Build.VERSION.RELEASE;
	 // on some Android 4.x releases the user is warned before the player starts
	 if (this.ytAlertFlag.equals("0")&&(sdk.contains("4.4")||sdk.contains("4.2") || (sdk.contains("4.3") &&!alertShown))){
		 alertShown=true;
		 showYoutubeAlert();
	 }
	 else {
		 playerRequested=true;
		 initYoutubePlayer();
	 }

	 playerTextView.setText(Html.fromHtml(getString(R.string.header_video_dia1)));

	 // The cast requires the application class to be AnalyticsApplication; the tracker is reused
	 // in onResume.
	 analyticsTracker = ((AnalyticsApplication)getActivity().getApplication()).getTracker();
	 analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Action").setAction("Reproducir").build());

	    return rootView;
	  }



	 @Override
	 public void onResume() {
		 
		 super.onResume();
		analyticsTracker.setScreenName("Image~ReproductorCompartir");
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		this.playerFragment.onResume();

		// onPause nulls youtubePlayer, so after a pause this re-initializes the player. It does so
		// only if one was requested before and no initialize call is still waiting, which avoids
		// two concurrent initialize calls.
		if(youtubePlayer==null&&playerRequested&&!playerConnecting)
			{

			String sdk = Build.VERSION.RELEASE;
			if (this.ytAlertFlag.equals("0")&&(sdk.contains("4.4") ||sdk.contains("4.2") || (sdk.contains("4.3")&& !alertShown))){
			alertShown=true;
			 showYoutubeAlert();
			}
			 else {
				 playerRequested=true;
				 initYoutubePlayer();
			 }
			} 

		// Runs on every resume; setOnClickListener replaces the earlier listener, so handlers
		// never stack.
		this.btnTwitter.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			// Pauses the player fragment before a dialog covers it; nothing here resumes playback
			// afterwards.
			playerFragment.onPause();
			// 1 is read by showShareDialog as Twitter and by onActivityResult to accept the tweet
			// result; 3 marks a Facebook share.
			pendingShare = 1;
		    showShareDialog(DailyVideoFragment.this.pendingShare, twitterCredit);
			}
	    
	}
	);
		this.btnFacebook.setOnClickListener(new View.OnClickListener()
		{

		  public void onClick(View v){
		  playerFragment.onPause();
		  pendingShare = 3;
		  showShareDialog(DailyVideoFragment.this.pendingShare,facebookCredit);
		  }
		});
		this.btnRedeem.setOnClickListener(new View.OnClickListener()
		{

		  public void onClick(View v){
			  playerFragment.onPause();
		      // Each field should hold the link pasted from the matching platform, and the
		      // platform's name inside the text is the only check that the right link was pasted.
		      String fb_bonus = DailyVideoFragment.this.facebookBonusText.getText().toString();
		      String t_bonus = DailyVideoFragment.this.twitterBonusText.getText().toString();
		      if ((DailyVideoFragment.this.facebookShared) || (DailyVideoFragment.this.twitterShared))
		      {
		        // Any platform marked shared whose field lacks its own name fails here, even if
		        // the other platform's field is correct.
		        if (((DailyVideoFragment.this.facebookShared) && (!fb_bonus.contains("facebook"))) || ((DailyVideoFragment.this.twitterShared) && (!t_bonus.contains("twitter"))))
		        {
		          Toast.makeText(DailyVideoFragment.this.getActivity(), DailyVideoFragment.this.getString(R.string.caompartio_no_pego), Toast.LENGTH_LONG).show();
		        }
		        else if ( ((DailyVideoFragment.this.facebookShared) && (fb_bonus.contains("facebook"))&& (!t_bonus.contains("facebook"))) || ((DailyVideoFragment.this.twitterShared) && (t_bonus.contains("twitter")) && (!fb_bonus.contains("twitter"))) )
		        {

		        	 // At least one field contains a platform name at this point, so at most one
		        	 // is empty, and the else-if turns that empty field into "0". Example:
		        	 // Facebook shared, fb_bonus "…facebook…", t_bonus "" gives submitShare("0",
		        	 // fb_bonus).
		        	 if(fb_bonus.equals("")) fb_bonus="0";
		        	 else if(t_bonus.equals("")) t_bonus="0";
		        	// Both links are limited to under 200 characters, and the Facebook field is
		        	// checked first.
		        	if(fb_bonus.length()>=200) {
		        		Toast.makeText(DailyVideoFragment.this.getActivity(),
		        				DailyVideoFragment.this.getString(R.string.link_f_largo), Toast.LENGTH_LONG).show();

		        		}
		        	else if(t_bonus.length()>=200){
		        		Toast.makeText(DailyVideoFragment.this.getActivity(),
		        				DailyVideoFragment.this.getString(R.string.link_t_largo), Toast.LENGTH_LONG).show();


		        	}
		        	else {
		        		submitShare(t_bonus, fb_bonus);
		              
		        	}
		          
		        }
		        else if ((fb_bonus.contains("twitter") ) || (t_bonus.contains("facebook")))
		        {
		          // Catches a link containing the other platform's name in the wrong field.
		          Toast.makeText(DailyVideoFragment.this.getActivity(), DailyVideoFragment.this.getString(R.string.plat_incorrecta), Toast.LENGTH_LONG).show();
		        }
		        else
		        {
		        	  // Every remaining combination shows the explanation dialog, whose positive
		        	  // button opens the example video.
		        	  showRedeemAlert();
		        }
		      }
		      else
		      {
		        Toast.makeText(DailyVideoFragment.this.getActivity(), DailyVideoFragment.this.getString(R.string.sin_compartir), Toast.LENGTH_LONG).show();
		      }
		  }
		});
		this.btnCancel.setOnClickListener(new View.OnClickListener()
		{

		  public void onClick(View v){
			  playerFragment.onPause();
			  // Closing is left entirely to the host activity through DailyVideoHost.
			  closeVideo();
		  }
		});

	 }

private void submitShare(String twitterBonus, String facebookBonus)
{
	  Log.d("ReproductoViralizado", "Link_t: "+twitterBonus+" Link_f:"+facebookBonus);
	  // Adds the credit of each platform marked shared, with 0 as the fallback passed to
	  // IntParser.parseIntOr. Example: F "10" and T "5", both shared, gives 15.
	  int totalBonus=0;
	  if (this.facebookShared)
		  totalBonus += IntParser.parseIntOr(this.facebookCredit,0);
	  if(this.twitterShared)
		  totalBonus += IntParser.parseIntOr(this.twitterCredit,0);
	  // Kept so onVideoResult can report shareBonus / 2 and shareBonus when the server confirms.
	  this.shareBonus = totalBonus;
	  VideoShareTask shareTask = new VideoShareTask(this.context);
	  // The listener must be set before execute so the reply reaches onVideoResult. The argument
	  // order is operation "5", user, video, total, Twitter link, Facebook link.
	  shareTask.listener = this; shareTask.execute("5", this.userId, this.videoId, String.valueOf(totalBonus), twitterBonus, facebookBonus);

 }  

private void showShareDialog(final int platform,String credits)
{
  String platformNombre;
  // Only 1 selects Twitter; any other code, including 3, is treated as Facebook.
  if (platform == 1)
    platformNombre = "Twitter";
  else
    platformNombre = "Facebook";

  AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
  builder.setTitle(this.context.getString(R.string.alerta_compartir_titulo) + " " + platformNombre);
  builder.setMessage(getString(R.string.alerta_compartir_desc1) + " "+credits+" "+getString(R.string.alerta_compartir_desc2));
  builder.setPositiveButton(this.context.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
      // Only the positive button starts a share; cancelling leaves pendingShare set and the player
      // paused.
      if (platform == 1)
        shareToTwitter();
      else
        shareToFacebook();
    }
  });
  builder.setNegativeButton(this.context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
    }
  });
  // The created dialog is unused; show() creates and displays its own.
  builder.create();

  builder.show();
  }
  
  private void openHelpVideo()
  {
	  Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.helpUrl));
	  startActivity(localIntent);
  }

  private void shareToFacebook(){
    // The Facebook outcome is expected in onActivityResult, where pendingShare 3 and RESULT_OK
    // mark Facebook as shared.
    MainActivity.facebookSharePending = true;
    MainActivity.twitterSharePending = false;
    MainActivity.shareOnFacebook(this, this.videoId, this.userId, this.videoTitle, this.imageUrl, this.videoLink, this.videoDescription);
  }

  private void shareToTwitter(){
   MainActivity.facebookSharePending=false;
   MainActivity.twitterSharePending=true;
   Intent localIntent = new Intent(this.context, SendTweet.class);
   localIntent.putExtra("tweettext", getString(R.string.texto_compartir)+" " + this.videoLink);
   // onActivityResult ignores the request code 100 and relies on pendingShare being 1, RESULT_OK
   // and a non-null Intent carrying "status_id".
   startActivityForResult(localIntent, 100);


  }

  private void requestVideoInfo()
  {
	  // Operation "4" with user and video ids; its reply is handled by onCreditsResult.
	  VideoShareTask shareTask = new VideoShareTask(this.context,barLayout, true);
	  shareTask.listener = this;
	  shareTask.execute(new String[] { "4", this.userId, this.videoId });
  }

  /**
   * Must be implemented by the hosting activity; onAttach(Activity) enforces this by casting.
   */
  public interface DailyVideoHost {
	  void onCloseRequested() ;
}
  /**
   * Not cancelable, so only the accept button dismisses it. Shown after a Facebook result or a
   * server reply of "1".
   */
  private void showPublishedAlert(){

      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setTitle(this.context.getString(R.string.alerta_publicar_vd_titulo));
      builder.setMessage(this.context.getString(R.string.alerta_publicar_vd_desc));
      builder.setCancelable(false);
      builder.setPositiveButton(this.context.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
        }
      });
      builder.create();
      builder.show();
    }
  private void closeVideo()
  {
      host.onCloseRequested();
  }
  /**
   * The message places bonus1 and bonus2 between three string resources, in that order.
   */
  private void showFinishedAlert(int bonus1, int bonus2)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(this.context.getString(R.string.alerta_finalizar_vd_titulo));
    builder.setMessage(this.context.getString(R.string.alerta_finalizar_vd_desc1) + " " + bonus1 + " " + this.context.getString(R.string.alerta_finalizar_vd_desc2) + " " + bonus2 + " " + this.context.getString(R.string.alerta_finalizar_vd_desc3));
    builder.setCancelable(false);
    builder.setPositiveButton(this.context.getString(R.string.ad_entiendo), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
      }
    });
    builder.create();
    builder.show();
  }

  private void initYoutubePlayer(){
	  
	  
	  // Set before initialize and cleared in both callbacks, so onResume will not start a second
	  // initialization while this one is pending.
	  playerConnecting=true;
	  playerFragment.initialize(youtubeApiKey, new com.google.android.youtube.player.YouTubePlayer.OnInitializedListener()  {
		@Override
		public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider arg0, com.google.android.youtube.player.YouTubeInitializationResult errorResult) {
			  playerConnecting=false;
			  String errorMessage = errorResult.toString();
		      Toast.makeText(DailyVideoFragment.this.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		      Log.d("errorMessage:", errorMessage);
		}

		@Override
		public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer player,
				boolean wasRestored) {
			
			  
	           playerConnecting=false;
	           youtubePlayer = player;
	           
	            // When the player state was restored, it keeps what it had instead of cueing
	            // again; cueVideo loads the video without playing it.
	            if (!wasRestored) {
	                youtubePlayer.cueVideo(videoId);
	            }
			
	            youtubePlayer.setOnFullscreenListener(new com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener() {
	                @Override public void onFullscreen(boolean b) {
	                    Log.d("Reproductor", "Está en fullscreen: " + b);
	                }
	            });
			
		}
	});
  }
  private void showYoutubeAlert(){
	  AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
	  builder.setTitle(this.context.getString(R.string.alerta_yt_etitulo));
	  builder.setMessage(this.context.getString(R.string.alerta_yt_edesc));

      // Both buttons start the player; only the negative one also stores "1" so later openings
      // skip the warning.
      builder.setPositiveButton(this.context.getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	  playerRequested=true;
        	  initYoutubePlayer();

          }
      });
      builder.setNegativeButton(this.context.getString(R.string.alerta_yt_btn_neutro), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	  // Only the stored preference changes; ytAlertFlag in this instance stays "0" until
        	  // the view is created again.
        	  context.getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE).edit().putString("alertayt","1").apply();
        	  playerRequested=true;
        	  initYoutubePlayer();
          }
      });

      builder.create();

      builder.show();
  }
  private void showRedeemAlert(){
	  AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
	    localBuilder.setTitle(this.context.getString(R.string.alerta_canjear_vd_titulo));
	    localBuilder.setMessage(this.context.getString(R.string.alerta_canjear_vd_desc));
	    localBuilder.setPositiveButton(this.context.getString(R.string.btn_ejemplo), new DialogInterface.OnClickListener()
	    {

	      public void onClick(DialogInterface dialog, int which){

	        openHelpVideo();

	  }});
	      
	    localBuilder.setNegativeButton(this.context.getString(R.string.ad_entiendo), new DialogInterface.OnClickListener()
	    {
	      public void onClick(DialogInterface dialog, int which){}});
	    localBuilder.create();
	    localBuilder.show();
  }

  //ACTIVITY-FRAGMENT INTERFACE

@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	try {
		   // androidx's onAttach(Context) invokes this overload for an activity host, so host is
		   // set on every attach; a host without DailyVideoHost fails immediately.
		   host = (DailyVideoHost)activity;
		}
		catch (ClassCastException e) {
		    throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.InterfazVideoDiario"); }

}

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);

   	  // Only the first attach to a MainActivity stores mainActivity and context; later attaches
   	  // keep them.
   	  if (this.mainActivity == null) {
          if (context instanceof MainActivity) {
            this.mainActivity = ((MainActivity)context);
            this.context=context;
          }
   	  
    }
  }

	@Override
	public void onSaveInstanceState(Bundle outState) {

		Log.d("ReproductorColaboracion", "Llegue al onsavestate");
		// Releasing here and in onPause and onStop, and always nulling the field, lets onResume
		// see null and build a fresh player.
		if (youtubePlayer!=null) {
			youtubePlayer.release();

		}
		youtubePlayer=null;

	}

	@Override
	public void onPause() {
		super.onPause();
		if (youtubePlayer!=null) {
			youtubePlayer.release();
		}
		youtubePlayer=null;

	}
	 @Override
	  public void onStop () {

		 Log.d("ReproductorColaboracion", "Pasé al onStop");
		 if (youtubePlayer!=null)
			 youtubePlayer.release();
		 youtubePlayer=null;
		 
			super.onStop();

	 }


	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data)
	  {

		  super.onActivityResult(requestCode, resultCode, data);
		    // Forwarded first so the Facebook callback manager handles its own results before the
		    // pendingShare checks.
		    this.facebookHelper.onActivityResult(requestCode, resultCode, data);
		    Log.d("Compartir", "onActvity(" + requestCode + "," + resultCode + "," + data+")");
		    if ((this.pendingShare == 3)&&(resultCode==Activity.RESULT_OK))
		    {
		      Log.d("Face", "Entre de facebook con: " + resultCode);

		      this.facebookShared = true;
		      this.showPublishedAlert();
		    }
		    // The returned tweet id is written into the Twitter field, the platform is marked
		    // shared, and operation "6" with "t" is sent; its reply comes back through
		    // onVideoResult.
		    if ((this.pendingShare == 1)&&(resultCode == Activity.RESULT_OK)&&(data != null))
		    {

		      String tweetId = data.getStringExtra("status_id");
		      this.twitterBonusText.setText(tweetId);
		      Log.d("ReproductoViralizado", "Id_video enviado: " + this.videoId + " Id_canal " + this.userId);
		      this.twitterShared = true;
		      VideoShareTask shareTask = new VideoShareTask(this.context);
		      shareTask.listener = this;
		      shareTask.execute(new String[] { "6", DailyVideoFragment.this.userId, DailyVideoFragment.this.videoId,"t" });
		    }
		  

	  }

	@Override
	public void onCreditsResult(String response) {
	    Log.d("Video_del_dia", response);
	    // A reply of "0", or a fragment that is no longer added, leaves the labels untouched.
	    if ((response.equalsIgnoreCase("0")) || ( !(this.isAdded())))
	      return;
	    try
	    {
	      JSONObject jsonData = new JSONObject(response);
	      String videoArray_key = "info_video_dia";
	      JSONArray videoArray = jsonData.getJSONArray(videoArray_key);
	      int numItems = videoArray.length();
	      // Every element overwrites the same fields, so with several entries the last one's title
	      // and credits are shown.
	      for (int i = 0; i < numItems; i++) {
	        JSONObject info = videoArray.getJSONObject(i);
	        this.imageUrl = info.optString("URL_IMAGEN");
	        this.videoTitle = info.optString("TITULO_VIDEO");
	        this.videoDescription = info.optString("DESCRIPCION");
	        this.twitterCredit = info.optString("T");
	        this.facebookCredit = info.optString("F");
	        btnTwitter.setText(this.twitterCredit + " " + getString(R.string.tv_hb_separador_creditos));
	        btnFacebook.setText(this.facebookCredit + " " + getString(R.string.tv_hb_separador_creditos));
	        titleView.setText(this.videoTitle);
	      }
	    }
	    catch (JSONException e) {
	      e.printStackTrace(); }
	}
@Override
public void onVideoResult(String response) {
    Log.d("Compartir", "Respuesta: " + response);

    if ((response.equalsIgnoreCase("200"))&&(this.isAdded())) // 200 means successful shared
    {
      // Integer division: a shareBonus of 15 reports 7 and 15.
      showFinishedAlert(this.shareBonus / 2, this.shareBonus);
    }
    else if ((response.equalsIgnoreCase("1"))&&(this.isAdded()))   //1 means published 
    {
        this.showPublishedAlert();
    }
    else if (((response.equalsIgnoreCase("401"))||(response.equalsIgnoreCase("406")))&&(this.isAdded()))
    {

    Toast.makeText(DailyVideoFragment.this.getActivity(),
            DailyVideoFragment.this.getString(R.string.ya_compartido), Toast.LENGTH_LONG).show();
      
    }
    else {
      // Checked before any toast so a reply arriving after detach shows nothing.
      if ( (!(this.isAdded())))
        return;
      Toast.makeText(DailyVideoFragment.this.getActivity(),
        DailyVideoFragment.this.getString(R.string.e_response), Toast.LENGTH_LONG).show();
    }
}
}
