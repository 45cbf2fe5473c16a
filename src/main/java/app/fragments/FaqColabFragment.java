/*
 * Shows a collaboration FAQ page in a WebView, choosing between the Spanish and English URLs from
 * the arguments by the device language. Unless the source argument is "grupos", it also embeds a
 * YouTube player fragment that cues the video id from the arguments. The player is released in
 * onPause, onStop and onSaveInstanceState, and onResume sets it up again whenever the reference is
 * null. A settings button, shown only when the source is "m1", passes the subscriber count to the
 * host through FaqConfigListener.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ApiConfig;
import helpers.CookieUtils;

import java.util.Locale;

/**
 * Faq -> Manage integration of the FAQ page into mobile app through WebView
 * Faq -> Redirects between English and Spanish
 */
public class FaqColabFragment extends Fragment {
    protected MainActivity mainActivity;
    private View rootView;
    private String userId;
    private String videoId;
    /**
     * Passed unchanged to the host when settings are opened.
     */
    private String subscribers;
    /**
     * Where the screen was opened from: "grupos" turns off the player, and any source other than
     * "m1" hides the settings button; it must be non-null because it is compared directly.
     */
    private String sourceScreen;

    private RelativeLayout layoutBar;
    private WebView faqWebView;
    private TextView settingsButton;

    private FaqConfigListener listener;

    private Context context;

    private String faqUrlEs;
    private String faqUrlEn;

    //Google Analytics
    private com.google.android.gms.analytics.Tracker tracker;

    // Key passed when initializing the YouTube player
    private static String playerKey = ApiConfig.defaultApiKey;

    /**
     * Null whenever no initialized player is held; every release path resets it, so onResume can
     * tell when to initialize again.
     */
    private com.google.android.youtube.player.YouTubePlayer youtubePlayer;
    com.google.android.youtube.player.YouTubePlayerSupportFragment youtubeFragment;

    /**
     * This is an adapter between FAQ flow, and the settings screen
     */
    public interface FaqConfigListener {
        void openConfigFor(String suscribers);
    }

