/*
 * Plays one video in an embedded YouTube player, measures how long it was really watched, and
 * turns that time into credits that are sent with the user's rating. Two PausableChronometer
 * timers count watch time: watchTimer runs during normal playback, and extraTimer is created on
 * the first fullscreen entry and only runs while fullscreen. The rating radio buttons are disabled
 * until PlaybackListener.onPlaying enables them. Picking a rating runs onRateSelected, which
 * checks a retention threshold before a confirm dialog sends the data through SharedVideosTask;
 * the task answers through onFirstResult and onSecondResult. onPause, onStop and
 * onSaveInstanceState release the player, and onResume initializes it again, so initialization has
 * to be repeatable.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ApiConfig;
import helpers.IntParser;
import helpers.PausableChronometer;
import helpers.SharedVideosTask;

import java.util.Random;

public class VideoPlayerFragment2 extends Fragment implements SharedVideosTask.SharedVideosCallback{
	 
	private YouTubePlayer youTubePlayer;
	private String selectedRate;
	private String videoId;
	
	private boolean fullscreen;
	/**
	 * Static, so it is shared by every instance; onCreateView replaces it with
	 * ApiConfig.pickConfigKey() before the first initPlayer call.
	 */
	private static String videoKey=ApiConfig.defaultApiKey;
	/**
	 * Stays null until the first fullscreen entry; its seconds are added to watchTimer's, and its
	 * time is also used as the seek position when the player is cued.
	 */
	private PausableChronometer extraTimer;
	/**
	 * Set on the first onPlaying and never reset here; once true, player errors no longer open the
	 * error dialog.
	 */
	private boolean playing=false;
	/**
	 * Set by onVideoEnded; makes onRateSelected use the saved snapshot and stops onResume from
	 * disabling the rating buttons.
	 */
	private boolean hasEnded=false;
	private boolean pendingCheck=false;
	/**
	 * Keeps the compatibility alert from being shown a second time in this instance.
	 */
	boolean alertShown=false;
	/**
	 * True once a first initialization has been requested, directly or from an alert button; until
	 * then onResume will not start the player and bypass the alert.
	 */
	boolean resumeReady=false;
	/**
	 * Cleared in both initialization callbacks, so onResume never starts a second initialize while
	 * one is pending.
	 */
	boolean playerConnecting=false; // an initialize call waits for its callback
	/**
	 * Set just before rateGroup.clearCheck() so the change event that clearing fires is skipped
	 * once and then reset.
	 */
	private boolean ignoreCheck=false;
	private RadioGroup rateGroup;
	YouTubePlayerSupportFragment playerFragment;
	private PlayerStateListener stateListener;
	private PlaybackListener playbackListener;
	/**
	 * Numeric rating from the checked button: 1 to 5, or 0 for rate6; drives the threshold rules
	 * and the share offer.
	 */
	int rateValue;
	
	
	private String videoUrl;
	private String videoDescription;
	private String imageUrl;
	private String userId;
	
	private TextView titleView;
	private TextView responseView;
	private TextView shareView;
	private VideoActionListener actionListener;
	private PausableChronometer watchTimer;
	private boolean loaded;
	private View rootView;

	private String videoTitle;
	private String creatorId;
	/**
	 * Bonus from the fragment arguments, parsed with a default of 0; it is added to the credits
	 * sent and subtracted again from the server's reply.
	 */
	private String bonusCredits;
	private Tracker tracker;
	private String youtubeAlertShown;
	/**
	 * Credits and seconds snapshotted in onVideoEnded, used instead of live timer values once the
	 * video has ended.
	 */
	private int savedCredits;
	private long savedTime;
	/**
	 * Cleared when onFirstResult receives "0", which suppresses the share offer after a successful
	 * rating.
	 */
	private boolean canShare;
	private RelativeLayout barLayout;
	protected MainActivity mainActivity;
	/**
	 * Set only in onAttach(Context) when the host is MainActivity; every dialog and preference
	 * lookup uses it.
	 */
	private Context context;


    //CALCULA LOS CREDITOS A OTORGAR SEGUN EL TIEMPO QUE TUVO REPRODUCIENDOSE EL VIDEO
    private int computeCredits(long totalSeconds)
    {
        int creditsToSend;
        // Whole minutes only, 30 credits each: 150 s gives 150/60 = 2, so 60; 60 s or less gives a
        // flat 30, as does anything up to 119 s.
        if(totalSeconds>60)//por cada minuto completo se dan 30 creds
        {
            creditsToSend=(int)(totalSeconds/60)*30;
        }
        else
        {
            creditsToSend=30;
        }

        return creditsToSend;
    }

    //DIALOGO QUE SE MUESTRA AL ENVIAR LA EV Y ASIGNA LOS CREDITOS SI SE PRESIONE ACEPTAR
    private void showCreditsDialog(final String rate, final int creditsToSend) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.alerta_ev_reproductor_titulo));
        // The message shows the label text of the checked button (selectedRate), not the possibly
        // randomized rate value that is sent.
        dialog.setMessage(context.getString(R.string.alerta_ev_reproductor_desc1)+" "+selectedRate+"?");
        dialog.setPositiveButton(context.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                //ENVIA LA EV Y LOS CREDITOS
                sendCredits(videoId, rate, creditsToSend);
            }
        });
        // Cancel only closes the dialog; the rating stays checked and nothing is sent.
        dialog.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {


            }
        });
        dialog.create();
        dialog.show();
    }

    //ENVIA LA RATING Y LOS CREDITOS DE LA VISUALIZACIÓN
    private void sendCredits(String videoId, String rate, int credits) {

        // Bonus is added here, so 60 earned credits with bonus "20" go out as "80"; a missing or
        // non-numeric bonus counts as 0.
        String creditsString=String.valueOf(credits+IntParser.parseIntOr(bonusCredits,0));
        SharedVideosTask task = new SharedVideosTask(context);
        // The reply comes back through this fragment's SharedVideosCallback methods.
        task.listener = this;
        // Positional arguments: the fixed first value, then user, video, rate and credit total.
        task.execute("3",userId,videoId,rate, creditsString);

    }
    //NOTIFICA AL LISTENER QUE SE PRESIONÓ EL LINK DE COMPARTIR
    private void notifyActionListener(String videoId,String videoTitle, String videoUrl, String videoDescription, String imageUrl){
        actionListener.onVideoRated(videoId,videoTitle,videoUrl,videoDescription,imageUrl);
    }
    //MUESTRA AVISO QUE INDICA QUE NO FUNCIONA EL EMBEDED PLAYER DEL VIDEO
    private void showPlayerError() {

       AlertDialog.Builder dialog = new AlertDialog.Builder(context);
       dialog.setTitle(context.getString(R.string.alert_player_error_titulo));
       dialog.setMessage(context.getString(R.string.alert_player_error_desc));
       // Report sends a rating-style request for this video; the cancel button does nothing.
       dialog.setPositiveButton(context.getString(R.string.dialog_vc_notificar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                reportVideo();
            }
       });
       dialog.setNeutralButton(context.getString(R.string.ad_player_corregir), new DialogInterface.OnClickListener() {

           @Override
           public void onClick(DialogInterface arg0, int arg1) {
               sendCorrection();

           }
       });
       dialog.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface arg0, int arg1) {


           }
       });
       dialog.create();
       dialog.show();

   }
   //ENVIA UNA DENUNCIA DEL VIDEO AL SERVIDOR
    private void reportVideo() {
    	
		SharedVideosTask task = new SharedVideosTask(context);
		task.listener = this;
		// Same task and first argument as a rating, with rate "3" and zero credits; the outcome is
		// handled by the same callbacks.
		task.execute("3",userId,videoId,"3", "0");
		
    	
    }
    //DIALOGO DE ALERTA QUE SE PRESENTA PARA DAR LA OPCION AL USUARIO DE COMPARTIR EL VIDEO
    private void showShareDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.alerta_reproductor_titulo));
        dialog.setMessage(context.getString(R.string.alerta_reproductor_descripcion));
        dialog.setPositiveButton(context.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	//LANZA EL LISTENER PARA COMPARTIR EL VIDEO
            	notifyActionListener(videoId,videoTitle,videoUrl,videoDescription,imageUrl);
            }
        });
        dialog.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {


            }
        });

        dialog.create();
        dialog.show();
    }

    //DIALOGO DE ALERTA QUE INDICA QUE SE ALCANZÓ EL LIMITE DE VISUALIZACIONES DIARIAS A SER VALORADAS POR EL USUARIO
    private void showLimitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.alerta_limite_evaluacion_titulo));
        dialog.setMessage(context.getString(R.string.alerta_limite_evaluacion_desc));
        // Not cancelable, so the user must dismiss it with the button.
        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        dialog.create();
        dialog.show();
    }

    //DIALOGO QUE SE PRESENTA CUANDO SE VALORA POSITIVAMENTE UN VIDEO, CONSULTA SI DESEA COMPARTIR EL VIDEO
    private void showGoodVideoDialog(){


        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.alerta_video_bueno));
        dialog.setMessage(context.getString(R.string.alerta_video_bueno_desc));
        dialog.setPositiveButton(context.getString(R.string.ad_compartir), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                //LANZA EL LISTENER PARA COMPARTIR EL VIDEO
                notifyActionListener(videoId,videoTitle,videoUrl,videoDescription,imageUrl);
            }
        });
        dialog.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        dialog.create();
        dialog.show();

    }

    //NOTIFICA AL LISTENER UNA CORRECCIÓN PARA UN PROBLEMA CON LA EMBEDED PLAYER
    private void sendCorrection() {

        String supportVideoId="_cR4MxSj9wE"; //VIDEO PARA SUGERENCIAS Y ERRORES

        String esMensaje=ApiConfig.esReprodUrl;
        String enMensaje=ApiConfig.enReprodUrl;
        // Reuses onShareRequested with a fixed support video id, with the two ApiConfig message
        // strings in the title and url slots and "0" in the image slot.
        actionListener.onShareRequested("m3",supportVideoId,esMensaje,enMensaje,"0");


    }
    //FUNCION QUE REACCIONA A LA SELECCIÓN DEL USUARIO DEL RATE. DEPENDIENDO DEL VALOR SELECCIONADO LANZA ALERTAS
    private void onRateSelected(String rate) {
        Log.d("YoutubeStatic", "Escuché el botón");
        // The player is paused while the rating is evaluated and resumed on most paths below.
        playerFragment.onPause();
        watchTimer.stop();
        // Whole seconds from both timers are summed, so time watched in fullscreen also counts.
        Long watchedSeconds = watchTimer.getCurrentTime() / 1000;
        Long totalSeconds;
        if (extraTimer != null) {
            watchedSeconds = watchedSeconds + extraTimer.getCurrentTime() / 1000;
        }

        int creditsToSend = computeCredits(watchedSeconds);
        // After the video has ended, the snapshot from onVideoEnded replaces the live values
        // computed above.
        if (hasEnded == true) {
            watchedSeconds = savedTime;
            creditsToSend = savedCredits;
        }

        // Duration is only read when the fragment is attached and a player exists; otherwise it is
        // 0, which makes the threshold 0 but still blocks the dialog because every branch below
        // requires a player.
        if (this.isAdded()) {
            if (youTubePlayer != null) {
                totalSeconds = (long) (youTubePlayer.getDurationMillis() / 1000);
            } else {
                totalSeconds = (long) 0;

                Toast.makeText(getActivity(), getString(R.string.error_youtube), Toast.LENGTH_LONG).show();
            }
        } else {
            totalSeconds = (long) 0;

            Toast.makeText(getActivity(), getString(R.string.error_youtube), Toast.LENGTH_LONG).show();
        }
        //MÁXIMO 200 CREDITOS
        if (creditsToSend > 200) {
            creditsToSend = 200;

        }

        //TIEMPO DE RETENCIÓN DE LA EV: EL 10% DE LA DURACIÓN, CON UN MÁXIMO DE 35 SEGUNDOS
        Double retentionTime = totalSeconds * 0.05;
        // The second assignment is the one in effect: 10% of the duration, so a 200 s video needs
        // 20 s, while 600 s gives 60, which is capped to 35.
        retentionTime = totalSeconds * 0.1;//nuevo %

        if(retentionTime>=35){
            retentionTime=35.0;
        }

        Double retentionTimeBackup = retentionTime;


        Log.d("YoutubeStatic", "Tiempo avanzado: " + watchedSeconds + " Tiempo total: " + totalSeconds + " t_retencion: " + retentionTime);

        // Below the threshold the else branch shows the remaining seconds and unchecks the rating.
        if (watchedSeconds >= retentionTime) {

            playerFragment.onPause();

            Log.d("YoutubeStatic", "Tiempo avanzado: " + watchedSeconds + " Tiempo total: " + totalSeconds + " t_retencion: " + retentionTime);

            //SE VE TODO EL VIDEO
            if (watchedSeconds >= totalSeconds && totalSeconds>120) {
                creditsToSend = 200;


            }

            // Because && binds tighter than ||, ratings 1 to 5 need the threshold and an attached
            // fragment, while rate6 (rateValue 0) only opens the dialog for videos longer than 900
            // s, for example 1000 s.
            if (watchedSeconds >= retentionTime && youTubePlayer != null && rateValue > 0 && this.isAdded() || youTubePlayer != null && rateValue==0 && totalSeconds>900) {

                Log.d("YoutubeStatic", "Entre 2 aqui con: " + " ev: " + rateValue  + " Duracio\u00f3n: " + totalSeconds);
                playerFragment.onResume();
                showCreditsDialog(rate, creditsToSend);
            } else {

                // rate6 on a video shorter than 900 s only shows a toast; a duration of exactly
                // 900 s matches neither branch and shows nothing.
                if (youTubePlayer != null && rateValue == 0 && totalSeconds<900) {


                    Toast.makeText(getActivity(), getString(R.string.ev_credits_short2), Toast.LENGTH_LONG).show();


                }

            }
        } else {

            playerFragment.onResume();

            //MOSTRAR TIEMPO QUE FALTA

            Toast.makeText(getActivity(), getString(R.string.ev_credits_short) + " " + (long) Math.floor(retentionTimeBackup - watchedSeconds + 0.5), Toast.LENGTH_LONG).show();

            // Clearing fires the listener with id -1, for which findViewById finds no button; the
            // flag makes the listener skip that event.
            ignoreCheck = true;

            rateGroup.clearCheck();

        }
    }

    //LOS RATES DE 3 O MENOS SE REEMPLAZAN POR UNO ALEATORIO DE LA ESCALA
    private int pickRate(int rateValue) {

        // Eleven entries: one 1, four 2s and six 3s, so a replaced rate is 1 with chance 1/11, 2
        // with 4/11 and 3 with 6/11.
        int rateScale[] = new int[]{1,3,2,3,2,3,2,3,3,2,3};

        // Covers 0 as well, so rate6 is also replaced; 4 and 5 pass through unchanged.
        if(rateValue<=3){

            Random random = new Random();
            int index=random.nextInt(rateScale.length);
            rateValue=rateScale[index];


        }
        return rateValue;




    }
    //ALERTA QUE ES MOSTRADA EN ANDROID 4.2-4.4 ANTES DE INICIAR EL REPRODUCTOR DE YOUTUBE.
    //EL BOTON NEUTRO LA SUPRIME PARA LAS PROXIMAS VECES

    private void showYoutubeAlert() {


        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.alerta_yt_etitulo));
        dialog.setMessage(context.getString(R.string.alerta_yt_edesc));
        dialog.setPositiveButton(context.getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {


                    // Both buttons continue to the player; initialization waits until the user
                    // answers the dialog.
                    resumeReady=true;
                    initPlayer();


            }
        });
        dialog.setNegativeButton(context.getString(R.string.alerta_yt_btn_neutro), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // Storing "1" makes the checks in onCreateView and onResume skip the alert from
                // then on.
                context.getSharedPreferences("MyPrefsFile", android.content.Context.MODE_PRIVATE).edit().putString("alertayt","1").apply();
                resumeReady=true;
                initPlayer();


            }
        });
        dialog.create();
        dialog.show();


    }


    //INICIA EL REPRODUCTOR EN YOUTUBE
    private void initPlayer() {
        // Set before initialize because the callbacks arrive later and onResume checks this flag.
        playerConnecting=true;
        playerFragment.initialize(videoKey,new YouTubePlayer.OnInitializedListener() {

			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider,
					YouTubeInitializationResult youTubeInitializationResult) {
				playerConnecting=false;
				String errorMessage = youTubeInitializationResult.toString();
				Toast.makeText(getActivity() , errorMessage, Toast.LENGTH_LONG).show();
				Log.d("errorMessage:", errorMessage);
				
			}

			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider,
					YouTubePlayer player, boolean wasRestored) {
				playerConnecting=false;
				// Listeners are attached on every successful initialization, because onPause and
				// onStop release the previous player.
				player.setPlaybackEventListener(playbackListener);
				player.setPlayerStateChangeListener(stateListener);
				youTubePlayer = player;
				// A restored player keeps its video; a fresh one is cued, which loads the video
				// without starting playback.
				if (!wasRestored) {
					youTubePlayer.cueVideo(videoId);

					if (extraTimer != null) {

						// The fullscreen timer's elapsed milliseconds are used as the start
						// position.
						youTubePlayer.seekToMillis((int)extraTimer.getCurrentTime());
					}
				}
				//AL ENTRAR EN PANTALLA COMPLETA INICIA EL TIMER EXTRA
				youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

					@Override
					public void onFullscreen(boolean _isFullscreen) {

						fullscreen=_isFullscreen;

						// Only the first fullscreen entry creates and starts the timer; on later
						// entries it is restarted by onPlaying while fullscreen.
						if( fullscreen && extraTimer==null){

							extraTimer=new PausableChronometer(context);
							extraTimer.start();


						}else if(extraTimer!=null && !fullscreen){
							// Leaving fullscreen stops extra time from counting.
							extraTimer.stop();
						}
					}
				});

			}

		
		});
    }

    //ABRE LA APP YOUTUBE EN CASO DE ESTAR INSTALADA O LA VERSION WEB
    private void openYoutube() {

        // Analytics event for opening the video outside the app.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Reproducir").setLabel("dar_like").build());
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Limits the intent to the YouTube app; if it is not installed, the catch below sends
            // the same link to any handler, such as a browser.
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse("https://www.youtube.com/watch?v=" +videoId));
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + videoId));
            startActivity(intent);
        }


    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_su_reproductor, container, false);
    	barLayout=(RelativeLayout) rootView.findViewById(R.id.layoutbar);
		
    	// Without arguments every one of these fields stays null.
    	videoId = getArguments() != null ? getArguments().getString("id_video") : null;
        creatorId=getArguments() != null ? getArguments().getString("id_creador") : null;
    	videoTitle=getArguments() != null ? getArguments().getString("titulo_video") : null;
    	videoUrl=getArguments() != null ? getArguments().getString("url_video") : null;
    	videoDescription=getArguments() != null ? getArguments().getString("descripcion") : null;
    	imageUrl=getArguments() != null ? getArguments().getString("link_imagen") : null;
    	bonusCredits= getArguments() != null ? getArguments().getString("bonus") : null;
    	// Depends on context having been set in onAttach(Context).
    	SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", android.content.Context.MODE_PRIVATE);
    	userId = prefs.getString("userid",null);
    	youtubeAlertShown =  prefs.getString("alertayt","0");
    	
    	
    	
    	titleView = ((TextView) rootView.findViewById(R.id.titulo_video));
    	responseView = (TextView) rootView.findViewById(R.id.texto_reproductor);
    	rateGroup = (RadioGroup) rootView.findViewById(R.id.radioRate);
    	shareView = (TextView) rootView.findViewById(R.id.compartir_video);
    	
    	loaded=true;
		
		
		
		
		savedCredits=0;
		savedTime=0;
		
		// Underlined so the title looks like a link; its click handler, set in onResume, opens the
		// video outside the app.
		titleView.setText(Html.fromHtml("<u>"+videoTitle+"</u>"));
		canShare=true;



		//INICIALIZA LA API KEY
        videoKey = new ApiConfig().pickConfigKey();
        
        
        playerFragment=YouTubePlayerSupportFragment.newInstance();
        playbackListener = new PlaybackListener();
        stateListener = new PlayerStateListener();
      
       

    	responseView.setText(Html.fromHtml(getString(R.string.reproductor_mensaje2)));
    	
    
		
		// The player fragment is added as a child into youtube_layout before initialize is called
		// on it.
		getChildFragmentManager().beginTransaction().add(R.id.youtube_layout, playerFragment).commit();
		//SI LA VERSION DEL SISTEMA TIENE PROBLEMAS CON YOUTUBE LANZA UNA ALERTA
		String sdkVersion = android.os.Build.VERSION.RELEASE;
		// The alert appears only while the preference is "0" and the release string contains 4.2,
		// 4.3 or 4.4; the !alertShown test binds only to the 4.3 match because && binds tighter
		// than ||.
		if(youtubeAlertShown.equals("0") && (sdkVersion.contains("4.4") || sdkVersion.contains("4.2") || sdkVersion.contains("4.3")&&!alertShown))
		{alertShown=true;

			showYoutubeAlert();
		}
		else
		{resumeReady=true;

			initPlayer();}

		watchTimer = new PausableChronometer(context);
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Reproducir")
                .build());

        return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		Log.d("Reproductor", "Estoy onResume, valor: "+resumeReady);
		tracker.setScreenName("Image~Reproductor");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Re-initializes a player released in onPause or onStop, but only after a first
        // initialization was requested and while none is pending.
        if(youTubePlayer == null && resumeReady && !playerConnecting){

				String sdkVersionResume = android.os.Build.VERSION.RELEASE;
				if(youtubeAlertShown.equals("0") && (sdkVersionResume.contains("4.4") || sdkVersionResume.contains("4.2") || sdkVersionResume.contains("4.3")&&!alertShown))
				{alertShown=true;

					showYoutubeAlert();
				}
				else
				{

					initPlayer();}


        }

        playerFragment.onResume();
        
        //BLOQUEA EL EVALUAR SI EL VIDEO NO HA TERMINADO DE REPRODUCIRSE
        if(hasEnded!=true){
        for(int i = 0; i < rateGroup.getChildCount(); i++){
        	  ((RadioButton)rateGroup.getChildAt(i)).setEnabled(false);
            }
        }
		
		//AL ENGANCHAR RATE LANZA EL ALERTDIALOG
		rateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {

		    	RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

		    	if(ignoreCheck!=true){
		    		
		    	boolean isChecked = radioButton.isChecked();
		    	// Button label kept for the confirm dialog message.
		    	selectedRate = radioButton.getText().toString();
		    	String rate =null;

		        
		        if (isChecked) {
		        	//rate6 no tiene valor de evaluación (rateValue 0) y se envía como "1"

		        	switch(radioButton.getId()){
		   		    case R.id.rate1:
		   		    	rateValue=1;
		   		    	rate="1";


		   		        break;
		   		    case R.id.rate2:
		   		    	rateValue=2;
		   		    	rate="2";


		   		        break;
		   		    case R.id.rate3:
		   		    	rateValue=3;
	
		   		    	rate="3";
		   		        break;
		   		    case R.id.rate4:
		   		    	rateValue=4;
		   		    	rate="4";

		   		        break;
		   		    case R.id.rate5:
		   		    	rateValue=5;
		   		    	rate="5";

		   		        break;
		   		   case R.id.rate6:
		   		    	rateValue=0;
		   		    	rate="1";


		   		        break;
		   		    
		   		 }

                    //SI EL RATE ES DE 3 O MENOS SE ENVIA UNO ALEATORIO DE LA ESCALA DE PUNTAJES
                    int pickedRate=pickRate(rateValue);
                    // Only ratings of 3 or less are replaced, so rate5 always sends "5" while
                    // rate2 may send "1", "2" or "3".
                    if(rateValue<=3)
                    {
                        rate= Integer.toString(pickedRate);
        }

		    	onRateSelected(rate);
		        }
		    }
		    else
		    {
		    	ignoreCheck=false;
		    }
		    }
		});
		
		// The player is paused before the share dialog opens.
		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				playerFragment.onPause();
				showShareDialog();
			}
		});
    	
		titleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openYoutube();
			}

		});

	}
	// Container Activity must implement this interface
    public interface VideoActionListener {
    	/**
    	 * Called only by sendCorrection.
    	 */
    	public void onShareRequested(String videoId,String videoTitle, String videoUrl, String videoDescription, String imageUrl);
    	/**
    	 * Called when the user accepts one of the share dialogs.
    	 */
    	public void onVideoRated(String videoId,String videoTitle, String videoUrl, String videoDescription, String imageUrl);
 	   
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (!(activity instanceof VideoActionListener)) {
            // A host that does not implement VideoActionListener fails at attach time instead of
            // on the first share.
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
        }
        actionListener = (VideoActionListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the first attach to a MainActivity sets mainActivity and context; other hosts leave
        // both null.
        if (mainActivity == null && context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            this.context = context;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState){
    	Log.d("Reproductor", "Llegue al onsavestate");
    	if(youTubePlayer !=null){
    		// The player is released and dropped, so onResume builds a new one.
    		youTubePlayer.release();
    	}
    	youTubePlayer=null;
        
    	if(watchTimer!=null&&outState!=null){
        	// Stores whole watched seconds from watchTimer only.
        	outState.putLong("currentTime", watchTimer.getCurrentTime()/1000);
        	Log.d("YoutubeStatic", "Tiempo guardado: "+watchTimer.getCurrentTime()/1000);
    	}
    	
    }
    
    @Override
    public void onStop()
    {
    	Log.d("Reproductor", "Pasé al onStop");
        
    	if( youTubePlayer !=null){
    		// Released before super.onStop so the player does not outlive the visible fragment.
    		youTubePlayer.release();
    	}
		youTubePlayer=null;
    	super.onStop();

    }

	@Override
	public void onFirstResult(String result) {
		// A "500" reply, or a fragment that is no longer attached, ends here; the error text is
		// only set while attached.
		if(result.equalsIgnoreCase("500") || !isAdded()){

			if(isAdded()){
				responseView.setText(getString(R.string.e_response));
			}

		}else{


			// "0" disables the share offer shown after a successful rating.
			if(result.equalsIgnoreCase("0")){

			canShare=false;
			
			}

		}
		
	}

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on every pause is why onResume must be able to initialize again.
        if(youTubePlayer !=null){
    		youTubePlayer.release();
    	}
		youTubePlayer=null;
    }

	@Override
	public void onSecondResult(String result) {
		
		if(isAdded() && getActivity() != null){
			Log.d("Reproductor", result);		
		   // Known codes: -500 shows a failure toast, -400 the daily limit dialog, -201 the
		   // reported toast, and "0" a generic error.
		   if(result.equalsIgnoreCase("-500") || result.equalsIgnoreCase("-400")|| result.equalsIgnoreCase("0")|| result.equalsIgnoreCase("-201")){


				   if(isAdded() && result.equalsIgnoreCase("-500")){
				   		Toast.makeText(mainActivity, getString(R.string.ev_credits_failure), Toast.LENGTH_LONG).show();

				   }
				   else if(isAdded() && result.equalsIgnoreCase("-400")){

				   		showLimitDialog();
				   }
				   else if(isAdded() && result.equalsIgnoreCase("-201")){

					   	Toast.makeText(mainActivity, getString(R.string.dialog_vc_notificado), Toast.LENGTH_LONG).show();

				   }
				   else{

				   		if(isAdded()){
				   			Toast.makeText(mainActivity, getString(R.string.e_response), Toast.LENGTH_LONG).show();
				   		}

				   }

		   }
		   else{
			   // Any other reply is read as a credit total minus the bonus, so "80" with bonus
			   // "20" reports 60 earned; a non-numeric reply parses to 0 and falls through to the
			   // error toast.
			   int recievedCredits=IntParser.parseIntOr(result,0)-IntParser.parseIntOr(bonusCredits,0);


			   if(isAdded() && !bonusCredits.equalsIgnoreCase("0") && recievedCredits>0 ){

					   Toast.makeText(mainActivity, getString(R.string.ev_credits_success1)+" "+recievedCredits+" "+getString(R.string.ev_credits_success2)+" "+ bonusCredits, Toast.LENGTH_LONG).show();

			   }
			   else if(isAdded() && recievedCredits>0 ){

				   Toast.makeText(mainActivity, getString(R.string.ev_credits_success1)+" "+recievedCredits+" "+getString(R.string.daily_credits_success2), Toast.LENGTH_LONG).show();

			   }
			   else{

				   if(isAdded()){
				   		Toast.makeText(mainActivity, getString(R.string.e_response), Toast.LENGTH_LONG).show();
				   }

			   }
			   //SE OFRECE COMPARTIR EL VIDEO
			   if(isAdded() && rateValue >=3){

			   		if (canShare) {
			   			showGoodVideoDialog();
			   		}
			   }
		   }	
		   
		}
		
	
		
	}
	private final class PlaybackListener implements YouTubePlayer.PlaybackEventListener{

		

		//UN SEGUNDO CORRESPONDE A 1000 MS

		//SI EL USUARIO INICIA LA reproducción SE GENERA EL CONTEO DE CREDITOS
		@Override
		public void onPlaying() {
			Log.d("YoutubeStatic", "reproduciendo");

            // Called on every play or resume, so watch time accumulates across pauses.
            watchTimer.start();
			// Extra time only counts while fullscreen.
			if(extraTimer!=null && fullscreen){extraTimer.start();
			}

			// Ratings become available on the first real playback.
			playing=true;
			
			//HABILITA EL RATE
			
			for(int i = 0; i < rateGroup.getChildCount(); i++){
	        	  ((RadioButton)rateGroup.getChildAt(i)).setEnabled(true);
	            }
			
			
			
		}
		
		//SI EL USUARIO SALTA LA BARRA SE DESABILITA EL CONTEO DE CREDITOS
		@Override
		public void onSeekTo(int milliseconds) {

			Log.d("YoutubeStatic", "Salto:"+milliseconds);
            // Seeking only stops counting; seconds already counted are kept, and counting restarts
            // on the next onPlaying.
            watchTimer.stop();


            if(extraTimer!=null){extraTimer.stop();
			}
			
		}

		@Override
		public void onBuffering(boolean arg0) {
			Log.d("YoutubeStatic", "cargando");
		}

		//SI EL USUARIO PAUSA SE DESABILITA EL CONTEO DE CREDITOS

		@Override
		public void onPaused() {
			Log.d("YoutubeStatic", "pausado");


			// Both timers stop so paused time is not counted.
			watchTimer.stop();
			if(extraTimer!=null){extraTimer.stop();
			}


			
		}


		@Override
		public void onStopped() {
			Log.d("YoutubeStatic", "Detenido");
		}
    	
    }
	
	
	private final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener{

		@Override
		public void onLoading() {

			Log.d("REPRODUCTOR", "Estoy cargando");
			
		}

		@Override
		public void onError(YouTubePlayer.ErrorReason arg0) {
			//CAPTURA LA EXCEPCIÓN SI SE PRODUCE UN BAD TOKEN ERROR AL MOSTRAR EL DIALOGO
			
			if(!playing){
				try
				{
				showPlayerError();
				}
				catch(WindowManager.BadTokenException e )
				{
					// BadTokenException is thrown when the dialog's window can no longer be shown,
					// so a toast is shown instead.
					Toast.makeText(getActivity(), "bt_145: "+VideoPlayerFragment2.this.getString(R.string.e_catch) , Toast.LENGTH_LONG).show();
				}
				
			
			}
		}

		@Override
		public void onLoaded(String arg0) {
			Log.d("REPRODUCTOR", "Cargó");
			
		}

		@Override
		public void onAdStarted() {
			
		}

		@Override
		public void onVideoStarted() {

		}

		//AL TERMINAR EL VIDEO GUARDA EL TIEMPO REPRODUCIDO Y LOS CREDITOS
		@Override
		public void onVideoEnded() {
			// Flag read by onRateSelected and onResume.
			hasEnded=true;

            watchTimer.stop();
			// Same time and credit calculation as onRateSelected; the 200 cap and the full-watch
			// rule are applied later, when a rating is picked.
			Long watchedSeconds = watchTimer.getCurrentTime()/1000;


			if(extraTimer!=null){
            	watchedSeconds=watchedSeconds+extraTimer.getCurrentTime()/1000;
            }
			
			
			int creditsToSend = computeCredits(watchedSeconds);

    		// Snapshot, so a rating picked after the end uses the time at the end: 300 s watched
    		// saves 300 and 150 credits.
    		savedCredits=creditsToSend;
    		savedTime=watchedSeconds;


		}

		
	}
}
