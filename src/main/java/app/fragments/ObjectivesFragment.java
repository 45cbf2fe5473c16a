/*
 * Shows the user's objectives under a header and lets the user claim any objective whose progress
 * has reached its target. onCreateView reads the user id and guide mode from shared preferences,
 * builds the header and adapter, and starts an ObjectiveTask load. The JSON answer comes back in
 * onObjectivesLoaded, which appends rows to the shared objectives list and uses the last entry to
 * set the header's visibility and the videoMissing and hasFeatured flags. Tapping a finished row
 * sends a claim, and onClaimed clears the list and loads it again. The host must implement
 * ObjectivesListener and must be a MainActivity, because the static appContext is only set in
 * onAttach in that case.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ObjectiveTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ObjectiveItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectivesFragment extends Fragment implements ObjectiveTask.ObjectiveResultListener {

    /**
     * userId comes from the "userid" preference and is null when that key is missing; it is passed
     * to every task. guideMode defaults to "0".
     */
    private String       userId, guideMode;

    private ObjectivesFragment.ObjectivesListener listener;
    private RelativeLayout layoutBar;
    private RelativeLayout objectiveLayout;

    protected MainActivity mainActivity;

    private static Context appContext;

    private TextView openWhatsAppButton;
    /**
     * These flags choose which toast the header button shows in place of notifying the host. Only
     * onObjectivesLoaded sets them to true, and only onCreateView sets them back to false.
     */
    private boolean  videoMissing, hasFeatured;

    public ArrayAdapter<ObjectiveItem> adapter;

    /**
     * This list backs the adapter, which is given the same list object. Row i of the ListView maps
     * to index i - 1 because of the header.
     */
    public List<ObjectiveItem> objectives = new ArrayList<>();
    private          ListView            listView;
    private          com.google.android.gms.analytics.Tracker tracker;
    private          View                rootView;
    private          View                headerView;

    private boolean ready = true;

    /**
     * Passes code "2", the objective id, the user id and its element to a new ObjectiveTask; the
     * answer arrives in onClaimed because this fragment is the listener. Unlike loadObjectives, no
     * layoutBar is given to the task.
     */
    private void claimObjective(String id, String element) {
        ObjectiveTask objectiveTask = new ObjectiveTask( appContext );
        objectiveTask.listener = this;
        objectiveTask.execute( "2", id, userId, element );
    }

    private void notifyObjectivesUpdated() {
        listener.onObjectivesUpdated();
    }

    /**
     * The answer arrives in onObjectivesLoaded. That method only appends, so callers clear
     * objectives before calling this.
     */
    private void loadObjectives() {
        ObjectiveTask objectiveTask = new ObjectiveTask( appContext, layoutBar );
        objectiveTask.listener = this;
        objectiveTask.execute( "1", userId );
    }

    /**
     * Forwards the fixed step id "m4" to the host.
     */
    private void openGuide() {
        listener.onGuideStep( "m4" );
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public ObjectivesFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate( R.layout.lista_defoult, container, false );

        layoutBar = rootView.findViewById( R.id.layoutbar );

        listView = rootView.findViewById( R.id.lista_estandar );
        // appContext must already be set by onAttach. The same preferences file and "userid" key
        // are read by PoolFragment.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences( "MyPrefsFile", Context.MODE_PRIVATE );
        userId = sharedPreferences.getString( "userid", null );
        guideMode = sharedPreferences.getString( "guia", "0" );

        LayoutInflater headerInflater = (LayoutInflater) appContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        headerView = headerInflater.inflate( R.layout.header_objetivos, null );

        // The header takes list position 0, so every adapter index is shifted by one in the click
        // handler.
        listView.addHeaderView( headerView );
        listView.setEmptyView( rootView.findViewById( R.id.empty ) );

        objectiveLayout = headerView.findViewById( R.id.layout_objetivo );
        openWhatsAppButton = headerView.findViewById( R.id.btn_abrir_wspnumber );

        TextView header = headerView.findViewById( R.id.textView29 );
        // The fragment can outlive its view, so each new view starts with both flags cleared.
        videoMissing = false;
        hasFeatured = false;

        header.setText( Html.fromHtml( "<font color=#000000>" +
                getString( R.string.texto_header_bold ) +
                "</font> <font color=#FF0000>" +
                getString( R.string.texto_header_bold1 ) +
                "</font></font> <font color=#000000>" +
                getString(R.string.texto_header_bold2) +
                "</font>" ) ) ;

        // onObjectivesLoaded calls adapter.notifyDataSetChanged(), so adapter must be set before
        // any result arrives. A recreated view loads the list afresh, so it is cleared first.
        objectives.clear();
        loadObjectives();

        adapter = new ObjectivesFragment.ObjectivesAdapter();

        listView.setAdapter( adapter );

        registerForContextMenu( listView );

        // Throws ClassCastException if the application object is not an AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Position 0 is the header, so a list position maps to objectives.get(position - 1).
                if (position != 0) {
                    ObjectiveItem item = objectives.get( position - 1 );

                    // optString yields "" for a missing field, and Integer.parseInt then throws
                    // NumberFormatException. Examples: progress "3" and objective "5" leave 2, so
                    // a toast is shown; "5"/"5" leaves 0 and "7"/"5" leaves -2, and both of those
                    // send a claim.
                    int progreso = Integer.parseInt( item.getProgress() );
                    int objetivo = Integer.parseInt( item.getObjective() );

                    if ((objetivo - progreso) <= 0) {
                        claimObjective( objectives.get( position - 1 ).getId(), objectives.get( position - 1 ).getElement() );
                    } else {
                        Toast.makeText( getActivity(), getString( R.string.toast_insuficiente ), Toast.LENGTH_LONG ).show();
                    }
                }
            }
        } );

        openWhatsAppButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A missing video takes precedence over a featured flag. The host's
                // onObjectivesUpdated runs only when neither flag is set.
                if (videoMissing || hasFeatured) {

                    if (videoMissing) {
                        Toast.makeText( getActivity(), getString( R.string.toast_no_video ), Toast.LENGTH_LONG ).show();
                    } else if (hasFeatured) {
                        Toast.makeText( getActivity(), getString( R.string.toast_destacado ), Toast.LENGTH_LONG ).show();
                    } else {
                        return;
                    }

                } else {
                    notifyObjectivesUpdated();
                }
            }
        } );

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach( activity );
        // Attaching to an activity that does not implement ObjectivesListener fails with
        // ClassCastException.
        if(activity instanceof ObjectivesFragment.ObjectivesListener){
            listener = (ObjectivesFragment.ObjectivesListener) activity;
        }else{
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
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
    public void onObjectivesLoaded(String result) {

        Log.d( "popular_lista", result );
        JSONArray array;
        JSONObject object;
        String titulo_es, titulo_en, id_objetivo, element, recompenza, progreso, objetivo;
        String tiene_video = null, obj_state = null, es_nuevo = null, mostrar_regalo = null, destacado = null;

        // A result of "0", in any case, leaves the list as it is. result must not be null.
        if (!result.equalsIgnoreCase( "0" )) {
                if (isAdded()) {
                    try {
                        object = new JSONObject( result );
                        // optJSONArray gives null when "lista_objetivos" is missing or not an
                        // array, and length() then throws NullPointerException, which the
                        // JSONException handler does not catch.
                        array = object.optJSONArray( "lista_objetivos" );
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            object = array.getJSONObject( i );

                            titulo_es = object.optString( "TITULO_ES" );
                            titulo_en = object.optString( "TITULO_EN" );
                            tiene_video = object.optString( "TIENE_VIDEO" );
                            progreso = object.optString( "PROGRESO" );
                            id_objetivo = object.optString( "ID_OBJETIVO" );
                            recompenza = object.optString( "RECOMPENZA" );
                            element = object.optString( "ELEMENTO" );
                            objetivo = object.optString( "OBJETIVO" );
                            obj_state = object.optString( "ESTADO" );
                            es_nuevo = object.optString( "ES_NUEVO" );
                            mostrar_regalo = object.optString( "MOSTRAR_REGALO" );
                            destacado = object.optString( "DESTACADO" );

                            // A default locale language of "es", in any case, picks TITULO_ES;
                            // every other language picks TITULO_EN.
                            String titulo = Locale.getDefault().getLanguage().equalsIgnoreCase( "ES" ) ? titulo_es : titulo_en;

                            if(Locale.getDefault().getLanguage().equalsIgnoreCase("ES")){
                                Log.d("objetivos", "Entre a español");
                            }

                            // Each entry is appended and the adapter is notified after every
                            // append.
                            objectives.add( new ObjectiveItem( id_objetivo, titulo, recompenza, progreso, element, objetivo ) );
                            adapter.notifyDataSetChanged();
                        }

                        // From here on, the checks use the fields of the last entry only. With an
                        // empty array those fields stay null, and equalsIgnoreCase on them throws
                        // NullPointerException.
                        if (isAdded()) {
                            if (destacado.equalsIgnoreCase( "1" )) {
                                hasFeatured = true;
                            }
                        }

                        if (isAdded()) {
                            if (mostrar_regalo.equalsIgnoreCase( "0" )) {
                                objectiveLayout.setVisibility( View.GONE );
                                openWhatsAppButton.setVisibility( View.GONE );
                            }
                        }

                        if (isAdded()) {
                            if (tiene_video.equalsIgnoreCase( "0" )) { // 0 indica que no tiene video
                                videoMissing = true;
                            }
                        }

                        // This block sits inside the isAdded check above, so it behaves the same
                        // as its guarded neighbours. The header and button are hidden when
                        // MOSTRAR_REGALO is "0", when ES_NUEVO is "0", or when ESTADO is "4" with
                        // ES_NUEVO not "0". No branch makes them visible again.
                        if (es_nuevo.equalsIgnoreCase( "0" )) {
                            objectiveLayout.setVisibility( View.GONE );
                            openWhatsAppButton.setVisibility( View.GONE );
                        }

                        if (isAdded()) {
                            if (obj_state != null) {
                                if (obj_state.equalsIgnoreCase( "4" )) {
                                    if (!es_nuevo.equalsIgnoreCase( "0" )) {
                                        objectiveLayout.setVisibility( View.GONE );
                                        openWhatsAppButton.setVisibility( View.GONE );
                                    }

                                }
                            }
                        }

                        if (isAdded()) {
                            // This runs after every successful load, including the reload that
                            // follows a claim.
                            if (guideMode.equalsIgnoreCase( "4" )) { // estoy en la maestria 4
                                openGuide();
                            }
                        }
                    } catch (JSONException e) {
                        // Rows appended before a parse error stay in the list.
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * The text of result is not examined, so any answer shows the completion toast. The adapter is
     * notified straight after the clear so that stale rows vanish while the reload is pending.
     */
    @Override
    public void onClaimed(String result) {
        if (isAdded()) {
            Toast.makeText( getActivity(), getString( R.string.toast_completo ), Toast.LENGTH_LONG ).show();
            objectives.clear();
            adapter.notifyDataSetChanged();
            loadObjectives();
        }
    }

    /**
     * Must be implemented by the host activity. The header button calls onObjectivesUpdated and
     * openGuide calls onGuideStep.
     */
    public interface ObjectivesListener {
         void onObjectivesUpdated();
        void onGuideStep(String stepId);
    }

    /**
     * This is an inner class so it can read the fragment's objectives list. Because the list
     * object is shared, adding to objectives and then calling notifyDataSetChanged updates the
     * rows.
     */
    public class ObjectivesAdapter
            extends ArrayAdapter<ObjectiveItem> {

        public ObjectivesAdapter() {
            // appContext must be set before the adapter is built in onCreateView.
            super( ObjectivesFragment.appContext, R.layout.item_objetivo, ObjectivesFragment.this.objectives );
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
            ObjectivesFragment.ObjectiveItemHolder holder;
            if (convertView == null) {

                convertView = ((LayoutInflater) appContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                        .inflate( R.layout.item_objetivo, parent, false );

                holder = new ObjectivesFragment.ObjectiveItemHolder( convertView );

                convertView.setTag( holder );
            } else {
                // A recycled row gets back the holder stored in its tag, which avoids further
                // findViewById calls.
                holder = (ObjectivesFragment.ObjectiveItemHolder) convertView.getTag();
            }

            //Si no cumple completado no hay opcion a reclamar el objetivo
            ObjectiveItem objective = ObjectivesFragment.this.objectives.get( position );
            // The remaining count decides the colour: objective "10" with progress "4" leaves 6
            // and shows red, while "10"/"10" leaves 0 and shows green. Non-numeric values throw
            // NumberFormatException here as well.
            if ((Integer.parseInt( objective.getObjective() ) - Integer.parseInt( objective.getProgress() )) > 0) {
                holder.progressView.setTextColor( Color.parseColor( "#FF0000" ) );
            } else {
                holder.progressView.setTextColor( Color.parseColor( "#43d854" ) );
            }

            holder.titleView.setText( objective.getTitle() );
            holder.rewardView.setText( objective.getReward() + " " + getString( R.string.dialog_creditos ) );
            holder.progressView.setText( objective.getProgress() + "/" + objective.getObjective() );
            return convertView;
        }
    }

    /**
     * Holds the three TextViews of one inflated row. They are looked up once and reused each time
     * the row is recycled.
     */
    static class ObjectiveItemHolder {

        TextView titleView;
        TextView rewardView;
        TextView progressView;

        ObjectiveItemHolder(View view) {
            this.titleView = view.findViewById( R.id.tv_titulo_objetivo );
            this.rewardView = view.findViewById( R.id.tv_recompenza_objetivo );
            this.progressView = view.findViewById( R.id.tv_progreso_objetivo );
        }
    }
}
