/*
 * Lets the user pick one of their own videos and set how many credits and collaborations to offer
 * for it, then sends those settings to a server. onCreateView builds a list whose header holds two
 * seek bars, a checkbox and a preview of the chosen video, and requests the first page of videos
 * through a CollabTask. onListLoaded appends each page to the shared videos list, and scrolling to
 * the end requests the next page. Tapping a row fills the header preview, and the save button asks
 * for confirmation before another CollabTask posts the settings. The static context is set by
 * onAttach and must exist before onCreateView runs.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import models.ThumbnailItem;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.CollabTask;
import helpers.IntParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColabFragment extends Fragment implements CollabTask.CollabCallback {


    protected MainActivity mainActivity;
    /**
     * Static, so it is shared by every instance and by the static ThumbnailHolder; it is set only
     * when the fragment attaches to a MainActivity.
     */
    private static Context context;


    private ColabCallbacks callbacks;

    private SeekBar creditsSeekBar, colabSeekBar;

    private TextView colabProgress, creditsProgress, titleView, saveView;

    private String userId, subscribers, videoId;

    private ImageView thumbnailView;

    private CheckBox enableCheckBox;

    private RelativeLayout barLayout, firstVideoLayout;
    private Button uploadButton;
    private ListView listView;
    private View rootView, headerView;

    /**
     * currentPage is the zero-based page last requested. lastScrollPos is the scroll position that
     * triggered the last page load, which keeps onScroll from loading the same page twice.
     */
    private int currentPage, lastScrollPos;
    /**
     * Backing list for both the adapter and the header selection; header row 0 is not in it, so
     * list position p maps to videos.get(p - 1).
     */
    public List<ThumbnailItem> videos = new ArrayList<>();
    public ArrayAdapter<ThumbnailItem> adapter;
    private int maxCredits, maxColab, selectedCredits, selectedColab;
    /**
     * Starts true for the first load and is set to false once scrolling requests more pages; it is
     * handed to each CollabTask built in loadVideos.
     */
    private boolean reloadOnScroll = true;

    /**
     * Set on the first parsed response so a recreated view does not request the list again and
     * append duplicate rows.
     */
    private boolean loaded = false;

    private com.google.android.gms.analytics.Tracker tracker;

    /**
     * Sends operation code "5" with the user, video, both amounts and a "1"/"0" enable flag taken
     * from the checkbox. The result comes back through this fragment's CollabCallback methods.
     */
    private void saveSettings(String userId, String videoId, int colab, int credits) {
        String colabValue = String.valueOf(colab);
        String creditsValue = String.valueOf(credits);
        String enableValue = enableCheckBox.isChecked() ? "1" : "0";
        CollabTask asyncTask = new CollabTask(context);
        asyncTask.listener = this;
        asyncTask.execute("5", userId, videoId, colabValue, creditsValue, enableValue);
    }

    /**
     * Returns the subscriber count unchanged as the credits maximum, logging it before and after
     * the long-to-int conversion.
     */
    private int toCredits(int subs) {
        Log.d("ConfigColab", "Valor de cr\u00e9ditos: " + subs);
        long creditsLong = subs;
        int creditsR = (int) creditsLong;
        Log.d("ConfigColab", "Valor de cr\u00e9ditos: " + creditsR + " " +
                "En cp: " + creditsLong);
        return creditsR;
    }


    /**
     * Works out to 20% of subscribers, rounded to the nearest int. For example, 1000 gives 100,
     * then 10, then 200; 3 gives 0.6, which rounds to 1; 2 gives 0.4, which rounds to 0.
     */
    private int colabFromSubscribers(int subscribers) {
        double maxColab1 = (double) subscribers * 0.1;
        double maxColab2 = maxColab1 * 0.1;
        return (int) Math.round(maxColab2 * 20);
    }

    /**
     * The title and text depend on whether the checkbox is on. Only the positive button saves,
     * using the values in selectedColab and selectedCredits, which stay 0 if a seek bar was never
     * released.
     */
    private void showSaveDialog() {
        String messageTitle;
        String message;
        if (enableCheckBox.isChecked()) {
            messageTitle = getString(R.string.dialog_configuracion_titulo1);
            message = getString(R.string.dialog_configuracion_desc1);
        } else {
            messageTitle = getString(R.string.dialog_configuracion_titulo2);
            message = getString(R.string.dialog_configuracion_desc2);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(messageTitle);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveSettings(userId, videoId, selectedColab, selectedCredits);
            }
        });
        builder.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.create();
        builder.show();
    }

    private void notifySaved() {
        callbacks.onSettingsSaved();
    }

    /**
     * Requests page fromPage of the user's videos with operation code "4". barLayout and the
     * current reloadOnScroll value go to the task, and the reply arrives in onListLoaded.
     */
    private void loadVideos(int fromPage) {
        String fromPageValue = Integer.toString(fromPage);
        CollabTask asyncTask = new CollabTask(context, barLayout, reloadOnScroll);
        asyncTask.listener = this;
        asyncTask.execute("4", fromPageValue, userId);
    }

    private void openUpload() {
        callbacks.showPage(1);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lista_mis_videos, container, false);

        barLayout = rootView.findViewById(R.id.layoutbar);
        listView = rootView.findViewById(R.id.lista_estandar);
        firstVideoLayout = rootView.findViewById(R.id.layout_primer_video);
        uploadButton = rootView.findViewById(R.id.btn_subir_video);
        // A missing argument or unparsable text gives 0 subscribers, so both seek bar maximums
        // become 0.
        subscribers = getArguments() != null ? getArguments().getString("suscriptores") : null;
        int subscribersValue = IntParser.parseIntOr(subscribers, 0);
        // userId may be null if the preference was never stored; it is passed as-is to both
        // requests.
        userId = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("userid", null);

        LayoutInflater headerInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = headerInflater.inflate(R.layout.header_vende_colab, null);
        listView.addHeaderView(headerView);
        listView.setEmptyView(rootView.findViewById(R.id.empty));

        // ViewById
        enableCheckBox = (CheckBox) headerView.findViewById(R.id.checkbox_habilitar);
        creditsSeekBar = headerView.findViewById(R.id.seekBar_credits);
        colabSeekBar = headerView.findViewById(R.id.seekBarCollab);
        creditsProgress = headerView.findViewById(R.id.h_progress_creditos);
        colabProgress = headerView.findViewById(R.id.h_progress_colab);
        thumbnailView = headerView.findViewById(R.id.miniatura_prev);
        titleView = headerView.findViewById(R.id.tv_titulo_video);
        saveView = headerView.findViewById(R.id.btn_guardar_ajustes);


        // Runs before the adapter is created here, so the response is expected after onCreateView
        // returns and adapter has been set.
        if (!loaded) {
            loadVideos(currentPage);
        }

        // Inicializar Adapter
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);

        registerForContextMenu(listView);

        // Obtenemos el tracker
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        // Cálculos para las vistas
        maxCredits = toCredits(subscribersValue);
        maxColab = colabFromSubscribers(subscribersValue);

        // colabFromSubscribers returns 0 or more for a non-negative count, so this only lowers
        // negative results to 0.
        if (maxColab < 1) {
            maxColab = 0;

        }
        Log.d("ConfigColab", "Max colab" + maxColab);

        colabProgress.setText("0" + "/" + maxColab);
        creditsProgress.setText("0" + "/" + maxCredits);

        creditsSeekBar.setMax(maxCredits);
        // The seek bar itself moves in steps of 1; the listener rounds credits down to a multiple
        // of 10.
        creditsSeekBar.incrementProgressBy(10);


        colabSeekBar.setMax(maxColab);
        colabSeekBar.incrementProgressBy(1);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Image~configurar_colaboracion");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());


        // Listeners are attached in onResume, so they are set again each time the fragment
        // resumes, replacing the earlier ones.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                int currentPos = firstVisibleItem + visibleItemCount;

                // The list reached its end when the first visible index plus the visible count
                // equals the total, which includes the header.
                if (currentPos == totalItemCount) {
                    // Loads more only if the current pages could be full. For example, on page 0
                    // with 10 videos plus the header, the total is 11 and 10 <= 11, so page 1 is
                    // requested; a short last page fails the test and stops paging.
                    if ((currentPage + 1) * 10 <= totalItemCount && lastScrollPos != currentPos) {
                        Log.d("CARGAR MAS", "porque currentPage era: " + (currentPage + 1) * 10 + "<= " + totalItemCount);
                        currentPage = currentPage + 1;

                        reloadOnScroll = false;
                        loadVideos(currentPage);

                        lastScrollPos = currentPos;

                    }
                }

            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header view and has no matching video.
                if (position != 0) {

                    ThumbnailItem selectedVideo = videos.get(position - 1);

                    titleView.setText(selectedVideo.getTitle());
                    com.squareup.picasso.Picasso.with(context).load(selectedVideo.getThumbnailUrl()).into(thumbnailView);

                    // Scroll al inicio
                    listView.setSelection(0);

                    // A non-null videoId is what enables the save button's dialog.
                    videoId = selectedVideo.getId();
                }
            }
        });


        creditsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds down to a multiple of 10: progress 47 gives 4, then 40.
                progressValue = progress; // Progreso original
                progressValue = progressValue / 10; // División para redondear múltiplos de 10
                progressValue = progressValue * 10; // El valor seleccionado
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The label and selectedCredits change only when the user releases the thumb,
                // using the last rounded value.
                creditsProgress.setText(progressValue + "/" + seekBar.getMax());
                selectedCredits = progressValue;

            }
        });


        colabSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                progressValue = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // With a maximum of 0 the bar cannot move, so a toast explains that there are no
                // subscribers.
                if (maxColab < 1) {
                    Toast.makeText(context, context.getString(R.string.no_suscriptores), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                colabProgress.setText(progressValue + "/" + seekBar.getMax());
                selectedColab = progressValue;

            }
        });


        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoId != null) {
                    showSaveDialog();
                } else {
                    Toast.makeText(context, context.getString(R.string.h_sin_video), Toast.LENGTH_LONG).show();
                }
            }
        });


        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpload();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (ColabCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the first MainActivity seen; a host of another type leaves the static context
        // unset.
        if (mainActivity == null && context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            ColabFragment.context = context;

        }
    }

    // CALLBACKS TASK //
    @Override
    public void onSaved(String response) {
    }

    @Override
    public void onActionDone(String response) {
        // TODO: Aplicar los ajustes en la app
        if (response.equalsIgnoreCase("0") || !isAdded()) {
            // Ningún cambio ha sido realizado
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.e_response), Toast.LENGTH_LONG).show();
            }
        } else {
            // Cambios aplicados
            Toast.makeText(getActivity(), getString(R.string.h_ajustes_sucess), Toast.LENGTH_LONG).show();
            notifySaved();
        }
    }

    @Override
    public void onListLoaded(String response) {
        // "401" means the user has no published video, and it shows the first-video layout instead
        // of the list. Any other response is parsed only when isAdded() holds.
        if (!response.equalsIgnoreCase("401") && isAdded()) {
            // loaded is set before parsing, so a malformed reply still blocks later initial loads.
            // Parsing errors are only printed, and rows parsed before the error remain.
            try {
                loaded = true;
                JSONObject mainJsonObject = new JSONObject(response);
                JSONArray jsonArray = mainJsonObject.getJSONArray("listar_mis_videos");
                int jsonArrayLength = jsonArray.length();

                for (int i = 0; i < jsonArrayLength; i++) {
                    JSONObject videoItemObject = jsonArray.getJSONObject(i);
                    // optString returns an empty string for a missing field, so a row with partial
                    // data is still added.
                    String id = videoItemObject.optString("ID_VIDEO");
                    String title = videoItemObject.optString("TITULO");
                    String miniatura = videoItemObject.optString("MINIATURA");
                    videos.add(new ThumbnailItem(id, title, miniatura));

                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else if (response.equalsIgnoreCase("401")) {
            // si no tiene publicado ningún video mostrar el layout para publicar el primero
            firstVideoLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Binds item_youtube_video rows to videos. Positions here exclude the header, so
     * videos.get(position) is used directly.
     */
    public class VideoAdapter extends ArrayAdapter<ThumbnailItem> {

        public VideoAdapter() {

            super(ColabFragment.context, R.layout.item_youtube_video, videos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThumbnailHolder holder;

            // Inflates a row and attaches a holder only when there is no view to reuse; recycled
            // rows get their holder back from the tag.
            if (convertView == null) { // la variable View contiene el parámetro row del método.
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_youtube_video, parent, false);

                holder = new ThumbnailHolder(convertView);
                convertView.setTag(holder);
                Log.d("DETECTAR", "Creando una nueva fila");

            } else {
                holder = (ThumbnailHolder) convertView.getTag();
                Log.d("DETECTAR", "reciclando");

            }

            ThumbnailItem datosVideo = videos.get(position);
            holder.loadThumbnail(datosVideo.getThumbnailUrl());
            holder.title.setText(datosVideo.getTitle());

            return convertView;
        }

    }


    /**
     * Caches one row's title and thumbnail views so getView does not look them up again when a row
     * is reused. Images are loaded through Picasso using the fragment's static context.
     */
    static class ThumbnailHolder {
        TextView title;
        ImageView thumbnail;

        ThumbnailHolder(View view) {
            thumbnail = view.findViewById(R.id.i_yv_imagen);
            title = (TextView) view.findViewById(R.id.i_yv_titulo_video);
        }

        public void loadThumbnail(String imageURL) {
            com.squareup.picasso.Picasso.with(context).load(imageURL).into(thumbnail);
        }
    }

    //INTERFACES//
    public interface ColabCallbacks {

        void showPage(int page);

        void onSettingsSaved();
    }
}
