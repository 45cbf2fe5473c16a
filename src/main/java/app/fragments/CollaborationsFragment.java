/*
 * Lists collaborations fetched in pages by YoutuberTask and lets the user request one.
 * onCreateView builds the list, reads the stored user id and, unless rows are already loaded, asks
 * for page 0. The task answers through onYoutubersListed, which parses the JSON and appends to
 * collaborations, the same list the adapter draws from. Scrolling to the end of the list requests
 * the next page. Tapping a row other than the header opens a dialog whose buttons hand off to the
 * host activity through MentionCallbacks. onAttach must set context before onCreateView runs,
 * since view setup, the adapter and the dialogs all use it.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ApiConfig;
import helpers.YoutuberTask;

import java.util.ArrayList;
import java.util.List;

import models.Collaboration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CollaborationsFragment muestra la lista de Colaboraciones disponibles
 */
public class CollaborationsFragment extends Fragment implements YoutuberTask.YoutuberListener {

    /**
     * Passed to each YoutuberTask. It is true for the first request after a reset and is set to
     * false once scrolling asks for later pages.
     */
    private boolean loadMore = true;
    /**
     * Host activity, set in onAttach(Activity); every dialog outcome except cancel goes through
     * it.
     */
    private MentionCallbacks switcher; //container
    /**
     * Index of the newest page requested; the scroll check assumes 10 rows per page.
     */
    private int currentPage;
    /**
     * The lastInScreen value that last triggered a page request, so further onScroll calls at the
     * same end do not request the same page again.
     */
    private int lastScrollEnd;
    private Tracker analyticsTracker;
    /**
     * Set together with context, and only when the fragment is attached to a MainActivity.
     */
    protected MainActivity mainActivity;
    //Views
    private View headerView; //vista del inflador
    private ListView listView; //referencia al listview
    private View rootView;
    private RelativeLayout layoutBar;
    public ArrayAdapter<Collaboration> adapter;
    TextView headerText;
    //Data
    private boolean loaded = false;
    private String userId;
    private Context context;
    /**
     * Backing list handed to the adapter's constructor and read by position in getView, so rows
     * appended in onYoutubersListed appear after notifyDataSetChanged.
     */
    public List<Collaboration> collaborations = new ArrayList<>();

    /**
     * Implemented by the host activity; onAttach throws ClassCastException when it is not.
     */
    public interface MentionCallbacks { //comunica con Activity
        void openCollaboration(String _collabType, String _collabId, String _channelId, String _thumbUrl, String _channelTitle, String _subs, String _cP, String _cCollab, String _adAttempt);

        void openHelp(String _helpId, String _faqVid, String _faqUrlEs, String _faqUrlEn, String _callingTab);
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    class CollaborationViewHolder {
        TextView titleText;
        TextView costText;
        TextView subscribersText;
        ImageView thumbnail;
        TextView tagText;

        CollaborationViewHolder(View view) {
            thumbnail = view.findViewById(R.id.ip_miniatura);
            titleText = view.findViewById(R.id.ip_titulo);
            costText = view.findViewById(R.id.ip_costo);
            subscribersText = view.findViewById(R.id.ip_suscriptores);
            tagText = view.findViewById(R.id.etiqueta_colaboracion);
        }

        /**
         * Picasso fetches the image asynchronously with the fragment's context and sets it on the
         * thumbnail once loaded.
         */
        public void loadThumbnail(String _thumbnail) {
            com.squareup.picasso.Picasso.with(context).load(_thumbnail).into(thumbnail);
        }
    }

    public class CollaborationAdapter extends ArrayAdapter<Collaboration> {

