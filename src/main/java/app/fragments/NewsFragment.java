package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import models.NewsItem;

import helpers.NewsTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the news list in a single request with no paging and no header. It also
 * sends an analytics event each time its view is created.
 */
public class NewsFragment extends Fragment
        implements NewsTask.NewsResultListener {

    // Almacena la actividad enlazada
    protected MainActivity activity;
    // Almacena el contexto enlazado
    private static Context context;
    private Tracker analytics;
    private View rootView;
    private RelativeLayout layoutBar;
    private ListView listView;
    public List<NewsItem> news = new ArrayList<>();
    public ArrayAdapter<NewsItem> adapter;
    private String userId;

    // Banderas globales
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {
        // Inicializar la vista
        rootView = inflater.inflate(R.layout.lista_defoult, container, false);
        layoutBar = rootView.findViewById(R.id.layoutbar);
        // The loading bar is made visible before the request starts, so it shows while news is
        // being fetched.
        layoutBar.setVisibility(View.VISIBLE);
        listView = rootView.findViewById(R.id.lista_estandar);

        // Proceder a obtener el ID del usuario
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", null);

        // Cargar las noticias (a recreated view loads them afresh, so none is shown twice)
        news.clear();
        loadNews();

        // Asignar el adapter
        adapter = new NewsAdapter();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

        // Obtener el rastreador de Google Analytics
        analytics = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        // Enviar evento de las preguntas frecuentes
        analytics.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("faq")
                .build());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null && context instanceof MainActivity) {
            activity = (MainActivity) context;
            this.context = context;
        }
    }

    @Override
    public void onResult(String result) {
        // Unlike the other lists, only a null body is skipped here; there is no "0" check.
        if (result != null) {
            if (isAdded()) {
                Log.d("NOTICIAS", result);

                // Parsear y mostrar la información en la vista
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The array key is "lista_noticias"; a reply without it is a JSONException.
                    JSONArray jsonArray = jsonObject.getJSONArray("lista_noticias");
                    int arraySize = jsonArray.length();

                    for (int i = 0; i < arraySize; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        String title = object.optString("TITULO");
                        String detail = object.optString("DESC_N");

                        NewsItem newsItem = new NewsItem(title, detail);

                        news.add(newsItem);
                        // The adapter shares the news list, so notifying after each add refreshes
                        // the rows in place.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Sends action "1" with the user id. firstLoad is never cleared in this class, so it is always
     * true here.
     */
    private void loadNews() {
        NewsTask newsTask = new NewsTask(context, layoutBar, firstLoad);
        newsTask.listener = this;
        newsTask.execute("1", userId);
    }

    static class NewsHolder {
        TextView titleView;
        TextView detailView;

        NewsHolder(View view) {
            titleView = view.findViewById(R.id.in_titulo);
            detailView = view.findViewById(R.id.in_detalle);
        }
    }

    /**
     * With no header, the adapter position is the news index directly.
     */
    public class NewsAdapter extends ArrayAdapter<NewsItem> {
        public NewsAdapter() {
            super(context, R.layout.item_noticia, news);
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
            NewsHolder holder;
            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.item_noticia, parent, false);
                holder = new NewsHolder(row);

                //Guarda la referencia al objeto de la fila
                row.setTag(holder);

            } else {
                //Recupera las referencias a los objetos de la fila
                holder = (NewsHolder) row.getTag();
            }

            // Obtener la noticia de la fila
            NewsItem newsItem = news.get(position);

            // Cargar los datos sobre el view holder
            holder.titleView.setText(newsItem.getTitle());
            holder.detailView.setText(newsItem.getDetail());

            return (row);
        }
    }
}
