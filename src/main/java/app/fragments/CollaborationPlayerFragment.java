/*
 * Shows one channel's videos in a list under an embedded YouTube player, and hands off to the host
 * activity for collaborating or mentioning. onCreateView reads the channel and assignment values
 * from the arguments, builds the list with a header and starts a CollabTask. onListLoaded then
 * fills the shared videos list, shows the first title and initializes the player, whose success
 * callback cues that first video. Pausing, stopping and saving state release the player, and
 * onResume initializes it again once a first video id is known. The two buttons pass the channel
 * values through dispatchCollab to the activity, which must implement CollabNavigationListener.
 */
package app.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import models.ChannelVideoItem;
import helpers.ApiConfig;
import helpers.CollabTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the player's initialization listener and the CollabTask callback, so the task's
 * results and the player handle both arrive on this instance.
 */
public class CollaborationPlayerFragment extends Fragment implements YouTubePlayer.OnInitializedListener, CollabTask.CollabCallback {

    /**
     * Static, so every instance shares it; it starts as the default key and is replaced by
     * pickConfigKey() in each onCreateView, before any player or thumbnail initializes with it.
     */
    private static String apiKey = ApiConfig.defaultApiKey;
    /**
     * Static and set only in onAttach when the host is a MainActivity; onCreateView, the adapter
     * and Picasso loading all read it, so it must be set before the view is built.
     */
    private static Context appContext;
    public ArrayAdapter<ChannelVideoItem> adapter; //Lista que contiene las miniaturas y titulos de los videos
    protected MainActivity mainActivity;
    /**
     * Backing array of the adapter, so items added here show after notifyDataSetChanged; list
     * position p shows videos.get(p - 1) because the header takes position 0.
     */
    public List<ChannelVideoItem> videos = new ArrayList<>();
    YouTubePlayerSupportFragment player; //fragmento donde se ejecutan los videos
    private String thumbnailUrl;
    private View rootView, headerView;
    private ListView lista;
    private RelativeLayout barLayoutRepro;
    private TextView titulobasico; // titulo del video
    private TextView collabButton;  // boton (icono) que envia a colaborar
    private TextView mentionButton;  // boton (icono) que envia a mencionar
    /**
     * Argument "method"; when it is "1" (any case) the instructions text changes and the
     * collaborate button is hidden.
     */
    private String method;
    private String id_canal;  // el id del usuario o dueño de este canal
    private String channelTitle;
    private String subscribers;
    /**
     * Sent unchanged in mode m1; in mode m2 the two assigned values are sent only when miC is
     * "mm_01".
     */
    private String c_asignado;
    private String cp_asignado;
    private String miC;
    private String miCP;
    private String userId;
    private EventListener eventos;
    private String videoId; // ID del primer video de la lista, se carga al inicializar el player
    private boolean isPlayerReady;
    private boolean primeracarga = true;
    /**
     * Null whenever the player is released; every use checks for null, and onResume relies on null
     * to decide whether to initialize again.
     */
    private YouTubePlayer youTubePlayer; // reproductor de youtube
    private PlayerStateLogger estados;//variable para saber el estado de reproduccion del player
    private Tracker tracker;//analytics


    public CollaborationPlayerFragment() {
    }

    /**
     * Picks the four assignment values to send. For "m1" they go as read from the arguments. For
     * "m2" the own values become the literals "my_c" and "my_cp", and the assigned ones are kept
     * only when miC equals "mm_01" ignoring case, otherwise they become "c" and "cp"; e.g. m2 with
     * miC "xx" sends c, cp, my_c, my_cp.
     */
    private void dispatchCollab(String mode) {
        String dispatchC = miC;
        String dispatchCp = miCP;
        String dispatchAssignedC = c_asignado;
        String dispatchAssignedCp = cp_asignado;

        if (mode.equalsIgnoreCase("m2")) {
            dispatchC = "my_c";
            dispatchCp = "my_cp";
            if ("mm_01".equalsIgnoreCase(miC)) {
                dispatchAssignedC = c_asignado;
                dispatchAssignedCp = cp_asignado;
            } else {
                dispatchAssignedC = "c";
                dispatchAssignedCp = "cp";
            }
        }

        // Arguments follow the interface order, with the assigned values before subs and the own
        // values last; all are strings, so a swap still compiles but sends the wrong data.
        navigationListener.openCollab(
            mode,
            id_canal,
            channelTitle,
            thumbnailUrl,
            dispatchAssignedC,
            dispatchAssignedCp,
            subscribers,
            dispatchC,
            dispatchCp
        );
    }