        public CollaborationAdapter() {
            super(context, R.layout.item_mencion_m, collaborations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CollaborationViewHolder holder = null;
            View view = convertView;

            // A null convertView means no recycled row is available, so a new row is inflated and
            // its holder stored as the view tag. Recycled rows reuse the stored holder.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_mencion_m, parent, false);
                holder = new CollaborationViewHolder(view);

                view.setTag(holder);
            } else {
                holder = (CollaborationViewHolder) view.getTag();
            }

            Collaboration collaboration = collaborations.get(position);

            holder.loadThumbnail(collaboration.getThumbnail());
            holder.titleText.setText(collaboration.getTitle());
            // For example, a C value of "5" and a CP value of "20" give "5 C | 20 CP".
            holder.costText.setText(collaboration.getCCollab() + " C | " + collaboration.getCp() + " CP");
            holder.subscribersText.setText(collaboration.getSubscribers());
            return view;
        }
    }

    /**
     * Explains the request and offers three buttons. OK goes to requestMention, the neutral button
     * goes to showTutorial, and cancel only closes the dialog.
     */
    private void showMentionDialog(final String collabId, final String channelId, final String thumbUrl, final String channelTitle, final String subs, final String cP) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.mm_alert_title));

        String alertDesc =
                getString(R.string.mm_alert_desc1) + "\n\n" +
                        getString(R.string.mm_alert_desc2) + "\n\n" +
                        getString(R.string.mm_alert_desc3) + "\n" +
                        getString(R.string.mm_alert_desc4) + "\n\n";

        builder.setMessage(alertDesc);

        //acción botón acepta
        builder.setPositiveButton(getString(R.string.mm_alert_ok_button), new DialogInterface.OnClickListener() { // OK
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing loaded lets the next onCreateView request page 0 again, in place of the
                // rows already listed.
                loaded = false;
                requestMention(collabId, channelId, thumbUrl, channelTitle, subs, cP);
            }
        });

        //acción boton aprender
        builder.setNeutralButton(context.getString(R.string.mm_alert_aprender), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTutorial();
            }
        });

        //acción botón cancela
        builder.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Create the alert dialog
        builder.create();
        // Show the alert dialog
        builder.show();
    }

    /**
     * Opens the help screen with a fixed help id, a fixed video id and the Spanish and English FAQ
     * links from ApiConfig, naming "subs" as the calling tab.
     */
    private void showTutorial() {
        String faqUrlEs = ApiConfig.esFaqCollabUrl;
        String faqUrlEn = ApiConfig.enFaqCollabUrl;
        switcher.openHelp("m1", "WomliihnBm8", faqUrlEs, faqUrlEn, "subs");
    }

    /**
     * Fills the fixed slots of openCollaboration: "1" as the collaboration type, "mm_01" in the
     * cCollab slot and "0" in the adAttempt slot. The other values pass through unchanged.
     */
    private void requestMention(String collabId, String channelId, String thumbUrl, String channelTitle, String subs, String cP) { // called when OK button clicked on the alert
        String testType = "1";
        String cCol = "0";
        switcher.openCollaboration(testType, collabId, channelId, thumbUrl, channelTitle, subs, cP, "mm_01", cCol);
    }

    /**
     * Each call starts a new YoutuberTask with this fragment as listener, so results arrive in
     * onYoutubersListed. The page index is sent as a string after the fixed "1" and the user id.
     */
    private void loadPage(int page) {
        String pageIndex = Integer.toString(page);
        YoutuberTask youtubertask = new YoutuberTask(context, layoutBar, loadMore);
        youtubertask.listener = this;
        youtubertask.execute("1", userId, pageIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lista_colaboraciones, container, false);
        layoutBar = rootView.findViewById(R.id.layoutbar);
        listView = rootView.findViewById(R.id.lista_estandar);
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Null when no "userid" has been stored; the own-channel check in the row click then
        // matches no row.
        this.userId = prefs.getString("userid", null);
        layoutBar.setVisibility(TextView.VISIBLE);
        LayoutInflater linflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = linflate.inflate(R.layout.header_defecto, null);
        // The header takes position 0, so list positions are one ahead of indexes in
        // collaborations. It is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        headerText = headerView.findViewById(R.id.tv_header_default);
        headerText.setText(R.string.mm_lista_header);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        analyticsTracker = application.getTracker();
        //CARGAR DATA
        if (!loaded) {
            collaborations.clear();
            currentPage = 0;
            lastScrollEnd = 0;
            loadMore = true;
            loadPage(0);
        }
        // A new adapter over the same list is created each time the view is built, so rows kept
        // while loaded is true show at once.
        adapter = new CollaborationAdapter();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView listView, int scrollY, int visibleItemCount, int totalItemCount) {
                // scrollY is the first visible position. With 10 rows plus the header,
                // totalItemCount is 11; when the last row shows, lastInScreen is 11 and (0 + 1) *
                // 10 = 10 <= 11, so page 1 is requested. If page 1 adds only 5 rows the total
                // becomes 16, the next check needs 20 <= 16, and paging stops.
                int lastInScreen = scrollY + visibleItemCount;
                // load the next page of 10 once the end of the list is reached
                if (lastInScreen == totalItemCount && (currentPage + 1) * 10 <= totalItemCount) {
                    // onScroll fires many times while the end stays visible; this check sends one
                    // request per new end position.
                    if (lastScrollEnd != lastInScreen) {
                        Log.d("CARGAR MAS", "porque currentPage era: " + ((currentPage + 1) * 10) + "<= " + totalItemCount);
                        currentPage++;
                        loadMore = false;
                        loadPage(currentPage);
                        lastScrollEnd = lastInScreen;
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Turns a list position into an index in collaborations by skipping the header.
                int i = position - 1;
                // position 0 is the header view
                if (position != 0) {
                    Collaboration collaboration = collaborations.get(i);
                    // Rows whose channel id matches the user id, ignoring case, open nothing.
                    if (!collaboration.getChannelId().equalsIgnoreCase(userId)) {
                        showMentionDialog(collaboration.getTitle(), collaboration.getChannelId(), collaboration.getThumbnail(), collaboration.getSubscribers(), collaboration.getCCollab(), collaboration.getCp());
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() { //analytics
        super.onResume();
        analyticsTracker.setScreenName("Image~nombre_fragment");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MentionCallbacks) {
            switcher = (CollaborationsFragment.MentionCallbacks) activity; //assigned container
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mainActivity == null) {
            if (context instanceof MainActivity) {
                mainActivity = (MainActivity) context;
                this.context = context;
            }
        }
    }

    //INTERREFERENCING THROUGH INTERFACE WITH asynctask class
    @Override
    public void onYoutubersListed(String _youtubers) {
        // A null response, or a fragment that is no longer added, is ignored and leaves the list
        // and loaded unchanged.
        if (_youtubers != null && isAdded()) {
            try {
                JSONObject json = new JSONObject(_youtubers); //String

                // getJSONArray throws when "lista_mm" is missing, and the catch below handles
                // that. optString gives "" for any missing field.
                JSONArray lista = json.getJSONArray("lista_mm");
                int n = lista.length();
                for (int i = 0; i < n; i++) {
                    JSONObject object = lista.getJSONObject(i);

                    //info estandar
                    String title = object.optString("TITULO");
                    String thumb = object.optString("MINIATURA");
                    String subs = object.optString("SUSCRIPTORES");
                    String cP = object.optString("CP_ASIGNADO");
                    String cCollab = object.optString("C_ASIGNADO");
                    String channelId = object.optString("ID_CANAL");
                    collaborations.add(new Collaboration(title, thumb, subs, cCollab, cP, channelId));
                    // Notified after each appended row, so rows appear as they are parsed.
                    adapter.notifyDataSetChanged();
                }
                // Reached only when the whole array parsed. On a JSONException the rows added so
                // far stay and loaded stays false.
                loaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Required by YoutuberListener; this fragment does nothing with it.
     */
    @Override
    public void onYoutuberMentioned(String _result) {
    }
}
