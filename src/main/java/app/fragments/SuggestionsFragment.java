package app.fragments;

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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import models.Suggestion;

import helpers.EvaluationTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists the user's suggestions in pages of 10 below a fixed header; tapping a row
 * opens that suggestion's detail in a dialog.
 */
public class SuggestionsFragment extends Fragment
        implements EvaluationTask.EvaluationCallback {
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
     * Backing list shared with the adapter, so rows added here are what the list shows. List index
     * i is ListView position i + 1 because of the header.
     */
    public List<Suggestion> suggestions = new ArrayList<>();
    public ArrayAdapter<Suggestion> adapter;
    private String userId;

    // Banderas globales
    private boolean firstLoad = true;
    private boolean loaded = false;

    // Paginación: último elemento que disparó una carga y página actual
    private int lastPosition = 0;
    /**
     * Starts at 0, so the first request asks for page "0"; it only moves forward, one step per
     * scroll-triggered load.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {
        // Inicializar la vista
        rootView = inflater.inflate(R.layout.listar_sugerencias, container, false);
        layoutBar = rootView.findViewById(R.id.layoutbar);
        listView = rootView.findViewById(R.id.lista_estandar);

        // Proceder a obtener el ID del usuario
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", null);

        // Preparar el header para la lista
        LayoutInflater inflaterHeader = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = inflaterHeader.inflate(R.layout.header_sugerencia, null);
        // From here on, the header occupies position 0 and counts toward totalItemCount in
        // onScroll.
        listView.addHeaderView(header);

        // "Ambientar" la pantalla con una vista "tipo"
        listView.setEmptyView(rootView.findViewById(R.id.empty));

        // Cargar el primer lote de sugerencias
        if (!loaded) {
            // Once a response has been parsed, a recreated view reuses the rows already in the
            // list instead of requesting the page again.
            loadPage(page);
        }

        // Asignar el adapter
        adapter = new SuggestionAdapter();
        // onResult calls notifyDataSetChanged on this adapter, so it must exist before any
        // response is delivered.
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        // Obtener el rastreador de Google Analytics
        analytics = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Enviar a Google Analytics la ubicación actual para el estado de "Mis sugerencias"
        analytics.setScreenName("Image~MisSugerencias");
        analytics.send(new HitBuilders.ScreenViewBuilder().build());

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Worked example: page 0 returned 10 rows, so there are 11 items with the header.
                // With the bottom row visible, lastItem = 11 and (0 + 1) * 10 = 10 <= 11, so page
                // 1 is requested.
                final int lastItem = firstVisibleItem + visibleItemCount;
                // If a page brings fewer than 10 rows, the threshold is never reached again and
                // loading stops. For example, after page 1 with 16 items, 20 <= 16 is false.
                if (lastItem == totalItemCount && (page + 1) * 10 <= totalItemCount) {
                    // onScroll keeps firing while the same bottom row is visible, before the new
                    // rows arrive. Remembering lastItem stops that bottom from requesting the next
                    // page twice.
                    if (lastPosition != lastItem) {
                        Log.d("CARGAR MAS", "porque currentPage era: "
                                + (page + 1) * 10 + "<= " + totalItemCount);
                        page++;
                        // Every request after the first is built with firstLoad false.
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
                // La posición 0 es el header
                if (position != 0) {
                    // Subtract one to skip the header; header taps are ignored.
                    Suggestion suggestion = suggestions.get(position - 1);
                    showDialog(suggestion.getDetail());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null && context instanceof MainActivity) {
            activity = (MainActivity) context;
            // The static field is written through this, so every instance shares the last attached
            // context.
            this.context = context;
        }
    }

    @Override
    public void onResult(String result) {
        // A body of "0" is treated as nothing to show and leaves the list untouched.
        if (!result.equalsIgnoreCase("0")) {
            if (isAdded()) {
                // Parsear y mostrar la información en la vista
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Set as soon as the body parses as an object, even if it holds no
                    // suggestions, so a later view recreation will not reload.
                    loaded = true;
                    JSONArray jsonArray = jsonObject.getJSONArray("listar_sugerencias");
                    int arraySize = jsonArray.length();

                    for (int i = 0; i < arraySize; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        String id = object.optString("ID_VIDEO");
                        String title = object.optString("TITULO");
                        String thumbnail = object.optString("MINIATURA");
                        String detail = object.optString("DETALLE");
                        String evaluation = object.optString("EVALUACION");
                        String date = object.optString("FECHA_REGISTRO");

                        Suggestion  suggestion = new Suggestion(id, title, thumbnail,
                                detail, date, evaluation);

                        suggestions.add(suggestion);
                        // Called after each added item, so the list refreshes while the loop is
                        // still running.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void showDialog(String description) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(getString(R.string.dialog_sugerencia));
        dialogBuilder.setMessage(description);

        // Only the accept button closes the dialog. Its empty listener still closes it, because
        // AlertDialog buttons dismiss on click.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Create the AlertDialog
        dialogBuilder.create();
        // Show the Alert Dialog box
        dialogBuilder.show();
    }


    /**
     * Caches the row's child views so recycled rows skip findViewById. The class is static and
     * reaches the fragment's static context to load images.
     */
    static class SuggestionHolder {
        RelativeLayout container;
        ImageView thumbnail;
        TextView title;
        RatingBar ratingBar;

        SuggestionHolder(View view) {
            container = view.findViewById(R.id.relativeLayout5);
            thumbnail = view.findViewById(R.id.ip_miniatura);
            title = view.findViewById(R.id.ip_titulo);
            ratingBar = view.findViewById(R.id.rating_evaluacion);
        }

        public void loadImage(String url) {
            Picasso.with(context).load(url).into(thumbnail);
        }
    }

    /**
     * Wraps the same suggestions list instance, so additions made in onResult need only a notify
     * to appear.
     */
    public class SuggestionAdapter extends ArrayAdapter<Suggestion> {
        public SuggestionAdapter() {
            super(context, R.layout.item_sugerencia, suggestions);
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
            SuggestionHolder holder;
            View row = convertView;

            // A null convertView means a fresh row that needs inflating and a new holder;
            // otherwise the holder stored in the tag is reused.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.item_sugerencia, parent, false);
                holder = new SuggestionHolder(row);

                //Guarda la referencia al objeto de la fila
                row.setTag(holder);

                Log.d("DETECTAR", "Creando una nueva fila");
            } else {
                //Recupera las referencias a los objetos de la fila
                holder = (SuggestionHolder) row.getTag();
                Log.d("DETECTAR", "reciclando");
            }

            // Obtener la sugerencia de la fila
            Suggestion suggestion = suggestions.get(position);

            // Reiniciar y parsear la calificación
            holder.ratingBar.setRating(0.0f);
            // The evaluation arrives as text and is parsed here into the star value shown on the
            // bar; a missing one shows no stars.
            float rating = suggestion.getEvaluation().isEmpty() ? 0.0f : Float.parseFloat(suggestion.getEvaluation());

            // Cargar los datos sobre el view holder
            holder.loadImage(suggestion.getThumbnail());
            holder.title.setText(suggestion.getTitle());
            holder.ratingBar.setRating(rating);

            return (row);
        }
    }

    /**
     * Lanza la tarea que recoge la lista de sugerencias
     *
     * @param pag número de página a cargar
     */
    private void loadPage(int pag) {
        String currentPage = Integer.toString(pag);

        // firstLoad is true only for page 0, since onScroll clears it before any later page.
        EvaluationTask evaluationTask = new EvaluationTask(context, layoutBar, firstLoad);
        evaluationTask.listener = this;
        // Argument order is action "2", page, user id; ViralFragment's task takes user id before
        // page.
        evaluationTask.execute("2", currentPage, userId);
    }


}