    /**
     * The listener is set before execute so that the answer to the literal "3" with this channel
     * id reaches onListLoaded on this fragment.
     */
    private void cargarListaInicial() {
        CollabTask task = new CollabTask(appContext, barLayoutRepro, primeracarga);
        task.listener = this;
        task.execute("3", id_canal);
    }

    /**
     * Required by CollabCallback; this screen ignores the result.
     */
    @Override
    public void onActionDone(String result) {
    }

    /**
     * Builds the view and starts loading; appContext must already be set by onAttach, and the
     * host's application must be an AnalyticsApplication or the tracker cast throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.reproductor_colaboracion, container, false);
        barLayoutRepro = (RelativeLayout) rootView.findViewById(R.id.layoutbar);

        // Each argument is read behind a null check, so a missing bundle leaves every field null
        // instead of throwing.
        Bundle bundle = this.getArguments();
        method = bundle != null ? bundle.getString("method") : null;
        thumbnailUrl = bundle != null ? bundle.getString("miniatura") : null;
        channelTitle = bundle != null ? bundle.getString("titulo_canal") : null;
        id_canal = bundle != null ? bundle.getString("id_su_canal") : null;
        c_asignado = bundle != null ? bundle.getString("c_asignado") : null;
        cp_asignado = bundle != null ? bundle.getString("cp_asignado") : null;
        miC = bundle != null ? bundle.getString("my_c") : null;
        miCP = bundle != null ? bundle.getString("my_cp") : null;
        subscribers = bundle != null ? bundle.getString("subs") : null;
        Log.d("ReproductorColaboracion", "C: " + miC + " CP: " + miCP);
        lista = (ListView) rootView.findViewById(R.id.lista_estandar);

        Log.d("config", "Lancé el reproductorColab");
        // Replaces the static key for every instance; later player and thumbnail initializations
        // use this value.
        apiKey = new ApiConfig().pickConfigKey();

        final SharedPreferences sharedPrefs = appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // userId is null if no "userid" was ever stored.
        userId = sharedPrefs.getString("userid", null);

        LayoutInflater inflater2 = (LayoutInflater) appContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as the list header, so list position 0 is this
        // header and the item click handler skips it.
        headerView = inflater2.inflate(R.layout.header_reproductor, null);
        // Added before setAdapter below, which older platform versions require for header views.
        lista.addHeaderView(headerView);

        TextView texto = (TextView) rootView.findViewById(R.id.textView15);
        collabButton = (TextView) rootView.findViewById(R.id.colaborar);
        mentionButton = (TextView) rootView.findViewById(R.id.btn_mencionar);

        if ("1".equalsIgnoreCase(method)) {
            texto.setText(getString(R.string.rep_Colab_inst));
            collabButton.setVisibility(View.GONE);
        }

        titulobasico = (TextView) rootView.findViewById(R.id.nombre_canal);
        // Shown while the adapter has no items, that is until onListLoaded adds the first one, or
        // for good when the response is "0".
        lista.setEmptyView(rootView.findViewById(R.id.empty));

        isPlayerReady = true;
        // Only created here; it is initialized once a video id is known, in onListLoaded or later
        // in onResume.
        player = YouTubePlayerSupportFragment.newInstance();
        estados = new PlayerStateLogger();
        eventos = new EventListener();

        // Added through the child manager so the player fragment lives inside this fragment's
        // layout and lifecycle.
        getChildFragmentManager().beginTransaction().add(R.id.youtube_layout, player).commit();

        //tracker de analytics
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Action").setAction("MiReproductor").build());

        videos.clear(); // a view made again lists the videos anew, not after the kept ones
        cargarListaInicial(); // Carga la lista de videos del canal con sus titulos, miniaturas e ID

        adapter = new MyListAdapter();

        lista.setAdapter(adapter);  //Estamos definiendo cual sera el adaptador que usaremos

        registerForContextMenu(lista);

        return rootView;
    }

    @Override
    public void onResume() {
        // The listeners are set again on each resume; each call replaces the previous listener, so
        // they do not stack.
        super.onResume();

        tracker.setScreenName("Image~MiReproductor");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        player.onResume();
        // The player released on pause comes back with the first video of the loaded list.
        if (youTubePlayer == null && videoId != null) {
            player.initialize(apiKey, this);
        }

        //LISTENERS
        collabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The player fragment is paused before the activity is asked to switch screens.
                if (player != null)
                    player.onPause();
                //icono que manda a la activity de colaborar
                dispatchCollab("m1");
            }
        });
        mentionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (player != null)
                    player.onPause();
                //icono que manda a la activity de colaborar
                dispatchCollab("m2");
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Row p shows videos.get(p - 1); e.g. tapping position 3 opens the video at index
                // 2.
                if (position != 0) {
                    ChannelVideoItem auxiliar = videos.get(position - 1);
                    try {
                        // First targets the YouTube app by package; if it is not installed,
                        // startActivity throws ActivityNotFoundException and the same watch URL is
                        // sent without a package, so any handler such as a browser can open it.
                        Intent lanzapp = new Intent(Intent.ACTION_VIEW);
                        lanzapp.setPackage("com.google.android.youtube");
                        String url = "https://www.youtube.com/watch?v=" + auxiliar.getVideoId();
                        lanzapp.setData(Uri.parse(url));
                        startActivity(lanzapp);

                    } catch (ActivityNotFoundException exp) {
                        Intent lanza = new Intent(Intent.ACTION_VIEW);
                        String url = "https://www.youtube.com/watch?v=" + auxiliar.getVideoId();
                        lanza.setData(Uri.parse(url));
                        startActivity(lanza);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time rather than on the first button click, since both buttons call
        // navigationListener.
        if (!(activity instanceof CollabNavigationListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }

        navigationListener = (CollabNavigationListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the first MainActivity seen; appContext is set in the same branch, so a host that
        // is not a MainActivity leaves both unset.
        if (mainActivity == null) {
            if (context instanceof MainActivity) {
                mainActivity = (MainActivity) context;
                appContext = context;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        Log.d("ReproductorColaboracion", "Llegue al onsavestate");
        // Releases the player before the state is saved; onResume initializes a new one when the
        // fragment comes back.
        if (youTubePlayer != null) {
            youTubePlayer.release();
            youTubePlayer = null;
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {


    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // Both branches keep the handle and set the listeners; only a fresh player is given
        // videoId through cueVideo, which loads it without starting playback, while a restored
        // player keeps what it had.
        if (wasRestored) {
            youTubePlayer = player;
            youTubePlayer.setPlaybackEventListener(estados);
            youTubePlayer.setPlayerStateChangeListener(eventos);
        } else {
            youTubePlayer = player;
            youTubePlayer.setPlaybackEventListener(estados);
            youTubePlayer.setPlayerStateChangeListener(eventos);
            youTubePlayer.cueVideo(videoId);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Same release as in the other lifecycle callbacks; after it, clicks no longer reach the
        // player until onResume initializes it again.
        if (youTubePlayer != null) {
            youTubePlayer.release();
            youTubePlayer = null;
        }
    }

    @Override
    public void onStop() {
        Log.d("ReproductorColaboracion", "Pasé al onStop");
        // Released before super.onStop, so the handle is null for any later callback.
        if (youTubePlayer != null) {
            youTubePlayer.release();
            youTubePlayer = null;
        }
        super.onStop();
    }


    @Override
    public void onSaved(String result) {

    }

    @Override
    public void onListLoaded(String response) {
        // A response of "0", in any case, means there is nothing to list, and results that arrive
        // after the fragment is detached are dropped.
        if (!response.equalsIgnoreCase("0") && isAdded()) {
            try {
                JSONObject jObj = new JSONObject(response);
                JSONArray jArray = jObj.getJSONArray("listar_videos"); // baja el array guardo el jason enviado

                // optString gives an empty string for a missing key, so an item lacking a field
                // still gets a row.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject innerObject = jArray.getJSONObject(i);
                    String videoTitle = innerObject.optString("TITULO");
                    String videoThumbnail = innerObject.optString("MINIATURA");
                    String videoEtiqueta = innerObject.optString("ETIQUETA");
                    String videoId = innerObject.optString("ID_VIDEO");
                    // Every item gets a fixed "0" as its last constructor value.
                    String videoNegativos = "0";
                    // Only the first video fills the title and videoId and starts the player; the
                    // success callback then cues this id.
                    if (i == 0) {
                        titulobasico.setText(videoTitle);
                        this.videoId = videoId;
                        player.initialize(apiKey, this);

                    }
                    ChannelVideoItem originalItem = new ChannelVideoItem(videoId, videoTitle, videoThumbnail, videoNegativos);
                    videos.add(originalItem);
                    // Called for each item, so rows appear as they are added; on a JSONException
                    // only the error is printed and the items added before it stay in the list.
                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Implemented by the host activity and checked in onAttach; receives the mode ("m1" or "m2")
     * and the values chosen by dispatchCollab.
     */
    public interface CollabNavigationListener {
        public void openCollab(String modo, String id_canal, String channelTitle,
                               String thumbnail, String c_asignado, String cp_asignado, String subs,
                               String myC, String myCP);
    }

