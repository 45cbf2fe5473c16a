/*
 * Lists the user's videos below a header and lets the user pick one, then sends the titles of up
 * to four most-viewed related videos to the server. onCreateView reads preferences and calls
 * loadFirstPage (VideoPoolTask code "4"). onFirstResult parses that reply with Gson into
 * videoItems and builds the adapter. Scrolling to the end while a nextPageUrl exists calls
 * loadNextPage (code "5"), whose reply onSecondResult appends. Picking a non-live row opens a
 * confirm dialog; accepting sends TitleRequestTask code "2". onSecondaryResult fills
 * representatives and sends code "3". onTertiaryResult copies view counts, sorts and sends code
 * "4". onQuaternaryResult shows a success dialog whose button calls VideoListener.onVideoFinished.
 * The static context from onAttach must be set before the view is made.
 */
package app.fragments;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.google.gson.Gson;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import models.RepresentativeItem;
import models.RepresentativeListResponse;
import models.RepresentativeUpdateResponse;
import models.VideoListResponse;

import helpers.TitleRequestTask;
import helpers.VideoPoolTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
* Clase que se utiliza para mostrar los videos de un usuario de forma estandar
*
* */
public class UploadVideoFragment2 extends Fragment implements TitleRequestTask.TitleResultListener, VideoPoolTask.PoolResultListener {

    protected MainActivity activity;
    /**
     * Null until the first page is parsed. The adapter wraps this same list, so onSecondResult's
     * appends appear after notifyDataSetChanged.
     */
    public List<VideoListResponse.VideoItem> videoItems;
    /**
     * Rows from the most recent pick; onSecondaryResult clears and refills it, and
     * onTertiaryResult sets their view counts.
     */
    public List<RepresentativeItem> representatives = new ArrayList<RepresentativeItem>();
    public ArrayAdapter<VideoListResponse.VideoItem> adapter;

    /**
     * Static, so every instance shares it. It is set only in onAttach(Context), for a MainActivity
     * host whose activity field is still null.
     */
    private static android.content.Context context;
    private View headerView;
    /**
     * Counts scroll-triggered loads; the page itself is chosen by nextPageUrl.
     */
    private int page = 0;

    private VideoListener listener;
    private SharedPreferences prefs;
    private View rootView;
    private android.widget.ListView listView;
    private TextView descriptionView;

    Gson gson;
    /**
     * Set once a reply is parsed. If it is already true when the view is made again, the existing
     * adapter is reattached instead of reloading.
     */
    private boolean loadedFlag = false;
    private int loadedCount;
    /**
     * Read from the arguments "title_opt1" and "title_opt2"; both are null when there are no
     * arguments. They are sent with request "4".
     */
    private String title1;
    private String title2;
    private String userId;
    private String userBlocked;
    /**
     * Page token from the latest list reply. Null means there is no further page, and the scroll
     * listener stops loading.
     */
    private String nextPageUrl;
    private boolean showProgress;
    /**
     * The last visible position that triggered a load, so the same list end asks only once.
     */
    private int lastScrollPosition;
    /**
     * The "videos" preference as read at view creation; onFirstResult writes a new value depending
     * on it.
     */
    private String videosFlag;
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private android.widget.RelativeLayout layoutBar;

    /**
     * Must be implemented by the host activity; onAttach(Activity) throws ClassCastException
     * otherwise.
     */
    public static interface VideoListener {

        public void onVideoFinished();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lista_defoult, container, false);

        this.title1 = getArguments() != null ? getArguments().getString("title_opt1") : null;
        this.title2 = getArguments() != null ? getArguments().getString("title_opt2") : null;

        // Reference to layout
        layoutBar = (android.widget.RelativeLayout) rootView.findViewById(R.id.layoutbar);
        listView = (android.widget.ListView) rootView.findViewById(R.id.lista_estandar);

