package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import models.GroupItem;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ApiConfig;
import helpers.GroupTask;
import helpers.IntParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento que presenta al usuario la lista paginada de grupos. Por defecto se muestran todos
 * los grupos; si se marca la opcion del encabezado se vuelve a solicitar la lista considerando
 * solo los grupos donde el usuario puede entrar.
 * La Actividad que lo hostee debe implementar {@link GroupListFragment.GroupActionListener}.
 */
public class GroupListFragment extends Fragment implements GroupTask.GroupListener {

    private View rootView;
    /**
     * Callback para interactuar con la Actividad que hostee el fragmento
     */
    private GroupActionListener callback;
    /**
     * Bandera para determinar si se muestran los grupos a los que puede ingresar ó todos sin restriccion.
     */
    private boolean showAllGroups;
    /**
     * Vista encabezado de la lista.
     */
    private View headerView;
    /**
     * Identificador del usuario logueado, recuperado de las preferencias.
     */
    private String userId;
    /**
     * Indica si la carga corresponde a la primera pagina.
     */
    private boolean firstPage = true;
    /**
     * Ultima posicion de scroll que solicito una nueva pagina.
     */
    private int lastScrollPosition;
    /**
     * Conteo de la pagina actual, se usa internamente para determinar si se carga la siguiente.
     */
    private int currentPage;
    /**
     * Indicador para verificar si el usuario ya está en un grupo
     */
    private boolean hasActiveGroup = false;
    /**
     * Contexto de la Actividad que hostea el fragmento
     */
    private static Context context;
    /**
     * Widget de vista de lista
     */
    private ListView lista;
    /**
     * Layout de la barra de progreso que usa la tarea de carga
     */
    private RelativeLayout barLayout;
    /**
     * Valor de "expulsado" guardado en las preferencias
     */
    private String expelledFlag;
    /**
     * Lista genérica de Items de grupos que usa el modelo de datos interno
     */
    public List<GroupItem> groups = new ArrayList<>();
    /**
     * Adaptador de datos para la vista de lista
     */
    public ArrayAdapter<GroupItem> groupAdapter;
    /**
     * Bandera para mostrar el diálogo de expulsión una sola vez.
     */
    private boolean expulsionShown;
    /**
     * Bandera para mostrar la fila del grupo actual una sola vez.
     */
    private boolean currentGroupListed;
    private boolean mustShowFactorAlert;
    private TextView question1View;
    private TextView question2View;
    private TextView requestGroupView;
    TextView descriptionView;
    private TextView myFactorView;
    private CheckBox joinableCheckBox;
    private com.google.android.gms.analytics.Tracker tracker;
    private String myFactor;

    /**
     * Set on the first attach to a MainActivity, and also guards the static context assignment.
     */
    protected MainActivity mainActivity;