    private CollabNavigationListener navigationListener;

    // PlayerListeners son como los MediaPlayer listener que setean funciones para eventos
    private final class PlayerStateLogger implements YouTubePlayer.PlaybackEventListener {

        public PlayerStateLogger() {
        }

        @Override
        public void onBuffering(boolean arg0) {
            Log.d("Youtube", "cargando");
        }

        @Override
        public void onPaused() {
            Log.d("Youtube", "pausado");
        }

        @Override
        public void onPlaying() {

            Log.d("Youtube", "Comenzamos");
        }

        @Override
        public void onSeekTo(int arg0) {
            Log.d("Youtube", "Salto");
        }

        @Override
        public void onStopped() {

            Log.d("Youtube", "Detenido");
        }
    }

    // Listener para escuchar los eventos del player
    private final class EventListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason arg0) {
        }

        @Override
        public void onLoaded(String arg0) {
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
    }

    /**
     * Positions here exclude the header, because the ListView wraps this adapter once a header is
     * added, so getView reads videos.get(position) directly.
     */
    public class MyListAdapter extends ArrayAdapter<ChannelVideoItem> { //adaptador es una clase que define laestructura y funcion de nuestra lista.

        public MyListAdapter() {
            super(appContext, R.layout.item_reproductor, videos);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) { //Estructura que maneja nuestra lista y crea filas nuevas con parent.
            String detectar;
            //getview preguntara por una tabla con contenidos
            ViewHolder viewHolder;
            // A recycled row already carries its holder in the tag, so the lookups in ViewHolder
            // run once per row.
            if (convertView == null) { //convertview si es null o no

                LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_reproductor, parent, false); // convierte el parametro a una vista (inflado)
                viewHolder = new ViewHolder(convertView); // integro una vista como base del holder
                convertView.setTag(viewHolder);
                detectar = "Creando una nueva fila";

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                detectar = "reciclando";
            }

            Log.d("DETECTAR", detectar); // Esto anuncia si crea o esta reciclando vista

            ChannelVideoItem currentItem = videos.get(position); // elemento de la fila actual
            //Setter

            viewHolder.loadThumbnail(currentItem.getThumbnailUrl());
            viewHolder.titleView.setText(currentItem.getTitle());

            if (currentItem.getVideoId() != null) {
                Log.d("config", "Lancé el reproductorColab 2");
                viewHolder.thumbnail.initialize(apiKey, new ThumbnailLoadListener(currentItem.getVideoId(), currentItem.getTitle()));
            }


            return convertView;
        }

    }

    //ThumbnailLoadListener me indica que paso cuando carga la miniatura, es una clase interna
    //que se usa en listeners.
    private class ThumbnailLoadListener implements YouTubeThumbnailView.OnInitializedListener { // implementa por que es otra forma de definir otras funciones como un abstracto

        /**
         * Kept for each bind, so the click handler cues the video and shows the title of the row
         * it was created for.
         */
        String videoId;
        String title;


        public ThumbnailLoadListener(String videoId, String title) {
            this.videoId = videoId;
            this.title = title;
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView thumbnail, YouTubeInitializationResult errorReason) {

        }

        @Override
        // Si la miniatura se carga la setteo y lo activo
        public void onInitializationSuccess(YouTubeThumbnailView thumbnail, YouTubeThumbnailLoader thumbnailLoader) {
            // A recycled row's earlier loader is released; the row keeps only its latest one.
            if (thumbnail.getTag() instanceof YouTubeThumbnailLoader) {
                ((YouTubeThumbnailLoader) thumbnail.getTag()).release();
            }
            thumbnail.setTag(thumbnailLoader);
            // The loader puts the preview for this id into the view, over whatever Picasso drew
            // before.
            thumbnailLoader.setVideo(this.videoId);

            // A tap on the thumbnail cues this video in the embedded player without starting it
            // and shows its title; while the player is released, only the title changes.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (youTubePlayer != null) {
                        youTubePlayer.cueVideo(videoId);
                    }
                    titulobasico.setText(title);
                }
            });


        }
    }

    /**
     * Static, so it holds no reference to the fragment; it reaches a context only through the
     * static appContext.
     */
    static class ViewHolder {
        YouTubeThumbnailView thumbnail;
        TextView titleView;


        ViewHolder(View view) {

            thumbnail = (YouTubeThumbnailView) view.findViewById(R.id.ip_miniatura_reproductor);
            titleView = (TextView) view.findViewById(R.id.ip_titulo_reproductor);
        }


        public void loadThumbnail(String thumbnailUrl) {

            // Loads the list's thumbnail URL into the same view the YouTube thumbnail loader also
            // writes to.
            com.squareup.picasso.Picasso.with(appContext).load(thumbnailUrl).into(this.thumbnail);
        }
    }
}
