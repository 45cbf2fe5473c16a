package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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

import aplication.AnalyticsApplication;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import models.VideoItem;
import helpers.VideoRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * This fragment lists the user's videos, loads them in pages as the list scrolls, and hands all
 * navigation to the host through FragmentChangeListener.
 */
public class MyVideosFragment extends Fragment implements VideoRequestTask.VideoResultListener{

    //Variables más usadas
    private FragmentChangeListener listener; //listener para la Activity
    protected MainActivity activity;//Mainactivity
    private Tracker tracker;//Google Analytics
    private static Context context;
    private View rootView, headerView;
    private RelativeLayout layoutPrimerVideo, bar;//Layout y barra de progreso
    private ListView listView; //listview con las grupos
    private TextView headerNombreCanal, headerDefecto; //textiew de cada header
    private Button btnSubirVideo,btnEval, btnVirales, btnGrupos; //botones de los headers


    public ArrayAdapter<VideoItem> adapter; //Adaptador con los datos
    public List<VideoItem> videos = new ArrayList<VideoItem>();//Arraylist con los datos
    private String userId, channelName, avatar, guia; //mis variables de preferencias compartidas

    private CircularImageView imagenCanal;//imagen del canal
    private boolean change; //la uso para tener para decidir si es alguna sección concreta
    private boolean loaded = false; //indica si ya se recibieron los vídeos del servidor
    private int currentPage; //pagina actual para el scroll infinito
    private int lastLoadedItem; //posicion del scroll (se usa para detectar el fin del mismo)


