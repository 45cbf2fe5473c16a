/*
 * Lets the user paste a video link, pulls the video id out of it and looks the video up through
 * VideoPoolTask, then accepts it only when the video's channel id matches the user id stored in
 * preferences. The lookup result is kept in fields that the second button, onResume and the
 * dialogs read later, so the lookup must finish before that button does anything. With method 1
 * the verified video goes to the host activity through VideoUploadListener. With method 2 the
 * description must contain a fixed promo link before a sponsor request goes to SponsorRequestTask,
 * and a failed check starts a 15-minute wait that is saved in preferences. appContext must be set
 * in onAttach(Context) before onCreateView reads preferences.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.squareup.picasso.Picasso;

import com.google.gson.Gson;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import models.SearchResponse;
import models.VideoListResponse;

import helpers.SponsorRequestTask;
import helpers.VideoPoolTask;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Both task callback interfaces are implemented here because searchVideo and submitSponsorRequest
 * register this fragment as the task's listener, so every server reply comes back into the methods
 * below.
 */
public class UploadVideoFragment extends Fragment implements SponsorRequestTask.ResponseCallback, VideoPoolTask.PoolResultListener {
    private View rootView;
    private Button verifyButton;
    private Button tutorialButton;
    private TextView tvInstruction;
    private TextView tvHeader;
    private EditText searchInput;
    private String userId;
    private String blockedFlag;
    private String videosFlag;
    private com.google.android.gms.analytics.Tracker tracker;
    private TextView tvDescription;
    /**
     * Static, so it is shared by every instance of this fragment; it is set only on the first
     * attach to a MainActivity and is used for preferences, toasts and as the activity context the
     * dialogs need.
     */
    private static Context appContext;
    private SharedPreferences prefs;
    /**
     * Epoch milliseconds until which sponsor checks are refused; 0, the default when "time" is
     * absent, means no wait.
     */
    private long cooldownEnd;
    private VideoUploadListener listener;
    /**
     * Read from the "metodo" argument: 1 is the upload path, 2 the sponsor path, and 0 when there
     * are no arguments, in which case a non-empty link on the verify button leads to no action.
     */
    private int method;
    private ImageView ivProfile;
    private TextView tvTitle;
    private String channelId;
    private Boolean verified;
    private String videoTitle;
    private String videoAuthor;
    private String videoDescription;
    private String thumbUrl;
    private String liveState;
    private int videoCount;
    protected MainActivity mainActivity;
    /**
     * Video id from the last link that passed the pattern; it blocks a repeat lookup of the same
     * id and is later passed on as the video id.
     */
    private String lastVideoLink;

    Gson gson;
    /**
     * Paging token from the last list reply; onSecondResult appends that reply's items to
     * videoItems and refreshes adapter.
     */
    private String nextToken;
    public List<VideoListResponse.VideoItem> videoItems;
    public ArrayAdapter<VideoListResponse.VideoItem> adapter;
    private boolean loaded=false;

    //****************Ciclo vida de la clase
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        rootView= inflater.inflate(R.layout.fragment_subir_video, container, false);
        // getArguments() is null-checked, so a fragment created without a bundle falls back to
        // method 0.
        method= getArguments() != null ? getArguments().getInt("metodo") : 0;
        // appContext must already be set by onAttach(Context), which the fragment lifecycle runs
        // before this method.
        prefs= appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        //Atributos usuario
        userId=prefs.getString("userid",null);
        blockedFlag=prefs.getString("user_bloqued",null);
        videosFlag=prefs.getString("videos",null);
        // Reloading the saved wait here keeps the 15-minute block in force after the fragment is
        // recreated.
        cooldownEnd=prefs.getLong("time",0);
        //initializing views
        tvDescription =(TextView)rootView.findViewById(R.id.tv_hp_descripcion);
        ivProfile=(ImageView)rootView.findViewById(R.id.iv_vc_perfil);
        tvTitle=(TextView)rootView.findViewById(R.id.tv_fsv_titulo);
        tvInstruction=(TextView)rootView.findViewById(R.id.textView50);
        tvHeader=(TextView)rootView.findViewById(R.id.textView51);
        searchInput =(EditText)rootView.findViewById(R.id.et_busqueda_por_titulo);
        verifyButton =(Button)rootView.findViewById(R.id.btn_vc_verificar);
        tutorialButton=(Button)rootView.findViewById(R.id.btn_tutorial_is);
        verified=false;

