/*
 * Plays a single YouTube video and reports the viewer's choice about it through background tasks.
 * onCreate chooses a mode from the Intent. A '#'-separated "analiColab" extra plays a
 * collaboration video directly, and a "sponsor" extra plays a given id. A "method" extra of "0" or
 * "1" asks SponsorRequestTask or CollabTask for a video, whose reply reaches onSponsorResult or
 * onListLoaded and then playVideo. The isCollab flag decides whether the first two buttons report
 * through CollabTask or SponsorRequestTask, and replies to reports return through onSaved and
 * onSponsorRegistered.
 */
package com.lanvano.raiser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import helpers.ApiConfig;
import helpers.CollabTask;
import helpers.SponsorRequestTask;

/**
 * This demonstrates basic fetching and playback of YouTube videos.
 */
public class TutorialReproductor extends AppCompatActivity
        implements CollabTask.CollabCallback, SponsorRequestTask.ResponseCallback {

    /**
     * Null until playVideo runs; the button handlers and onResume check for that before calling
     * into the fragment.
     */
    YouTubePlayerSupportFragment player;
    /**
     * Assigned only when initialization succeeds, so it stays null after a failure;
     * PlaybackLogger.onPlaying reads it.
     */
    private YouTubePlayer youtubePlayer;
    private PlaybackLogger playbackLogger;
    private NoOpStateListener stateListener;
    private String videoId;

    private String userId;

    private TextView titleView;
    private TextView descriptionView;
    private TextView prerollButton;
    private TextView dedicatedButton;
    private TextView cancelButton;
    /**
     * Set true by the analiColab or analiColab_version extras, or by a collaboration list reply;
     * after that the first two buttons send collaboration choices.
     */
    private boolean isCollab = false;
    /**
     * Filled either from the analiColab extra or from onListLoaded; reportCollabChoice sends both
     * along with the chosen option.
     */
    private String collabUserId, collabCode;



    /**
     * Starts from ApiConfig.defaultApiKey and is replaced in onCreate by pickConfigKey before any
     * player is initialized; being static, it is shared by every instance.
     */
    private static String apiKey = ApiConfig.defaultApiKey;

    /**
     * Static and reassigned in each onCreate, so it holds the most recently created instance;
     * every task here is built with it.
     */
    public static Context appContext;

    /**
     * Sends the collaboration user, code and option through CollabTask with this activity as
     * listener, so the reply comes back through the CollabCallback methods.
     */
    private void reportCollabChoice(String option){
        CollabTask collab = new CollabTask(appContext);
        collab.listener = this;
        collab.execute("13", collabUserId, collabCode, option);

    }

    /**
     * Same pattern through SponsorRequestTask, using the videoId recorded by playVideo or
     * onCreate.
     */
    private void reportVideoChoice(String option){
        SponsorRequestTask sponsor = new SponsorRequestTask(appContext);
        sponsor.listener = this;
        sponsor.execute("3", videoId, option);

    }

    private void fetchCollabVideo(){
        CollabTask collab = new CollabTask(appContext);
        collab.listener = this;
        // userId may be null when none was stored, and it is passed on unchanged.
        collab.execute("14", userId);

    }

    private void fetchUserVideo(){

        SponsorRequestTask sponsor = new SponsorRequestTask(appContext);
        sponsor.listener = this;
        sponsor.execute("5", userId);


    }

    /*
    Obtiene video y lo carga
     */
    private void playVideo(final String id){
        // Recording the id here lets later choice reports refer to the video being shown.
        videoId = id;
        Log.d("TutorialReproductor", "Video usado: "+id);
        player = YouTubePlayerSupportFragment.newInstance();
        // The listeners are created before initialize so the success callback can attach them.
        playbackLogger = new PlaybackLogger();
        stateListener = new NoOpStateListener();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.youtube_layout, player)
                .commit();
        player.initialize(apiKey, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                player.setPlaybackEventListener(playbackLogger);
                player.setPlayerStateChangeListener(stateListener);

                youtubePlayer = player;


                // When the player restored its own state, cueing again is skipped; cueVideo loads
                // the video without starting playback.
                if (!wasRestored) {
                    youtubePlayer.cueVideo(id);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                // A failure only shows and logs the reason, and the buttons still send reports.
                final String errorMessage = errorReason.toString();
                Toast.makeText(TutorialReproductor.this, errorMessage, Toast.LENGTH_LONG).show();
                Log.d("errorMessage:", errorMessage);
            }
        });
    }

    @Override
    public void onSponsorResult(String result) {
        // A null reply shows nothing; any other text is used directly as the video id.
        if (result != null) {
            Log.d("TutorialReproductor", "Result: " + result);

            playVideo(result);

        }
    }

    @Override
    public void onActionDone(String result) {}

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_tutorial_reproductor);
        appContext = this;

        // userId is null if it was never stored.
        SharedPreferences settings = appContext.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        userId = settings.getString("userid", null);

        titleView = (TextView) findViewById(R.id.titulo_video);
        descriptionView = (TextView) findViewById(R.id.texto_reproductor);
        prerollButton = (TextView) findViewById(R.id.btn_preroll);
        dedicatedButton = (TextView) findViewById(R.id.btn_dedicado);
        cancelButton = (TextView) findViewById(R.id.btn_cancelar);

        // The key is picked before any branch below can call playVideo, which uses it.
        apiKey = new ApiConfig().pickConfigKey();

        // The branches are tested in order, so an Intent with several of these extras follows only
        // the first that matches.
        if (this.getIntent().hasExtra("analiColab")) {

            isCollab = true;

            Log.d("extras", "si tiene");
            // Campos separados por '#': usuario, código y video a partir de la posición 1
            videoId = this.getIntent().getStringExtra("analiColab");
            // The extra needs at least four fields, e.g. "x#u7#c9#abc" gives user "u7", code "c9"
            // and video "abc"; field 0 is not used.
            String[] collabInfo = videoId.split("#");

            collabUserId = collabInfo[1];
            collabCode = collabInfo[2];
            videoId = collabInfo[3];

            prerollButton.setText(getString(R.string.btn_collab_ok));
            dedicatedButton.setText(getString(R.string.btn_collab_mal));

            // Removing the extra keeps later reads of this Intent from taking the same branch
            // again.
            this.getIntent().removeExtra("analiColab");
            playVideo(videoId);

        } else if (this.getIntent().hasExtra("analiColab_version")){

            // Only the collaboration flag is set here; no video is requested or played.
            isCollab = true;



        } else if (this.getIntent().hasExtra("sponsor")) {
            Log.d("extras", "si tiene");
            videoId = this.getIntent().getStringExtra("sponsor");
            this.getIntent().removeExtra("sponsor");
            playVideo(videoId);

        } else {

            if (this.getIntent().hasExtra("method")) {
                Bundle bExtras = this.getIntent().getExtras();

                String data = bExtras.getString("method");
                this.getIntent().removeExtra("method");

                // Values other than "0" and "1" request nothing, leaving the screen without a
                // video.
                if (data.equalsIgnoreCase("0")) {

                    fetchUserVideo();

                } else if (data.equalsIgnoreCase("1")) {
                    //Petición de video con UserID
                    Log.d("TutorialReproductor", "Valor del method: " + data);
                    fetchCollabVideo();
                }

            }

        }

        prerollButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // The player is paused before reporting because a reply may open another screen,
                // as onSponsorRegistered does on "200".
                if (player != null) {
                    player.onPause();
                }

                if(isCollab){
                    // The collaboration path sends "1" here and "0" from the second button, while
                    // the sponsor path sends "1", "2" and, for cancel, "3".
                    reportCollabChoice("1");
                }else {

                    reportVideoChoice("1");
                }

            }});

        dedicatedButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                if (player != null) {
                    player.onPause();
                }

                if(isCollab){
                    reportCollabChoice("0");
                } else {
                    reportVideoChoice("2");
                }

            }});

        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                if (player != null) {
                    player.onPause();
                }

                // Cancel always reports through the sponsor path, even in collaboration mode.
                reportVideoChoice("3");

            }});


    }

    /**
     * Only logs playback events; onPlaying uses integer division, so a duration of 95500 ms is
     * logged as 95.
     */
    private final class PlaybackLogger implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onBuffering(boolean playing) {
            Log.d("YoutubeStatic", "cargando");
        }
        @Override
        public void onPaused() {
            Log.d("YoutubeStatic", "pausado");
        }
        @Override
        public void onStopped() {
            Log.d("YoutubeStatic", "Detenido");
        }
        @Override
        public void onPlaying() {
            Log.d("YoutubeStatic", "Comenzamos, tiempo total: " + (youtubePlayer.getDurationMillis()/1000));
        }
        @Override
        public void onSeekTo(int millis){
            Log.d("YoutubeStatic","Salto:"+millis);
        }

    }

    /**
     * Satisfies the state-change interface and ignores every event.
     */
    private final class NoOpStateListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {

        }

        @Override
        public void onAdStarted() {


        }

        @Override
        public void onVideoStarted() {
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {

        }

        @Override
        public void onLoaded(String videoId) {

        }

    }

    @Override
    public void onSaved(String result) {
        if (result != null) {
            Log.d("TutorialReproductor", "ProcesColab: " + result);

            // The raw reply is shown to the user whatever its value.
            Toast.makeText(this,"200 es ok->"+result,Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onListLoaded(String result) {
        // A null or "0" reply leaves the screen unchanged; otherwise fields 0 to 2 are user, code
        // and video, e.g. "u7#c9#abc", unlike the analiColab extra, where field 0 is skipped.
        if (result != null && !result.equalsIgnoreCase("0")) {

            String[] collabData = result.split("#");

            collabUserId = collabData[0];
            collabCode = collabData[1];
            videoId = collabData[2];

            isCollab = true;

            prerollButton.setText(getString(R.string.btn_collab_ok));
            dedicatedButton.setText(getString(R.string.btn_collab_mal));

            playVideo(videoId);

        }
    }

    @Override
    public void onSponsorRegistered(String result) {
        if (result != null) {

            Log.d("ReproductorSponsor", result);
            // Only a "200" reply shows the toast and opens MainActivity; any other non-null reply
            // shows an error toast and stays here.
            if(result.equalsIgnoreCase("200")){

                Toast.makeText(this, getString(R.string.dialog_colab_v_repetido_titutlo), Toast.LENGTH_LONG).show();
                startActivity(new Intent(TutorialReproductor.this, MainActivity.class));

            } else {
                Toast.makeText(this, getString(R.string.e_response), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onSponsorClaimed(String c){}

    @Override
    public void onResume() {
        super.onResume();

        // The resume is forwarded only if playVideo has created a fragment.
        if (player != null) {
            player.onResume();
        }
    }

}
