/*
 * Shows a list of collaboration offers under a header of status texts and three action buttons,
 * and turns taps on them into calls on the hosting activity's CollabListener. On creation the
 * fragment starts a status request with action "7" through CollabTask, and onActionDone reads the
 * user's balances, subscriber count, rates and mass-collab state. onActionDone then requests the
 * first page of items with action "1". onListLoaded appends those items and works out the
 * mass-collab price from the first one, and scrolling to the end requests further pages. Most
 * click paths then check the mutable fields that these callbacks fill in before showing a dialog,
 * showing a toast or calling the listener.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import models.CollabItem;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ApiConfig;
import helpers.CollabTask;
import helpers.IntParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives CollabTask results through the CollabCallback methods onActionDone, onListLoaded and
 * onSaved, because every task it creates gets this fragment as its listener.
 */
public class CollabFragment extends Fragment implements CollabTask.CollabCallback {
    /**
     * Set in onAttach(Context) only while still null and only when the context is a MainActivity.
     */
    protected MainActivity activity;

    /**
     * Static, so it is shared by every instance and by the static view holder; it holds the
     * attached MainActivity and is used as the context for dialogs, inflaters, preferences and
     * image loading.
     */
    private static Context appContext;
    private com.google.android.gms.analytics.Tracker tracker;
    private View rootView;
    private ListView listView;
    private TextView headerText;
    private TextView descText;
    private TextView rewardText;
    private TextView stateText;
    private Button massButton;
    private Button sellButton;
    private Button bonusButton;
    private RelativeLayout layoutBar;
    /**
     * Mass-collab state parsed from ESTADO_MM: 0, 1, 2, 3, 4 and 7 each set their own status text,
     * and the mass button only proceeds in states 0, 2 and 4.
     */
    private int state = 0;
    private String myCp;
    private String myCoins;
    private String mySubs;
    private String enabled;
    private String reward;
    private String userId;
    private String storedCode;
    private String mmState;
    private String mmCountText;
    private int mmCount;
    private int mmCoinRate;
    private int mmCpRate;
    private int baseCoinRate;
    private int baseCpRate;
    private int credits;
    private int collabPoints;
    /**
     * True once a status response has been parsed; the item click handlers refuse to act until
     * then.
     */
    private boolean hasData = false;
    /**
     * Counts how many times the enable-membership prompt has been shown in this instance, so the
     * prompt appears at most twice.
     */
    private int promptCount = 0;
    /**
     * Once true, it lets the mass button skip the check on the first item's label and on
     * alreadyRequested, and it also satisfies the state check there.
     */
    private boolean skipEnabled = false;
    /**
     * True only when the state is 2, and it makes showMassDialog price the request at 0 credits
     * and 0 points.
     */
    private Boolean pendingReview;
    /**
     * Blocks a second mass request; it is set by states 1 and 3 and by a successful save.
     */
    private boolean alreadyRequested = false;
    /**
     * When still true after the first page loads, one of items 1 to 5 is forwarded to the listener
     * automatically, and it is then cleared so this happens once.
     */
    private boolean autoShowPending;
    /**
     * The end position that last triggered a page load, so the same scroll position cannot request
     * the same page twice.
     */
    private int lastLoadedIndex;
    private View headerView;
    /**
     * Zero-based page number, sent as text with action "1".
     */
    private int page;
    private CollabListener listener;
    /**
     * Only the first task shows the loading indicator; this flips to false on the first paging
     * load and stays false for every later task.
     */
    private boolean showLoading = true;

    /**
     * Set when a list response is parsed, so later status refreshes do not request page 0 again.
     */
    private boolean listLoaded = false;
    /**
     * Backs the adapter directly, and index 0 of this list matches ListView position 1 because of
     * the header view.
     */
    public List<CollabItem> items = new ArrayList<>();
    public ArrayAdapter<CollabItem> adapter;

    /**
     * Must be implemented by the host activity, and onAttach(Activity) throws a ClassCastException
     * otherwise.
     */
    public interface CollabListener {
        void requestSubscription(String subsCount);

