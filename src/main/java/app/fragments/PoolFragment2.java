/*
 * A fragment that lists pool videos under a header showing progress toward the next level.
 * onCreateView reads the user id and guide flag from shared preferences and requests page 0
 * through DestacadoTask. onThirdResult then fills the header from the first entry, adds the user's
 * own video once from the second, and appends the rest as featured rows. The scroll listener
 * installed in onResume requests further pages. Row taps and limit or guide events go to the host
 * through PoolCallback, and the optimize button sends a separate request whose replies
 * onFourthResult turns into messages. Dialogs, toasts, the adapter and image loading all rely on
 * the static appContext set in onAttach(Context).
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import models.PoolVideoItem;
import helpers.DestacadoTask;
import helpers.IntParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pool list with a header that tracks progress toward the next level. Pages are fetched
 * with DestacadoTask, and each response is parsed in onThirdResult.
 */
public class PoolFragment2 extends Fragment implements DestacadoTask.DestacadoCallback {


    //Analytics
    private Tracker tracker;

    /**
     * Only the first MainActivity that attaches is stored, and that same call sets appContext.
     */
    protected MainActivity mainActivity;

    private View rootView;
    private ProgressBar progressBar;
    private TextView probabilityText;
    private TextView explanationText;
    private TextView objectiveText;
    private TextView titleText;
    private TextView percentText;
    /**
     * Static, and set only in onAttach(Context) when the host is a MainActivity. Dialogs, toasts, the
     * adapter and the view holder's image loading all read it.
     */
    private static Context appContext;
    private RelativeLayout barLayout;

    SharedPreferences prefs;
    private String userId;
    /**
     * Parsed as a double in onThirdResult and used as the numerator of the progress percentage.
     */
    private String reachedAmount; //Lo evaluado
    /**
     * Parsed as a double in onThirdResult and used as the denominator of the progress percentage.
     */
    private String missingAmount; //Lo necesario
    /**
     * When this is "1", every successfully parsed page asks the host for action "m1".
     */
    private String guide;
    private String evaluatedCount;
    /**
     * The level code from the first entry of each page. It selects both the header title and the
     * probability message.
     */
    private String factorMin;
    /**
     * "1" means optimizing is offered: a gold button and a confirm dialog on tap. A successful
     * optimize reply sets it to "0".
     */
    private String optFlag;

    private TextView optimizeButton;
    private ListView listView;
    private View headerView;
    /**
     * The visible end position at which the last page request fired. It stops repeated onScroll
     * calls at the same bottom from requesting the same page again.
     */
    private int lastScrollEnd;
    public ArrayAdapter<PoolVideoItem> adapter;
    /**
     * The adapter wraps this same list, so adding here and calling notifyDataSetChanged updates
     * the rows. The header row is not part of it.
     */
    public List<PoolVideoItem> items = new ArrayList<PoolVideoItem>();

    /**
     * Passed to DestacadoTask. Set to false by the first load that scrolling triggers.
     */
    private boolean isFirstPage = true;
    /**
     * Keeps the own-video row from being added again by later pages. It is reset when the view is
     * rebuilt and when a row is opened.
     */
    private boolean creatorAdded = false;
    /**
     * Sent as the fourth task argument, "1" or "0". onCreateView sets it to false.
     */
    private boolean sendFlag;
    /**
     * The last page index requested. The scroll check uses (currentPage + 1) * 10 as its row
     * threshold.
     */
    private int currentPage;

    private PoolCallback callback;
    private String promoVideoUrl = "https://www.youtube.com/watch?v=aMhKy8k_PcA";


    public static interface PoolCallback {
        public void onVideoSelected(String id, String id_canal, String titulo, String desc, String visitas, String miniatura, String bonus);

        public void requestAction(String action);
        public void onLimitReached();


    }

    /**
     * For example, page 2 with sendFlag false runs execute("4", "2", userId, "0"). The task also
     * gets barLayout and the first-page flag.
     */
    private void loadPage(int page, boolean sendFlag) {
        String uPage =  Integer.toString(page);
        String uend = sendFlag?"1":"0";
        DestacadoTask dTask = new DestacadoTask(appContext,barLayout, isFirstPage);
        dTask.listener = this;
        dTask.execute("4",uPage, userId, uend);
    }

