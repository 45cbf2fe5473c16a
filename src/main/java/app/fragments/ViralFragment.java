/*
 * Shows the user's viral videos as a paged list under a header row, filled from ViralTask replies.
 * onCreateView reads the user id from shared preferences, starts the first page load and binds
 * ViralAdapter to the shared viralVideos list. onResult appends one row per shared link, so one
 * video can yield both a Twitter row and a Facebook row. onResume installs a scroll listener that
 * asks for the next page at the list end, and a click listener that either hands an unreviewed
 * video to the host through OnVideoOpenListener or opens its link in a viewer.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;
import com.squareup.picasso.Picasso;

import models.ViralVideo;

import helpers.ViralTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViralFragment extends Fragment
        implements ViralTask.ViralResultListener {

    /**
     * Callback the host activity must implement to receive videos that are not yet reviewed;
     * onAttach(Activity) refuses any host without it.
     */
    public interface OnVideoOpenListener {
        /**
         * Receives the link, video thumbnail, channel id, title, video id and the network code
         * ("t" or "f") as set in onResult.
         */
        void openVideo(String link, String videoThumbnail, String channelId, String title,
                       String videoId, String socialNetwork);
    }

    // Almacena la actividad enlazada
    protected MainActivity activity;
    // Almacena el contexto enlazado
    private static Context context;
    private Tracker analytics;
    private View rootView;
    private RelativeLayout layoutBar;
    private ListView listView;
    private View header;
    /**
     * Backing list shared with ViralAdapter; onResult appends to it, and its indexes are the list
     * positions minus one because of the header.
     */
    public List<ViralVideo> viralVideos = new ArrayList<>();
    public ArrayAdapter<ViralVideo> adapter;
    private String userId;
    /**
     * Host activity, cast in onAttach(Activity); notifyVideoOpen calls it without a null check.
     */
    private OnVideoOpenListener listener;

    // Banderas globales
    private boolean firstLoad = true;
    /**
     * Becomes true once a reply parses as JSON; while it holds, a recreated view on the same
     * instance skips the first load and rebinds to the rows already kept.
     */
    private boolean loaded = false;

    // Paginación: último elemento que disparó una carga y página actual
    private int lastPosition = 0;
    /**
     * Zero-based page index; starts at 0 and only grows in the scroll listener.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {

        // Inicializar la vista
        rootView = inflater.inflate(R.layout.lista_defoult, container, false);
        layoutBar = rootView.findViewById(R.id.layoutbar);
        listView = rootView.findViewById(R.id.lista_estandar);

        // Proceder a obtener el ID del usuario
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Null when no id is stored; it is passed unchanged to ViralTask.
        userId = sharedPreferences.getString("userid", null);

        // Preparar el header para la lista
        LayoutInflater inflaterHeader = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = inflaterHeader.inflate(R.layout.header_defecto, null);
        TextView headerText = header.findViewById(R.id.tv_header_default);
        headerText.setText(getString(R.string.texto_header_mis_virales));

        // The header takes list position 0, so click positions and the scroll listener's item
        // counts include it.
        listView.addHeaderView(header);

        // "Ambientar" la pantalla con una vista "tipo"
        listView.setEmptyView(rootView.findViewById(R.id.empty));

        // Cargar el primer lote de videos virales
        if (!loaded) {
            // Loads page 0 on the first view; later pages come only from the scroll listener.
            loadPage(page);
        }

        // Asignar el adapter
        adapter = new ViralAdapter();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        // Obtener el rastreador de Google Analytics
        analytics = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enviar a Google Analytics la ubicación actual para el estado de "Mis videos virales"
        analytics.setScreenName("Image~MisVideosVirales");
        analytics.send(new HitBuilders.ScreenViewBuilder().build());

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // lastItem is one past the last visible position, header included. Example: header
                // plus 10 videos gives totalItemCount 11; with firstVisibleItem 5 and 6 visible,
                // lastItem is 11, and (0 + 1) * 10 = 10 <= 11, so page 1 is requested.
                final int lastItem = firstVisibleItem + visibleItemCount;
                // A short last page keeps the count below (page + 1) * 10, so no further pages are
                // requested.
                if (lastItem == totalItemCount && (page + 1) * 10 <= totalItemCount) {
                    // onScroll fires repeatedly at the same end; lastPosition blocks a second
                    // request until the item count has grown.
                    if (lastPosition != lastItem) {
                        Log.d("CARGAR MAS", "porque currentPage era: "
                                + (page + 1) * 10 + "<= " + totalItemCount);
                        page++;
                        firstLoad = false;
                        loadPage(page);
                        lastPosition = lastItem;
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Position 0 is the header, so no video is looked up for it.
                ViralVideo viralVideo = null;

                // La posición 0 es el header
                if (position != 0)
                    viralVideo = viralVideos.get(position - 1);

                // A video whose REVISADO value is "0" goes to the host instead of being opened;
                // the return keeps it from also opening its link.
                if (position > 0)
                    if (viralVideo.getReviewed().equalsIgnoreCase("0")) {
                        // Pasar todos los datos del vídeo
                        notifyVideoOpen(viralVideo.getLink(), viralVideo.getVideoThumbnail(),
                                viralVideo.getChannelId(), viralVideo.getTitle(),
                                viralVideo.getId(), viralVideo.getSocialNetwork());
                        return;
                    }

                // Abrir el link del video
                try {
                    Log.d("Error-Viralizados", viralVideo.getLink());
                    // Opens the stored Twitter or Facebook link with ACTION_VIEW; any exception
                    // while starting it, such as no app handling the link, shows the error toast
                    // instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(viralVideo.getLink()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, context.
                                    getString(R.string.e_response),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // La actividad contenedora debe implementar OnVideoOpenListener
        if (!(activity instanceof OnVideoOpenListener)) {
            // Fails at attach time, so later calls through listener need no type check.
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
        listener = (OnVideoOpenListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first MainActivity attach stores activity and the static context that the
        // adapter, holders and tasks use; a host of another type leaves both unchanged.
        if (activity == null && context instanceof MainActivity) {
            activity = (MainActivity) context;
            this.context = context;
        }
    }

    @Override
    public void onResult(String result) {
        // A reply of "0" means no data and is ignored; isAdded drops replies that arrive after the
        // fragment has left its activity.
        if (!result.equalsIgnoreCase("0")) {
            if (isAdded()) {
                // Parsear y mostrar la información en la vista
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    loaded = true;
                    // Each element can produce zero, one or two rows, because a link equal to "0"
                    // means the video has no post on that network. Example: LINK_TWITTER "0" and
                    // LINK_FACE holding a URL add a single "f" row.
                    JSONArray jsonArray = jsonObject.optJSONArray("listar_mis_virales");
                    int arraySize = jsonArray.length();

                    for (int i = 0; i < arraySize; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        String id = object.optString("ID_VIDEO");
                        String channelId = object.optString("ID_CANAL");
                        String title = object.optString("TITULO");
                        String linkTwitter = object.optString("LINK_TWITTER");
                        String linkFacebook = object.optString("LINK_FACE");
                        String userThumb = object.optString("MINIATURA_USUARIO");
                        String thumb = object.optString("MINIATURA_VIDEO");
                        String status = object.optString("REVISADO");

                        ViralVideo viralVideo;
                        // The "t" row is added before the "f" row, so a video shared on both
                        // networks shows its Twitter row first.
                        if (!linkTwitter.equalsIgnoreCase("0")) {
                            viralVideo = new ViralVideo(id, channelId, title,
                                    "t", linkTwitter, userThumb, thumb, status);
                            viralVideos.add(viralVideo);
                        }

                        if (!linkFacebook.equalsIgnoreCase("0")) {
                            viralVideo = new ViralVideo(id, channelId, title,
                                    "f", linkFacebook, userThumb, thumb, status);
                            viralVideos.add(viralVideo);
                        }

                        // Refreshes after each element, so rows appear even if a later element
                        // fails to parse.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Rows added before a parse error stay in the list.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Caches a row's child views; it is stored as the row's tag so recycled rows skip the view
     * lookups.
     */
    static class ViralHolder {
        RelativeLayout container;
        CircularImageView userThumb;
        ImageView videoThumb;
        ImageView icon;
        TextView title;

        ViralHolder(View view) {
            container = view.findViewById(R.id.relativeLayout5);
            userThumb = view.findViewById(R.id.ip_miniatura_user);
            videoThumb = view.findViewById(R.id.ip_miniatura_video);
            icon = view.findViewById(R.id.ip_icono);
            title = view.findViewById(R.id.ip_titulo);
        }

        public void loadUserThumb(String url) {
            // Shows the no_image placeholder until the picture loads.
            Picasso.with(context).load(url).placeholder(R.mipmap.no_image).into(userThumb);
        }

        public void loadVideoThumb(String url) {
            Picasso.with(context).load(url).placeholder(R.mipmap.no_image).into(videoThumb);
        }
    }

    public class ViralAdapter extends ArrayAdapter<ViralVideo> {
        public ViralAdapter() {
            super(context, R.layout.item_viralizado, viralVideos);
        }

        /**
         * Devuelve una o varias filas para el ListView
         *
         * @param position    posición de la fila
         * @param convertView fila en blanco
         * @param parent      vista padre
         * @return row
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViralHolder holder;
            View row = convertView;

            // A new row is inflated only when the list has no recycled one to reuse.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.item_viralizado, parent, false);
                holder = new ViralHolder(row);

                //Guarda la referencia al objeto de la fila
                row.setTag(holder);

                Log.d("DETECTAR", "Creando una nueva fila");
            } else {
                //Recupera las referencias a los objetos de la fila
                holder = (ViralHolder) row.getTag();
                Log.d("DETECTAR", "reciclando");
            }

            // Obtener el video de la fila
            ViralVideo viralVideo = viralVideos.get(position);

            // Cargar los datos sobre el view holder
            holder.loadUserThumb(viralVideo.getUserThumbnail());
            holder.loadVideoThumb(viralVideo.getVideoThumbnail());
            // Code "f" shows the Facebook icon; any other value, "t" included, shows the Twitter
            // icon.
            if (viralVideo.getSocialNetwork().equals("f")) {
                holder.icon.setImageResource(R.mipmap.ic_facebook);
            } else {
                holder.icon.setImageResource(R.mipmap.ic_twitter);
            }
            holder.title.setText(viralVideo.getTitle());

            return (row);
        }
    }

    /**
     * Lanza la tarea que recoge la lista de videos virales
     *
     * @param pag número de página a cargar
     */
    private void loadPage(int pag) {
        String currentPage = Integer.toString(pag);

        // The reply comes back through onResult, since the task's listener is this fragment.
        ViralTask viralTask = new ViralTask(context, layoutBar);
        viralTask.listener = this;
        // Arguments go in the order "2", user id, then the page number as text.
        viralTask.execute("2", userId, currentPage);
    }

    private void notifyVideoOpen(String link, String videoThumbnail, String channelId,
                                 String title, String videoId, String socialNetwork) {
        // Forwards the values unchanged to the host activity stored in onAttach(Activity).
        listener.openVideo(link, videoThumbnail, channelId, title, videoId, socialNetwork);
    }
}
