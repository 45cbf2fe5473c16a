/*
 * Shows a screen with an embedded YouTube player and three buttons that pass navigation to the
 * attached activity through OptimizerHost. onCreateView reads the shared preferences and adds a
 * YouTubePlayerSupportFragment as a child. It then either starts the player at once or first shows
 * a dialog, chosen by the OS release string and a stored flag. The player is released and nulled
 * on pause, stop and state saving, and onResume rebuilds it; playerReady and playerConnecting keep
 * onResume from starting a second initialize while one is pending or before the dialog is
 * answered. context is set in onAttach(Context), so onCreateView needs the host to be a
 * MainActivity.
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

public class OptimizerFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance; onCreateView replaces it with
     * pickConfigKey() before initPlayer reads it.
     */
    private static String       apiKey           = helpers.ApiConfig.defaultApiKey;
    protected MainActivity mainActivity;
    /* Tracker */
    private Tracker  tracker;
    private String               userId;
    private Context              context;
    private String               alertPreference;
    private String               videoId;
    YouTubePlayerSupportFragment playerFragment;
    private YouTubePlayer player;
    private TextView             optimizeButton;
    private TextView             evaluateButton;
    private TextView             bandejaButton;
    private OptimizerHost        host;
    /**
     * Only guards the 4.3 branch of the dialog condition; the 4.4 and 4.2 branches ignore it.
     */
    boolean                             legacyAlertShown = false;
    /**
     * Set once the player has been requested, either directly or from a dialog button; while it is
     * false, onResume does not start the player.
     */
    boolean                             playerReady      = false;
    boolean                             playerConnecting = false; // an initialize call waits for its callback
    private View                        rootView;

    /**
     * clicklistener del fragmento para evaluar miniaturas
     */
    private void onEvaluateClicked() {
        //llama al main activity para que abra el fragmento
        host.openEvaluation(true, false);
    }

    /**
     * clicklistener del fragmento para ver la bandeja de miniaturas
     */
    private void onTrayClicked() {
        //llama al main activity para que abra el fragmento
        host.openTray();
    }

    /**
     * clicklistener del fragmento para crear miniaturas
     */
    private void onOptimizeClicked() {
        //llama al main activity para que abra el fragmento
        host.openOptimizer();
    }

    /**
     * crea el reproductor de youtube una vez chequeados los errores
     */
    private void initPlayer() {
        // Raised before initialize so that onResume, which runs right after onCreateView, sees the
        // pending request and does not call initialize a second time; both callbacks lower it.
        playerConnecting = true;
        playerFragment.initialize(apiKey, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
                // Cleared on failure too, so a later onResume, with player still null, may try
                // again.
                playerConnecting = false;
                String errorMessage = error.toString();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                Log.d("errorMessage:", errorMessage);
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean restored) {
                playerConnecting = false;
                // Kept in the field so the lifecycle methods can release it; on failure it stays
                // null.
                OptimizerFragment.this.player = player;

                // When the player restored its own state, cueing again would replace what it
                // restored; otherwise the fixed videoId is cued, which loads it without starting
                // playback.
                if (!restored) {
                    OptimizerFragment.this.player.cueVideo(videoId);
                }

                player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean isFullscreen) {
                        Log.d("Reproductor", "Está en fullscreen: " + isFullscreen);
                    }
                });
            }
        });
    }

    /**
     * show youtube player alert dialog
     */
    private void showYoutubeAlert() {
        // Built on the context saved in onAttach. The dialog only delays initPlayer until a button
        // is pressed; playerReady stays false until then, so onResume does not start the player
        // behind it. If the dialog is dismissed without a button, the player is not started.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.alerta_yt_etitulo));
        builder.setMessage(context.getString(R.string.alerta_yt_edesc));
        builder.setPositiveButton(context.getString(R.string.ad_entiendo),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    playerReady = true;
                    initPlayer();
                }
            });
        builder.setNegativeButton(context.getString(R.string.alerta_yt_btn_neutro), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The preference is written so that on the next inflation it reads as "1" and the
                // alert is skipped; the player starts now as it does on accepting.
                context.getSharedPreferences(
                    "MyPrefsFile",
                    Context.MODE_PRIVATE).edit()
                    .putString("alertayt", "1").apply();
                playerReady = true;
                initPlayer();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_optimizador, container, false);

        // A missing "alertayt" flag reads as "0", which keeps the dialog check active; the same
        // file holds the user id.
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = settings.getString("userid", null);
        alertPreference = settings.getString("alertayt", "0");

        videoId = "f_PnfYcuuFk";
        Log.d("config", "Lancé el oPTIMIZADOR");

        apiKey = (new helpers.ApiConfig()).pickConfigKey();

        optimizeButton = (TextView) rootView.findViewById(R.id.btn_optimizar_min);
        evaluateButton = (TextView) rootView.findViewById(R.id.btn_evaluar_min);
        bandejaButton = (TextView) rootView.findViewById(R.id.btn_bandeja_min);

        /* inicializacion del reproductor de video */
        playerFragment = YouTubePlayerSupportFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.youtube_layout, playerFragment).commit();

        String currentApiVersion = Build.VERSION.RELEASE;

        /* presenta el reproductor*/
        if (alertPreference.equals("0") && (currentApiVersion.contains("4.4") || currentApiVersion.contains("4.2") || (currentApiVersion.contains("4.3") && !legacyAlertShown))) {
            legacyAlertShown = true;
            showYoutubeAlert();
        } else {
            playerReady = true;
            initPlayer();
        }


        /**
         * google analitycs
         */
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        // Sends one analytics event per view inflation, apart from the screen view sent on each
        // resume.
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("Action")
            .setAction("optimizador")
            .build());

        /*
        optimize button l
         */
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptimizeClicked();
            }
        });

        /**
         * evaluate button l.
         */
        evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEvaluateClicked();
            }
        });

        /**
         * bandeja button l.
         */
        bandejaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTrayClicked();
            }
        });

        return rootView;
    }

    /* Fragment lifecycle things */
    @Override
    public void onResume() {
        super.onResume();

        /* tracker */
        tracker.setScreenName("Image~Optimizador");
        // Runs on every resume, so a screen view is counted each time the fragment returns to the
        // foreground.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        playerFragment.onResume();
        // The release paths in the other lifecycle methods set player to null. This re-creates the
        // player only if one was already requested, which playerReady records, and no initialize
        // call is still waiting for its callback (as on the resume right after inflation).
        if (player == null && playerReady && !playerConnecting) {

            String currentApiVersion = Build.VERSION.RELEASE;
            // Same dialog rule as in onCreateView, using the alertPreference read at inflation; a
            // "1" stored by the dialog's negative button is only seen after the view is inflated
            // again.
            if (alertPreference.equals("0") && (currentApiVersion.contains("4.4") || currentApiVersion.contains("4.2") || (currentApiVersion.contains("4.3") && !legacyAlertShown))) {
                legacyAlertShown = true;
                showYoutubeAlert();
            } else {
                playerReady = true;
                initPlayer();
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every button click calls into host, so the activity must implement OptimizerHost;
        // otherwise attaching fails with a ClassCastException.
        if (!(activity instanceof OptimizerHost))
            throw new ClassCastException(
                activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");

        host = (OptimizerHost) activity;
    }

    @Override
    public void onAttach(Context context){

        super.onAttach(context);
        // Both fields are set only on the first attach to a MainActivity; with another kind of
        // host, context stays null and onCreateView cannot read the preferences.
        if(mainActivity == null && context instanceof MainActivity)
        {
            this.mainActivity = (MainActivity)context;
            this.context = context;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The same null-guarded release runs in onPause and onStop, so whichever runs first frees
        // the player and the others do nothing; onResume then finds player null and builds a new
        // one.
        if (player != null) {
            player.release();
        }
        player = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.release();
        }
        player = null;
    }

    @Override
    public void onStop() {
        Log.d("ReproductorColaboracion", "Pasé al onStop");
        if (player != null) {
            player.release();
        }
        player = null;
        super.onStop();
    }

    /**
     * Implemented by the host activity, which performs the navigation for the three buttons;
     * onEvaluateClicked always passes true and false to openEvaluation.
     */
    public interface OptimizerHost {
        void openEvaluation(Boolean alt, Boolean opt);

        void openOptimizer();

        void openTray();
    }

}
