/*
 * Shows a paged list of shareable videos below a header row that has a "best only" checkbox, and
 * passes the user's picks to the host activity through ShareListener. onCreateView reads the user
 * id and guide flag from the "MyPrefsFile" preferences and calls loadPage. loadPage runs a
 * VideoShareTask with this fragment as its listener. onVideoResult parses the JSON reply and
 * appends ShareItem entries to shareItems, the same list the adapter reads. onResume wires three
 * handlers: scrolling loads the next page; a click shares, deletes or shares the user's own video;
 * and the checkbox resets the list and reloads it. The static Context saved in onAttach is used by
 * the adapter, the view holder and the task, so it must be set before onCreateView runs.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import models.ShareItem;

import helpers.ApiConfig;
import helpers.VideoShareTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* Clase que se utiliza para mostrar la lista de videos a compartir
*
* */
public class ShareVideoFragment extends Fragment implements VideoShareTask.VideoShareListener {

    /**
     * The single backing list: the adapter wraps it, onVideoResult appends to it and the checkbox
     * clears it. Because of the header row, ListView position p maps to index p - 1 here.
     */
    public List<ShareItem> shareItems = new ArrayList<ShareItem>();
    protected MainActivity activity;
    public ArrayAdapter<ShareItem> adapter;

    /**
     * Static, so every instance shares it. It is set only in onAttach(Context), when the host is a
     * MainActivity and activity is still null.
     */
    private static android.content.Context context;
    private View headerView;
    /**
     * Zero-based page index sent to the server. It starts at 0, grows by one on each
     * scroll-triggered load and returns to 0 when the checkbox changes.
     */
    private int page;
    /**
     * True sends "1" as the best flag. onCreateView sets it to true, and the checkbox sets it to
     * the opposite of its checked state.
     */
    private boolean onlyBest;
    private CheckBox bestCheckBox;
    private ShareListener listener;
    private TextView titleView;
    private View rootView;
    private String userId;
    private String guide;
    /**
     * Taken from the LIMITE field of the first item of each non-empty reply and passed on to
     * shareVideoDetails.
     */
    private String limit;
    private RelativeLayout layoutBar;
    /**
     * Passed to VideoShareTask. It stays true until the first scroll-triggered page, so every
     * later request is built with false.
     */
    private boolean firstLoad = true;
    private ListView listView;
    /**
     * Set once a reply parses as JSON. While it is false, creating the view requests the current
     * page.
     */
    private boolean loaded = false;
    /**
     * The last visible position that triggered a load. It stops onScroll from asking again while
     * the list still ends at that same position.
     */
    private int lastRequestedPosition;
    private com.google.android.gms.analytics.Tracker analyticsTracker;

    /**
     * Callbacks the host activity must implement; onAttach(Activity) throws ClassCastException
     * otherwise.
     */
    public static interface ShareListener {
        public void shareVideoDetails(
                String idVideo, String title, String miniatura, String t, String mode, String f, String featured, String description, String limit);

        public void shareWithDetails(String message, String idVideo, String pictureES, String pictureEN
                , String option);

        public void removeSharedVideo(String opt);

        public void deleteVideo(String m);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.listar_videos_compartidos, container, false);

        layoutBar = (RelativeLayout) rootView.findViewById(R.id.layoutbar);
        listView = (android.widget.ListView) rootView.findViewById(R.id.lista_estandar);

        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        // The guide flag defaults to "0"; onVideoResult checks it against "4".
        guide = prefs.getString("guia", "0");

        onlyBest = true;

        android.view.LayoutInflater inflater2 = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent and becomes list position 0, which shifts every
        // item position by one.
        headerView = inflater2.inflate(R.layout.header_compartir, null);

        // Add header to listview
        listView.addHeaderView(headerView);

        // Set Empty View to listview
        listView.setEmptyView(rootView.findViewById(R.id.empty));

        //find header references
        titleView = (TextView) headerView.findViewById(R.id.tv_hp_descripcion);
        bestCheckBox = (android.widget.CheckBox) headerView.findViewById(R.id.checkBox_mejores);
        if (!loaded) {
            loadPage(page, onlyBest);
        }

        // The adapter wraps shareItems itself, so items appended later appear once
        // notifyDataSetChanged runs.
        adapter = new ShareVideoAdapter();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        //analytics
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        analyticsTracker = application.getTracker();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is sent on every resume, not only the first.
        analyticsTracker.setScreenName("Image~Compartir");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Listeners are set in onResume, so each resume replaces the previous ones.
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int lastItem = firstVisibleItem + visibleItemCount;

