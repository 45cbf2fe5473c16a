/*
 * Shows the user's sponsorship entries in a paged list under a header with three action links, and
 * lets the user claim an entry by tapping its row. Pages are fetched through SponsorRequestTask,
 * and onSponsorResult parses each JSON reply and appends rows to the shared sponsors list. It then
 * refreshes SponsorAdapter, which renders that same list. Scrolling to the end requests the next
 * page, while a claim reply either reloads from page zero or counts a date refusal that blocks
 * later claims. The host supplies the static appContext and the NavigationListener through the two
 * onAttach overloads, which run before onCreateView.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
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

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.IntParser;
import helpers.SponsorRequestTask;

import models.SponsorItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorFragment extends Fragment implements SponsorRequestTask.ResponseCallback {

    /**
     * Backing list for SponsorAdapter, which is built on this same object, so rows appear by
     * appending here and calling notifyDataSetChanged. Index i here is list position i+1, because
     * the header view takes position 0.
     */
    public List<SponsorItem> sponsors = new ArrayList<>();
    public ArrayAdapter<SponsorItem> adapter;
    private TextView sponsorLinkView,getLinkView,uploadView;
    private ListView listView;
    private RelativeLayout barLayout;
    private View rootView,headerView;
    /**
     * Static, so ItemHolder and the adapter can reach it. It is set only in onAttach(Context) when
     * the host is a MainActivity, and is used for dialogs, toasts, inflation and request tasks.
     */
    private static Context appContext;
    private NavigationListener navigationListener;
    /**
     * reclaimDelayCount counts date refusals from claim replies and blocks claims while it is
     * above zero. pageIndex is the last page requested. lastRequestedEnd is the list end at which
     * that request was made, so one end position triggers only one request.
     */
    private int reclaimDelayCount,pageIndex,lastRequestedEnd;
    private String userId;
    private boolean loadPending = false;
    private boolean showProgress = true;
    protected MainActivity mainActivity;
    private com.google.android.gms.analytics.Tracker analyticsTracker;

    public interface NavigationListener {
        void onUploadRequested();
        void navigateTo(int tabIndex);
    }


    /**
     * View holder stored as each row's tag, so getView looks up the child views once per inflated
     * row rather than on every bind.
     */
    static class ItemHolder{
        ImageView thumbnailView;
        TextView creditsView, stateView, dateView,titleView;

        ItemHolder(View layout){
            thumbnailView = layout.findViewById(R.id.ip_miniatura);
            creditsView = layout.findViewById(R.id.is_creditos_ganar);
            stateView = layout.findViewById(R.id.is_estado);
            dateView = layout.findViewById(R.id.is_fecha);
            titleView = layout.findViewById(R.id.ip_titulo);
        }
        /**
         * Loads the image with Picasso through the static appContext and shows the no_image mipmap
         * until the image arrives.
         */
        public void loadThumbnail(String url){
            com.squareup.picasso.Picasso.with(appContext).load(url).placeholder(R.mipmap.no_image).into(thumbnailView);
        }

    }
    /**
     * Starts a SponsorRequestTask with the fixed first argument "4", followed by the sponsor, user
     * and video ids, with this fragment as its listener.
     */
    private void sendClaim(String userId, String sponsorId, String videoId){
        SponsorRequestTask task = new SponsorRequestTask(appContext);
        task.listener = this;
        task.execute("4", sponsorId, userId, videoId);
    }

    private void startUploadForm(){
        navigationListener.onUploadRequested();
    }

    /**
     * Requests one page by its zero-based index for the stored userId. showProgress starts true
     * and becomes false once the scroll listener requests a later page, so every request after
     * that, including reloads, passes false.
     */
    private void requestPage(int index){

        String page = Integer.toString(index);
        SponsorRequestTask task = new SponsorRequestTask(appContext,barLayout, showProgress);
        task.listener = this;
        task.execute("1",page,userId);

    }

    /**
     * The dialog cannot be cancelled, so the user leaves it only through its single button. That
     * button copies a fixed download link to the clipboard and confirms with a toast.
     */
    private void showCopyLinkDialog(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(getString(R.string.hs_alert_titulo));
        builder.setMessage(getString(R.string.hs_alert_desc));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("http://download.example/app");

                Toast.makeText(appContext, getString(R.string.general_copiar), Toast.LENGTH_LONG).show();

            }
        });

        builder.create();
        builder.show();

    }

    /**
     * Asks the host to switch to tab index 2.
     */
    private void showUploadPage(){
        navigationListener.navigateTo(2);
    }

    /**
     * Keeps the first MainActivity host and stores it as appContext. A host of any other type
     * leaves both fields null, and onCreateView then has no context to use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mainActivity == null ) {
            if (context instanceof MainActivity) {
                mainActivity = (MainActivity) context;
                appContext = context;
            }
        }
    }

    /**
     * Requires the host to implement NavigationListener, because the header links call it;
     * otherwise attachment fails with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NavigationListener) {
            navigationListener = (NavigationListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.lista_defoult, container, false);

        // userId is null if no user id was saved under "userid". It is sent with every page
        // request and every claim.
        SharedPreferences pref = appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId =  pref.getString("userid", null);
        barLayout =  rootView.findViewById(R.id.layoutbar);

        listView = rootView.findViewById(R.id.lista_estandar);
        LayoutInflater inflaterin = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and added as a list header, so it scrolls with
        // the rows and takes position 0.
        headerView = inflaterin.inflate(R.layout.header_sponsor, null);

        listView.addHeaderView(headerView);
        listView.setEmptyView(rootView.findViewById(R.id.empty));

        uploadView = headerView.findViewById(R.id.btn_subir_patrocinio);
        getLinkView = headerView.findViewById(R.id.btn_get_link);
        sponsorLinkView = headerView.findViewById(R.id.tv_link_patrocinio);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        analyticsTracker = application.getTracker();

        // Sends one screen-view hit each time the view is created.
        analyticsTracker.setScreenName("Image~nombre_fragment");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // A new view starts with no counted date refusal, so claims are allowed again.
        reclaimDelayCount = 0;
        // adapter is non-null only when an earlier view was built. A recreated view therefore
        // empties the old rows and resets paging before page 0 is requested again, which keeps
        // rows from being duplicated.
        if(sponsors != null && adapter != null){
            sponsors.clear();
            pageIndex = 0;
            lastRequestedEnd = 0;
        }

        if (!loadPending){
            requestPage(0);
        }

        adapter = new SponsorAdapter();
        listView.setAdapter(adapter);


        registerForContextMenu(listView);

        getLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCopyLinkDialog();
            }
        });
        sponsorLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUploadForm();
            }
        });
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadPage();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // totalItemCount includes the header row. Example: the header plus 10 rows gives
                // lastItem 11, equal to a total of 11, and 1*10 <= 11, so page 1 is requested and
                // lastRequestedEnd becomes 11. Repeated scroll events at 11 then do nothing. If
                // page 1 brings only 5 rows, the total is 16 and 2*10 > 16, so paging stops.
                int lastItem =  firstVisibleItem + visibleItemCount;

                if(lastItem == totalItemCount && (pageIndex +1) * 10 <= totalItemCount){

                    if(lastRequestedEnd != lastItem){
                        pageIndex++;
                        showProgress = false;
                        requestPage(pageIndex);
                        lastRequestedEnd = lastItem;
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header, so the tapped row is sponsors.get(position-1). A claim
                // is sent only for a row whose state text is not the estado4 string, and only
                // while no date refusal has been counted. Otherwise a toast shows which rule
                // blocked the claim. A header tap does nothing unless a refusal has been counted.
                if(sponsors != null && !sponsors.isEmpty() && position != 0 && !sponsors.get(position-1).getState().equalsIgnoreCase(getString(R.string.itm_sponsor_estado4)) && reclaimDelayCount == 0){
                    loadPending = false;
                    sendClaim(userId ,sponsors.get(position -1).getSponsorId() ,sponsors.get(position -1).getVideoId());
                }else if (reclaimDelayCount > 0){
                    Toast.makeText(appContext, getString(R.string.rsp_sponsor_fecha), Toast.LENGTH_LONG).show();
                }else if(position != 0){
                    if(sponsors.get(position-1).getState().equalsIgnoreCase(getString(R.string.itm_sponsor_estado4))){
                        Toast.makeText(appContext, getString(R.string.rsp_sponsor_already), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSponsorRegistered(String response){

    }

    @Override
    public void onSponsorResult(String response){

        Log.d("Sponsor", "Resultado, lista: "+response);

        // A null or "0" reply adds the placeholder row instead. Nothing is added while isAdded() is
        // false.
        if (response != null && isAdded() && !response.equalsIgnoreCase("0")) {
            try {

                JSONObject json = new JSONObject(response);
                // A reply without a "lista_noticias" array throws JSONException and adds no rows.
                JSONArray arrSponsors = json.getJSONArray("lista_noticias");
                int cantSponsors = arrSponsors.length();

                for (int i = 0; i < cantSponsors; i++) {

                    JSONObject sponsor = arrSponsors.getJSONObject(i);

                    String sponsorId = sponsor.optString("ID_PATROCINIO");
                    String videoId = sponsor.optString("ID_VIDEO");
                    String videoTitle = sponsor.optString("TITULO");
                    String credits = sponsor.optString("CREDITOS_OBTENIDOS");
                    String thumbnail = sponsor.optString("MINIATURA");
                    String claimAvaliableDate = sponsor.optString("FECHA_RECLAMO");
                    String state = sponsor.optString("REVISADO");

                    // When IntParser accepts the value, codes 1 to 4 become localized state
                    // strings. Code 1 maps to estado2 and code 2 to estado1, so the codes and
                    // resource numbers do not line up. Any other value keeps its raw text. The
                    // estado4 text is what the click listener compares against to block claims.
                    if(state != null && IntParser.isValidNumber(state,10)){

                        switch (Integer.parseInt(state)){

                            case 1:
                                state = getString(R.string.itm_sponsor_estado2);
                                break;
                            case 2:
                                state = getString(R.string.itm_sponsor_estado1);
                                break;
                            case 3:
                                state = getString(R.string.itm_sponsor_estado3);
                                break;
                            case 4:
                                state = getString(R.string.itm_sponsor_estado4);
                                break;
                        }
                    }

                    // A claim date of "0" is shown as the estado1 text instead of a date.
                    String reclaimDate = claimAvaliableDate.equalsIgnoreCase("0") ?  getString(R.string.itm_sponsor_estado1) : claimAvaliableDate ;
                    SponsorItem item = new SponsorItem(sponsorId,videoId,videoTitle,credits,thumbnail,state,reclaimDate);
                    sponsors.add(item);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // A malformed entry ends the loop here, and rows already appended from this reply
                // stay in the list.
                e.printStackTrace();
            }

        }else if (isAdded()){
            //Default item to show when there is no list
            SponsorItem item = new SponsorItem("0" ,"0"
                    ,getString(R.string.itm_sponsor_ganancia_def)
                    ,getString(R.string.itm_sponsor_estado_def)
                    ,"0"
                    ,getString(R.string.itm_sponsor_estado_def)
                    ,getString(R.string.itm_reclamar_desde_def));
            // Its thumbnail value "0" makes getView draw the gray background instead of loading an
            // image.
            sponsors.add(item);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches the reply text exactly: "200" is success, "100" is a date refusal, and anything else
     * shows a generic error toast. Null replies are ignored, as are replies that arrive while the
     * fragment is detached.
     */
    @Override
    public void onSponsorClaimed(String response){
        if (response != null && isAdded()){
            Log.d("Sponsor", "resptReclamoSponsor: "+response);

            if(response.equalsIgnoreCase("200")){

                Toast.makeText(appContext, getString(R.string.rsp_sponsor_ok), Toast.LENGTH_LONG).show();

                // Success reloads from scratch. Clearing the rows and resetting both paging fields
                // lets the scroll listener page again starting from page 0.
                sponsors.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 0;
                lastRequestedEnd = 0;
                requestPage(0);

            }else if(response.equalsIgnoreCase("100")){

                Toast.makeText(appContext,getString(R.string.rsp_sponsor_fecha), Toast.LENGTH_LONG).show();

                // Each "100" reply raises the count. Any value above zero blocks claims until the
                // view is recreated.
                reclaimDelayCount = reclaimDelayCount + 1;
            }else{

                Toast.makeText(appContext,getString(R.string.e_response), Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Renders the fragment's sponsors list with the item_sponsor layout and reuses recycled rows
     * through their ItemHolder tags.
     */
    public class SponsorAdapter extends ArrayAdapter<SponsorItem>{

        public SponsorAdapter() {
            super(appContext, R.layout.item_sponsor, sponsors);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_sponsor, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ItemHolder) convertView.getTag();
            }

            SponsorItem item = sponsors.get(position);

            // A thumbnail of "0" means no image, so the row gets the gray drawable instead of a
            // Picasso load.
            if(item.getThumbnail().equalsIgnoreCase("0")){
                holder.thumbnailView.setBackgroundResource(R.drawable.pressed_gray);
            }else{
                holder.loadThumbnail(item.getThumbnail());
            }

            holder.titleView.setText(item.getTitle());
            holder.creditsView.setText(item.getCredits());
            holder.stateView.setText(item.getState());
            holder.dateView.setText(item.getReclaimDate());

            return convertView;
        }
    }
}
