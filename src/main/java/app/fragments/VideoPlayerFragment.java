/*
 * Plays one video in an embedded YouTube player, with buttons to share it, feature it, spread it
 * or show its stats. onCreateView reads the video fields from the arguments and settings from
 * shared preferences, adds the player fragment and starts it, either directly or after a warning
 * alert on some Android releases. It also starts a HighlightTask whose answers reach the listener
 * methods onCostLoaded and onHighlighted. onPause, onSaveInstanceState and onStop release the
 * player and clear innerPlayer, and onResume initializes it again, with playerStarted and
 * playerConnecting keeping that from running early or twice. Button clicks pause the player
 * fragment where possible and hand off to the host through VideoCallbacks.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import helpers.HighlightTask;

// Fragmento que muestra el reproductor
public class VideoPlayerFragment extends Fragment implements HighlightTask.HighlightListener {

    //VAR
    private String videoId;
    /**
     * These fields and videoId are read from the fragment arguments in onCreateView and stay null
     * when no arguments were given.
     */
    private String videoTitle;
    private String videoUrl;
    private String description;
    private String imageUrl;
    private Context context;
    private String userId;
    private TextView titleView;
    private TextView descriptionView;
    private TextView shareButton, featureButton, viralButton, statsView;
    /**
     * Both are set by onCostLoaded from one "name#extra" reply. responseName fills the feature
     * dialog text and responseExtra is passed to onStatsLoaded.
     */
    private String responseName, responseExtra;
    /**
     * Holds "1" once the user has picked the alert's negative button, otherwise "0"; the alert can
     * show only while it is "0".
     */
    private String alertShown;
    /**
     * Child fragment that hosts the player, created anew in each onCreateView.
     */
    YouTubePlayerSupportFragment playerFragment;
    private RelativeLayout layoutBar;
    private VideoCallbacks listener;
    /**
     * Non-null only from a successful initialize until the next release in onPause,
     * onSaveInstanceState or onStop.
     */
    private YouTubePlayer innerPlayer;
    protected MainActivity mainActivity;
    private Tracker analyticsTracker;
    /**
     * Read from the "guia" preference with default "0"; only the value "3" changes what
     * onFeatureLimit does.
     */
    private String guideStep;
    private boolean playerReady;
    private View rootView;
    SharedPreferences prefs;
    /**
     * Static, so the key picked in onCreateView replaces the ApiConfig default for every instance
     * of this fragment.
     */
    private static String apiKey = ApiConfig.defaultApiKey;
    /**
     * Set once the alert has been shown; read in the release check in onCreateView and onResume.
     */
    boolean ytFallbackUsed = false;
    /**
     * Becomes true once initialization has started or the alert has been answered; onResume
     * re-initializes only when it is set.
     */
    boolean playerStarted = false;
    boolean playerConnecting = false; // an initialize call waits for its callback

    /**
     * Implemented by the host activity; onAttach throws ClassCastException when it is not.
     */
    public interface VideoCallbacks { // communication with others
        void onPlayerReset();
        void onGuideStep(String _step);
        void onFeatureRequested(String _videoId, String _videoName, String _imageUrl);
        void onVideoShared(String _videoId, String _videoName, String _imagen, String _mensaje, String _sendAll, String _userId);
        void onStatsLoaded(String _videoId, String _views);
    }

    /**
     * Bound to the stats view; forwards the id, title and image to onFeatureRequested.
     */
    private void shareVideo(String videoId, String videoName, String imageUrl) {
        listener.onFeatureRequested(videoId, videoName, imageUrl);
    }

    /**
     * Passes description as the message and a fixed "0" in both the send-all slot and the user id
     * slot.
     */
    private void sendPromotion(String videoId, String videoName, String videoUrl, String description, String imageUrl){
        String sendAll = "0";
        listener.onVideoShared(videoId, videoName, imageUrl, description, sendAll, "0");
    }

    /**
     * Runs HighlightTask in mode "2" with the user and video ids; the answer comes back to this
     * fragment as listener.
     */
    private void featureVideo() {
        HighlightTask highlightTask = new HighlightTask(context);
        highlightTask.listener = this;
        highlightTask.execute("2",userId,videoId);
    }

    /**
     * Runs HighlightTask in mode "1" with the user id, giving the task layoutBar; the answer comes
     * back to this fragment as listener.
     */
    private void loadStats() {
        HighlightTask highlightTask = new HighlightTask(context, layoutBar);
        highlightTask.listener = this;
        highlightTask.execute("1",userId);
    }

    /**
     * After a successful feature, the host is asked to reset the player.
     */
    private void onFeatureSuccess() {
        listener.onPlayerReset();
    }

    /**
     * While the guide is at step "3", tells the host to move the guide to "m3"; other steps do
     * nothing. Runs on a limit reply and when the feature dialog is cancelled.
     */
    private void onFeatureLimit(){
        if(guideStep.equalsIgnoreCase("3")) {
            listener.onGuideStep("m3");
        }
    }

    /**
     * Bound to the viral button; hands the video id and responseExtra to onStatsLoaded.
     */
    private void shareViral(){
        // responseExtra stays null until onCostLoaded has accepted a response.
        listener.onStatsLoaded(videoId, responseExtra);
    }

    /**
     * Warning shown before the player starts on some releases. Both buttons start the player, and
     * only the negative one also stores that the alert has been seen.
     */
    private void showYouTubeAlert(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.alerta_yt_etitulo));
        String alertDesc = context.getString(R.string.alerta_yt_edesc);
        builder.setMessage(alertDesc);
        //acción botón acept x
        builder.setPositiveButton(context.getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() { // OK
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // playerStarted must be set before the player starts, or onResume will never
                // re-initialize it after it is cleared.
                playerStarted = true;
                initPlayer();
            }
        });
        //acción botón neutro x
        builder.setNegativeButton(context.getString(R.string.alerta_yt_btn_neutro), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores "1" under "alertayt", which onCreateView reads into alertShown, so the
                // alert is not offered again; the player starts as on accepting.
                context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("alertayt", "1").apply();
                playerStarted = true;
                initPlayer();
            }
        });

        builder.create();
        // Show the alert dialog
        builder.show();
    }

    /**
     * Marks an initialize as pending until either callback clears the flag. A failure shows the
     * reason as a toast and leaves innerPlayer null, so a later onResume can try again.
     */
    private void initPlayer(){
        playerConnecting = true;
        playerFragment.initialize(apiKey,
                new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult errorReason) {
                        playerConnecting = false;
                        String errorMessage = errorReason.toString();
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        Log.d("errorMessage:", errorMessage);
                    }

                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                        YouTubePlayer player, boolean wasRestored) {
                        playerConnecting = false;
                        innerPlayer = player;
                        // A restored player keeps its video, so the id is cued only on a fresh
                        // one; cueVideo loads the video without starting playback.
                        if (!wasRestored) {
                            innerPlayer.cueVideo(videoId);
                        }
                    }
                });
    }

    /**
     * Asks the user to confirm featuring the video, quoting responseName from the last stats
     * reply. OK runs featureVideo and cancel runs onFeatureLimit.
     */
    private void showViewerDialog(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.alerta_mireproductor_titulo));

        String alertDesc =
                context.getString(R.string.alerta_mireproductor_desc1) + " " + responseName + " " + context.getString(R.string.alerta_mireproductor_desc2);

        builder.setMessage(alertDesc);

        //acción botón acepta
        builder.setPositiveButton(context.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() { // OK
            @Override
            public void onClick(DialogInterface dialog, int which) {
                featureVideo();
            }
        });

        //acción botón cancela
        builder.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFeatureLimit();
            }
        });

        // Create the alert dialog
        builder.create();
        // Show the alert dialog
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reproductor, container, false);
        layoutBar = rootView.findViewById(R.id.layoutbar);
        // Each field is null when the fragment has no arguments or the key is absent.
        videoId = getArguments() != null ? getArguments().getString("id_video"): null;
        videoTitle = getArguments() != null ? getArguments().getString("titulo_video"): null;
        videoUrl = getArguments() != null ? getArguments().getString("url_video"): null;
        description = getArguments() != null ? getArguments().getString("descripcion"): null;
        imageUrl = getArguments() != null ? getArguments().getString("link_imagen"): null;
        // context must already be set by onAttach(Context) at this point.
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        guideStep = prefs.getString("guia","0");
        alertShown = prefs.getString("alertayt","0");
        // Replaces the static key before initPlayer below uses it.
        apiKey = new ApiConfig().pickConfigKey();
        titleView = rootView.findViewById(R.id.titulo_video);
        descriptionView = rootView.findViewById(R.id.texto_reproductor);
        shareButton = rootView.findViewById(R.id.compartir_video);
        featureButton = rootView.findViewById(R.id.destacar_video);
        viralButton = rootView.findViewById(R.id.viralizar_video);
        statsView = rootView.findViewById(R.id.estadisticas);

        titleView.setText(videoTitle);
        playerReady = true;
        playerFragment = YouTubePlayerSupportFragment.newInstance();
        // The player fragment is added as a child into youtube_layout, and a new one is added on
        // every onCreateView.
        getChildFragmentManager().beginTransaction().add(R.id.youtube_layout, playerFragment).commit();
        String currentVersion = Build.VERSION.RELEASE;

        // on Android 4.2 - 4.4 warn about the YouTube player first, unless the user dismissed it before
        if(alertShown.equals("0") && (currentVersion.contains("4.4") || currentVersion.contains("4.2") || currentVersion.contains("4.3") && !(ytFallbackUsed))){
            ytFallbackUsed = true;
            showYouTubeAlert();
        }else{
            // Set before initPlayer so that onResume treats the player as started.
            playerStarted = true;
            initPlayer();
        }

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        this.analyticsTracker = application.getTracker();
        // Records each opening of the player screen as an analytics event.
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("MiReproductor")
                .build());
        // Requests the figures on each view creation; responseName and responseExtra stay unset
        // until the reply is accepted.
        loadStats();
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // These texts and this visibility are set again on every resume.
        featureButton.setVisibility(View.VISIBLE);
        shareButton.setText(getString(R.string.reproductor_recargar));
        descriptionView.setText(getString(R.string.reproductor_mensaje_destacado));
        //Analytics
        analyticsTracker.setScreenName("Image~" + "MiReproductor");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Re-initializes only a player that was started once and has since been cleared, and not
        // while an initialize call still waits for its callback. If the alert is still pending,
        // playerStarted stays false and nothing runs.
        if(innerPlayer == null) {
            if (playerStarted && !playerConnecting){
                String currentVersion = Build.VERSION.RELEASE;
                // Same release test as in onCreateView.
                if(alertShown.equals("0") && (currentVersion.contains("4.4") || currentVersion.contains("4.2") || currentVersion.contains("4.3") && !(ytFallbackUsed))){
                    ytFallbackUsed = true;
                    showYouTubeAlert();
                }else{
                    initPlayer();
                }
            }
        }

        // Forwards the resume to the player fragment directly.
        playerFragment.onResume();

        // The listeners are set again on each resume, replacing the previous ones.
        shareButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (playerFragment != null) {
                    // Pauses the player fragment before the host takes over for sharing.
                    playerFragment.onPause();
                }
                sendPromotion(videoId, videoTitle, videoUrl, description, imageUrl);
            }
        });

        featureButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The feature and viral buttons pause only once a player exists. The share and
                // stats buttons need only the fragment.
                if (playerFragment != null && innerPlayer!=null) {
                    playerFragment.onPause();
                }
                showViewerDialog();
            }
        });

        viralButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (playerFragment != null && innerPlayer!=null) {
                    playerFragment.onPause();
                }
                shareViral();
            }
        });

        statsView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (playerFragment != null) {
                    playerFragment.onPause();
                }
                shareVideo(videoId, videoTitle, imageUrl);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The AndroidX Fragment also calls this from super.onAttach(Context), so listener is set
        // during attach, and a host without VideoCallbacks makes attach throw.
        if (activity instanceof VideoPlayerFragment.VideoCallbacks) {
            listener = (VideoPlayerFragment.VideoCallbacks) activity; //assigned container
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // context and mainActivity are kept only for a MainActivity host, and only on the first
        // attach.
        if (mainActivity == null && context instanceof  MainActivity) {
            mainActivity = (MainActivity) context;
            this.context = context;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only releases the player; nothing is written to outState.
        Log.d("MiReproductor", "Llegue al onsavestate");
        if(innerPlayer!=null){
            // innerPlayer is cleared so the check in onResume finds null and initializes the player
            // again.
            innerPlayer.release();} innerPlayer = null;
    }

    @Override
    public void onCostLoaded(String _result) {
        // "abc#25" sets responseName to "abc" and responseExtra to "25". The -1 limit keeps a
        // trailing empty part, so "abc#" gives an empty extra rather than a missing one. Any reply
        // without "#" shows an error toast if the fragment is added.
        if(_result.contains("#") && !_result.equalsIgnoreCase("0") && isAdded()) {
            String[] parts = _result.split("#", -1); //dividing the name and extra string
            responseName = parts[0];
            responseExtra = parts[1];
        }else{
            if(isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.e_response), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(innerPlayer!=null){
            // Same clearing as on save state, so onResume re-creates the player later.
            innerPlayer.release();} innerPlayer = null;
    }

    @Override
    public void onHighlighted(String _result) {
        // "1" reports success and resets the player, "2" reports a limit and may advance the
        // guide, "3" reports an error, and any other value shows a generic response error. Nothing
        // shows once the fragment is detached.
        if(isAdded() && _result.equalsIgnoreCase("1")){
            Toast.makeText(context, getString(R.string.mi_reproductor_destacado_succefull), Toast.LENGTH_LONG).show();
            onFeatureSuccess();
        }else if(isAdded() && _result.equalsIgnoreCase("2")) {
            Toast.makeText(context, getString(R.string.e_enough), Toast.LENGTH_LONG).show();
            onFeatureLimit();
        } else if(isAdded() && _result.equalsIgnoreCase("3")) {
            Toast.makeText(context, getString(R.string.mi_reproductor_destacado_error), Toast.LENGTH_LONG).show();
        }else if(isAdded()){
            Toast.makeText(getActivity(), getString(R.string.e_response), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        // Logs, then releases the player before the superclass stops.
        Log.d("MiReproductor","Pasé al onStop");
        if(innerPlayer!=null){
            // Cleared before super.onStop(), so a later onResume sees no player and initializes a new one.
            innerPlayer.release();} innerPlayer = null;
        super.onStop();
    }
}