                // Pages hold 10 items and totalItemCount includes the header. Example: after page
                // 0 returns 10 items, the total is 11; the last row is visible and 10 <= 11, so
                // page 1 loads. If page 0 had returned 7 items, the total would be 8 and 10 > 8,
                // so no more pages load.
                if (firstVisibleItem + visibleItemCount == totalItemCount &&
                        (page + 1) * 10 <= totalItemCount && lastRequestedPosition != lastItem) {

                    Log.d("CARGAR MAS", "porque currentPage era: " + (page + 1) * 10 + "<= " + totalItemCount);
                    page = page + 1;
                    firstLoad = false;
                    loadPage(page, onlyBest);
                    lastRequestedPosition = lastItem;
                }
            }
        });

        //Click detection
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header. A row that is neither the user's own nor featured "2"
                // is shared. A featured "2" row is removed. The header shares the user's own
                // video. The only case left, the user's own row, shows the creator toast.
                if (position != 0 && !userId.equalsIgnoreCase(shareItems.get(position - 1).getChannelId()) && //no es autor
                        !shareItems.get(position - 1).getFeatured().equalsIgnoreCase("2")) {// no es viral
                    ShareItem item = shareItems.get(position - 1);

                    sendShare(item.getVideoId(), item.getTitle(), item.getThumbnail(), item.getFeatured(), item.getDescription(), item.getTwitterText(), item.getFacebookText());
                } else if (position != 0 && shareItems.get(position - 1).getFeatured().equalsIgnoreCase("2")) {
                    ShareItem item = shareItems.get(position - 1);
                    removeShare(item.getVideoId());
                } else if (position == 0) {//header view
                    shareOwnVideo();
                } else {
                    Toast.makeText(context, context.getString(R.string.pool_e_creador), Toast.LENGTH_LONG).show();
                }

            }
        });

        bestCheckBox.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View view) {

                // Checked means all videos (onlyBest false); unchecked means best only.
                if (bestCheckBox.isChecked()) {
                    onlyBest = false;

                } else {
                    onlyBest = true;
                }
                // The list, page and lastRequestedPosition are reset so paging restarts at page 0
                // with the new filter.
                shareItems.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                lastRequestedPosition = 0;
                loadPage(0, onlyBest);
            }
        });
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ShareListener, because every click action goes through
        // it.
        if (!(activity instanceof ShareListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        } else {
            listener = (ShareListener) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first MainActivity host is kept. Any other Context type leaves both activity
        // and the static context unchanged.
        if (this.activity == null && (context instanceof MainActivity)) {
            this.activity = (MainActivity) context;
            this.context = context;
        }
    }

    @Override
    public void onVideoResult(String result) {

        JSONObject object = null;

        // "0", "1" and "200" are all treated as errors. When isAdded() is false, nothing is shown or
        // parsed.
        if (result.equalsIgnoreCase("0") || result.equalsIgnoreCase("1") ||
                result.equalsIgnoreCase("200") || !isAdded()) {
            if (isAdded())
                Toast.makeText(context, context.getString(R.string.e_response), Toast.LENGTH_LONG).show();
        } else {

            try {
                object = new JSONObject(result);
                // Set as soon as the reply is valid JSON, even when the list key below is missing.
                loaded = true;

                // A missing "lista_a_compartir" key throws JSONException, which is caught below,
                // so nothing is appended. Missing fields read through optString become "".
                JSONArray jsonVideoList = object.getJSONArray("lista_a_compartir");

                int arrayLenght = jsonVideoList.length();

                for (int i = 0; i < arrayLenght; i++) {

                    JSONObject jsonList = jsonVideoList.getJSONObject(i);

                    String id_video = jsonList.optString("ID_VIDEO");
                    String channelId = jsonList.optString("ID_CANAL");
                    String title = jsonList.optString("TITULO");
                    String date = jsonList.optString("FECHA_CARGADO");
                    String miniatura = jsonList.optString("MINIATURA");
                    String description = jsonList.optString("DESCRIPCION");
                    String featured = jsonList.optString("DESTACADO");
                    String views = jsonList.optString("VISITAS");
                    String evaluacion = jsonList.optString("EVALUACION");
                    String twitterBonus = jsonList.optString("T");
                    String facebookBonus = jsonList.optString("F");


                    // Each reply with items overwrites limit; an empty reply keeps the previous
                    // value.
                    if (i == 0) {
                        this.limit = jsonList.optString("LIMITE");
                        Log.d("Compartir", "Limite es: " + this.limit);
                    }

                    shareItems.add(new ShareItem(id_video, title, miniatura, views, date, evaluacion, channelId, featured, description, twitterBonus, facebookBonus));
                    // Notifying inside the loop redraws the list once per appended item.
                    adapter.notifyDataSetChanged();
                }

                // When the guide flag is "4", every successful reply also calls
                // removeSharedVideo("m4") on the host.
                if (this.guide.equalsIgnoreCase("4") && isAdded()) {
                    requestAllShared();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Left empty: credit replies are ignored by this fragment.
     */
    @Override
    public void onCreditsResult(String result) {

    }

    /**
     * Sends request code "1" with the user id, the page and the best flag. For example, page 2
     * with onlyBest true sends ("1", userId, "2", "1").
     */
    private void loadPage(int page, boolean best) {

        String strPage = Integer.toString(page);
        String strBest = best ? "1" : "0";
        VideoShareTask videoShareTask = new VideoShareTask(this.context, layoutBar, Boolean.valueOf(firstLoad));
        videoShareTask.listener = this;
        videoShareTask.execute("1", userId, strPage, strBest);
    }

    /**
     * Mode is always "m", and the arguments are reordered for the listener: t comes before the
     * mode and f after it.
     */
    private void sendShare(String idVideo, String title, String miniatura, String featured, String description, String t, String f) {
        listener.shareVideoDetails(
                idVideo, title, miniatura, t, "m", f, featured, description, this.limit);
    }

    private void removeShare(String idVideo) {
        listener.deleteVideo(idVideo);
    }

    private void shareOwnVideo() {

        String pictureES = ApiConfig.esFaqShareUrl;
        String pictureEN = ApiConfig.enFaqShareUrl;
        // Fixed message code "m2", a fixed video id, the two localized picture URLs from ApiConfig
        // and the option "none".
        listener.shareWithDetails("m2", "EBHWU5Py3QI", pictureES, pictureEN, "none");
    }

    private void requestAllShared() {
        listener.removeSharedVideo("m4");
    }

    /**
     * The ListView offsets the header itself, so pos in getView indexes shareItems directly.
     */
    public class ShareVideoAdapter extends ArrayAdapter<ShareItem> {

        public ShareVideoAdapter() {
            super(context, R.layout.item_compartir, shareItems);
        }

        @Override
        public android.view.View getView(int pos, android.view.View convertView, android.view.ViewGroup parent) {

            android.view.View itemView = convertView;
            // Creando un nuevo view
            ShareViewHolder viewHolder = null;
            if (itemView == null) {

                android.view.LayoutInflater inflater = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.item_compartir, parent, false);
                viewHolder = new ShareViewHolder(itemView);
                itemView.setTag(viewHolder);
                Log.d("DETECTAR", "Creando una nueva fila");
            } else {// Reciclando el view
                viewHolder = (ShareViewHolder) itemView.getTag();
                Log.d("DETECTAR", "reciclando");
            }

            ShareItem item = shareItems.get(pos);

            // Background and label are reset first, because a recycled row may still show an
            // earlier row's featured style.
            viewHolder.container.setBackgroundResource(R.drawable.borde_completo);
            viewHolder.featuredView.setVisibility(View.GONE);

            // Featured "1" gets the warning border and its label; "2" gets the viral label on the
            // normal border; any other value shows neither.
            if (item.getFeatured().equalsIgnoreCase("1")) {
                viewHolder.container.setBackgroundResource(R.drawable.borde_warn_completo);
                viewHolder.featuredView.setVisibility(View.VISIBLE);
                viewHolder.featuredView.setText(getString(R.string.tv_ip_destacado));
            } else if (item.getFeatured().equalsIgnoreCase("2")) {
                viewHolder.featuredView.setVisibility(View.VISIBLE);
                viewHolder.featuredView.setText(getString(R.string.etiqueta_viral));
            }

            viewHolder.ratingBar.setRating(0.0f);

            // A missing rating shows no stars; any other rating must be a numeric string, or
            // Float.parseFloat throws and the row is not built.
            float rating = item.getRating().isEmpty() ? 0.0f : Float.parseFloat(item.getRating());

            viewHolder.loadThumbnail(item.getThumbnail());
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.ratingBar.setRating(rating);
            viewHolder.viewsView.setText(item.getViews());

            return itemView;
        }
    }

    /**
     * Caches a row's subviews; the row keeps it as its tag so recycled rows skip findViewById.
     */
    static class ShareViewHolder {

        ImageView thumbnailView;
        TextView titleView;
        TextView viewsView;
        TextView featuredView;
        RatingBar ratingBar;
        RelativeLayout container;

        ShareViewHolder(android.view.View convertView) {
            this.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout5);
            this.thumbnailView = (android.widget.ImageView) convertView.findViewById(R.id.ic_miniatura);
            this.titleView = (android.widget.TextView) convertView.findViewById(R.id.ic_titulo);
            this.ratingBar = (RatingBar) convertView.findViewById(R.id.ic_evaluacion);
            this.viewsView = (android.widget.TextView) convertView.findViewById(R.id.ic_visitas);
            this.featuredView = (android.widget.TextView) convertView.findViewById(R.id.tv_ip_destacado);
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
