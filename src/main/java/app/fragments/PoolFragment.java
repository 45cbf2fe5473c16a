/*
 * Shows a paged list of pool videos under a header that tracks the user's progress toward a
 * featured request, and lets the user open a video or ask to be featured. onCreateView builds the
 * header and adapter and requests page 0, and onResume wires the scroll, row, checkbox and
 * claim-button listeners. onFirstResult parses a page: its first entry fills the header counters
 * and each later entry becomes a row in the shared videos list. onThirdResult reacts to a status
 * string. The host must implement PoolListener and be a MainActivity, because the static
 * appContext is only set in onAttach in that case.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.DestacadoTask;
import helpers.IntParser;

import java.util.ArrayList;
import java.util.List;

import models.PoolVideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolFragment extends Fragment implements DestacadoTask.DestacadoCallback {

    /**
     * Read from the "userid" preference and compared with each video's channel id on click, so it
     * must be non-null by then.
     */
    private String        userId;
    /**
     * Starts true, so the first page is requested with true. The scroll listener sets it to false
     * before requesting later pages.
     */
    private boolean       showProgress = true;

    private PoolFragment.PoolListener listener;
    private CheckBox      unratedCheckBox;
    private RelativeLayout layoutBar;
    protected MainActivity mainActivity;

    private static Context appContext;
    private View          headerView;
    private View          rootView;

    public ArrayAdapter<PoolVideoItem> adapter;

    /**
     * Backs PoolAdapter. Row i of the ListView maps to index i - 1 because of the header.
     */
    public List<PoolVideoItem> videos = new ArrayList<>();

    private ProgressBar progressBar;
    private TextView subtitleView;
    private TextView viewsToReceive;
    private TextView claimButton;
    /**
     * Taken from the first entry of the latest page. evaluatedCount is shown in the header,
     * checked by the claim button and sent with the featured request.
     */
    private String timeRemaining, evaluatedCount, totalCount;
    private TextView headerDescView;
    /**
     * currentPage is the last page requested. lastLoadedEnd is the end of the visible range at the
     * moment that page was requested, which stops the same bottom position from requesting it
     * twice.
     */
    private int currentPage, lastLoadedEnd;
    /**
     * true sends "1" and false sends "0" with each page request; onCreateView resets it to true.
     */
    private boolean onlyUnrated;
    private boolean initialLoadDone = false;
    private ListView listView;
    private com.google.android.gms.analytics.Tracker tracker;

    /**
     * Hands the video's fields to the host, which does the opening.
     */
    private void openVideo(String videoId, String channelId, String title, String videoCode, String description, String thumbnail, String bonus) {
        listener.openVideo( videoId, channelId, title, videoCode, description, thumbnail, bonus );
    }

    /**
     * Sends evaluatedCount as it stands after onFirstResult, which may have been rescaled to
     * "40".
     */
    private void sendFeaturedRequest() {
        // No layoutBar or progress flag is passed here, unlike in loadPage.
        DestacadoTask destacadoTask = new DestacadoTask( appContext );
        destacadoTask.listener = this;
        destacadoTask.execute( "6", userId, evaluatedCount );
    }

    /**
     * The host decides how to reload.
     */
    private void refreshPool() {
        listener.reloadPool();
    }

    /**
     * Builds the dialog on getActivity(), so the fragment must be attached; the claim button
     * checks isAdded before calling this. Only the positive button sends the request.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( getString( R.string.od_alerta_titulo ) );
        builder.setMessage( getString( R.string.od_alerta_desc1 ) );

        builder.setPositiveButton( getString( R.string.ac_aceptar ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFeaturedRequest();
                    }
                } );

        builder.setNegativeButton( getString( R.string.ac_cancelar ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        } );

        builder.create();
        builder.show();
    }

    private void showNoVideoDialog() {
        // Built on appContext, which holds the MainActivity set in onAttach. With
        // setCancelable(false), only the button closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder( appContext );
        builder.setTitle( getString( R.string.od_error_no_video_titulo ) );
        builder.setMessage( getString( R.string.od_error_no_video ) );
        builder.setCancelable( false );
        builder.setPositiveButton( getString( R.string.ad_entiendo ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        } );
        builder.create();
        builder.show();
    }

    public PoolFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        rootView = inflater.inflate( R.layout.lista_defoult, viewGroup, false );

        layoutBar = rootView.findViewById( R.id.layoutbar );

        listView = rootView.findViewById( R.id.lista_estandar );
        userId = appContext.getSharedPreferences( "MyPrefsFile", Context.MODE_PRIVATE ).getString( "userid", null );
        // Each new view starts in the "1" mode, whatever the checkbox showed before.
        onlyUnrated = true;

        LayoutInflater vi = (LayoutInflater) appContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        headerView = vi.inflate( R.layout.header_obj_destacado, null );

        listView.addHeaderView( headerView );
        listView.setEmptyView( rootView.findViewById( R.id.empty ) );

        unratedCheckBox = headerView.findViewById( R.id.checkBox_sin_evaluar );

        progressBar = headerView.findViewById( R.id.hod_progressbar );
        subtitleView = headerView.findViewById( R.id.hod_subtitulo );
        viewsToReceive = headerView.findViewById( R.id.hod_views_a_recibir );
        claimButton = headerView.findViewById( R.id.hod_btn_canjear );
        headerDescView = headerView.findViewById( R.id.hod_cabecera_desc );

        // onFirstResult calls adapter.notifyDataSetChanged(), so adapter must be assigned before
        // any result is delivered.
        if (!initialLoadDone) {
            // Starting from an empty list with both paging counters at zero means the first scroll
            // check measures against page 0 only.
            videos.clear();
            currentPage = 0;
            lastLoadedEnd = 0;
            loadPage( 0, onlyUnrated );
        }

        adapter = new PoolAdapter();

        listView.setAdapter( adapter );

        registerForContextMenu( listView );

        // Throws ClassCastException if the application object is not an AnalyticsApplication.
        // onResume relies on tracker being set here.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view on every resume.
        tracker.setScreenName( "Image~obj_destacar" );
        tracker.send( new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build() );

        // The listeners are set again on every resume, each replacing the one set before. The
        // views they use come from onCreateView, which runs first.
        listView.setOnScrollListener( new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // total is the position just past the last visible item, header included. Example:
                // with the header and 10 rows, totalItemCount is 11. At the bottom, 5 + 6 = 11
                // equals 11, (0 + 1) * 10 = 10 <= 11 and lastLoadedEnd 0 != 11, so page 1 is
                // requested. Each further page raises the threshold by 10.
                int total = firstVisibleItem + visibleItemCount;
                Log.d( "Pool", "porque currentPage era: " + (currentPage + 1) * 10 + "<= " + totalItemCount );

                if (total == totalItemCount && (currentPage + 1) * 10 <= totalItemCount && lastLoadedEnd != total) {
                    Log.d( "CARGAR MAS", "porque currentPage era: " + (currentPage + 1) * 10 + "<= " + totalItemCount );
                    currentPage++;
                    showProgress = false;
                    loadPage( currentPage, onlyUnrated );
                    // While the new page is pending, scroll events at the same bottom see
                    // lastLoadedEnd == total and request nothing.
                    lastLoadedEnd = total;
                }
            }
        } );

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PoolVideoItem item;

                // Position 0 is the header view
                if (i == 0) {
                    return;
                }

                // Videos whose channel id equals the user's id, ignoring case, show a toast
                // instead of opening.
                if (!userId.equalsIgnoreCase( videos.get( i - 1 ).getChannelId() )) {
                    item = videos.get( i - 1 );
                    openVideo( item.getVideoId(), item.getChannelId(), item.getTitle(), item.getVideoCode(), item.getDescription(), item.getThumbnail(), item.getBonus() );
                } else
                    Toast.makeText( appContext, appContext.getString( R.string.pool_e_creador ), Toast.LENGTH_LONG ).show();
            }
        } );

        unratedCheckBox.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A checked box sends "0" with page requests and an unchecked box sends "1".
                if (unratedCheckBox.isChecked()) {
                    onlyUnrated = false;
                } else {
                    onlyUnrated = true;
                }
                // Cleared before the reload because onFirstResult only appends; paging starts over.
                videos.clear();
                // The adapter is notified at once so stale rows vanish while the first page is
                // pending.
                adapter.notifyDataSetChanged();
                currentPage = 0;
                lastLoadedEnd = 0;
                loadPage( 0, onlyUnrated );
            }
        } );

        claimButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // evaluatedCount is read through IntParser.parseIntOr with fallback 0. "4" shows
                // the insufficient toast, while "5" or a rescaled "40" opens the confirmation
                // dialog.
                if (IntParser.parseIntOr( evaluatedCount, 0 ) >= 5 && isAdded())
                    showConfirmDialog();
                else Toast.makeText( appContext, appContext.getString( R.string.od_evaluados_insuf ),
                        Toast.LENGTH_LONG ).show();
            }
        } );
    }
    /**
     * Sends code "5", the page number as a string, the user id and "1" or "0" for onlyUnrated.
     * layoutBar and the current showProgress value are passed to the task.
     */
    private void loadPage(int page, boolean onlyUnrated) {

        String current = Integer.toString( page );
        String unrated = "0";

        if (onlyUnrated) {
            unrated = "1";
        }

        DestacadoTask destacadoTask = new DestacadoTask( appContext, layoutBar, showProgress );
        destacadoTask.listener = this;
        destacadoTask.execute( "5", current, userId, unrated );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach( activity );
        // Attaching to an activity that does not implement PoolListener fails with
        // ClassCastException.
        if (activity instanceof PoolListener) {
            listener = (PoolListener) activity;
        } else {
            throw new ClassCastException( activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment" );
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
        // appContext is static and shared by every instance. It keeps the MainActivity and is set
        // only when this instance first attaches to one.
        if (mainActivity == null && context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
            appContext = context;
        }
    }

    @Override
    public void onSecondResult(String result) {
    }

    @Override
    public void onFirstResult(String result) {
        JSONArray array;
        JSONObject object;
        // The local userId shadows the field and holds each entry's ID_CANAL; the field keeps the
        // user's own id.
        String title, videoId, userId, desc, thumbnail, views, bonus;
        final int PRIMER_VIDEO = 0;

        // A result equal to "500", in any case, adds nothing to the list.
        if (!result.equalsIgnoreCase( "500" )) {
            if (isAdded()) {
                try {
                    object = new JSONObject( result );
                    // getJSONArray throws JSONException when "listar_videos" is missing; rows
                    // appended before any failure stay in the list.
                    array = object.getJSONArray( "listar_videos" );
                    int length = array.length();
                    for (int pos = 0; pos < length; pos++) {
                        object = array.getJSONObject( pos );
                        videoId = object.optString( "ID_VIDEO" );
                        userId = object.optString( "ID_CANAL" );
                        title = object.optString( "TITULO" );
                        thumbnail = object.optString( "MINIATURA" );
                        views = object.optString( "VISITAS" );
                        desc = object.optString( "DESCRIPCION" );
                        bonus = object.optString( "BONUS" );

                        // Entry 0 of every page never becomes a row. It only refreshes the header
                        // counters, so each loaded page rewrites them.
                        if (pos == PRIMER_VIDEO) {
                            evaluatedCount = object.optString( "DEST_EVALUADOS" );
                            totalCount = object.optString( "DEST_TOTALES" );
                            timeRemaining = object.optString( "TIEMPO_RESTANTE" );

                            int desta_eval = IntParser.parseIntOr( evaluatedCount, 0 );
                            int dest_totales = IntParser.parseIntOr( totalCount, 0 );

                            Log.e( "MalformatError", "Desta_eval:" + desta_eval + "dest-totales:" + dest_totales );

                            int minutes = 2 * 60;

                            try {
                                // minutes starts at 120, but this parse with fallback 0 replaces
                                // it. The catch shows a malformed-data toast if the parse throws
                                // NumberFormatException.
                                minutes = IntParser.parseIntOr( timeRemaining, 0 );
                            } catch (java.lang.NumberFormatException e) {
                                Toast.makeText( appContext,
                                        appContext.getString( R.string.e_malformato ),
                                        Toast.LENGTH_LONG ).show();
                            }

                            try {
                                // A negative remaining time writes "0" to the "nuevousuario"
                                // preference and asks the host to reload. An IllegalStateException
                                // from that path shows a toast instead.
                                if (minutes < 0 && isAdded()) {
                                    appContext.getSharedPreferences( "MyPrefsFile", Context.MODE_PRIVATE )
                                            .edit().putString( "nuevousuario", "0" ).apply();

                                    refreshPool();
                                }
                            } catch ( IllegalStateException e ) {
                                Toast.makeText( appContext,
                                        appContext.getString( R.string.e_obj_destacar_362 ),
                                        Toast.LENGTH_LONG ).show();
                            }

                            // Java integer division truncates toward zero: 135 gives 2H 15Min and
                            // -75 gives -1H -15Min.
                            int hours = minutes / 60;
                            int min = (minutes % 60);

                            subtitleView.setText( getString( R.string.hod_subtitle ) + " " + hours + "H " + min + "Min" );

                            progressBar.setMax( dest_totales );

                            // The dest_totales > 0 test keeps the division safe. When every one of
                            // fewer than 40 items is evaluated, the value is scaled so that it
                            // always ends at 40: 12 of 12 gives 12 * 40 / 12 = 40, while 12 of 15
                            // stays "12" and 50 of 50 stays "50". The progress bar keeps the
                            // unscaled count.
                            if (dest_totales > 0 && dest_totales < 40 && desta_eval == dest_totales) {
                                evaluatedCount = String.valueOf( desta_eval * 40 / dest_totales );
                            }

                            progressBar.setProgress( desta_eval );
                            viewsToReceive.setText( evaluatedCount );
                        } else {
                            // The adapter is notified after every row is appended.
                            videos.add( new PoolVideoItem( videoId, videoId, title, thumbnail, views, desc, userId, "1", bonus ) );
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (result.contains( "500" )) {
            isAdded();
        }
    }

    @Override
    public void onFourthResult(String errorMessage) {

    }

    @Override
    public void onThirdResult(String evaluationResult) {
        // A null result, or a detached fragment, is ignored. "200" shows a success toast and "400"
        // shows nothing, and both then update the preference and reload. "300" shows the no-video
        // dialog and stops. Any other value shows an error toast that includes the value, and
        // stops.
        if (evaluationResult != null && isAdded()) {
            if (evaluationResult.equalsIgnoreCase( "200" )) {
                Toast.makeText( appContext, appContext.getString( R.string.mi_reproductor_destacado_succefull ), Toast.LENGTH_LONG ).show();
            } else {
                if (evaluationResult.equalsIgnoreCase( "300" ) &&  isAdded()) {
                    showNoVideoDialog();
                    return;
                } else if (evaluationResult.equalsIgnoreCase( "400" ) && isAdded()) {

                } else {
                    if (isAdded()) {
                        Toast.makeText( appContext,
                                "Error: " + evaluationResult + ". " +
                                        appContext.getString( R.string.e_response ),
                                Toast.LENGTH_LONG ).show();
                    }
                    return;
                }
            }
            // Reached only for "200" and "400".
            appContext.getSharedPreferences( "MyPrefsFile", Context.MODE_PRIVATE )
                    .edit().putString( "nuevousuario", "0" ).apply();

            refreshPool();
        }
    }

    /**
     * Must be implemented by the host activity. Row clicks call openVideo, and the time-out and
     * featured-status paths call reloadPool.
     */
    public interface PoolListener {
        void openVideo(String videoId, String channelId, String title, String videoCode, String description, String thumbnail, String bonus);
        void reloadPool();
    }

    /**
     * This is an inner class so it reads the fragment's videos list. Appending to videos and then
     * calling notifyDataSetChanged adds rows.
     */
    public class PoolAdapter extends ArrayAdapter<PoolVideoItem> {

        public PoolAdapter() {
            super( PoolFragment.appContext, R.layout.item_pool, PoolFragment.this.videos );
        }

        /**
         * Verifica si es necesario crear una nueva fila o se esta reciclando una,
         * en caso de que se tenga que crear se agrega el Holder y se asignan los valores
         * al layout
         *
         * @param position    que indica la posicion del item
         * @param convertView que indica si la fila esta sieno reciclada
         * @param parent      Estructa principal
         * @return View la vista del item
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            /**
             * Esta condicion es usada para crear o reciclar items
             * creando un nuevo holder si este es nulo, de lo contrario
             * se obtiene el holder ya creado y se reutiliza
             */
            PoolItemHolder holder;
            // A new row gets a holder stored in its tag; a recycled row reuses the holder from its
            // tag.
            if (convertView == null) {

                convertView = ((LayoutInflater) appContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                        .inflate( R.layout.item_pool, parent, false );

                holder = new PoolItemHolder( convertView );

                convertView.setTag( holder );

                Log.d( "DETECTAR", "Creando una nueva fila" );
            } else {

                holder = (PoolItemHolder) convertView.getTag();

                Log.d( "DETECTAR", "reciclando" );
            }

            PoolVideoItem videoItem = PoolFragment.this.videos.get( position );

            // Only rows whose featured value is "1", ignoring case, get the border, the label and
            // the bonus text.
            if (videoItem.getFeatured().equalsIgnoreCase( "1" )) {
                holder.container.setBackgroundResource( R.drawable.borde_warn_completo );
                holder.featuredLabel.setVisibility( View.VISIBLE );
                holder.bonusHint.setVisibility( View.VISIBLE );
                holder.bonusText.setVisibility( View.VISIBLE );
                holder.bonusText.setText( videoItem.getBonus() );
            }

            holder.loadThumbnail( videoItem.getThumbnail() );
            holder.titleView.setText( videoItem.getTitle() );
            holder.viewsView.setText( videoItem.getViews() );

            return convertView;
        }
    }

    /**
     * Caches the row's views once per inflated row so that recycling skips findViewById.
     */
    static class PoolItemHolder {

        RelativeLayout container;
        TextView       titleView,
                viewsView;
        private TextView bonusText,
                bonusHint;
        ImageView      thumbnail;
        private TextView featuredLabel;

        PoolItemHolder(View pool) {
            this.container = pool.findViewById( R.id.relativeLayout5 );
            this.thumbnail = pool.findViewById( R.id.ip_miniatura );
            this.featuredLabel = pool.findViewById( R.id.tv_ip_destacado );
            this.titleView = pool.findViewById( R.id.ip_titulo );
            this.viewsView = pool.findViewById( R.id.ip_raiser_views );
            this.bonusText = pool.findViewById( R.id.ip_bonus );
            this.bonusHint = pool.findViewById( R.id.texto_bonus_por_ver );
        }

        /**
         * Picasso loads the URL into the row's ImageView and shows the no_image placeholder until
         * the image is ready.
         */
        public void loadThumbnail(String thumbUrl) {
            com.squareup.picasso.Picasso.with( appContext )
                    .load( thumbUrl )
                    .placeholder( R.mipmap.no_image )
                    .into( thumbnail );
        }
    }
}