        // Only the first notice string is wrapped in red bold markup; Html.fromHtml turns the
        // markup into styled text for the TextView.
        String message = "<p><span style='color: #ff0000;'><strong>"+getString(R.string.header_sv_aviso1)+" </strong></span>"+getString(R.string.header_sv_aviso2);
        tvDescription.setText(Html.fromHtml(message));


        // The cast requires the application class to be AnalyticsApplication; anything else throws
        // here.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        gson=new Gson();
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link =searchInput.getText().toString();
                if (!link.equalsIgnoreCase("") && tvTitle != null) {
                    //Si es por video o por patrocinado y la espera es menor al momento actual
                    if (method == 1 || (method == 2 && cooldownEnd <=Calendar.getInstance().getTimeInMillis())) {
                        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
                        Matcher matcher = pattern.matcher(link);
                        if (matcher.find()) {
                            // On the first search lastVideoLink is null, and
                            // equalsIgnoreCase(null) is false, so the lookup runs.
                            if  (!matcher.group().equalsIgnoreCase(lastVideoLink)) {
                                // The id is stored before the reply arrives, so the same link is
                                // refused as a repeat even if its lookup failed.
                                lastVideoLink=matcher.group();
                                searchVideo(lastVideoLink);
                            } else if (isAdded())
                                Toast.makeText(getActivity(), getString(R.string.tv_fsv_video_already), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.t_error_link), Toast.LENGTH_LONG).show();
                    }else if (isAdded() && method == 2 && cooldownEnd >=Calendar.getInstance().getTimeInMillis())
                        Toast.makeText(getActivity(), getString(R.string.t_tiempo_muchas_veces), Toast.LENGTH_LONG).show();


                } else
                    Toast.makeText(getActivity(), getString(R.string.tv_login_by_video_missing_link), Toast.LENGTH_LONG).show();


            }
        });

        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debug log only; the branches below depend on liveState, which onFirstResult
                // fills in.
                Log.d("SubirVideo","Sentí el botón");

                // liveState is set only by onFirstResult, and this button is made visible only
                // after a verified lookup, which always runs after it is set. "none" is the value
                // for a video that is neither live nor scheduled.
                if (isAdded() && method == 1 && liveState.equalsIgnoreCase("none"))
                    submitVideoUpload(lastVideoLink,videoTitle,thumbUrl,videoAuthor);
                else if (isAdded() && method == 2 && liveState.equalsIgnoreCase("none"))
                    verifySponsor(videoDescription, lastVideoLink, videoTitle, thumbUrl);
                else if (isAdded() && !liveState.equalsIgnoreCase("none"))
                    Toast.makeText(appContext, appContext.getString(R.string.error_live), Toast.LENGTH_LONG).show();
            }
        });
        return rootView;
    }


    /**
     * Re-applies the verified layout when the lookup fields survived while the view was rebuilt,
     * using the same channel check as showVerifiedChannel; otherwise it only warns about a known,
     * non-matching channel.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A screen-view hit is sent on every resume, not only the first.
        tracker.setScreenName("Image~subirVideo");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        if(isAdded() && channelId!=null && channelId.equalsIgnoreCase(userId) && videoTitle!=null && videoAuthor!=null && thumbUrl!=null && ivProfile !=null){
            Picasso.with(appContext).load(thumbUrl).into(ivProfile);
            tvInstruction.setText(getString(R.string.tv_fsv_instruccion3));
            ivProfile.setVisibility(View.VISIBLE);
            tvHeader.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(videoTitle);

            tutorialButton.setVisibility(View.VISIBLE);
            verifyButton.setVisibility(View.GONE);

            verified=true;

        }else{
            if (channelId!=null && !channelId.equalsIgnoreCase(userId) )
                Toast.makeText(getActivity(), appContext.getString(R.string.t_canal_incorrect), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Enforces that the host implements VideoUploadListener, otherwise attaching throws
     * ClassCastException; in androidx the super call in onAttach(Context) passes through this
     * overload when the host is an activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (activity instanceof VideoUploadListener) {
            listener = (VideoUploadListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The mainActivity null check means only the first attach to a MainActivity sets the
        // shared static appContext.
        if(mainActivity == null && context instanceof  MainActivity){
            mainActivity=(MainActivity) context;
            appContext=context;
        }
    }


    //****************Respuesta de servicios
    @Override
    public void onFirstResult(String s) {
        // The "nippet" substring test is a cheap guard that the reply carries a snippet. Only the
        // first item is read, and its fields feed showVerifiedChannel, onResume and the second
        // button.
        if(isAdded() && s!=null && s.contains("nippet")){
            SearchResponse response= gson.fromJson(s, SearchResponse.class);
            channelId=response.items().get(0).snippet().channelId();
            videoTitle=response.items().get(0).snippet().title();
            videoAuthor=response.items().get(0).snippet().channelTitle();
            videoDescription=response.items().get(0).snippet().getDescription();
            liveState=response.items().get(0).snippet().liveBroadcastContent();
            thumbUrl=response.items().get(0).snippet().thumbnails().high().url();
            showVerifiedChannel(channelId, videoTitle, videoAuthor, thumbUrl);
        }else if (isAdded()){
            Toast.makeText(getActivity(), appContext.getString(R.string.t_error_link), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * "200" confirms the sponsor request and opens the dialog that ends the flow, "203" shows its
     * own message, and any other non-null reply shows a generic error; replies that arrive after
     * the fragment is detached are dropped.
     */
    @Override
    public void onSponsorRegistered(String s) {
        if(s!=null && isAdded()){
            if(s.equalsIgnoreCase("200")){
                Toast.makeText(appContext, appContext.getString(R.string.sponsor_sucess), Toast.LENGTH_LONG).show();
                showSponsorSuccessDialog();
            }else if (s.equalsIgnoreCase("203")){
                Toast.makeText(appContext, appContext.getString(R.string.e_promocionado_este_mes), Toast.LENGTH_LONG).show();
            }else
                Toast.makeText(appContext, appContext.getString(R.string.e_response), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onThirdResult(String s) {
        if (!s.equalsIgnoreCase("1")) {
            s.equalsIgnoreCase("2");
        }
    }

    /**
     * Parses a page of videos, keeps the next-page token, strips entries without a video id and
     * appends the rest to the shared list.
     */
    @Override
    public void onSecondResult(String s) {
        VideoListResponse videoListResponse= gson.fromJson(s, VideoListResponse.class);

        nextToken=videoListResponse.nextToken();

        for(int i=0;i<videoListResponse.items().size();i++){
            // i-- after a removal re-checks the same index, which now holds the next element. With
            // [a, null, null, b], index 1 is removed twice and the page keeps [a, b].
            if (videoListResponse.items().get(i).videoId() == null) {
                videoListResponse.items().remove(i);
                i--;
            }
        }

        videoItems.addAll(videoListResponse.items());

        // The adapter must be told after addAll so the list view redraws with the appended items.
        adapter.notifyDataSetChanged();
    }



    @Override
    public void onSponsorResult(String s) {

    }

    @Override
    public void onSponsorClaimed(String s) {

    }

    /**
     * "200" saves user_bloqued = "1" synchronously with commit, "0" changes nothing, and any other
     * value is treated as a count shown inside the blocking dialog.
     */
    @Override
    public void onFourthResult(String s) {
        if(s!=null && isAdded()){
            if(s.equalsIgnoreCase("200") || s.equalsIgnoreCase("0")){
                if (s.equalsIgnoreCase("200") && isAdded())
                    appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("user_bloqued","1").commit();
            }else{
                    showBlockedDialog(s);
             }}
    }


    //****************Metodos Universales
    private void verifySponsor(String description, String videoId, String videoTitle, String thumbUrl){
        // Pattern.quote makes the dot literal and CASE_INSENSITIVE accepts any casing, so only the
        // exact text "bit.ly/GetApp" in the description counts. A found link leads to the
        // confirmation dialog; a missing link or a null description starts the wait.
        if(isAdded() && description != null ) {
            Pattern pattern = Pattern.compile(Pattern.quote("bit.ly/GetApp"), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(description);
            if (matcher.find()) {
                confirmSponsorLink(userId, videoId, videoTitle, thumbUrl, description);
            } else {
                // 15 * 60 * 1000 = 900000 ms, so the next sponsor attempt is refused for 15
                // minutes.
                cooldownEnd = Calendar.getInstance().getTimeInMillis() + 15 * 60 * 1000;
                // Both the field and the preference are set, so the click check sees the wait now
                // and onCreateView sees it after a restart; apply writes asynchronously.
                appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putLong("time", cooldownEnd).apply();
                showCooldownDialog();
            }
        }else{
            cooldownEnd = Calendar.getInstance().getTimeInMillis() + 15 * 60 * 1000;
            appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putLong("time", cooldownEnd).apply();
            showCooldownDialog();
        }
    }

    //Metodo cuando se confirma que el link está relacionado con el canal incluyendo el enlace dentro de la descripción.
    private void confirmSponsorLink(final String userId, final String videoId, final String videoTitle, final String thumbUrl, final String description){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(appContext);
        builder1.setTitle(getString(R.string.alert_sponsor_link_detect_t));
        builder1.setMessage(getString(R.string.alert_sponsor_link_detect_d));
        builder1.setPositiveButton(
                getString(R.string.ad_aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        submitSponsorRequest(userId, videoId, videoTitle, thumbUrl, description);
                    }
                });
        builder1.setNegativeButton(
                getString(R.string.ad_cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert12 = builder1.create();
        alert12.show();
    }

    //Metodo para terminar el proceso de patrocínio
    private void finishSponsor(){
        listener.onUploadFinished();
    }

    /**
     * Shows the verified state only when the video's channel id equals the stored user id. A
     * mismatched channel shows the wrong-channel toast, and a null channel id shows the prefixed
     * connection error.
     */
    private void showVerifiedChannel(String channelId, String videoName, String author, String thumbUrl){
        if (isAdded() && channelId != null && channelId.equalsIgnoreCase(userId)){
            Picasso.with(appContext).load(thumbUrl).into(ivProfile);
            tvInstruction.setText(getString(R.string.tv_fsv_instruccion3));
            ivProfile.setVisibility(View.VISIBLE);
            tvHeader.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(videoName);

            tutorialButton.setVisibility(View.VISIBLE);
            verifyButton.setVisibility(View.GONE);

            verified=true;
        } else if (isAdded() && channelId != null)
            Toast.makeText(getActivity(), appContext.getString(R.string.t_canal_incorrect), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getActivity(), "Error 657: " + appContext.getString(R.string.e_connection), Toast.LENGTH_LONG).show();

    }


    //*********************Servicios
    private void submitSponsorRequest(String userId, String videoId, String videoTitle, String thumbUrl, String description){
        // The leading "2" is the first argument the task receives, ahead of the user and video
        // data; the reply arrives through the ResponseCallback methods of this fragment.
        SponsorRequestTask sponsorTask = new SponsorRequestTask(appContext);
        sponsorTask.listener=this;
        sponsorTask.execute("2",userId, videoId, videoTitle, thumbUrl, description);

    }

    /**
     * The count is videoCount only when the "videos" preference is "1", otherwise "0". The fixed
     * "1" fills the interface's isNew argument.
     */
    private void submitVideoUpload(String videoId,String title,String thumbUrl,String author){
        String videosValue= prefs.getString("videos",null);
        String count = videosValue!=null && videosValue.equalsIgnoreCase("1") ? String.valueOf(videoCount) : "0";

        listener.uploadVideo(videoId,title,thumbUrl,author,"1", count);

    }

    private void searchVideo(String link){
        Log.d("config","Fui a buscar video");
        // The task is given this fragment as its listener, so the lookup result comes back through
        // the PoolResultListener methods; "9" is the first argument it receives, ahead of the
        // extracted id.
        VideoPoolTask vtask = new VideoPoolTask(appContext);
        vtask.listener=this;
        vtask.execute("9", link);

    }

    //*********************Diálogos
    private void showBlockedDialog(String counter) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(appContext);
        builder1.setTitle(getString(R.string.alerta_bloqueo_titulo));
        builder1.setMessage(getString(R.string.texto_bloqueo1)+" "+counter+" "+getString(R.string.texto_bloqueo2));
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                getString(R.string.ad_aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("subirVideos").setAction("click").setLabel("bloqueo").build());
                        finishSponsor();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Not cancelable, so the user must accept before the flow ends through finishSponsor.
     */
    private void showSponsorSuccessDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(appContext);
        builder1.setTitle(getString(R.string.alert_sv_sponsor_t));
        builder1.setMessage(getString(R.string.alert_sv_sponsor_d));
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                getString(R.string.ad_aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishSponsor();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Shown whenever the 15-minute wait starts; its single button ends the flow, so the user
     * leaves the screen instead of retrying.
     */
    private void showCooldownDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(appContext);
        builder1.setTitle(getString(R.string.error_sponsor_titulo));
        builder1.setMessage(getString(R.string.error_sponsor));
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                getString(R.string.ad_entiendo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishSponsor();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    //****************Interfaz
    public interface VideoUploadListener{
        void uploadVideo(String videoId, String title, String thumbUrl, String description, String isNew, String videoCount);
        void onUploadFinished();
    }
}
