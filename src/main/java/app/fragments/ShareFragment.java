/*
 * Plays a video in an embedded YouTube player and lets the user share it to Twitter or Facebook
 * for a shown bonus, or hand it to the host activity for more options. onCreateView reads the
 * video fields from the arguments and the user id from preferences, then either starts the player
 * or first shows a YouTube alert. A share tap sets pendingAction and opens a confirm dialog;
 * without a cached shareUrl, DestacadoTask fetches the link and onSecondResult resumes the same
 * share. A tweet that comes back with RESULT_OK starts a VideoShareTask. The player is released on
 * pause, save and stop, and onResume re-creates it once playerStarted holds.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;
import com.lanvano.raiser.SendTweet;

public class ShareFragment extends Fragment implements helpers.VideoShareTask.VideoShareListener, helpers.DestacadoTask.DestacadoCallback{

    /**
     * Key passed to the YouTube player's initialize call in initPlayer.
     */
    private static final String apiKey = helpers.ApiConfig.defaultApiKey;

    /**
     * Set once in onAttach(Context), and only when the host is a MainActivity.
     */
    protected MainActivity mainActivity;

    private android.view.View rootView;
    private RelativeLayout barLayout;
    /**
     * Also set only by onAttach(Context); dialogs, tasks, toasts and intents use it, so it must be
     * set before onCreateView runs.
     */
    private Context context;

    private String videoId;
    private String videoTitle;
    private String description;
    /**
     * Share link cached from the first DestacadoTask reply that holds a '#'; while it is null,
     * each share first requests it.
     */
    private String shareUrl;
    private String thumbnail;
    private String userId;
    private String visits;
    private String twitterMessage;
    private String facebookMessage;
    private String messengerText;
    /**
     * Share limit from the arguments; "0" greys out both share buttons and turns their taps into a
     * limit toast.
     */
    private String limit;
    /**
     * "0" until the user declines the YouTube alert, which stores "1" so the alert is skipped
     * afterwards.
     */
    private String ytAlertFlag;

    /**
     * Share in progress: 1 for Twitter, 3 for Facebook; onSecondResult and onActivityResult branch
     * on it.
     */
    private int pendingAction;

    private ShareCallback callback;

    private TextView twitterButton;
    private TextView facebookButton;
    private TextView facebookBonusText;
    private TextView twitterBonusText;
    private TextView titleView;
    private TextView textView;
    private TextView moreOptionsButton;

    private SharedPreferences prefs;

    private com.facebook.CallbackManager callbackManager;

    com.google.android.youtube.player.YouTubePlayerSupportFragment playerFragment;
    /**
     * Stops the alert from repeating in this instance, but only on the 4.3 branch of the version
     * test.
     */
    boolean ytDialogShown = false;
    /**
     * True once the player was started, directly or from the alert; onResume re-creates a released
     * player only then.
     */
    boolean playerStarted = false;
    boolean playerConnecting = false; // an initialize call waits for its callback
    Handler handler;

    private com.google.android.youtube.player.YouTubePlayer youTubePlayer;
    private boolean ready;
    private com.google.android.gms.analytics.Tracker tracker;

    public ShareFragment(){}

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_reproductor_compartir, container, false);
        barLayout = (RelativeLayout)rootView.findViewById(R.id.layoutbar);

        // Each argument may be absent; with no arguments bundle every field here stays null.
        videoId = getArguments()!= null? getArguments().getString("id_video"):null;
        videoTitle = getArguments()!= null? getArguments().getString("titulo_video"):null;
        thumbnail = getArguments()!= null? getArguments().getString("thumbnail"):null;
        description = getArguments() != null? getArguments().getString("descripcion"):null;
        twitterMessage = getArguments() != null? getArguments().getString("t"):null;
        messengerText = getArguments() != null? getArguments().getString("w"):null;
        facebookMessage = getArguments() != null? getArguments().getString("f"):null;
        visits = getArguments() != null? getArguments().getString("visita"):null;
        limit = getArguments() != null? getArguments().getString("limite"):null;
        Log.d("Compartir","Limite es: "+ limit);
        // visits becomes (count + 1) * 100; for example "4" gives "500", and a parsed 0 gives
        // "100".
        int tmpVisit = helpers.IntParser.parseIntOr(visits, 0);
        tmpVisit++;
        visits = String.valueOf(tmpVisit*100);

        // Relies on context set in onAttach; these preferences hold the user id and the alert
        // flag.
        prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        ytAlertFlag = prefs.getString("alertayt", "0");

        titleView = (TextView)rootView.findViewById(R.id.titulo_video);
        textView = (TextView)rootView.findViewById(R.id.texto_reproductor);
        facebookButton = (TextView)rootView.findViewById(R.id.btn_facebook);
        twitterButton = (TextView)rootView.findViewById(R.id.btn_twitter);
        facebookBonusText = (TextView)rootView.findViewById(R.id.texto_bonus_f);
        moreOptionsButton = (TextView)rootView.findViewById(R.id.more_options);
        twitterBonusText = (TextView)rootView.findViewById(R.id.texto_bonus_t);
        // Each bonus line is the argument text followed by the localized suffix; a missing
        // argument is concatenated as "null".
        facebookBonusText.setText(facebookMessage+" "+getString(R.string.por_compartir));
        twitterBonusText.setText(twitterMessage + " "+getString(R.string.por_compartir));
        titleView.setText(videoTitle);

        ready = true;

        if(limit.equalsIgnoreCase("0")){
            facebookButton.setBackgroundResource(R.color.silver);
            twitterButton.setBackgroundResource(R.color.silver);
        }

        // Callback manager from the host, fed in onActivityResult; both static sharing flags start
        // cleared, and shareToTwitter or shareToFacebook sets one of them.
        callbackManager = MainActivity.getCallbackManager(getActivity());
        MainActivity.sharingFacebook = false;
        MainActivity.sharingTwitter = false;

        // The player fragment is nested in youtube_layout through the child manager; it must exist
        // before initPlayer calls initialize on it.
        playerFragment = com.google.android.youtube.player.YouTubePlayerSupportFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.youtube_layout, playerFragment).commit();

        handler = new Handler();
        String version = Build.VERSION.RELEASE;
        // The alert shows only while the flag is "0" and the release string contains "4.4", "4.2"
        // or "4.3"; contains matches substrings, so "4.4.2" matches too. Otherwise the player
        // starts at once.
        if (ytAlertFlag.equals("0") && (version.contains("4.4") || version.contains("4.2") || (version.contains("4.3") && !ytDialogShown))) {
            ytDialogShown = true;
            showYoutubeAlert();
        } else {
            playerStarted = true;
            initPlayer();
        }

        // Logs one "Reproducir" action event each time the view is created; the application must
        // be an AnalyticsApplication for the cast.
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Reproducir")
                .build());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName("Image~ReproductorCompartir");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Forwards the resume to the nested player fragment by hand.
        playerFragment.onResume();
        // The player is re-created only after it was released and had been started before, and
        // not while an initialize call still waits for its callback (the resume after inflation).
        if(youTubePlayer==null&&playerStarted&&!playerConnecting){
            String version = Build.VERSION.RELEASE;
            // Same test as in onCreateView, so a re-created player on 4.4 or 4.2 shows the alert
            // again while the flag is still "0".
            if (ytAlertFlag.equals("0") && (version.contains("4.4") || version.contains("4.2") || (version.contains("4.3") && !ytDialogShown))) {
                ytDialogShown = true;
                showYoutubeAlert();
            }else{

                playerStarted = true;
                initPlayer();
            }
        }

        // Listeners are set again on every resume, each replacing the previous one.
        twitterButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The player is paused before any share path, including the limit toast.
                playerFragment.onPause();
                if(limit.equalsIgnoreCase("0"))
                    Toast.makeText(getActivity(),getString(R.string.e_limite_compartir),Toast.LENGTH_LONG).show();
                else{
                    // Set before the dialog, since the async link reply and the tweet result both
                    // read it later.
                    pendingAction = 1;
                    showShareDialog(1, twitterMessage);
                }
            }
        });

        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

                playerFragment.onPause();
                // Hands the video to the host through ShareCallback, with an empty string as
                // categoryId.
                notifyCallback();
            }
        });

        facebookButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                playerFragment.onPause();
                if(limit.equalsIgnoreCase("0"))
                    Toast.makeText(getActivity(),getString(R.string.e_limite_compartir),Toast.LENGTH_LONG).show();
                else{
                    pendingAction = 3;
                    showShareDialog(3, facebookMessage);
                }
            }
        });

    }

    @Override
    public void onStop() {
        Log.d("ReproductorColaboracion","Pasé al onStop");
        // The player is released and nulled so that onResume re-creates it through initPlayer.
        if(youTubePlayer != null) youTubePlayer.release();
        youTubePlayer = null;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle sis){
        Log.d("ReproductorColaboracion","Llegue al onsavestate");
        // Releases the player as onPause does; nothing is written to sis.
        if(youTubePlayer != null) youTubePlayer.release();
        youTubePlayer = null;
    };

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        try {
            // Older overload: the host activity must implement ShareCallback, otherwise attaching
            // fails with ClassCastException.
            callback = (ShareFragment.ShareCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        if(youTubePlayer != null) youTubePlayer.release();
        youTubePlayer = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first, whatever its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        Log.d("Compartir","onActvity("+requestCode+","+resultCode+","+data+")");

        // Only a successful Twitter share is reported: VideoShareTask runs with "3", the user id,
        // the video id and "t", with this fragment as listener.
        if (pendingAction == 1 && resultCode == android.app.Activity.RESULT_OK) {

            helpers.VideoShareTask videoShareTask = new helpers.VideoShareTask(context);
            videoShareTask.listener = this;
            videoShareTask.execute("3", userId, videoId, "t");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the first MainActivity attach sets mainActivity and context; any other host leaves
        // context null.
        if (this.mainActivity == null && context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
            this.context = context;
        }
    }

    @Override
    public void onFirstResult(String result) {
    }

    @Override
    public void onSecondResult(String result) {
        Log.d("Twitter", "Respuesta: "+result);
        // Results are acted on only while isAdded() holds. "500" means the share limit was reached.
        if (isAdded() && result != null && result.equalsIgnoreCase("500")) {
            Toast.makeText(getActivity(), getString(R.string.e_limite_compartir), Toast.LENGTH_LONG).show();
        }else if(isAdded() && result != null && result.contains("#")) {
            // the share link is the part before the first '#'
            String[] rawLink = result.split("#");
            // For example "abc#xyz" gives shareUrl "abc", and a reply starting with '#' gives an
            // empty link.
            shareUrl = rawLink[0];
            Intent intent;
            // Continues the share chosen in the dialog: 1 opens SendTweet with request code 100, 3
            // posts through MainActivity, and any other value does nothing.
            switch(pendingAction){
                case 1:
                    intent = new Intent(context, SendTweet.class);
                    intent.putExtra("tweettext", getString(R.string.texto_compartir)+" " +shareUrl);
                    startActivityForResult(intent, 100);
                    break;
                case 3:
                    Toast.makeText(context, "Loading, please wait...",Toast.LENGTH_LONG).show();
                    MainActivity.shareOnFacebook(ShareFragment.this, videoId, userId, videoTitle, thumbnail, shareUrl, description);
                    break;
            }

        }

    }

    @Override
    public void onCreditsResult(String result) {
    }

    @Override
    public void onVideoResult(String result){
        // "1" means success, "400" limit reached, "500" already shared, and anything else is an
        // error. When isAdded() is false, nothing is shown.
        if (result.equalsIgnoreCase("1") && isAdded()) {
            Toast.makeText(getActivity(), getString(R.string.compartir_canjear_sucess), Toast.LENGTH_LONG).show();
        }else if(result.equalsIgnoreCase("400") && isAdded()){
            Toast.makeText(getActivity(), getString(R.string.e_limite_compartir), Toast.LENGTH_LONG).show();
        }else if(result.equalsIgnoreCase("500") && isAdded()){
            Toast.makeText(getActivity(), getString(R.string.ya_compartido), Toast.LENGTH_LONG).show();
        }else if(isAdded()){
            Toast.makeText(getActivity(), getString(R.string.e_response), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onThirdResult(String error){

    }

    @Override
    public void onFourthResult(String message){

    }

    private void showShareDialog(int network, String bonusText){
        // 1 names Twitter, 2 Messenger and anything else Facebook; the positive button dispatches
        // on the same mapping.
        String networkName = network == 1
                ? "Twitter"
                : network == 2
                    ? "Messenger"
                    : "Facebook";
        // Copied into a final local that the dialog listener reads.
        final int type = network;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.alerta_compartir_titulo)+" "+networkName);
        // bonusText is the bonus text inserted between the two description strings.
        builder.setMessage(getString(R.string.alerta_compartir_desc1)+" "+bonusText+" "+ getString(R.string.alerta_compartir_desc2));
        builder.setPositiveButton(context.getString(R.string.ad_aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(type == 1)
                            shareToTwitter();
                        else if(type == 2)
                            shareToMessenger();
                        else
                            shareToFacebook();
                    }
                });
        // Cancelling only closes the dialog; the player stays paused from the button tap.
        builder.setNegativeButton(context.getString(R.string.ad_cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create();
        builder.show();
    }

    private void shareToTwitter(){
        // Marks Twitter as the active share in MainActivity's static flags on both paths.
        MainActivity.sharingFacebook = false;
        MainActivity.sharingTwitter = true;
        // Without a cached link, the link is requested first. onSecondResult then continues the
        // share according to pendingAction.
        if(shareUrl==null){
            requestShareUrl();
        }else{
            Log.d("Twitter", "Intentare  inicializar");
            Intent intent = new Intent(context, SendTweet.class);
            intent.putExtra("tweettext", getString(R.string.texto_compartir)+" " +shareUrl);
            // With request code 100 the tweet's result returns to onActivityResult, which reports
            // it only on RESULT_OK.
            startActivityForResult(intent, 100);
        }
    }

    private void shareToFacebook(){
        // Marks Facebook active; with a cached link MainActivity posts at once, otherwise the link
        // is fetched and onSecondResult posts.
        MainActivity.sharingFacebook = true;
        MainActivity.sharingTwitter = false;
        if(shareUrl==null){

            requestShareUrl();
        }else
            MainActivity.shareOnFacebook(ShareFragment.this, videoId, userId, videoTitle, thumbnail, shareUrl, description);
    }

    private void shareToMessenger(){
        if(shareUrl==null){

            requestShareUrl();
        }
    }

    private void requestShareUrl(){
        helpers.DestacadoTask destacadoTask = new helpers.DestacadoTask(context);
        destacadoTask.listener = this;
        // Asks DestacadoTask, in mode "2", for this user's share link to the video, with this
        // fragment as listener.
        destacadoTask.execute("2",userId,videoId);
    }

    private void notifyCallback(){
        callback.requestShare(videoId, videoTitle, "", description, thumbnail);
    }

    private void initPlayer(){

        // Set before initialize so the onResume right after inflation does not start a second
        // initialize; both callbacks clear it.
        playerConnecting = true;
        playerFragment.initialize(apiKey, new com.google.android.youtube.player.YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult error) {
                playerConnecting = false;
                String errorMessage = error.toString();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                Log.d("errorMessage:", errorMessage);
            }

            @Override
            public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored) {

                playerConnecting = false;
                youTubePlayer = player;

                // A restored player keeps its state; a fresh one only cues the video, which loads
                // it without playing.
                if (!wasRestored) {
                    youTubePlayer.cueVideo(videoId);
                }

                youTubePlayer.setOnFullscreenListener(new com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean isFullScreen) {
                        Log.d("Reproductor","Está en fullscreen: "+isFullScreen);
                    }
                });
            }
        });
    }

    /**
     * Accepting the alert starts the player. Declining stores "alertayt" = "1" so later screens
     * skip the alert, and starts the player too.
     */
    private void showYoutubeAlert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.alerta_yt_etitulo));
        builder.setMessage(context.getString(R.string.alerta_yt_edesc));
        builder.setPositiveButton(context.getString(R.string.ad_entiendo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    // Either choice sets playerStarted, so later resumes re-create the player
                    // after it is released.
                    playerStarted = true;
                    initPlayer();
                    }
                });
        builder.setNegativeButton(context.getString(R.string.alerta_yt_btn_neutro),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("alertayt", "1").apply();
                        playerStarted = true;
                        initPlayer();
                    }
                });
        builder.create();
        builder.show();

    }

    /**
     * Implementa los callbacks de este Fragment. debe ser usado por
     * el Activity correspondiente.
     */
    public interface ShareCallback {
        /**
         * Called from the more-options button with the video's id, title, an empty categoryId,
         * description and thumbnail.
         */
        public void requestShare(String videoId, String videoTitle, String categoryId, String description, String thumbnail);
    }

}