    //Creamos la vista
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.lista_mis_videos,container,false);
        // With no arguments this is false, the profile header mode. True means manage mode, with
        // the default header and delete on tap.
        change = getArguments() != null ? getArguments().getBoolean("famv_metodo") : false;//seccion de default o de manage videos

        //Enlazamos el layout y barra de progreso
        bar = rootView.findViewById(R.id.layoutbar);
        listView = rootView.findViewById(R.id.lista_estandar);
        layoutPrimerVideo = rootView.findViewById(R.id.layout_primer_video);
        btnSubirVideo = rootView.findViewById(R.id.btn_subir_video);

        //Obtenemos las preferencias y la que guarda el estado de la guia del usuario
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // userId may be null if it was never stored, and it is sent as is with every request.
        userId = settings.getString("userid", null);
        channelName = settings.getString("username", null);
        avatar = settings.getString("url", null);
        // The guide state defaults to "0". Only "2" makes a successful load call openSection.
        guia = settings.getString("guia","0"); //almacena el estado de la guía de Raiser.

        //Si usamos la sección de manage videos
        if(!change) {
            //Inflamos el header y lo metemos a la listview
            final LayoutInflater headerInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = headerInflater.inflate(R.layout.header_perfil, null);

            //Inflado y referenciado correctamente
            listView.addHeaderView(headerView);
            headerNombreCanal = headerView.findViewById(R.id.header_nombre_canal);
            imagenCanal = headerView.findViewById(R.id.imagen_canal);
            listView.setEmptyView(rootView.findViewById(R.id.empty));

            //Obtenemos los botones
            btnEval = headerView.findViewById(R.id.btn_evaluaciones);
            btnVirales = headerView.findViewById(R.id.btn_virales);
            btnGrupos = headerView.findViewById(R.id.btn_grupos);

            //Obtenemos el nombre de usuario y cargamos su avatar
            headerNombreCanal.setText(channelName);
            com.squareup.picasso.Picasso.with(context).load(avatar).resize(200, 200).centerCrop().into(imagenCanal);

            //listeners de los botones
            btnEval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEvaluations();
                }
            });

            btnVirales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openViral();
                }
            });

            btnGrupos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroups();
                }
            });
        }
       else {
            //Si estamos recibiendo change como true, es porque estamos en la sección del manage videos
            //De modo que, inflamos el header defecto y lo usamos para decir si queremos borrar un video o no
            final LayoutInflater headerInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = headerInflater.inflate(R.layout.header_defecto, null);

            //Insertamos el header y decimos qué texto quermos
            listView.addHeaderView(headerView);
            headerDefecto = headerView.findViewById(R.id.tv_header_default);
            headerDefecto.setText(getString(R.string.mv_description));
        }

        //Si ya había una lista y un adaptador de una carga anterior, vaciamos la lista para volver a cargarla
        if (videos != null && adapter != null){
             videos.clear(); // Limpiamos el ArrayList por si cargaba antes
             loaded = false;
             currentPage = 0; // y volvemos a la primera página
             lastLoadedItem = 0;
        }

        //Ejecutamos la primera subida de datos para obtener los videos, el identificador será el 1 ("Listar_Mis_Videos")
        //Enviamos el identificador de la página para comparar por donde vamos en cuanto a perfiles
        if (!loaded)
            loadVideos(currentPage);

        //Inicialización de plugin de Analytics
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        //Llamada al  adapter personalizado y conectar adapter con los datos
        adapter = new VideoAdapter();
        // The adapter wraps the same videos list that onResult appends to, so notifyDataSetChanged
        // is enough to show new rows.
        listView.setAdapter(adapter);

        //Registramos la lista para el menú contextual
        registerForContextMenu(listView);

        //Cuando llega al final
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    final int lastItem = firstVisibleItem + visibleItemCount;

                    // The row count includes the header, so after a first page of 10 videos it is
                    // 11, and 10 <= 11 asks for page 1. This assumes pages of 10. The last row
                    // must be visible, and the rows shown so far must fill every page requested.
                    if(lastItem == totalItemCount && (currentPage + 1) * 10 <=totalItemCount) {
                        //Solo cargamos una vez por cada posición final de la lista
                        if(lastItem != lastLoadedItem) {
                            // mas elementos
                            Log.d("CARGAR MAS", "porque currentPage era: " + (currentPage + 1) * 10 + "<= " + totalItemCount);
                            currentPage++;
                            // Only the first request carries true; every later page load and every
                            // delete request carries false.
                            isFirstLoad = false;
                           loadVideos(currentPage);
                            lastLoadedItem = lastItem;
                        }
                    }
            }

        });

        //Al pulsar sobre un video
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //Si no es el header Perfil ni defecto, cargamos los vídeos
                //Hacemos -1, para quitar el header a la hora de abrir el vídeo
                if(position!=0 && change==false) {
                    // Position 0 is always the header, so the list index is the position minus
                    // one. For example, position 3 is videos[2].
                    VideoItem item = videos.get(position - 1);
                    //Abrimos nuevo fragment y dejamos este atrás
                    //El motivo de que hagamos -1 es porque hay un header
                    openVideo(item.getId(), item.getTitle(),item.getDescription(),item.getVideoUrl(),item.getThumbnail());
                } else if(change==true && position!=0) {
                    VideoItem item = videos.get(position - 1);
                    //Borramos los vídeos si es posible
                    confirmDelete(item.getId());
                }
            }
        });

        //Al pulsar en el boton subir video del layout de primer video
        btnSubirVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFirstPage();
            }
        });

        //Devolvemos el fragmento
        return rootView;
    }

    //Cargamos el fragmento
    @Override
    public void onResume() {

        super.onResume();
        //Inicio de flow analytics
        tracker.setScreenName("Image~misVideos");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    //Al adjuntar el fragment a la Activity
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host must implement FragmentChangeListener, because every navigation call goes
        // through the listener. Any other host fails at attach time.
        if (!(activity instanceof FragmentChangeListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
        }
        listener = (FragmentChangeListener) activity;
    }

    //Al atachar el fragmento
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host and the static context are taken only from the first MainActivity host. Any
        // other host leaves both unset.
        if (activity == null) {
            if (context instanceof MainActivity) {
                this.activity = (MainActivity) context;
                // This is static so that the static VideoViewHolder and the adapter can reach it.
                MyVideosFragment.context = context;
            }
        }
    }


    //Al dar el resutlado desde el hilo de Videorequest task, lo tratamos
    @Override
    public void onResult(String result) {

        Log.e("mis_videos", "Estado:" + result);
        // The task reports bare status codes as the result text. Anything other than 401, 414 or
        // 304 is treated as a JSON list of videos, and its rows are appended to the list already
        // shown.
        if (isAdded() && !result.equalsIgnoreCase("401") && !result.equalsIgnoreCase("414") && !result.equalsIgnoreCase("304")) {
            try {
                //Es una operación completada, es decir, hay un estado para los vídeos
                loaded = true;
                JSONArray misvideos = new JSONObject(result).optJSONArray("listar_mis_videos");
                //Creamos el array de items y lo recorremos y añadimos uno a uno
                JSONObject itemVideos;
                int arraySize = misvideos.length();
                for (int i = 0; i < arraySize; i++) {
                    itemVideos =  misvideos.getJSONObject(i);
                    String id_video = itemVideos.optString("ID_VIDEO");
                    String title = itemVideos.optString("TITULO");
                    String url_thumb = itemVideos.optString("MINIATURA");
                    String url_video = itemVideos.optString("URL_VIDEO");
                    String state = itemVideos.optString("COMPARTIDO");
                    String views= itemVideos.optString("VISITAS");
                    String dura = itemVideos.optString("DURACION");
                    String descripcion = itemVideos.optString("DESCRIPCION");
                    videos.add(new VideoItem(id_video,url_video ,title,url_thumb,state,descripcion,dura,views)); //Añadimos 1 por 1
                    adapter.notifyDataSetChanged();//Notificamos cada vez que añadimos 1 elemento
                }

                //Detectamos la guía de raiser y comparamos con el estado
                if(guia.equalsIgnoreCase("2") && isAdded())
                     openSection();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(isAdded() && result.equalsIgnoreCase("414")) {
                //Mensaje de error si el video no se puede borrar porque está destacado
                Toast.makeText(context, getString(R.string.mv_destacado),Toast.LENGTH_LONG).show();
                showFeaturedLimit();
        } else if(result.equalsIgnoreCase("401") && !loaded) {
                //Si no hemos recibido vídeos es porque el usuario no tiene datos.
                layoutPrimerVideo.setVisibility(View.VISIBLE);
                if (btnEval != null) btnEval.setVisibility(View.GONE);
        } else if(isAdded() && result.equalsIgnoreCase("304")) {
                //Error si, no se puede enviar un video la misma dia
                Toast.makeText(activity, getString(R.string.mv_error_destundia), Toast.LENGTH_LONG).show();
        }
    }

    //Código que guarda datos en general
    static class VideoViewHolder {
        //Atributos del item video
        ImageView thumb;
        TextView title;
        TextView cont1;
        TextView cont2;
        TextView cont3;

        //Inflamos todos los atributos
        VideoViewHolder(View view) {
            thumb = view.findViewById(R.id.ip_miniatura);
            title = (TextView) view.findViewById(R.id.ip_titulo);
            cont1 = view.findViewById(R.id.ip_raiser_views);
            cont2 = view.findViewById(R.id.ip_raiser_reproducciones);
            cont3 = view.findViewById(R.id.ip_raiser_duracion);
        }

        //Método para cargar la mininatutura
        public void loadThumbnail(String imgUrl){
            com.squareup.picasso.Picasso.with(context).load(imgUrl).into(thumb);
        }
    }


    //Adaptador con los datos del item_mis_videos.xml
    public class VideoAdapter extends ArrayAdapter<VideoItem> {


        // constructor
        public VideoAdapter( ) {
            // This is backed directly by the fragment's videos list and the static context, so the
            // context must be set in onAttach first.
            super(MyVideosFragment.context, R.layout.item_mis_videos, videos);
        }

        //Get view del arraylist
        @Override
        public View getView(int position, View messageView, ViewGroup parent) {

            VideoViewHolder videoViews;

            //Si es null messageView
            if (messageView == null) {
                //El layoutInflater es una forma muy fácil de infla una view
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                messageView = inflater.inflate(R.layout.item_mis_videos, parent, false);

                //Insertamos valores de la vista en los campos
                videoViews = new VideoViewHolder(messageView);

                messageView.setTag(videoViews);
                Log.d("DETECTAR", "Creando una nueva fila");

            } else {
                // Evitamos findViewById y escrolleamos mucho más rápido
                videoViews = (VideoViewHolder) messageView.getTag();
                Log.d("DETECTAR", "reciclando");
            }

            VideoItem doc = videos.get(position);
            // Rows are recycled, so colour and text are reset to the default state on every bind.
            // Otherwise a recycled row keeps the previous video's state.
            videoViews.cont3.setTextColor(Color.parseColor("#C0C0C0"));
            videoViews.cont3.setText(R.string.texto_estado2);

            // State "1" is shown in green, "2" in red, and any other value keeps the grey default.
            if(doc.getState().equalsIgnoreCase("1")){
                videoViews.cont3.setTextColor(Color.parseColor("#43d854"));
                videoViews.cont3.setText(R.string.texto_estado1);
            } else if (doc.getState().equalsIgnoreCase("2")) {
                videoViews.cont3.setTextColor(Color.parseColor("#FF0000"));
                videoViews.cont3.setText(R.string.texto_estado3);
            }

            videoViews.loadThumbnail(doc.getThumbnail());
            videoViews.title.setText(doc.getTitle());
            videoViews.cont1.setText(doc.getViews());
            videoViews.cont2.setText(doc.getPlays());
            return messageView;
        }

    }

    //Para la guía
    private void openSection(){
        // This is reached only when the guide state is "2" and the fragment is still added after a
        // successful list.
        listener.deleteVideo("m2");
    }


    //Abrir la página de búsqueda principal
    private void openFirstPage(){
        listener.openPage(1);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //OTROS MÉTODOS PARA LLAMAR AL FRAGMENT.

    private void loadVideos(int currentPage) {

        String page = Integer.toString(currentPage);
        // The list request sends "1", then the page number, then the user id.
        VideoRequestTask asyncTask = new VideoRequestTask(context,bar,isFirstLoad);
        asyncTask.listener = this;
        asyncTask.execute("1",page,userId);
    }

    //Abrir detalles del video
    private void openVideo(String idVideo,String titulo,String descripcion,String url_video,String miniatura){

        listener.openVideoDetails(idVideo,titulo,descripcion,url_video,miniatura);
    }
    //Abrir pest de evaluadores
    private void openEvaluations(){

        listener.openEvaluationsSection();
    }
    //Abrir pest de viral
    private void openViral(){

        listener.openViralSection();
    }
    //Abrir pest de los grupos
    private void openGroups(){

        listener.openGroupsSection();
    }

    //ERROR PARA GUÍA DE RAISER: ERROR. CANTIDAD LIMITE ALCANZADA
    private void showFeaturedLimit() {
        listener.showFeaturedError();
    }

    //Borrar video por defecto
    private boolean isFirstLoad = true;
    /**
     * Deletion needs confirmation first. Cancel closes the dialog and sends nothing.
     */
    private void confirmDelete(final String idVideo) {

        //Builders para borrar vídeo, sin opciones
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.mv_alert_titulo));
        builder.setMessage(context.getString(R.string.mv_alert_desc));
        builder.setPositiveButton(context.getString(R.string.ac_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Este es el identificador 7 para borrar videos (destacados o normales)
                //Solo hará falta el id del video y el id del usuario
                requestDelete(idVideo);
            }
        });
        builder.setNegativeButton(context.getString(R.string.ac_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    private void requestDelete( String idVideo) {

        VideoRequestTask asyncTask = new VideoRequestTask(context,bar,isFirstLoad);
        asyncTask.listener = this;
        // The delete request sends "7", then the user id, then the video id, which is a different
        // order from the list request. Its reply comes back through the same onResult.
        asyncTask.execute("7",userId,idVideo);
    }


    ///////INTERFAZ PARA CONECTAR ACTIVITY CON FRAGMENT//////////////////////////////////////////
    public interface FragmentChangeListener {

        //Método llamado desde la guía de Raiser
        public void deleteVideo(String value);

        //Método para hacer función del botón para llamar al video concreto
        public void openVideoDetails(String idVideo,String titulo,String descripcion,String url_video,String miniatura);

        //Método para abrir la pestaña de evaluaciones
        public void openEvaluationsSection();

        //Método para abrir la pestaña de virales
        public void openViralSection();

        //Método para abrir la pestaña de grupos
        public void openGroupsSection();

        //Método llamado al subir primer vídeo
        public void openPage(int page);

        //Método llamado cuando hay un vídeo que es destacado y no se puede borrar
        public void showFeaturedError();
    }

}