        prefs = context.getSharedPreferences("MyPrefsFile", android.content.Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        userBlocked = prefs.getString("user_bloqued", null);
        videosFlag = prefs.getString("videos", null);

        //Inflating header layout
        android.view.LayoutInflater inflater2 = (android.view.LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        // Instance for Header
        headerView = inflater2.inflate(R.layout.header_subir_video, null);

        // Add header to listview
        listView.addHeaderView(headerView);

        // Set Empty View to listview
        listView.setEmptyView(rootView.findViewById(R.id.empty));

        //find header references
        descriptionView = (TextView) headerView.findViewById(R.id.tv_hp_descripcion);
        // Built as HTML so Html.fromHtml shows the first string in bold red, followed by the
        // second.
        String headerHtml = "<p><span style='color: #ff0000;'><strong>" + getString(R.string.fvrepresent_header1) + " </strong></span>" +
                getString(R.string.fvrepresent_header2);

        descriptionView.setText(android.text.Html.fromHtml(headerHtml));

        // Only the first creation requests videos; a later one reuses the adapter already built.
        if (!this.loadedFlag) {
            loadFirstPage();
        } else {
            // A view made again (e.g. on Back) shows the videos already loaded.
            listView.setAdapter(adapter);
        }

        //analytics
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        analyticsTracker = application.getTracker();
        //gson to parse JSON string
        gson = new Gson();

        // A screen view is sent each time the view is created.
        analyticsTracker.setScreenName("Image~subirVideo");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //Scroll listener used to load pages
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int lastItem = firstVisibleItem + visibleItemCount;
                // Example: with 20 videos plus the header the total is 21. When the last visible
                // row is 21 and a token exists, the next page loads, and lastScrollPosition 21
                // blocks repeats until the list grows.
                if (lastItem == totalItemCount &&
                        nextPageUrl != null && lastScrollPosition != lastItem) {
                    page = page + 1;
                    loadNextPage();
                    lastScrollPosition = lastItem;
                }

            }
        });

        //Click detection
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                // Position 0 (the header) and a null videoItems do nothing. liveBroadcastContent
                // "none" means the video is not live and opens the dialog; any other value shows
                // the live-video error.
                if (position != 0 && videoItems != null && videoItems.get(position - 1).getSnippet().getLiveBroadcastContent().equalsIgnoreCase("none")) {
                    //No live section
                    showRepresentativeDialog(videoItems.get(position - 1).getId().getVideoId());
                } else if (position != 0 && videoItems != null && !videoItems.get(position - 1).getSnippet().getLiveBroadcastContent().equalsIgnoreCase("none")) {
                    //is live
                    Toast.makeText(context, context.getString(R.string.error_live), Toast.LENGTH_LONG).show();
                }

            }
        });
        return rootView;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // The host must implement VideoListener, because the success dialog ends the flow through
        // it.
        if (!(activity instanceof VideoListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        } else {
            listener = (VideoListener) activity;
        }
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // Only the first MainActivity host is kept; any other Context leaves both fields
        // unchanged.
        if (this.activity == null && (context instanceof MainActivity)) {
            this.activity = (MainActivity) context;
            this.context = context;
        }
    }

    /**
     * Left empty: this fragment does not use that reply.
     */
    @Override
    public void onResult(String result) {

    }

    @Override
    public void onFirstResult(String result) {

        loadedCount = 0;

        // A result of "0" counts as failure. When isAdded() is false, nothing is shown or parsed.
        if (result.equalsIgnoreCase("0") || !isAdded()) {

            if (isAdded()) Toast.makeText(context, context.getString(R.string.url_e4), Toast.LENGTH_LONG).show();
        } else {

            loadedFlag = true;
            VideoListResponse videoListResponse = gson.fromJson(result, VideoListResponse.class);
            nextPageUrl = videoListResponse.getNextPageToken();
            Log.d("pruebaGson", "next page: " + nextPageUrl);

            // remove(i--) keeps the loop on the same slot after a removal. Example: for [A, B with
            // no id, C], i=1 removes B, steps back to 0, then reads C at index 1. loadedCount
            // counts every pass, so here it ends at 3.
            for (int i = 0; i < videoListResponse.getItems().size(); i++) {
                if (videoListResponse.getItems().get(i).getId() == null) {
                    videoListResponse.getItems().remove(i--);
                }
                loadedCount++;
            }

    /* Cambiar el valor de videos */
            if (this.videosFlag == null) {
                android.content.SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", android.content.Context.MODE_PRIVATE).edit();
                editor.putString("videos", "1").commit();
            } else {
                android.content.SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsFile", android.content.Context.MODE_PRIVATE).edit();
                editor.putString("videos", "0").commit();
            }

            // The Gson-built list becomes the adapter's backing list, already stripped of items
            // without an id.
            videoItems = videoListResponse.getItems();

            adapter = new UploadVideoAdapter();
            listView.setAdapter(adapter);
            registerForContextMenu(listView);
        }

    }

    @Override
    public void onSecondResult(String result) {
        // A next page (code "5") is added below the videos already listed.
        if (result.equalsIgnoreCase("0") || !isAdded()) return;
        VideoListResponse nextPage = gson.fromJson(result, VideoListResponse.class);
        // The last page has a null token, which stops further scroll loads.
        nextPageUrl = nextPage.getNextPageToken();
        // Items without an id are dropped here too, as on the first page.
        nextPage.getItems().removeIf(item -> item.getId() == null);
        // Relies on onFirstResult having set videoItems and adapter first.
        videoItems.addAll(nextPage.getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onThirdResult(String result) {

    }

    @Override
    public void onFourthResult(String result) {

    }

    @Override
    public void onSecondaryResult(String result) {

        Log.d("VideoRepresentativo", result);
        loadedCount = 0;

        if (result.equalsIgnoreCase("0") || !isAdded()) {

            if (isAdded())
                Toast.makeText(context, context.getString(R.string.url_e4), Toast.LENGTH_LONG).show();
        } else {

            loadedFlag = true;
            RepresentativeListResponse representativeListResponse = gson.fromJson(result, RepresentativeListResponse.class);
            // Starts empty, and each id is appended after a comma, so ids A and B give ",A,B".
            String idRepresentativos = "";

            // A new reply replaces the rows of an earlier pick.
            representatives.clear();
            for (int x = 0; x < representativeListResponse.getItems().size(); x++) {

                // Same removal idiom as onFirstResult: x-- revisits the slot that a later item has
                // moved into.
                if (representativeListResponse.getItems().get(x).getId() == null) {
                    representativeListResponse.getItems().remove(x--);
                } else {
                    representatives.add(new RepresentativeItem(
                            representativeListResponse.getItems().get(x).getId().getVideoId(),
                            representativeListResponse.getItems().get(x).getSnippet().getTitle(),
                            ""
                    ));
                    idRepresentativos = idRepresentativos + ',' + representativeListResponse.getItems().get(x).getId().getVideoId();
                }

            }

            // Request "3" carries the comma-joined ids of the representatives.
            TitleRequestTask titulosTask = new TitleRequestTask(this.context, 2);
            titulosTask.listener = this;
            titulosTask.execute("3", idRepresentativos);

        }

    }


    @Override
    public void onTertiaryResult(String result) {

        loadedCount = 0;

        // A result of "0", or isAdded() being false, ends the flow silently. No titles are sent and no
        // dialog is shown.
        if (result.equalsIgnoreCase("0") || !isAdded()) {
        } else {

            loadedFlag = true;
            RepresentativeUpdateResponse representativeUpdateResponse = gson.fromJson(result, RepresentativeUpdateResponse.class);

            // Reply item i is matched to representatives entry i by position; the view count is
            // copied only when the ids are equal, and unmatched rows keep what they had.
            for (int i = 0; i < representativeUpdateResponse.getItems().size(); i++) {
                if (representativeUpdateResponse.getItems().get(i).getId() == null) {
                    representativeUpdateResponse.getItems().remove(i--);
                } else {
                    if (representativeUpdateResponse.getItems().get(i).getId().equals(representatives.get(i).getVideoId())) {
                        representatives.get(i).setViewCount(representativeUpdateResponse.getItems().get(i).getStatistics().getViewCount());
                    }
                }
            }
            sortAndLoadRepresentatives();
        }

    }

    @Override
    public void onQuaternaryResult(String result) {

        Log.d("VideoRepresentativo", "respuestaRegTitulos" + result);

        // Only the exact reply "200" counts as success; anything else shows the response error.
        if (result.equalsIgnoreCase("200")) {
            showSuccessDialog();
        } else {
            Toast.makeText(context, context.getString(R.string.e_response), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Request "4" sends the user id, the two argument titles, four representative titles and the
     * fixed trailing "714".
     */
    private void sendRequest(String cont1, String cont2, String cont3, String cont4) {
        TitleRequestTask titulosTask = new TitleRequestTask(this.context, 3);
        titulosTask.listener = this;
        titulosTask.execute("4", userId, title1, title2, cont1, cont2, cont3, cont4, "714");
    }

    private void sortAndLoadRepresentatives() {
        // Sorts by view count, highest first. Every count must parse as an int, or parseInt
        // throws. Example: counts 5, 12 and 7 sort to 12, 7, 5.
        Collections.sort(representatives, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareRepresentatives((RepresentativeItem) o1, (RepresentativeItem) o2);
            }

            private int compareRepresentatives(RepresentativeItem w1, RepresentativeItem w2) {
                if (Integer.parseInt(w1.getViewCount()) < Integer.parseInt(w2.getViewCount())) {
                    return 1;
                } else if (Integer.parseInt(w1.getViewCount()) > Integer.parseInt(w2.getViewCount())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // The four most viewed; with fewer, the missing titles go empty.
        sendRequest(representativeTitle(0),
                representativeTitle(1),
                representativeTitle(2),
                representativeTitle(3));

    }

    /**
     * Returns "" past the end. With two representatives, indices 2 and 3 give "".
     */
    private String representativeTitle(int i) {
        return i < representatives.size() ? representatives.get(i).getTitle() : "";
    }

    /**
     * Accepting starts selectRepresentative with the clicked video's id; cancel only closes the
     * dialog.
     */
    private void showRepresentativeDialog(final String idVideo) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.fvrepresent_alert_title));
        builder.setMessage(getString(R.string.fvrepresent_alert_desc));
        builder.setPositiveButton(getString(R.string.ac_aceptar), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                selectRepresentative(idVideo);
            }
        });

        builder.setNegativeButton(getString(R.string.ac_cancelar), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
            }
        });

        builder.create();
        builder.show();
    }

    private void showSuccessDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.fbc_alert_succ_titulo));
        builder.setMessage(getString(R.string.fbc_alert_succ_desc));
        // Not cancelable, so the user must press the button, which is the only path to
        // onVideoFinished.
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.ad_entiendo), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                notifyUploadDone();
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Request "2" carries the picked video id; the task is built with mode 1.
     */
    private void selectRepresentative(String id_video) {
        Log.d("videoRepresentativo", "id_video: " + id_video);

            TitleRequestTask titulosTask = new TitleRequestTask(this.context, 1);
            titulosTask.listener = this;
            titulosTask.execute("2", id_video);
    }

    private void notifyUploadDone() {
        listener.onVideoFinished();
    }

    /**
     * Later pages load without the progress bar.
     */
    private void loadNextPage() {

        showProgress = false;
        VideoPoolTask videoPoolTask = new VideoPoolTask(this.context, layoutBar, showProgress);
        videoPoolTask.listener = this;
        // Request code "5" carries the page token. The reply reaches this fragment through
        // onSecondResult.
        videoPoolTask.execute("5", userId, nextPageUrl);

    }

    /**
     * The first page shows the progress bar; request "4" sends only the user id.
     */
    private void loadFirstPage() {
        showProgress = true;
        VideoPoolTask videoPoolTask = new VideoPoolTask(this.context, layoutBar, showProgress);
        videoPoolTask.listener = this;
        videoPoolTask.execute("4", userId);
    }

    /**
     * The constructor hands videoItems to ArrayAdapter, so the adapter must be built after
     * onFirstResult has set it.
     */
    public class UploadVideoAdapter extends ArrayAdapter<VideoListResponse.VideoItem> {

        public UploadVideoAdapter() {
            super(context, R.layout.item_subir_video, videoItems);

        }

        @Override
        public android.view.View getView(int pos, android.view.View convertView, android.view.ViewGroup parent) {

            android.view.View itemView = convertView;
            // Creando un nuevo view
            VideoViewHolder viewHolder = null;
            if (itemView == null) {

                android.view.LayoutInflater inflater = (android.view.LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.item_subir_video, parent, false);
                viewHolder = new VideoViewHolder(itemView);
                itemView.setTag(viewHolder);
                Log.d("DETECTAR", "Creando una nueva fila");
            } else {// Reciclando el view
                viewHolder = (VideoViewHolder) itemView.getTag();
                Log.d("DETECTAR", "reciclando");
            }

            // Each row shows the snippet's default-size thumbnail and its title.
            viewHolder.loadThumbnail(videoItems.get(pos).getSnippet().getThumbnails().getDefaultThumbnail().getUrl());
            viewHolder.titleView.setText(videoItems.get(pos).getSnippet().getTitle());

            return itemView;
        }


    }

    /**
     * Caches a row's image and title views and is stored as the row's tag for reuse.
     */
    static class VideoViewHolder {

        ImageView thumbnailView;
        TextView titleView;

        VideoViewHolder(android.view.View convertView) {

            this.thumbnailView = (android.widget.ImageView) convertView.findViewById(R.id.ip_miniatura);
            this.titleView = (android.widget.TextView) convertView.findViewById(R.id.ip_titulo);

        }

        /**
         * Picasso loads the image through the shared static context.
         */
        public void loadThumbnail(String url) {
            com.squareup.picasso.Picasso.with(context)
                    .load(url)
                    .into(thumbnailView);
        }

    }

}