        void requestMembership(String messageId, String buttonText, String esUrl, String enUrl, String subsCount);

        void openBonus();

        /**
         * Used for the automatic offer after the first load, and it passes along the user's own
         * coin and point balances from the status response.
         */
        void sendForwardedOrder(String userName, String itemId, String imageUrl, String subsCount, String coinsCost, String cpCost, String myCoins, String myCp);

        /**
         * The manual counterpart of sendForwardedOrder, always sent with "0" as the action
         * argument.
         */
        void sendCollabOrder(String action, String userName, String itemId, String imageUrl, String subsCount, String coinsCost, String cpCost, String myCoins, String myCp);

        void sendMention(String userName, String itemId, String imageUrl);

        void sendCollabAction(String userName, String itemId, String imageUrl, String extra, String type);
    }

    public CollabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout supplies the list, the empty view and the layoutbar view that each
        // CollabTask gets for its loading display.
        rootView = inflater.inflate(R.layout.lista_defoult, container, false);

        layoutBar = rootView.findViewById(R.id.layoutbar);
        listView = rootView.findViewById(R.id.lista_estandar);

        // storedCode is the code of an item the user has already acknowledged, and onListLoaded
        // uses it to drop that item when it comes back as the first entry.
        SharedPreferences prefs = appContext.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);

        userId = prefs.getString("userid", null);
        storedCode = prefs.getString("StorCode", null);

        // Reset on every view creation, so a recreated view starts with the mass button gated
        // again until a status response arrives.
        alreadyRequested = false;
        skipEnabled = false;

        // Cargar el layout del encabezado
        LayoutInflater itemInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header must be added before setAdapter for the ListView to accept it; after this it
        // occupies position 0, which is why click handlers ignore position 0.
        headerView = itemInflater.inflate(R.layout.header_colaboracion, null);

        listView.addHeaderView(headerView);

        listView.setEmptyView(rootView.findViewById(R.id.empty));

        headerText = headerView.findViewById(R.id.textView2);
        descText = headerView.findViewById(R.id.textView29);
        rewardText = headerView.findViewById(R.id.tv_collab_reward);
        stateText = headerView.findViewById(R.id.tv_collab_result_estado);

        massButton = headerView.findViewById(R.id.btn_coll_masiva);
        sellButton = headerView.findViewById(R.id.btn_coll_vender);
        bonusButton = headerView.findViewById(R.id.btn_coll_bonus);

        // Arms the one-time automatic forward, and the status request started next is the first
        // step of the load chain.
        autoShowPending = true;
        loadStatus();

        // The adapter wraps the items list itself, so any change to items only needs
        // notifyDataSetChanged.
        adapter = new CollabAdapter();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        massButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Parsed with 0 as the fallback argument, so before any status arrives the button
                // behaves as if the user has no subscribers.
                int subscriberCount = IntParser.parseIntOr(mySubs, 0);
                Toast toast;

                // Lista con pendientes cargada
                if (!items.isEmpty() &&
                        items.get(0).getLabel() != null &&
                        items.get(0).getLabel().equalsIgnoreCase("0") &&
                        !alreadyRequested ||
                        skipEnabled) {

                    // Verificar suscriptores suficientes
                    if (subscriberCount >= 50 &&
                            (state == 0 || state == 2 || state == 4 || skipEnabled)) {

                        // Java's && binds tighter than ||, so this branch runs either when the
                        // first item carries label "0" and no request is pending, or when
                        // skipEnabled is set on its own.
                        showMassDialog(pendingReview);

                    } else if (subscriberCount < 50) {
                        // Needs at least 50 subscribers; for example, a count of 42 shows this
                        // toast with ": 42" appended.
                        toast = Toast.makeText(getActivity(), getString(R.string.e_sub_enough2)
                                + ": " + subscriberCount, Toast.LENGTH_LONG);
                        toast.show();
                    } else if (state == 1) {
                        toast = Toast.makeText(getActivity(), getString(R.string.tv_collab_toast_cola), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (state == 3) {
                        toast = Toast.makeText(getActivity(), getString(R.string.tv_collab_toast_accepted), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    // Reached when the first item is not an open offer or a request is already
                    // pending, and the toast names which of the two blocked it.
                    if (alreadyRequested) {
                        toast = Toast.makeText(getActivity(), getString(R.string.tv_collab_estado_already), Toast.LENGTH_LONG);
                    } else {
                        toast = Toast.makeText(getActivity(), getString(R.string.tv_notif_pendient), Toast.LENGTH_LONG);
                    }
                    toast.show();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // ListView counts the header too, so with 10 items loaded totalItemCount is 11.
                int endPosition = firstVisibleItem + visibleItemCount;
                if (endPosition == totalItemCount) {
                    // Pages hold 10 items: with page 0 and a total of 11, 10 <= 11 loads page 1.
                    // With page 1 and a total of 21, 20 <= 21 loads page 2. A short page keeps the
                    // condition false, so paging stops.
                    if ((page + 1) * 10 <= totalItemCount &&
                            lastLoadedIndex != endPosition) {
                        Log.d("CARGAR MAS", "porque currentPage era: " + ((page + 1) * 10) + "<= " + totalItemCount);
                        // The page is advanced before the response arrives, and lastLoadedIndex
                        // keeps further scroll events at the same end from firing again.
                        page = page + 1;
                        showLoading = false;
                        loadItems(page);
                        lastLoadedIndex = endPosition;
                    }
                }
            }
        });

        bonusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openBonus();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // While membership is off (HABILITADO is "0"), the first two taps on an item ask
                // the user to enable it instead; later taps go straight to handleItemClick.
                if (isAdded() && hasData && position != 0 &&
                        enabled.equalsIgnoreCase("0") &&
                        promptCount < 2) {
                    showEnableDialog(position);
                    promptCount++;
                } else {
                    handleItemClick(position);
                }
            }
        });

        sellButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int subscriberCount = IntParser.parseIntOr(mySubs, 0);
                // Selling needs 20 subscribers, fewer than the 50 the mass button requires.
                if (subscriberCount >= 20) {
                    requestSubscription(mySubs);
                } else {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.e_sub_enough), Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        });

        // Assumes the host application is an AnalyticsApplication; onResume uses the tracker for
        // its screen-view hit.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();
        return rootView;
    }

    /**
     * When ownCollab is true only the message differs; otherwise the first item in the list is
     * also removed and skipEnabled is set.
     */
    private void showCollabDialog(Boolean ownCollab) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        if (ownCollab) {
            builder.setTitle(getString(R.string.alert_mala_colab_t));
            builder.setMessage(getString(R.string.alert_mala_colab_d));
        } else {
            builder.setTitle(getString(R.string.alert_mala_colab_t1));
            builder.setMessage(getString(R.string.alert_mala_colab_d1));
            // Borrar el primer item
            items.remove(0);
            adapter.notifyDataSetChanged();
            // Lets the mass button proceed even though the item that blocked it has been removed.
            skipEnabled = true;
        }
        builder.setCancelable(false);

        builder.setPositiveButton(
                getString(R.string.ad_entiendo),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.create();
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a screen-view hit each time the fragment resumes, using the tracker obtained in
        // onCreateView.
        tracker.setScreenName("Image~Colaboraciones");

        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host cannot receive the listener callbacks that the click paths
        // depend on.
        if (!(activity instanceof CollabListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }

        listener = (CollabListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the first MainActivity attached to an instance is kept, but appContext is static
        // and is reassigned whenever a new instance attaches.
        if (activity == null && context instanceof MainActivity) {
            activity = (MainActivity) context;
            appContext = context;
        }
    }

    /**
     * Inner, not static, so it can read items, userId and getString from the fragment.
     */
    public class CollabAdapter extends ArrayAdapter<CollabItem> {

        public CollabAdapter() {
            // The layout id given here is not used for rows, because getView inflates its own
            // view.
            super(appContext, R.layout.item_colaboracion, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CollabViewHolder holder;
            String notice;
            // Reuses recycled rows and keeps their child views in a CollabViewHolder tag so
            // findViewById runs once per row.
            if ((convertView == null)) {
                LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_colaboracion, parent, false);

                holder = new CollabViewHolder(convertView);

                convertView.setTag(holder);
                notice = "Creando una nueva fila";
            } else {
                holder = (CollabViewHolder) convertView.getTag();
                notice = "reciclando";
            }

            Log.d("DETECTAR", notice);

            // This position is the adapter's own index; the ListView has already subtracted the
            // header.
            CollabItem item = items.get(position);

            // Hidden first because rows are recycled, so a row without a label does not show the
            // previous item's tag.
            holder.tagText.setVisibility(View.GONE);
            // Labels map to tags as follows: "2" validation, "1" purchase, "3" mention, "7"
            // rejected (red border), "10" admin-accepted, and "5" or "6" processing, the last only
            // when the item's channel is not the user's own.
            if (item.getLabel().equalsIgnoreCase("2")) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(getString(R.string.etiqueta_validacion));
            } else if (item.getLabel().equalsIgnoreCase("1")) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(getString(R.string.etiqueta_compra));
            } else if (item.getLabel().equalsIgnoreCase("3")) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(getString(R.string.etiqueta_mencion));
            } else if (item.getLabel().equalsIgnoreCase("7")) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(getString(R.string.etiqueta_rechazada));
                holder.tagText.setBackgroundResource(R.drawable.borde_red_completo);
            } else if (item.getLabel().equalsIgnoreCase("10")) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(getString(R.string.etiqueta_admin_acept));
            } else if ((item.getLabel().equalsIgnoreCase("5") || item.getLabel().equalsIgnoreCase("6")) &&
                    !item.getChannelId().equalsIgnoreCase(userId)) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(getString(R.string.flag_procesing));
            }

            // Loads the thumbnail asynchronously into the row's ImageView; the cost line below
            // reads, for example, "500 C | 20 CP".
            holder.loadImage(item.getThumbnail());
            holder.titleText.setText(item.getTitle());

            // Costo de colaboracion
            holder.costText.setText(item.getCoins() + " C" + " | "
                    + item.getCollabPoints() + " CP");
            // Mostrar numero de suscriptores
            holder.subsText.setText(item.getSubscribers());
            // Returns the reused or newly inflated row, now filled with this item's label, image,
            // title, cost and subscriber count.
            return convertView;
        }
    }

    @Override
    public void onActionDone(String response) {
        // The defaults are restored on every response and only replaced when all four server
        // values are present.
        mmCoinRate = 5;
        mmCpRate = 100;
        baseCoinRate = 6000;
        baseCpRate = 10;
        pendingReview = false;

        // A response of "0" is ignored, and so is a response that arrives after the fragment has
        // been detached.
        if (!response.equalsIgnoreCase("0") && isAdded()) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray jsonArray = jsonResponse.getJSONArray("listar_info");
                // Every field is overwritten by each array element, so if the array holds several
                // objects the last one wins.
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Marks the status as loaded even if later fields are empty.
                    hasData = true;
                    myCp = jsonObject.optString("MY_CP");
                    myCoins = jsonObject.optString("MY_C");
                    mySubs = jsonObject.optString("MY_SUBS");
                    enabled = jsonObject.optString("HABILITADO");
                    reward = jsonObject.optString("REWARD");
                    String VAR_MM_C = jsonObject.optString("VAR_MM_C");
                    String VAR_MM_CP = jsonObject.optString("VAR_MM_CP");
                    String VAR_BASE_C = jsonObject.optString("VAR_BASE_C");
                    String VAR_BASE_CP = jsonObject.optString("VAR_BASE_CP");
                    mmState = jsonObject.optString("ESTADO_MM");
                    mmCountText = jsonObject.optString("CONT_MM");

                    // Non-digit text leaves mmCount at its previous value.
                    if (mmCountText != null)
                        if (TextUtils.isDigitsOnly(mmCountText))
                            mmCount = Integer.parseInt(mmCountText);

                    // optString gives the text "null" for a JSON null, so the rates are replaced
                    // only when all four values came through.
                    if (isAdded() && !VAR_MM_C.equalsIgnoreCase("null") &&
                            !VAR_MM_CP.equalsIgnoreCase("null") &&
                            !VAR_BASE_C.equalsIgnoreCase("null") &&
                            !VAR_BASE_CP.equalsIgnoreCase("null")) {
                        mmCoinRate = Integer.parseInt(VAR_MM_C);
                        mmCpRate = Integer.parseInt(VAR_MM_CP);
                        baseCoinRate = Integer.parseInt(VAR_BASE_C);
                        baseCpRate = Integer.parseInt(VAR_BASE_CP);
                    }
                }

                // Without an ESTADO_MM value, state keeps its previous value, which is 0 on a new
                // instance.
                if (isAdded() && mmState != null)
                    if (!mmState.equalsIgnoreCase("null"))
                        state = Integer.parseInt(mmState);

                // States not listed here, such as 5 or 6, keep the old status text and do not
                // touch alreadyRequested.
                switch (state) {
                    case 0:
                        stateText.setText(R.string.tv_collab_estado1);
                        alreadyRequested = false;
                        break;
                    case 1:
                        stateText.setText(R.string.tv_collab_estado2);
                        alreadyRequested = true;
                        break;
                    case 2:
                        stateText.setText(R.string.tv_collab_estado3);
                        // Marks this request as free, because showMassDialog zeroes credits and
                        // collabPoints when pendingReview is true.
                        pendingReview = true;
                        alreadyRequested = false;
                        break;
                    case 3:
                        stateText.setText(R.string.tv_collab_estado4);
                        alreadyRequested = true;
                        break;
                    case 4:
                        stateText.setText(R.string.tv_collab_estado5);
                        break;
                    case 7:
                        stateText.setText(R.string.etiqueta_rechazada);
                        break;
                }

                // A nonzero reward is shown only before any mass collab has been counted; once
                // CONT_MM is above 0, the header switches to its second text set and the reward
                // line is hidden.
                if (isAdded() && reward != null &&
                        !reward.equalsIgnoreCase("0") && mmCount < 1) {
                    rewardText.setText(getString(R.string.tv_collab_recompenza)
                            + reward + " "
                            + getString(R.string.creditos));

                } else if (isAdded() && mmCount > 0) {
                    // Cambiar informacion
                    headerText.setText(R.string.tv_hc_cabecera2);
                    descText.setText(R.string.tv_collab_desc2);
                    rewardText.setVisibility(View.GONE);
                }

                // Requests page 0 only once; the status call in onCreateView is what starts the
                // first list load.
                if (!listLoaded && isAdded()) {
                    loadItems(page);
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static, so it reaches the context through the static appContext field rather than through
     * the fragment.
     */
    static class CollabViewHolder {
        ImageView thumbnail;
        TextView titleText, subsText, tagText, costText;

        CollabViewHolder(View v) {
            thumbnail = v.findViewById(R.id.ip_miniatura);
            titleText = v.findViewById(R.id.ip_titulo);
            costText = v.findViewById(R.id.ip_costo);
            subsText = v.findViewById(R.id.ip_suscriptores);
            tagText = v.findViewById(R.id.etiqueta_colaboracion);
        }

        /**
         * Uses Picasso's older with(Context) entry point with the shared appContext.
         */
        public void loadImage(String url) {
            com.squareup.picasso.Picasso.with(appContext)
                    .load(url).into(thumbnail);
        }
    }

    @Override
    public void onSaved(String result) {
        // A result of "200" counts as success and marks the request as sent; any other non-null
        // result shows a connection error.
        if (isAdded() && result != null) {
            if (result.equalsIgnoreCase("200")) {
                Toast.makeText(getActivity(), getString(R.string.fbc_alert_succ_titulo), Toast.LENGTH_LONG).show();
                stateText.setText(getString(R.string.tv_collab_estado_refresh));

                alreadyRequested = true;
            } else if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.e_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onListLoaded(String response) {
        // Like onActionDone, this treats "0" as no data and ignores late responses once the
        // fragment is detached.
        if (!response.equalsIgnoreCase("0") && isAdded()) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                // Set before parsing, so a malformed array still stops onActionDone from reloading
                // page 0.
                listLoaded = true;
                JSONArray jsonArray = jsonResponse.getJSONArray("listar_colaboraciones");
                // Items are appended across pages, so each response extends the list.
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String titleItem = jsonObject.optString("TITULO");
                    String thumbnailItem = jsonObject.optString("MINIATURA");
                    String subsCount = jsonObject.optString("SUSCRIPTORES");
                    String coins = jsonObject.optString("C_ASIGNADO");
                    String cpTokens = jsonObject.optString("CP_ASIGNADO");
                    String channelId = jsonObject.optString("ID_CANAL");
                    String channelId2 = jsonObject.optString("ID_CANAL2");
                    String tagType = jsonObject.optString("ETIQUETA");
                    String storedId = jsonObject.optString("CODIGO");

                    // si es la primera colaboracion y ya se vio, no se añade a la lista
                    if (i == 0 && storedCode != null &&
                            storedId.equalsIgnoreCase(storedCode)) {
                        // The first entry matched the code the user already acknowledged, so it is
                        // left out and the automatic forward is cancelled.
                        autoShowPending = false;
                    } else {  // añadir a la lista
                        items.add(new CollabItem(titleItem, thumbnailItem,
                                subsCount, coins, cpTokens,
                                channelId, storedId, tagType,
                                channelId2));
                        adapter.notifyDataSetChanged();
                    }

                    // Only the first entry sets the mass price, even when it was skipped above.
                    // Above 30000 subscribers the price scales with them: 60000 subscribers with
                    // rates 5 and 100 give 12000 credits and 600 points.
                    if (isAdded() && i == 0 && Integer.parseInt(subsCount) > 30000 &&
                            mmCoinRate != 0 && mmCpRate != 0) {
                        credits = Integer.parseInt(subsCount) / mmCoinRate;
                        collabPoints = Integer.parseInt(subsCount) / mmCpRate;
                    } else if (isAdded() && i == 0) {
                        // At 30000 subscribers or fewer, or when a rate is 0, the flat base price
                        // applies, which defaults to 6000 credits and 10 points.
                        credits = baseCoinRate;
                        collabPoints = baseCpRate;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Enviar posible colaboracion pendiente normal
            if (isAdded() && autoShowPending) {
                // Elegir de entre los primeros 5 items
                Random random = new Random();
                // Picks a random index from 1 to 5, so the first item is never chosen, and the
                // forward needs at least count + 1 items.
                int count = random.nextInt(5) + 1;
                // With only 3 items, a draw of 3, 4 or 5 forwards nothing, but the flag is still
                // cleared below.
                if (items.size() > count) {
                    forwardCollabOrder(items.get(count).getTitle(),
                            items.get(count).getChannelId(),
                            items.get(count).getThumbnail(),
                            items.get(count).getSubscribers(),
                            items.get(count).getCoins(),
                            items.get(count).getCollabPoints());
                }

                // Cleared even when nothing was forwarded, so paging loads never forward.
                autoShowPending = false;
            }
        }
    }

    /**
     * The price shown and charged comes from the credits and collabPoints fields; a pending review
     * sets both to 0 first, and that zero price then persists in the fields.
     */
    private void showMassDialog(Boolean pendingReview) {

        // Unboxes the Boolean; onActionDone sets it to false or true before any parsed status can
        // reach the mass button.
        if (pendingReview) {
            credits = 0;
            collabPoints = 0;
        }

        // Uses the static activity context, so the dialog needs the fragment to be attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(getString(R.string.alerta_mass_colab_titulo));
        builder.setMessage(getString(R.string.alerta_mass_colab_desc)
                + "\n\n"
                + getString(R.string.alerta_mass_colab_costo)
                + "\n\n"
                + getString(R.string.dialog_creditos)
                + ": "
                + credits
                + "\n"
                + getString(R.string.dialog_colaboracion)
                + ": "
                + collabPoints
                + "\n\n"
                + getString(R.string.alerta_mass_colab_important));

        builder.setPositiveButton(getString(R.string.tv_collab_comprar),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again at confirm time, because a save may have completed while
                        // the dialog was open.
                        if (alreadyRequested) {
                            Toast.makeText(getActivity(), getString(R.string.tv_collab_estado_already), Toast.LENGTH_LONG).show();
                        } else {
                            requestCollab(credits, collabPoints);
                        }

                    }
                });

        builder.setNegativeButton(appContext.getString(R.string.cerrar),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create();
        builder.show();
    }

    // Envio de datos para compra
    private void forwardCollabOrder(String userName, String itemId, String imageUrl, String subsCount, String coinsCost, String cpCost) {
        // Appends the user's balances from the latest status response to the item's data.
        listener.sendForwardedOrder(userName, itemId, imageUrl, subsCount, coinsCost, cpCost, myCoins, myCp);
    }

    private void handleCollabOrder(String userName, String itemId, String imageUrl, String subsCount, String coinsCost, String cpCost) {
        // Sends the fixed action "0" for a user-tapped open offer.
        listener.sendCollabOrder("0", userName, itemId, imageUrl, subsCount, coinsCost, cpCost, myCoins, myCp);
    }

    private void handleCollabAction(String userName, String itemId, String imageUrl, String extra, String type) {
        listener.sendCollabAction(userName, itemId, imageUrl, extra, type);
    }

    private void handleMention(String userName, String itemId, String imageUrl) {
        listener.sendMention(userName, itemId, imageUrl);
    }

    private void loadItems(int pageNumber) {
        // Each call builds a new task, since an AsyncTask-style execute can run only once per
        // instance.
        CollabTask task = new CollabTask(appContext, layoutBar, showLoading);
        task.listener = CollabFragment.this;
        // Action "1" takes the page number and the stored user id.
        task.execute("1", Integer.toString(pageNumber), userId);
    }

    private void loadStatus() {
        CollabTask task = new CollabTask(appContext, layoutBar, showLoading);
        task.listener = CollabFragment.this;
        // Action "7" fetches the user's balances, rates and mass-collab state for onActionDone.
        task.execute("7", userId);
    }

    /**
     * Parses the balances from the status response and sends action "12" only when both would stay
     * non-negative; for example, 15000 coins minus 12000 credits leaves 3000, so the request goes
     * out.
     */
    private void requestCollab(int credits, int collabPoints) {
        String credit = Integer.toString(credits);
        String point = Integer.toString(collabPoints);
        int currentCoins = Integer.parseInt(myCoins);
        int currentPoints = Integer.parseInt(myCp);

        if ((currentCoins - credits >= 0) && (currentPoints - collabPoints >= 0)) {
            CollabTask task = new CollabTask(appContext, layoutBar, showLoading);
            task.listener = CollabFragment.this;
            // The price is sent as decimal text together with the user id.
            task.execute("12", userId, credit, point);
        } else {

            Toast toast = Toast.makeText(getActivity(), getString(R.string.fc_insuficiente), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void requestSubscription(String subsCount) {
        listener.requestSubscription(subsCount);
    }

    /**
     * Maps a ListView position to an item and routes by label and by whether the item belongs to
     * the user; when the item can't be used it explains why with a toast or the membership flow.
     */
    private void handleItemClick(int position) {
        Toast toast;
        int subscriberCount = IntParser.parseIntOr(mySubs, 0);

        // Position 0 is the header; a header tap with enough subscribers ends in enableMembership.
        if (hasData && position != 0 && subscriberCount >= 20) {

            // Subtracts 1 for the header view, so position 1 is the first item.
            CollabItem item = items.get(position - 1);

            // An open offer (label "0") from another channel becomes a purchase order.
            if (!item.getChannelId().equalsIgnoreCase(userId) &&
                    item.getLabel().equalsIgnoreCase("0")) {
                handleCollabOrder(item.getTitle(), item.getChannelId(), item.getThumbnail(),
                        item.getSubscribers(), item.getCoins(), item.getCollabPoints());
            } else if (item.getLabel().equalsIgnoreCase("3")) {
                // Label "3" is routed as a mention, whichever channel it belongs to.
                handleMention(item.getTitle(), item.getChannelId(), item.getThumbnail());
            } else if (item.getLabel().equalsIgnoreCase("2") ||
                    item.getLabel().equalsIgnoreCase("1")) {
                // For labels "2" and "1", the item's code and label are passed as the extra and
                // type arguments.
                handleCollabAction(item.getTitle(), item.getChannelId(), item.getThumbnail(),
                        item.getCode(), item.getLabel());
            } else if (item.getLabel().equalsIgnoreCase("7") &&
                    item.getSecondChannelId().equalsIgnoreCase(userId)) {

                // Mensaje de colaboracion erronea
                showCollabDialog(true);
            } else if (item.getLabel().equalsIgnoreCase("7") &&
                    !item.getSecondChannelId().equalsIgnoreCase(userId)) {
                // A rejected collab that belongs to someone else removes the first list entry and
                // sets skipEnabled.
                showCollabDialog(false);
            } else if (item.getLabel().equalsIgnoreCase("10") &&
                    item.getSecondChannelId().equalsIgnoreCase(userId)) {
                // Mensaje que debe revisar y ser aceptado
                showStoredCodeDialog(item.getCode());
            } else if ((item.getLabel().equalsIgnoreCase("5") || item.getLabel().equalsIgnoreCase("6")) &&
                    !item.getChannelId().equalsIgnoreCase(userId)) {
                // Labels "5" and "6" on another user's item show that it is still processing.
                toast = Toast.makeText(getActivity(), getString(R.string.flag_procesing_toast), Toast.LENGTH_LONG);
                toast.show();
            } else {
                toast = Toast.makeText(getActivity(), getString(R.string.pool_e_colaboracion), Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (hasData && subscriberCount < 20) {
            // Below 20 subscribers, the toast appends the raw subscriber text.
            toast = Toast.makeText(getActivity(), getString(R.string.e_sub_enough) + " " + mySubs, Toast.LENGTH_LONG);
            toast.show();
        } else if (hasData) {
            // Reached with loaded data, enough subscribers and position 0.
            enableMembership();
        } else {
            toast = Toast.makeText(getActivity(), getString(R.string.error_carga_Datos), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * On confirm, the item code is saved as "StorCode", so the next list load skips that entry
     * when it comes first, and the first entry is removed from the current list.
     */
    private void showStoredCodeDialog(String extraCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(getString(R.string.alert_title_revYacpt));
        builder.setMessage(getString(R.string.alert_desc_revYacpt));
        builder.setCancelable(false);

        // Not cancelable, so the code is stored only when the user taps the confirm button.
        builder.setPositiveButton(
                getString(R.string.ad_entiendo),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guardar codigo en shared preferences
                        appContext.getSharedPreferences("MyPrefsFile",
                                Context.MODE_PRIVATE).edit().putString("StorCode",
                                extraCode).apply();

                        // Borrar el item
                        items.remove(0);
                        adapter.notifyDataSetChanged();
                    }
                });

        builder.create();
        builder.show();
    }

    // Habilitar modo membresia
    private void enableMembership() {
        // The help links come from ApiConfig's Spanish and English FAQ URLs.
        String esUrl = ApiConfig.esFaqCollabUrl;
        String enUrl = ApiConfig.enFaqCollabUrl;
        String subsCount = mySubs;
        // Passes fixed message and button arguments together with the user's subscriber text.
        listener.requestMembership("m1", "WomliihnBm8",
                esUrl, enUrl, subsCount);
    }

    /**
     * The negative button falls through to the normal click handling for the same position, so
     * declining still opens the item.
     */
    private void showEnableDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        builder.setTitle(getString(R.string.alerta_habilitar_titulo));
        builder.setMessage(getString(R.string.alerta_habilitar_desc));

        builder.setPositiveButton(getString(R.string.btn_alerta_habilitar),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableMembership();
                    }
                });

        builder.setNegativeButton(appContext.getString(R.string.btn_alerta_cerrar),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the prompt still runs the normal handling for the tapped item.
                        handleItemClick(position);
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Forwards the bonus button straight to the host activity.
     */
    private void openBonus() {
        listener.openBonus();
    }

}
