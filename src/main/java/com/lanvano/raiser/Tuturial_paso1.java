/*
 * First tutorial step, which lists the channel's videos page by page and lets the user submit one
 * on a fixed plan or move on to the second step. loadVideos sends VideoPoolTask action "1" and
 * loadNextPage sends action "2" with the saved page token. Their replies arrive in onFirstResult
 * and onSecondResult, which parse them with Gson, drop items without an id, and replace or extend
 * the list behind VideoAdapter. Scrolling to the end asks for the next page while a token remains.
 * Tapping a video opens a dialog: accepting sets a 24-hour alarm and sends action "3", whose reply
 * goes to onThirdResult, and the other-plans button opens Tutorial_paso2 for that video.
 */
package com.lanvano.raiser;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import aplication.AnalyticsApplication;

import models.VideoListResponse;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import helpers.AlarmReceiver;
import helpers.VideoPoolTask;

import java.util.GregorianCalendar;
import java.util.List;

public class Tuturial_paso1 extends AppCompatActivity implements VideoPoolTask.PoolResultListener{

    private static final String TAG = "LISTA_VIDEOS";
    private int pageCount = 0;
    SharedPreferences prefs;
    public static Context activityContext;
    private ListView listView;
    private View headerView;
    /**
     * Set by the first page reply; false on a fresh instance, so onCreate always calls loadVideos.
     */
    private boolean hasLoaded = false;
    /**
     * Shown by VideoAdapter; the first page reply replaces it and later pages append to it.
     */
    public List<VideoListResponse.VideoItem> videos;
    public ArrayAdapter<VideoListResponse.VideoItem> adapter;
    Gson gson;
    private boolean isInitialized;
    private String userId;
    private String channelId;
    private Tracker tracker;
    private boolean showProgress;
    private RelativeLayout layoutBar;
    /**
     * Token for the next page from the latest reply; null means no more pages, which stops the
     * scroll listener.
     */
    private String nextPageToken;
    /**
     * List end at which the last page request was sent, so repeated onScroll calls at the same end
     * send only one request.
     */
    private int lastScrollPosition;
    private String userIdAux;


    /**
     * Requests the next page (action "2") with the saved token and progress flag false; the reply
     * arrives in onSecondResult.
     */
    private void loadNextPage() {
        // Falls back to the "userid_aux" preference when the id_canal extra was absent; loadVideos
        // does the same.
        if (channelId==null){
            channelId=userIdAux;
        }
        showProgress=false;


        VideoPoolTask task = new VideoPoolTask(activityContext, layoutBar, showProgress);
        task.listener = this;
        task.execute("2", channelId,nextPageToken);




    }

    /**
     * One-shot wall-clock alarm `hours` from now, broadcasting to AlarmReceiver with the video id
     * and title; "24" gives 86,400,000 ms, the value the item click always passes.
     */
    private void scheduleAlarm(String video_id,String titulo_video,String hours) {
        int horas=Integer.parseInt(hours);
        long time= new GregorianCalendar().getTimeInMillis()+horas*60*60*1000;

        SharedPreferences alarmPrefs=getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
        alarmPrefs.edit().putLong("PREF_TIME",time).putString("PREF_VIDEO_ELIXIR",video_id).apply();
        Intent myIntent= new Intent(activityContext,AlarmReceiver.class);
        myIntent.putExtra("video_id",video_id);
        myIntent.putExtra("titulo_video",titulo_video);
        AlarmManager alarmManager=(AlarmManager) activityContext.getSystemService(ALARM_SERVICE);
        // Truncated millis as the request code, so each alarm gets its own PendingIntent.
        int uniqueInt= (int) System.currentTimeMillis();
        PendingIntent pendingIntent= PendingIntent.getBroadcast(activityContext,uniqueInt,myIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP,time,pendingIntent);


    }

