/*
 * Shows the signed-in user's video tray as a list under a fixed header and hands a tapped video to
 * the host activity. onAttach stores the MainActivity as the static appContext and requires the
 * activity to implement InboxListener. onCreateView then reads the user id from preferences, asks
 * ThumbnailTask for the tray and wires the scroll and click listeners. The task calls back
 * onFirstResult with JSON, whose rows fill items, the list that InboxAdapter renders. items, the
 * adapter and the paging fields are fragment fields that outlive a rebuilt view, so onCreateView
 * resets them before loading again.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.squareup.picasso.Picasso;

import helpers.ThumbnailTask;

import java.util.ArrayList;
import java.util.List;

import app.fragments.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptimizerInboxFragment extends Fragment
    implements ThumbnailTask.ThumbnailCallback {

  /**
   * Backing list shared with InboxAdapter and refilled by onFirstResult; in the click listener a
   * list position minus one for the header indexes it.
   */
  public List<VideoItem> items = new ArrayList<VideoItem>();
  public ArrayAdapter<VideoItem> adapter;
  private InboxListener listener;

  /**
   * Static so the static InboxViewHolder can reach it; set in onAttach(Context) only when the
   * context is a MainActivity, and onCreateView and the adapter need it set before they run.
   */
  private static Context appContext; // Contexto de esta clase
  private View headerView; // para el encabezado de la lista
  private View rootView;
  protected MainActivity mainActivity;
  private RelativeLayout toolbarLayout;
  private ListView listView;
  private Tracker tracker;

  private String userId;
  /**
   * True once a reply has been parsed; onCreateView only requests data while it is false.
   */
  private boolean loaded = false;
  /**
   * Bottom position (first visible plus visible count) at which the last extra page was requested,
   * so resting at the same bottom does not request again.
   */
  private int lastScrollPos;
  /**
   * Starts at 0 and grows by one for each extra page the scroll listener requests.
   */
  private int currentPage; // Para realizar una busqueda paginada
  private boolean hasMore = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.lista_defoult, container, false);
    toolbarLayout = (RelativeLayout) rootView.findViewById(R.id.layoutbar);
    listView = (ListView) rootView.findViewById(R.id.lista_estandar);
    SharedPreferences prefs = appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    userId = prefs.getString("userid", null);

    // Añadimos la cabecera a la lista desde aqui
    LayoutInflater headerInflater = (LayoutInflater) appContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    headerView = headerInflater.inflate(R.layout.header_ftcb_resultados, null);
    listView.addHeaderView(headerView);
    TextView headerText = (TextView) headerView.findViewById(R.id.tv_hp_descripcion);
    headerText.setText(R.string.hob_instruccion);

    tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

    // adapter is non-null only when this fragment builds its view a second time, so the old rows
    // are cleared and loaded reset to fetch the tray again instead of showing stale rows.
    if (items != null && adapter != null) {
      items.clear();
      loaded = false; // Indica que se deberan descargar más elementos mediante la API
    }

    if (!loaded) {
      // The reply reaches onFirstResult, which notifies adapter, the field assigned just below.
      loadPage(currentPage);
    }

    adapter = new InboxAdapter();
    listView.setAdapter(adapter);
    registerForContextMenu(listView);

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {

        // Calcula cuando se ha llegado al fondo de la lista
        final int lastItem = firstVisibleItem + visibleItemCount;
        // The bottom is reached when the last visible position equals the count; totalItemCount
        // includes the header row.
        if (lastItem == totalItemCount) {
          // More is requested only when at least (currentPage+1)*10 positions exist: on page 0
          // with 10 rows plus the header, 10 <= 11 so page 1 is requested; with 7 rows, 10 <= 8
          // fails and nothing more loads.
          if (((currentPage + 1) * 10) <= totalItemCount) {
            // onScroll fires repeatedly while the list rests at the bottom; comparing with
            // lastScrollPos keeps it to one request per bottom position.
            if (lastScrollPos != lastItem) {
              Log.d("CARGAR MAS", "porque currentPage era: " + ((currentPage + 1) * 10) + "<= " + (totalItemCount));
              currentPage += 1;
              hasMore = false;
              loadPage(currentPage);
              lastScrollPos = lastItem;
            }
          }
        }
      }
    });

    // Listerner para abrir el video al hacer click
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the header added in onCreateView, so tapping it opens nothing.
        if (position != 0) { // Se resta 1 debido al header
          VideoItem item = items.get(position - 1);
          openVideo(
                  item.getVideoId(),
                  item.getThumbnailId(),
                  item.getRaiserText(),
                  item.getTitle());
        }
      }
    });
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The screen name is set before each view hit so the hit is counted for this screen.
    tracker.setScreenName("Image~OptimizadorBandeja");
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement InboxListener; openVideo calls it without a null check, so
    // attaching to any other activity fails here at once.
    if (activity instanceof InboxListener) {
      listener = (InboxListener) activity;
    } else {
      throw new ClassCastException(
          activity.toString() + " must implemenet " + "MyListFragment.interfazCambiaFragment");
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Only the first attach with a MainActivity sets mainActivity and the shared appContext; other
    // contexts leave both unchanged.
    if (mainActivity == null) {
      if(context instanceof MainActivity) {
        mainActivity = (MainActivity) context;
        appContext = context;
      }
    }
  }

  // SE EJECUTA CUANDO RECIBE UNA RESPUESTA
  @Override
  public void onFirstResult(String response) {
    // A body of exactly "401", in any case, is ignored and leaves the list as it was.
    if (!response.equalsIgnoreCase("401")) {
      // Parsing calls getString(...) for labels, so rows are only added while isAdded() is true.
      if (isAdded()) {
        try {
          loaded = true;
          JSONObject jObject = new JSONObject(response);
          // A reply without the key throws JSONException, which the catch below handles.
          JSONArray jArray = jObject.getJSONArray("listar_bandeja");
          // get_bandeja_miniatura takes no page and answers the whole tray, so each reply (a
          // further page's too) replaces the rows instead of adding them again.
          items.clear();
          adapter.notifyDataSetChanged();
          int lenght = jArray.length();
          for (int i = 0; i < lenght; i++) {
            JSONObject object = jArray.getJSONObject(i);
            String videoId = object.optString("ID_VIDEO");
            String thumbnailId = object.optString("IDEN_MINIATURA");
            String title = object.optString("TITULO");
            String state = object.optString("ESTADO");
            String tag = object.optString("ETIQUETA");
            String thumbnailUrl = object.optString("MINIATURA");

            String raiserText;
            // ESTADO "1" picks the first status label; anything else, including a missing field
            // that optString turns into "", picks the second.
            if (state.equalsIgnoreCase("1")) {
              raiserText = getString(R.string.opt_bandeja_estado1);
            } else {
              raiserText = getString(R.string.opt_bandeja_estado2);
            }
            // ETIQUETA "1" is replaced by the type label; other values are kept as sent.
            if (tag.equalsIgnoreCase("1")) {
              tag = getString(R.string.opt_bandeja_tipo);
            }

            items.add(new VideoItem(videoId, thumbnailId, title, tag, raiserText, thumbnailUrl));
            adapter.notifyDataSetChanged();
          }
        } catch (JSONException e) {
          // A malformed reply is only logged; rows added before the failing element stay in the
          // list, and loaded is already true.
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onSecondResult(String response) {

  }

  /**
   * Passes the row's values to the host activity through the listener stored in onAttach.
   */
  private void openVideo(String videoId, String thumbnailId, String raiserText, String title) {
    listener.onVideoSelected(videoId, thumbnailId, raiserText, title);
  }

  /**
   * The page argument is not part of the request: the task is sent the command "6" and the user
   * id, and reports back to this fragment's onFirstResult.
   */
  private void loadPage(int page) {
    ThumbnailTask thumbnailTask = new ThumbnailTask(appContext, toolbarLayout);
    thumbnailTask.listener = this;
    // The result is appended to items in onFirstResult.
    thumbnailTask.execute("6", userId);
  }

  /** fragment callbacks */
  public interface InboxListener {
    /**
     * Receives the tapped row's video id, thumbnail id, status label and title.
     */
    public void onVideoSelected(
        String videoId, String thumbnailId, String raiserText, String title);
  }

  /** Holds the views of one list row */
  static class InboxViewHolder {
    ImageView thumbnail;
    TextView titleView;
    TextView highlightText;
    TextView raiserText;

    /**
     * Looks up the four row views once, so recycled rows skip findViewById.
     */
    InboxViewHolder(View v) {
      this.thumbnail = (ImageView) v.findViewById(R.id.ip_miniatura);
      this.titleView = (TextView) v.findViewById(R.id.ip_titulo);
      this.highlightText = (TextView) v.findViewById(R.id.tv_ip_destacado);
      this.raiserText = (TextView) v.findViewById(R.id.ip_raiser_text);
    }

    public void loadThumbnail(String urlMiniatura) {
      // Uses the static appContext because a static nested class has no fragment instance to ask
      // for a context.
      Picasso.with(appContext).load(urlMiniatura).into(thumbnail);
    }
  }

  /**
   * Renders items with item_bandeja_miniatura rows, keeping each row's InboxViewHolder in the
   * row's tag.
   */
  public class InboxAdapter extends ArrayAdapter<VideoItem> {
    public InboxAdapter() {
      super(
          appContext, R.layout.item_bandeja_miniatura, items);
    }

    @Override
    public View getView(int posicion, View convertView, ViewGroup parent) {
      InboxViewHolder holder;
      View row = convertView;
      String stat = "reciclando";
      // A null convertView means there is no row to recycle, so one is inflated and its holder
      // stored as the tag; recycled rows get the holder back from the tag.
      if (convertView == null) {
        stat = "Creando una nueva fila";
        LayoutInflater inflater =
            (LayoutInflater) appContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.item_bandeja_miniatura, parent, false);
        holder = new InboxViewHolder(row);
        row.setTag(holder);
      } else {
        holder = (InboxViewHolder) row.getTag();
      }

      Log.d("DETECTAR", stat);

      // ListView wraps this adapter around the header, so posicion here already excludes it and
      // indexes items directly, unlike the position in the click listener.
      final VideoItem item = items.get(posicion);

      holder.loadThumbnail(item.getThumbnailUrl());
      holder.titleView.setText(item.getTitle());
      holder.highlightText.setText(item.getHighlightText());
      holder.raiserText.setText(item.getRaiserText());

      return row;
    }
  }
}