    private void openVideo(String video_id, String id_canal, String titulo, String desc, String visitas, String miniatura, String bonusVista) {

        callback.onVideoSelected(video_id, id_canal, titulo, desc, visitas, miniatura, bonusVista);

    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Its only button just closes it.
     */
    private void showExplanationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(getString(R.string.exp_bar_titulo));
        builder.setMessage(getString(R.string.exp_bar_desc));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button

            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Only the accept button starts the optimize request. Cancel and an outside tap do nothing
     * else.
     */
    private void showOptimizeDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(getString(R.string.hp_alert_optimizar_title));
            builder.setMessage(getString(R.string.hp_alert_optimizar_desc));
             builder.setPositiveButton(getString(R.string.hp_alert_optimizar_acept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    requestOptimize();
                }
            });

            builder.setNegativeButton(getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });


            builder.create();

            builder.show();
    }

    private void  showExpiredDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(getString(R.string.dialog_caducidad_titulo));
        builder.setMessage(getString(R.string.dialog_caducidad_desc));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                Toast.makeText(appContext, appContext.getString(R.string.cargando), Toast.LENGTH_LONG).show();
                appContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appContext.getPackageName())));
            }
        });
        builder.create();
        builder.show();

    }

    /**
     * Task code "7" with the user id. onFourthResult reports the optimize outcome with success,
     * already-optimized or error toasts.
     */
    private void requestOptimize(){
        DestacadoTask dtask = new DestacadoTask(appContext);
        dtask.listener = this;
        dtask.execute("7",userId);
    }


    private void notifyGuideStep() {
        callback.requestAction("m1");
    }


    private void notifyBlocked(){

        callback.onLimitReached();
    }


    /**
     * Maps codes 0, 4, 10 and 30 to levels 2 to 5. For example, "10" gives 4, so the title reads
     * the objective text plus " 4!". Any other code leaves 0. Code "50" never reaches this method,
     * because onThirdResult handles it on its own.
     */
    private int levelFromCode (String valor) {
        int scaleCode= IntParser.parseIntOr(valor,0);
        int level=0;
        switch (scaleCode){
            case 0:
                level =2;
                break;
            case 4:
                level = 3;
                break;
            case 10:
                level = 4;
                break;
            case 30:
                level = 5;
                break;

        }
        return level;
    }

    /**
     * Codes 0, 4, 10, 30 and 50 each pick a string resource. Any other code keeps the literal
     * fallback text.
     */
    private String probabilityMessage (String factorMin){

        String msg ="Error, try again";
        int option= IntParser.parseIntOr(factorMin,0);
        switch (option) {
            case 0:
                msg = getString(R.string.cabecera_va_prob1);
                break;
            case 4:
                msg = getString(R.string.cabecera_va_prob2);
                break;
            case 10:
                msg = getString(R.string.cabecera_va_prob3);
                break;
            case 30:
                msg = getString(R.string.cabecera_va_prob4);
                break;
            case 50:
                msg = getString(R.string.cabecera_va_prob5);
                break;

        }

        return msg;
    }



    @Override
    public View onCreateView(LayoutInflater lf, ViewGroup contenedor,
                             Bundle savedInstanceState) {

        rootView = lf.inflate(R.layout.lista_pool, contenedor, false);
        barLayout = rootView.findViewById(R.id.layoutbar);

        listView = rootView.findViewById(R.id.lista_estandar);
        // This needs appContext, so onAttach(Context) must have run with a MainActivity host.
        prefs = appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        guide = prefs.getString("guia", "0");
        evaluatedCount = prefs.getString("evaluados", "0");
        sendFlag=false;
        //Headers
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The header is inflated without a parent and added before setAdapter, which ListView
        // needed on releases before API 19.
        headerView = inflater.inflate(R.layout.header_pool, null);

        listView.addHeaderView(headerView);
        listView.setEmptyView(rootView.findViewById(R.id.empty));


        //Obtener referencias
        progressBar = headerView.findViewById(R.id.hp_progressbar);
        probabilityText = headerView.findViewById(R.id.hp_texto_probabilidad);
        explanationText = headerView.findViewById(R.id.tv_explicacion_barra);
        objectiveText = headerView.findViewById(R.id.textView29);
        titleText = headerView.findViewById(R.id.textView2);
        percentText = headerView.findViewById(R.id.porcentaje_avance);
        optimizeButton = headerView.findViewById(R.id.btn_optimiza_nivel);


        // items is a field, so it outlives the view. adapter is only non-null after an earlier
        // view creation, and clearing here stops a rebuilt view from showing old rows twice; the
        // own-video row and paging start over, so the rebuilt view loads page 0 again.
        if (items!=null && adapter!=null) {
            // Only the list contents are cleared. The list object stays the same one that the new
            // adapter below wraps.
            items.clear();
            creatorAdded = false;
            currentPage = 0;
            lastScrollEnd = 0;
        }

        // This is true on first creation and after the reset above, so page 0 is requested once
        // for each view.
        if (! creatorAdded ) {
            loadPage(0, false);
        }

        // A fresh adapter over the same items list, built with appContext.
        adapter = new PoolAdapter();
        listView.setAdapter(adapter);

        registerForContextMenu(listView);
        //Track
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();


        //Texto de Progreso

        explanationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExplanationDialog();
            }
        });

        //Optimize Button
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optFlag is only assigned once a page response or a successful optimize reply has
                // arrived.
                if (optFlag.equalsIgnoreCase("1")) {
                    showOptimizeDialog();
                }else{
                    Toast.makeText(appContext,appContext.getString(R.string.hp_opt_already),Toast.LENGTH_LONG).show();
                }

            }
        });




        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Image~Pool");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override public void onScroll(AbsListView view,
                                           int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header row. With currentPage 0, the threshold is 10
                // rows.
                int lastPg =  (currentPage+1)*10;

                // For example, with 10 items plus the header, reaching the bottom gives 11 == 11,
                // and 11 >= 10. If lastScrollEnd is not 11, page 1 is requested and lastScrollEnd
                // becomes 11.
                if (firstVisibleItem+visibleItemCount== totalItemCount && (totalItemCount>= lastPg) && (lastScrollEnd!=(firstVisibleItem+visibleItemCount)) ) {
                    Log.d("CARGAR MAS", "porque currentPage era: "+lastPg+"<= "+totalItemCount);
                    currentPage++;
                    isFirstPage=false;
                    loadPage(currentPage,sendFlag);
                    lastScrollEnd = firstVisibleItem+visibleItemCount;
                }
            }
        });




        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
            // Position 0 is the header, so rows map to items[position - 1]. A video whose channel
            // is the user's own shows a toast and does not open. When isAdded() is false, nothing
            // happens.
            if ( (position == 0) || (   ( userId.equalsIgnoreCase(items.get(position-1).getChannelId()) )  || (! isAdded()) ) ) {

                    if (position!=0){
                        Toast.makeText(appContext, appContext.getString(R.string.pool_e_creador), Toast.LENGTH_LONG).show();
                    }

            } else {
                    PoolVideoItem item = items.get(position-1);
                    // Clearing the flag lets the next page response add its second entry as the
                    // own-video row again.
                    creatorAdded = false;
                    openVideo(item.getVideoId(), item.getChannelId(), item.getTitle() , item.getDescription(), item.getViews(), item.getThumbnail(), item.getBonus());

                }
            }
        });



    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here makes a host without the callback fail at attach time, not on the first row
        // tap.
        if (!(activity instanceof PoolCallback)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
        }

        callback = (PoolCallback) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(mainActivity == null) {
            if(context instanceof MainActivity) {
                this.mainActivity = (MainActivity) context;
                // appContext is static, so every instance of this fragment shares the context of
                // whichever MainActivity attached first.
                appContext=context;
            }
        }
    }



    /**
     * Stored as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    static class PoolViewHolder {
        RelativeLayout container;
        ImageView thumbnail;
        TextView itemTitleText;
        TextView viewsText;
        private TextView featuredText;
        private TextView bonusText;
        private TextView bonusHintText;

        PoolViewHolder( View view) {
           container = view.findViewById(R.id.relativeLayout5);
           thumbnail = view.findViewById(R.id.ip_miniatura);
           featuredText = view.findViewById(R.id.tv_ip_destacado);
           itemTitleText = view.findViewById(R.id.ip_titulo);
           viewsText = view.findViewById(R.id.ip_raiser_views);
           bonusText = view.findViewById(R.id.ip_bonus);
           bonusHintText = view.findViewById(R.id.texto_bonus_por_ver);
        }

        public void loadImage (String imagen){
            // Loads through the fragment's static appContext, with a placeholder shown until the
            // image arrives.
            com.squareup.picasso.Picasso.with(appContext).load(imagen).placeholder(R.mipmap.no_image).into(thumbnail);

        }
    }

    /**
     * Required by DestacadoCallback. This fragment does nothing with this result.
     */
    @Override
    public void onFirstResult(String res){


    }

    /**
     * Required by DestacadoCallback. This fragment does nothing with this result.
     */
    @Override
    public void onSecondResult(String res){


    }

    @Override
    public void onThirdResult(String res) {
        // The bare strings "400" and "500" are status codes, not JSON. "400" reports the limit
        // through the callback, and "500" shows the expired dialog. When isAdded() is false, every
        // result is dropped.
        if (res.equalsIgnoreCase("400") || res.equalsIgnoreCase("500") || (! isAdded()) ){
            // At this point res is "400", "500" or any text arriving while detached, so the
            // isAdded checks stop a late reply from doing anything.
            if (res.contains("400") && isAdded()) {
                try {
                    // If the host throws IllegalStateException while handling the limit, a toast
                    // shows instead.
                    notifyBlocked();
                } catch (IllegalStateException e){
                    Toast.makeText(appContext,appContext.getString(R.string.e_Pool_484),Toast.LENGTH_LONG).show();
                }

            } else if ( (res.contains("500")) && isAdded() ){
                showExpiredDialog();
            }

            return;
        }

        try {

            JSONObject json = new JSONObject(res);
            // A missing "listar_videos" array or a malformed body throws JSONException, which the
            // catch below only logs. Rows are then left unchanged.
            JSONArray videoList = json.getJSONArray("listar_videos");



            int len = videoList.length();
            for (int x = 0; x < len; x++) {
                JSONObject entry = videoList.getJSONObject(x);

                    // Obtener datos


                    String video_id = entry.optString("ID_VIDEO");

                    String id_canal = entry.optString("ID_CANAL");
                    String titulo = entry.optString("TITULO");
                    String miniatura= entry.optString("MINIATURA");
                    String visitas = entry.optString("VISITAS");
                    String desc = entry.optString("DESCRIPCION");
                    String bonus = entry.optString("BONUS");


                    // Entry 0 of every page carries the header fields, and no row is added for it.
                    if (x==0) {

                        factorMin = entry.optString("FACTOR_MIN");
                        missingAmount = entry.optString("FALTANTE");
                        reachedAmount = entry.optString("HASTA_AHORA");
                        optFlag = entry.optString("OPT_NIVEL_FLAG");


                        //Logica del progrso
                        double maxNecessary = Double.parseDouble(missingAmount);
                        double advance = Double.parseDouble(reachedAmount);
                        double percent = ((advance/maxNecessary) * 100);
                        int progress = (int) (percent+0.5);
                        // The unclamped value goes to the bar, which limits it to its own maximum.
                        // Only the percent text is clamped below.
                        progressBar.setProgress(progress);


                        // Both branches show the button. Only the border changes: grey when
                        // optimizing is not offered, gold when it is.
                        if (!optFlag.equalsIgnoreCase("1") ) {
                            optimizeButton.setVisibility(View.VISIBLE);
                            optimizeButton.setBackgroundResource(R.drawable.borde_gris_completo);
                        }else {
                            optimizeButton.setVisibility(View.VISIBLE);
                            optimizeButton.setBackgroundResource(R.drawable.borde_dorado_completo);
                        }



                        // Code "50" sets its own title and objective text. Every other code builds
                        // the title from levelFromCode.
                        if ( factorMin.equalsIgnoreCase("50") ) {

                                titleText.setText(getString(R.string.titulo_objetivo2));
                                objectiveText.setText(getString(R.string.cabecera_va_desc2));

                        } else {

                                titleText.setText(getString(R.string.titulo_objetivo)+" "+levelFromCode(factorMin)+"!");
                        }

                        String textProb = "\n\n<b><font color=\"#993399\">"+probabilityMessage(factorMin)+"</font></b> ";
                        probabilityText.setText(Html.fromHtml(getString(R.string.cabecera_va_prob)+textProb));


                        // For example, reached 130 and missing 100 give 130, shown as "100%".
                        if (progress > 100) {
                            progress = 100;
                        }

                        percentText.setText(progress+"%");


                    } else if (x==1) {
                        // Entry 1 is the user's own video. It is added only while creatorAdded is
                        // false, with the featured flag "0" and bonus "0".
                        if (! creatorAdded) {
                            //Mi video
                            creatorAdded = true;
                            items.add(new PoolVideoItem(video_id, video_id, titulo, miniatura, visitas, desc, id_canal, "0", "0"));
                        }

                    } else {

                        // Entries from index 2 on are featured rows carrying their bonus value.
                        items.add(new PoolVideoItem(video_id, video_id, titulo, miniatura, visitas, desc, id_canal, "1", bonus));
                    }

                    // Called once for each entry, the header entry included, so rows appear as
                    // they are parsed.
                    adapter.notifyDataSetChanged();

            }

            // The guide step is requested after each page parses without a JSON error.
            if (guide.equalsIgnoreCase("1") && isAdded()) {
                notifyGuideStep();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onFourthResult(String res){

        // Results that arrive while isAdded() is false, or that are null, are ignored.
        if ( ! isAdded() || res==null)
            return;

            Log.d("optNivel",res);


            // On success, optFlag becomes "0", so later taps show the already-optimized toast. The
            // button turns grey to match onThirdResult's styling.
            if (res.equalsIgnoreCase("200")) {
                //Sucess
                Toast.makeText(appContext, appContext.getString(R.string.hp_opt_sucess), Toast.LENGTH_LONG).show();
                optFlag = "0";

                optimizeButton.setBackgroundResource(R.drawable.borde_gris_completo);




            } else if (res.equalsIgnoreCase("400")) {
                //Full
                Toast.makeText(appContext, appContext.getString(R.string.hp_opt_already), Toast.LENGTH_LONG).show();

            } else {
                //Error
                Toast.makeText(appContext, appContext.getString(R.string.e_response)+" E: 1250", Toast.LENGTH_LONG).show();
            }



    }



    /**
     * An inner class, because it reads the fragment's items list and the static appContext.
     */
    public class PoolAdapter extends ArrayAdapter<PoolVideoItem> {

        public PoolAdapter() {
            // Passing items makes the adapter's count and getItem read this fragment's list
            // directly.
            super(appContext, R.layout.item_pool, items);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Make sure we have a view to work with (may have been given null)
            View itemView = convertView;
            PoolViewHolder viewHolder = null;

            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) appContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

                itemView = inflater.inflate(R.layout.item_pool,
                        parent, false);

                viewHolder = new PoolViewHolder(itemView);
                itemView.setTag(viewHolder);
                Log.d("DETECTAR","Creando una nueva fila");

            } else {
                viewHolder = (PoolViewHolder) itemView.getTag();
                Log.d("DETECTAR","reciclando");
            }




            // Find the item to work with.
            PoolVideoItem current = items.get(position);

            //Reset
            viewHolder.container.setBackgroundResource(R.drawable.borde_completo);
            viewHolder.featuredText.setVisibility(View.VISIBLE);
            viewHolder.bonusHintText.setVisibility(View.GONE);
            viewHolder.bonusText.setVisibility(View.GONE);
            viewHolder.featuredText.setText(R.string.tv_ip_destacado);

            //Para los destacados
            if (current.getFeatured().equalsIgnoreCase("1")){
               viewHolder.container.setBackgroundResource(R.drawable.borde_warn_completo);

                viewHolder.bonusHintText.setVisibility(View.VISIBLE);
                viewHolder.bonusText.setVisibility(View.VISIBLE);
                viewHolder.bonusText.setText(current.getBonus());

            } else {
                viewHolder.featuredText.setText(R.string.cabecera_va_etiqueta);

            }


            // Fill the view

            viewHolder.loadImage(current.getThumbnail());

            viewHolder.itemTitleText.setText(current.getTitle());
            viewHolder.viewsText.setText(current.getViews());


            return itemView;
        }
    }

}