    /**
     * Initialize youtube video player
     */
    private void initYoutubePlayer() {
        // Initializing video player with developer key
        youtubeFragment.initialize(playerKey, new com.google.android.youtube.player.YouTubePlayer.OnInitializedListener() {

            // On failure the result is shown in a toast and logged; youtubePlayer stays null, so
            // the next onResume tries again.
            @Override
            public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult result) {

                String errorMessage = result.toString();
                Toast.makeText(getActivity(), "" + errorMessage, Toast.LENGTH_LONG).show();
                Log.d("errorMessage:", errorMessage);
            }

            @Override
            public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider,
                                                com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored) {
                youtubePlayer = player;

                // cueVideo loads the video without starting playback; it is skipped when the
                // player restored its own state, so the restored video is not replaced.
                if (!wasRestored) {
                    youtubePlayer.cueVideo(videoId);
                }

                youtubePlayer.setOnFullscreenListener(new com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener() {

                    @Override
                    public void onFullscreen(boolean isFullscreen) {
                        Log.d("Reproductor", "Está en fullscreen: " + isFullscreen);
                    }
                });
            }

        });
    }

    private void openSettings() {
        listener.openConfigFor(subscribers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq_colab, container, false);

        layoutBar = rootView.findViewById(R.id.layoutbar);
        // The loading bar stays visible until onPageFinished hides it.
        layoutBar.setVisibility(View.VISIBLE);

        subscribers = (getArguments() != null) ? getArguments().getString("suscriptores") : null;
        sourceScreen = (getArguments() != null) ? getArguments().getString("from") : null;
        videoId = (getArguments() != null) ? getArguments().getString("id_video") : null;
        faqUrlEs = (getArguments() != null) ? getArguments().getString("faqes") : null;
        faqUrlEn = (getArguments() != null) ? getArguments().getString("faqen") : null;

        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        userId = prefs.getString("userid", null);

        // Runs on every view creation and overwrites the shared static key before
        // initYoutubePlayer reads it.
        playerKey = new ApiConfig().pickConfigKey();

        settingsButton = rootView.findViewById(R.id.btn_faq_configuraciones);
        faqWebView = rootView.findViewById(R.id.webview_faq_colab);
        youtubeFragment = com.google.android.youtube.player.YouTubePlayerSupportFragment.newInstance();

        // The player fragment is added before initialization so the child fragment manager hosts
        // it; for "grupos" neither step runs, and onResume also skips the player.
        if (!sourceScreen.equalsIgnoreCase("grupos")) {
            // Embed the YouTube player
            getChildFragmentManager().beginTransaction()
                    .add(R.id.youtube_layout, youtubeFragment).commit();

            initYoutubePlayer();
        }

        WebSettings webSettings = faqWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String language = Locale.getDefault().getLanguage();

        String url;

        // Example: a device language of "es" loads faqUrlEs; "en", "fr" or any other language
        // loads faqUrlEn.
        if (language.equalsIgnoreCase("es")) {
            url = faqUrlEs;
        } else {
            url = faqUrlEn;
        }

        faqWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        faqWebView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                Log.i("faqColab", "Finished loading URL: " + url);
                layoutBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int error, String description, String failingUrl) {
                // Errors are only logged; this callback does not hide the loading bar.
                Log.e("faqColab", "Error: " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("faqColab", "Processing webview url click...");
                // Loading the link in this WebView and returning true keeps navigation inside the
                // app instead of handing it to a browser.
                view.loadUrl(url);
                return true;
            }
        });

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("faq")
                .build());

        // Cache, history and cookies are cleared first, so the page is fetched fresh without
        // earlier session state.
        faqWebView.clearCache(true);
        faqWebView.clearHistory();
        CookieUtils.clearCookies(context);
        faqWebView.loadUrl(url);

        // Only the "m1" source keeps the settings button.
        if (!sourceScreen.equalsIgnoreCase("m1"))
            settingsButton.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Google Analytics
        tracker.setScreenName("Image~Faq");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        // Forwards the resume to the player fragment by hand, after this fragment's own resume.
        if (!sourceScreen.equalsIgnoreCase("grupos"))
            youtubeFragment.onResume();

        // youtubePlayer is null after onSaveInstanceState, onPause or onStop release it, so the
        // player is set up again here.
        if (!sourceScreen.equalsIgnoreCase("grupos") && youtubePlayer == null)
            initYoutubePlayer();

        // Set on each resume; each call replaces the listener set before.
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FaqConfigListener; any other activity fails attachment with a
        // ClassCastException.
        if (activity instanceof FaqConfigListener) {
            listener = (FaqConfigListener) activity;
        } else {
            throw new ClassCastException(
                    activity.toString()
                            + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    /**
     * When fragment attaches to activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Records the context only on the first MainActivity attach; onCreateView reads
        // preferences through it, so it must be set before the view is created.
        if (mainActivity == null) {
            if (context instanceof MainActivity) {
                mainActivity = (MainActivity) context;
                this.context = context;

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Releasing here as well as in onPause and onStop frees the player whichever of them runs;
        // setting the reference to null lets onResume rebuild it.
        if (youtubePlayer != null)
            youtubePlayer.release();
        youtubePlayer = null;

    }

    /**
     * Releases the YouTube player
     */
    @Override
    public void onPause() {
        super.onPause();
        if (youtubePlayer != null) {
            youtubePlayer.release();
        }
        youtubePlayer = null;
    }

    /**
     * Releases the YouTube player on stop
     */
    @Override
    public void onStop() {
        Log.d("ReproductorColaboracion", "Pasé al onStop");
        if (youtubePlayer != null)
            youtubePlayer.release();
        youtubePlayer = null;
        super.onStop();
    }

}