    /**
     * Crea la vista de la lista con su encabezado y solicita la primera pagina de grupos.
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return rootView View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lista_defoult, container, false);

        barLayout = rootView.findViewById(R.id.layoutbar);
        lista = rootView.findViewById(R.id.lista_estandar);
        // context is the static field set in onAttach(Context) only when the host is a MainActivity; this
        // line depends on that having happened.
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        // A missing "expulsado" preference counts as "1", which allows the expelled dialog.
        expelledFlag = prefs.getString("expulsado", "1");
        //por defecto mostrar todos
        showAllGroups = true;

        LayoutInflater inflaterHeader = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflaterHeader.inflate(R.layout.header_grupos, null);
        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set.
        lista.addHeaderView(headerView);
        lista.setEmptyView(rootView.findViewById(R.id.empty));

        joinableCheckBox = headerView.findViewById(R.id.checkBox_grupos_donde_entrar);
        //muestra en la ui el factor del usuario actual
        myFactorView = headerView.findViewById(R.id.mi_factor_actividad);
        question1View = headerView.findViewById(R.id.tv_hg_question1);
        question2View = headerView.findViewById(R.id.tv_hg_question2);
        requestGroupView = headerView.findViewById(R.id.textView36);

        question1View.setText(Html.fromHtml("<u>" + getString(R.string.tv_group_header1) + "</u>"));
        question2View.setText(Html.fromHtml("<u>" + getString(R.string.tv_group_header2) + "</u>"));
        descriptionView = headerView.findViewById(R.id.tv_hp_descripcion);


        // Requests page 0 with all groups; currentPage starts at 0.
        loadGroups(currentPage, showAllGroups);
        groupAdapter = new GroupAdapter();
        lista.setAdapter(groupAdapter);
        registerForContextMenu(lista);

        expulsionShown = false;
        currentGroupListed = false;
        // The application object must be an AnalyticsApplication, or this cast throws
        // ClassCastException.
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        return rootView;
    }

    /**
     * Se activan los listeners de:
     *
     * 1) Scroll de la lista, para cargar la siguiente pagina
     * 2) Items de la lista de grupos
     * 3) Checkbox para Grupos donde Entrar
     * 4) Solicitar un Grupo
     * 5) Preguntas del encabezado
     */
    @Override
    public void onResume() {
        super.onResume();

        //Siguiente Pagina de Resultados
        lista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page only when the last row is visible, at least
                // (currentPage+1)*10 rows exist, and this end position has not already triggered a
                // load. totalItemCount includes the header row. On page 0 with 10 groups the total
                // is 11, and 10 <= 11, so page 1 is requested. If page 1 then brings 5 groups, the
                // total is 16 and 20 > 16, so loading stops.
                Log.d("Grupos", "porque currentPage era: " +((currentPage+1)*10)+ "<= " + totalItemCount);
                //cuando se llega a la posicion final observada del scroll
                if(firstVisibleItem+visibleItemCount == totalItemCount && ((currentPage+1)*10)<=totalItemCount && lastScrollPosition != firstVisibleItem+visibleItemCount){
                    Log.d("CARGAR MAS", "porque currentPage era: " +((currentPage+1)*10)+ "<= " + totalItemCount);
                    //si el numero de grupos visibles alcanza el numero de grupos solicitados por pagina
                    //se carga la siguiente pagina.
                    currentPage++;
                    firstPage = false;
                    loadGroups(currentPage, showAllGroups);
                    // onScroll fires repeatedly while the bottom is visible, so remembering this
                    // end position keeps the same end from requesting the same page twice.
                    lastScrollPosition = firstVisibleItem+visibleItemCount;
                }
            }
        });
        //item de la lista
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so group rows start at 1 and map to
                // groups.get(position - 1).
                if(position > 0){
                    GroupItem grupo = groups.get(position-1);

                    // myFactor stays null until a list response sets it.
                    int myFactorValue = IntParser.parseIntOr(myFactor, 0);
                    int requerido = IntParser.parseIntOr(grupo.getFactor(), 0);

                    // The order of checks matters. A status "0" group the user's factor reaches
                    // opens the join request dialog (operation "2") when no current group has been
                    // seen, or the move dialog (operation "3") when one has. A status "1" group
                    // opens the dialog whose accept sends operation "4". Anything else, including
                    // a status other than "0" or "1", shows the insufficient factor toast.
                    if(myFactorValue>=requerido && hasActiveGroup != true && grupo.getStatus().equalsIgnoreCase("0")){
                        showJoinDialog(grupo.getNumber());
                    }else if(myFactorValue>=requerido && hasActiveGroup == true && grupo.getStatus().equalsIgnoreCase("0") && isAdded()){
                        showMoveDialog(grupo.getNumber());
                    }else if (grupo.getStatus().equalsIgnoreCase("1") && requerido <= myFactorValue){
                        showCreateGroupDialog(grupo.getNumber());
                    }else{
                        Toast.makeText(context, context.getString(R.string.toast_factor_insuf), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        joinableCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked means only groups the user can enter, which loadGroups sends as "1".
                if(joinableCheckBox.isChecked()){
                    showAllGroups = false;
                }else{
                    showAllGroups = true;
                }

                // Rows are cleared and paging restarted so results for the new filter replace the
                // old ones instead of extending them. The adapter is told at once, so a reply that
                // adds no rows leaves no stale rows on screen.
                groups.clear();
                groupAdapter.notifyDataSetChanged();
                //se recarga la lista desde la primera pagina
                currentPage = 0;
                lastScrollPosition = 0;
                expulsionShown = false;
                currentGroupListed = false;

                loadGroups(0, showAllGroups);
            }
        });


        requestGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callGroupsAction();

            }
        });

        question1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFactorDialog(true, false);
            }
        });
        question2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFactorDialog(false, false);
            }
        });
    }

    /**
     * Solicita al servidor una pagina de grupos mediante una tarea asincrona.
     *
     * @param pageNumber Integer, numero de pagina actual.
     * @param showAll Boolean, determina si se piden todos los grupos ó solo aquellos
     *            donde el usuario actual puede entrar.
     */

    private void loadGroups(int pageNumber, boolean showAll){

        String page = Integer.toString(pageNumber);
        // The server flag is inverted relative to showAll: all groups sends "0", only joinable groups
        // sends "1".
        String allS = "1";
        if(showAll){
            allS = "0";
        }
        GroupTask mCargarServicios = new GroupTask(context, barLayout, firstPage);

        mCargarServicios.listener = this;

        // Argument order is fixed: operation "1" (list), user id, the all/joinable flag, then the
        // page number. userId is null if no "userid" preference was stored.
        String[] args = {"1", userId, allS, page};
        mCargarServicios.execute(args);
    }

    /**
     * Verifica que la Actividad implemente {@link GroupActionListener}.
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement GroupActionListener fails at attach time instead of on
        // the first callback.
        if(!(activity instanceof GroupActionListener)){
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment." + "interfazCambiaFragment");
        }
        callback = (GroupActionListener) activity;
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);

        if(mainActivity == null){

            if(context instanceof MainActivity){
                mainActivity = (MainActivity)context;
                // The context is static, so it is shared by every instance of this fragment and
                // overwritten by each new instance on attach.
                GroupListFragment.context = context;
            }
        }
    }

    /**
     * Interfaz para comunicar el fragmento con la Activity que lo hostea.
     */
    public interface GroupActionListener {
        // each activity will implement these and do whatever they need to.
        void onGroupJoined();
        void sendRequest(String todo, String personaId, String grupoId, String tag, String parameter);
    }

    private void showExpelledDialog(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.ae_titulo));
        builder.setMessage(getString(R.string.ae_desc));
        builder.setPositiveButton(getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepting keeps "expulsado" at "1", so the dialog can appear again when the view
                // is next created. The negative button stores "0", which stops it there.
                context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                        .edit().putString("expulsado", "1").apply();
            }
        });
        builder.setNegativeButton(getString(R.string.alert_expulsado_negativo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                        .edit().putString("expulsado", "0").apply();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * isGroup picks the group text (first header question) or the factor text (second header
     * question). expelled switches to the follow-up message with a close button.
     */
    private void showFactorDialog(final boolean isGroup, final boolean expelled){
        String title= getString(R.string.titulo_factor);
        String message= getString(R.string.desc_factor);
        String buttonTitle = getString(R.string.btn_aumentarlo);
        if(isGroup){
            title = getString(R.string.titulo_grupo);
            message = getString(R.string.desc_grupo);
            buttonTitle = getString(R.string.btn_fui_expulsado);
        }
        if(expelled && isGroup){
            title = getString(R.string.titulo_grupo);
            message = getString(R.string.text_g_expulsado);
            buttonTitle = getString(R.string.cerrar);
        }else if(expelled && !isGroup){
            title = getString(R.string.titulo_factor);
            message = getString(R.string.text_g_aumentar_fa);
            buttonTitle = getString(R.string.cerrar);
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(title);
        builder1.setMessage(message);

        // Only the group variant refuses dismissal by back button or outside tap.
        builder1.setCancelable(false);
        if(!isGroup)
            builder1.setCancelable(true);

        builder1.setNegativeButton(getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Pressing this button always reopens the dialog in its expelled variant, including from
        // that variant itself.
        builder1.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isGroup && !expelled){
                    showFactorDialog(isGroup, true);
                }else{
                    showFactorDialog(isGroup, true);
                }

            }
        });
        builder1.create();
        builder1.show();
    }

    private void callGroupsAction(){
        String esUrl = ApiConfig.esFaqGroupsUrl;
        String enUrl = ApiConfig.enFaqGroupsUrl;
        // Arguments are positional: the Spanish and English FAQ URLs go in the grupoId and tag
        // slots.
        callback.sendRequest("grupos", "_cR4MxSj9wE", esUrl, enUrl, "0");
    }

    private void showInfoDialog(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.ag_titulo));
        builder.setMessage(getString(R.string.ag_desc));
        builder.setPositiveButton(getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getString(R.string.ad_faq), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    private void showCreateGroupDialog(final String groupId){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.ag_titulo4));
        builder.setMessage(getString(R.string.ag_desc4));
        builder.setPositiveButton(getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepting here sends operation "4" with this group's id.
                createGroup(groupId);
            }
        });
        builder.setNegativeButton(getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Operation "4" with the user id and group id; the response goes to this fragment's
     * GroupListener callbacks.
     */
    private void createGroup(String groupId) {
        GroupTask mCargarServicios = new GroupTask(context);
        mCargarServicios.listener = this;

        String[] args = {"4", userId, groupId};
        mCargarServicios.execute(args);
    }

    /**
     * Diálogo que confirma el cambio al grupo indicado
     * @param groupId String
     */
    private void showMoveDialog(final String groupId){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.ag_titulo3));
        builder.setMessage(getString(R.string.ag_desc3));
        builder.setPositiveButton(getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveGroup(userId, groupId);
            }
        });
        builder.setNegativeButton(getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Diálogo que confirma el ingreso al grupo indicado
     * @param groupId String
     */
    private void showJoinDialog(final String groupId){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.ag_titulo2));
        builder.setMessage(getString(R.string.ag_desc2));
        builder.setPositiveButton(getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestGroupJoin(userId, groupId);
            }
        });
        builder.setNegativeButton(getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Operation "3" with the given user and group ids.
     */
    private void moveGroup(String usuarioId, String grupoId) {
        GroupTask mCargarServicios = new GroupTask(context);
        mCargarServicios.listener = this;

        String[] args = {"3", usuarioId, grupoId};
        mCargarServicios.execute(args);
    }

    /**
     * Operation "2" with the given user and group ids.
     */
    private void requestGroupJoin(String usuarioId, String grupoId) {
        GroupTask mCargarServicios = new GroupTask(context);
        mCargarServicios.listener = this;

        String[] args = {"2", usuarioId, grupoId};
        mCargarServicios.execute(args);
    }

    /**
     * Holds the child views of one item_grupo row, so getView looks them up once per inflated row.
     */
    static class GroupViewHolder {
        TextView titleView;
        TextView numberView;
        TextView peopleView;
        TextView factorView;
        RelativeLayout layout;

        GroupViewHolder(View row) {
            layout = row.findViewById(R.id.relativeLayout5);
            titleView = row.findViewById(R.id.textView52);
            numberView = row.findViewById(R.id.tvg_numero_grupo);
            peopleView = row.findViewById(R.id.tvg_personas);
            factorView = row.findViewById(R.id.tvg_factor);
        }
    }

    /**
     * Adapter backed by the groups field itself, so changes to that list appear after
     * notifyDataSetChanged.
     */
    public class GroupAdapter extends ArrayAdapter<GroupItem> {

        public GroupAdapter(){
            super(context, R.layout.item_grupo, groups);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            GroupViewHolder viewHolder;

            // Child views are inflated and looked up only for new rows; recycled rows reuse the
            // holder stored in their tag.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.item_grupo, parent, false);
                viewHolder = new GroupViewHolder(row);
                row.setTag(viewHolder);
            }else {
                viewHolder = (GroupViewHolder) row.getTag();
            }
            // Positions here exclude the header, because ListView wraps this adapter. Index 0 is
            // the first group, unlike in the item click listener.
            GroupItem grupo = groups.get(position);

            // Both branches set background and text colors, so a recycled row never keeps the
            // styling of the group it showed before.
            if(grupo.getCurrent().equalsIgnoreCase("1")){
                viewHolder.numberView.setText("Actual");
                viewHolder.layout.setBackgroundResource(R.drawable.borde_warn_completo);
                viewHolder.titleView.setTextColor(Color.parseColor("#000000"));
                viewHolder.numberView.setTextColor(Color.parseColor("#000000"));
            }else{
                viewHolder.numberView.setText(grupo.getNumber());
                viewHolder.layout.setBackgroundResource(R.drawable.borde_azul_completo);
                viewHolder.titleView.setTextColor(Color.parseColor("#FFFFFFFF"));
                viewHolder.numberView.setTextColor(Color.parseColor("#FFFFFFFF"));
            }

            // Activity level maps to text and color: "1" bright green, "2" green, "3" yellow, "4"
            // red. Other values leave peopleView as it was.
            if(grupo.getActivityLevel().equalsIgnoreCase("3")){
                viewHolder.peopleView.setText(R.string.itm_grp_actv3);
                viewHolder.peopleView.setTextColor(Color.parseColor("#ead401"));
            }else if(grupo.getActivityLevel().equalsIgnoreCase("4")){
                viewHolder.peopleView.setText(R.string.itm_grp_actv4);
                viewHolder.peopleView.setTextColor(Color.parseColor("#FF0000"));
            }else if(grupo.getActivityLevel().equalsIgnoreCase("2")){
                viewHolder.peopleView.setText(R.string.itm_grp_actv2);
                viewHolder.peopleView.setTextColor(Color.parseColor("#008000"));
            }else if(grupo.getActivityLevel().equalsIgnoreCase("1")){
                viewHolder.peopleView.setText(R.string.itm_grp_actv1);
                viewHolder.peopleView.setTextColor(Color.parseColor("#00FF00"));
            }
            // FACTOR is shown as a percentage, so "40" becomes "40%".
            viewHolder.factorView.setText(grupo.getFactor()+"%");
            return row;
        }
    }

    @Override
    public void onGroupsListed(String result){
        // A result of "0" leaves the list unchanged.
        if(!result.equalsIgnoreCase("0") && isAdded()){
            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(result);

                // Each page's rows are appended to groups; a checkbox reload relies on groups
                // having been cleared first.
                JSONArray datosJSON = jsonResponse.getJSONArray("listar_grupos");
                int len =  datosJSON.length() ;

                for (int i = 0; i<len ; i++) {
                    JSONObject resp = datosJSON.getJSONObject(i);
                    String numero = resp.optString("ID_GRUPO");
                    String expulsado = resp.optString("EXPULSADO");
                    String tMyFactor = resp.optString("MI_FACTOR");
                    String actividad = resp.optString("ACT");
                    String completo = resp.optString("LLENO");
                    String factor = resp.optString("FACTOR");
                    String personas = resp.optString("PROM_VISITAS");
                    String actual = resp.optString("ACTUAL");

                    // hasActiveGroup is only ever set to true here, so it stays true across later
                    // pages and reloads.
                    if(actual.equalsIgnoreCase("1")){
                        hasActiveGroup = true;
                    }

                    // A group numbered "0" is always shown with activity level "4".
                    if(numero.equalsIgnoreCase("0")){
                        actividad = "4";
                    }

                    // MI_FACTOR is read from the first entry of each page, so a later page
                    // overwrites the value from earlier ones.
                    if(i == 0){
                        myFactor = tMyFactor;
                    }

                    // The expelled dialog appears at most once per created view or filter change,
                    // and only while the stored "expulsado" value is "1", the default when unset.
                    if(expulsado.equalsIgnoreCase("1") && expelledFlag.equalsIgnoreCase("1") &&  !expulsionShown && isAdded()){
                        Log.d("Grupos", "Expulsado: " + expulsado + " Liste grupos? " + expulsionShown);
                        showExpelledDialog();
                        expulsionShown = true;
                    }

                    // The current group (ACTUAL "1") is added once, wherever it comes; a later row
                    // for it is skipped. Other rows are always added.
                    if(!currentGroupListed || !actual.equalsIgnoreCase("1")){
                        currentGroupListed |= actual.equalsIgnoreCase("1");
                        groups.add(new GroupItem(numero, actividad, completo, factor, personas, actual));
                        groupAdapter.notifyDataSetChanged();
                    }
                }

                if(!hasActiveGroup && mustShowFactorAlert && isAdded()){
                    showInfoDialog();
                }

                // Same format as the rows, so a MI_FACTOR of "35" shows as "35%".
                myFactorView.setText(myFactor+"%");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGroupMoved(String result){
        // Only a "200" move notifies the host through onGroupJoined. "201", "202" and "401" show
        // their own messages, and any other code shows the generic error. Every toast also
        // requires isAdded().
        if(result.equalsIgnoreCase("200") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_grupo_ingresado), Toast.LENGTH_LONG).show();
            notifyGroupJoined();
        }else if (result.equalsIgnoreCase("201") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_grupo_lleno), Toast.LENGTH_LONG).show();
        }else if (result.equalsIgnoreCase("202") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_ya_movido_hoy), Toast.LENGTH_LONG).show();
        }else if (result.equalsIgnoreCase("401") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_factor_insuf), Toast.LENGTH_LONG).show();
        }else{
            if(isAdded()){
                Toast.makeText(context, context.getString(R.string.e_response), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGroupJoined(String result){
        // Same codes and messages as onGroupMoved, but a success does not notify the host.
        if(result.equalsIgnoreCase("200") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_grupo_ingresado), Toast.LENGTH_LONG).show();
        }else if (result.equalsIgnoreCase("201") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_grupo_lleno), Toast.LENGTH_LONG).show();
        }else if (result.equalsIgnoreCase("202") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_ya_movido_hoy), Toast.LENGTH_LONG).show();
        }else if (result.equalsIgnoreCase("401") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_factor_insuf), Toast.LENGTH_LONG).show();
        }else{
            if(isAdded()){
                Toast.makeText(context, context.getString(R.string.e_response), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGroupCreated(String result){
        if(result.equalsIgnoreCase("200") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_grupo_ingresado), Toast.LENGTH_LONG).show();
        }else if (result.equalsIgnoreCase("201") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_grupo_lleno), Toast.LENGTH_LONG).show();
        }else if (result.equalsIgnoreCase("202") && isAdded()){
            Toast.makeText(context, context.getString(R.string.toast_ya_movido_hoy), Toast.LENGTH_LONG).show();
        }else{
            // Codes other than 200, 201, 202 and 400 produce no message.
            if(result.equalsIgnoreCase("400") && isAdded()){
                Toast.makeText(context, context.getString(R.string.e_response), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void notifyGroupJoined(){
        callback.onGroupJoined();
    }

}