    /**
     * Accept schedules the alarm and then submits, so the alarm is set before the server replies;
     * cancel only closes the dialog.
     */
    private void showConfirmDialog(final String video_id,final String titulo, final String decripcion, final String miniatura, final String credit_cost,final String horas) {
        AlertDialog.Builder builder= new AlertDialog.Builder(activityContext);
        builder.setTitle(activityContext.getString(R.string.ad_titulo));
        builder.setMessage(activityContext.getString(R.string.primer_mensaje_subida));
        builder.setPositiveButton(activityContext.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scheduleAlarm(video_id,titulo,horas);
                submitVideo(video_id,titulo,decripcion,miniatura,credit_cost,horas);
            }
        });
        builder.setNegativeButton(activityContext.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Other plans: step 2 of the tutorial, with this video (decripcion holds its thumbnail, miniatura its description).
        builder.setNeutralButton(activityContext.getString(R.string.ad_otros_planes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(activityContext, Tutorial_paso2.class).putExtra("id_canal", channelId)
                        .putExtra("id_video", video_id).putExtra("titulo", titulo)
                        .putExtra("miniatura", decripcion).putExtra("descripcion", miniatura));
            }
        });
        builder.create();
        builder.show();
    }


    /**
     * Requests the first page (action "1") with the progress flag true; the reply arrives in
     * onFirstResult.
     */
    private void loadVideos() {
        showProgress = true;

        if (channelId==null){
            channelId=userIdAux;
        }

        VideoPoolTask task = new VideoPoolTask(activityContext, layoutBar, showProgress);
        task.listener = this;
        task.execute("1", channelId);



    }

    /**
     * Positional arguments as the task reads them: action, channel, video id, title, thumbnail,
     * description, hours (num_videos), credit cost, prob. The confirm dialog hands the thumbnail URL
     * in as descripcion and the description as miniatura.
     */
    private void submitVideo(String video_id,String titulo,String descripcion,String miniatura,String credit_cost, String horas) {
        showProgress=false;




        // Uses the constructor without layoutBar or progress flag; the reply arrives in
        // onThirdResult.
        VideoPoolTask task = new VideoPoolTask(activityContext);
        task.listener = this;
        task.execute("3", channelId,video_id,titulo,descripcion,miniatura,horas,credit_cost,"5");
    }




    /**
     * Same reply codes as the second step: "1" saves the channel id as "userid" synchronously and
     * opens MainActivity, "2" and "3" show error toasts, anything else the generic error.
     */
    @Override
    public void onThirdResult(String resultadoIntercambio) {
        Log.d("VIDEO_POOL", resultadoIntercambio);
        if (resultadoIntercambio.equalsIgnoreCase("1")) {
            Toast.makeText(Tuturial_paso1.activityContext, activityContext.getString(R.string.toast_tutorial_ok), Toast.LENGTH_LONG).show();
            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            prefs.edit().putString("userid", channelId).commit();


            Intent i = new Intent(this, MainActivity.class);

            startActivity(i);
        }else if (resultadoIntercambio.equalsIgnoreCase("2")){
            Toast.makeText(activityContext,activityContext.getString(R.string.toast_tutorial_e2), Toast.LENGTH_LONG).show();
        }
        else if (resultadoIntercambio.equalsIgnoreCase("3")){
            Toast.makeText(activityContext, activityContext.getString(R.string.toast_tutorial_e3), Toast.LENGTH_LONG).show();
            Toast.makeText(activityContext, activityContext.getString(R.string.toast_tutorial_e3_2), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(activityContext, activityContext.getString(R.string.e_response), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFourthResult(String resultadoV_Custom) {

    }
    /**
     * Parses the first page, keeps its next-page token, removes items with a null id and installs
     * a new VideoAdapter over the remaining items.
     */
    @Override
    public void onFirstResult(String resultadoListado) {
        Log.d(TAG, resultadoListado);
        hasLoaded = true;
        VideoListResponse videoListResponse = gson.fromJson(resultadoListado,VideoListResponse.class);


        nextPageToken = videoListResponse.getNextPageToken();
        Log.d("pruebaGson", "next page: " + nextPageToken);

        // Drop items that have no id
        for (int i = 0;i<videoListResponse.getItems().size();i++) {

            if (videoListResponse.getItems().get(i).getId() == null) {
                videoListResponse.getItems().remove(i);
                // Steps back so the item that shifted into slot i is checked too; e.g. for [a, b
                // without id, c], removing b at i=1 sets i to 0, and the loop then checks c at
                // index 1.
                i--;

            }

        }
        // videos now refers to the response's own item list, which onSecondResult later appends
        // to.
        videos = videoListResponse.getItems();




        adapter = new VideoAdapter();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

    }

    /**
     * Parses a further page the same way and appends it; relies on onFirstResult having already
     * set videos and adapter.
     */
    @Override
    public void onSecondResult(String resultadoMasListado) {


        VideoListResponse videoListResponse = gson.fromJson(resultadoMasListado,VideoListResponse.class);
        nextPageToken = videoListResponse.getNextPageToken();
        // Drop items that have no id
        for (int i = 0;i<videoListResponse.getItems().size();i++) {

            if (videoListResponse.getItems().get(i).getId() == null) {
                videoListResponse.getItems().remove(i);
                i--;

            }

        }
        videos.addAll(videoListResponse.getItems());

        adapter.notifyDataSetChanged();
    }

    /**
     * Static nested class, so it reaches Picasso through the static activityContext rather than an
     * outer instance.
     */
    static class VideoViewHolder {
        ImageView thumbnailView;
        TextView titleView;

        VideoViewHolder(View view) {
            thumbnailView = (ImageView) view.findViewById(R.id.i_yv_imagen);
            titleView = (TextView) view.findViewById(R.id.i_yv_titulo_video);
        }

        public void loadThumbnail(String url) {
            Picasso.with(activityContext).load(url).into(thumbnailView);

        }
    }


    /**
     * Array adapter over the videos list; rows show each video's thumbnail and title, and
     * positions here do not count the list header.
     */
    public class VideoAdapter extends ArrayAdapter<VideoListResponse.VideoItem> {
        public VideoAdapter() {
            super(Tuturial_paso1.this, R.layout.item_youtube_video, videos);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            VideoViewHolder viewHolder;
            View itemView = convertView;
            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.item_youtube_video, parent, false);


                viewHolder = new VideoViewHolder(itemView);
                itemView.setTag(viewHolder);
                Log.d("DETECTAR", "Creando una nueva fila");
            } else {
                viewHolder = (VideoViewHolder) itemView.getTag();
                Log.d("DETECTAR", "reciclando");


            }


            // Follows snippet, thumbnails and thumbnail down to the image URL, which Picasso loads
            // into the row.
            viewHolder.loadThumbnail(videos.get(position).getSnippet().getThumbnails().getThumbnail().getUrl());
            viewHolder.titleView.setText(videos.get(position).getSnippet().getTitle());


            return itemView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuturial_paso1);
        activityContext=this;
        layoutBar=(RelativeLayout) findViewById(R.id.layoutbar);
        listView=(ListView) findViewById(R.id.lista_estandar);
        prefs=getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
        userId=prefs.getString("userid",null);
        userIdAux=prefs.getString("userid_aux",null);
        // May be null; both load methods then fall back to userIdAux.
        channelId=getIntent().getExtras().getString("id_canal");
        isInitialized=false;
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.header_tutorial1, null);
        listView.addHeaderView(headerView);
        listView.setEmptyView(findViewById(R.id.empty));

        tracker = ((AnalyticsApplication) this.getApplication()).getTracker();

        if (!hasLoaded) {
            loadVideos();
        }
        // Gson instance used by both page callbacks to parse replies into VideoListResponse.
        gson=new Gson();

    }

    @Override
    public void onResume(){
        super.onResume();
        //-->Google Analytics<---------------------------------------------------------------------------
        tracker.setScreenName("Image~Tutorial_paso1");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        //--ScrollListener--------------------------------------------------------------------------

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
                if (loadMore && nextPageToken != null && lastScrollPosition != firstVisibleItem + visibleItemCount) {
                    pageCount++;
                    loadNextPage();

                    lastScrollPosition = firstVisibleItem + visibleItemCount;
                }

            }

        });
        //--General ClickListener-----------------------------------------------------------------------------------------------------------------------------
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Position 0 is the header, so videos is read at position - 1; the dialog gets the
                // thumbnail URL third, the description fourth, a fixed credit cost of "600" and
                // "24" hours.
                if (position!=0) {
                    showConfirmDialog(videos.get(position - 1).getId().getVideoId(), videos.get(position - 1).getSnippet().getTitle(), videos.get(position - 1).getSnippet().getThumbnails().getThumbnail().getUrl(), videos.get(position - 1).getSnippet().getDescription(), "600", "24");




                }
            }

        });




    }
}
