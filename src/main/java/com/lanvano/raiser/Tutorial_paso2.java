/*
 * Second tutorial step, which shows the user's credit balance and a list of benefits, lets them
 * pick a 24, 48 or 72 hour plan and one benefit, and submits the chosen video with the summed
 * cost. onCreate reads the video and channel extras, shows the thumbnail and sends DataLoadTask
 * action "1". Its reply, in onResult, fills the list behind BeneficioAdapter and the credit
 * header. The day buttons set planCost and durationHours, and item clicks set benefitCost, each
 * keeping tvTotal equal to their sum. Upload checks the balance and both choices, then the confirm
 * dialog sets a local alarm and sends VideoPoolTask action "3", whose reply is handled in
 * onThirdResult.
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import aplication.AnalyticsApplication;

import models.Beneficio;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import helpers.AlarmReceiver;
import helpers.DataLoadTask;
import helpers.VideoPoolTask;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tutorial_paso2 extends AppCompatActivity implements DataLoadTask.ResultListener,VideoPoolTask.PoolResultListener {
    /**
     * Backing list shared with BeneficioAdapter; onResult appends to it, and item clicks read it
     * at the list position minus one because of the header row.
     */
    public List<Beneficio> beneficios = new ArrayList<>();
    public ArrayAdapter<Beneficio> adapter;
    private ListView listView;
    private View headerView;
    private static final String TAG = "BeneficiosData";
    private boolean loaded;
    private TextView creditsHeader;
    /**
     * Index into beneficios of the chosen benefit, -1 until an item is tapped.
     */
    private int selectedIndex;
    /**
     * Cost of the chosen plan, parsed from the price resource of the tapped day button; 0 means no
     * plan is chosen, which the upload button checks.
     */
    private int planCost;
    /**
     * Credits of the chosen benefit, parsed from its CREDITOS text; 0 until a benefit is tapped.
     */
    private int benefitCost;
    /**
     * Original vertical padding of the day buttons, captured in onCreate before any background
     * swap so applyPadding can put it back.
     */
    private int paddingTop;
    private int paddingBottom;
    private RelativeLayout layoutBar;
    private boolean loading;
    private String videoId;
    private ImageView thumbnail;
    private String thumbnailUrl;
    /**
     * Credit balance as text, taken from the PUNTOS field of the first benefit in the reply; null
     * until onResult parses a list, and the upload button parses it as an int.
     */
    private String userCredits;
    private int unusedCounter=0;
    private String priceOneDay;
    private String priceTwoDays;
    private String priceThreeDays;
    private TextView btnOneDay;
    private TextView btnTwoDays;
    private TextView btnThreeDays;
    /**
     * Plan length in hours as text ("24", "48" or "72"), set only together with planCost by the
     * day buttons; it is passed both to the alarm and to the submit request.
     */
    private String durationHours;
    private String videoDescription;
    private String channelId;
    private String videoTitle;
    private Button btnUpload;
    private TextView tvTotal;
    /**
     * Static reference to the current activity, set in onCreate and used as the context for
     * dialogs, toasts, inflaters and tasks.
     */
    private static Context activityContext;
    private Tracker tracker;



    /**
     * Sets a one-shot wall-clock alarm `hours` from now that broadcasts to AlarmReceiver with the
     * video id and the videoTitle field as extras. For "24" the offset is 24*60*60*1000 =
     * 86,400,000 ms, and at 72 hours the int product is still 259,200,000.
     */
    private void scheduleAlarm(String videoId,String hours) {
        int horas=Integer.parseInt(hours);
        long time= new GregorianCalendar().getTimeInMillis()+horas*60*60*1000;

        // Records the trigger time and video id in MyPrefsFile; each call overwrites the previous
        // pair.
        SharedPreferences alarmPrefs=getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE);
        alarmPrefs.edit().putLong("PREF_TIME",time).putString("PREF_VIDEO_ELIXIR",videoId).apply();
        Intent myIntent= new Intent(activityContext,AlarmReceiver.class);
        myIntent.putExtra("video_id",videoId);
        myIntent.putExtra("titulo_video",videoTitle);
        AlarmManager alarmManager=(AlarmManager) activityContext.getSystemService(ALARM_SERVICE);
        // Truncated current millis as the request code, so each call makes a separate
        // PendingIntent instead of updating one already scheduled for an equal intent.
        int uniqueInt= (int) System.currentTimeMillis();
        // FLAG_IMMUTABLE is the explicit mutability flag that Android 12 and later require on
        // PendingIntents.
        PendingIntent pendingIntent= PendingIntent.getBroadcast(activityContext,uniqueInt,myIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device at the wall-clock time; from API 19 on, set() may deliver
        // inexactly.
        alarmManager.set(AlarmManager.RTC_WAKEUP,time,pendingIntent);
    }
    /**
     * Sends request "3" with positional arguments as the task reads them: channel, video id, title,
     * thumbnail, description, plan hours (num_videos), credit total and prob. The confirm dialog
     * hands the thumbnail URL in as descripcion and the description as miniatura. The outcome
     * arrives in onThirdResult.
     */
    private void submitVideo(String video_id,String titulo_video,String descripcion, String miniatura,String credit_cost) {
        loading=false;




        // This constructor takes no layoutBar or progress flag, unlike the list requests.
        VideoPoolTask task = new VideoPoolTask(activityContext);
        task.listener = this;
        task.execute("3", channelId,video_id,titulo_video,descripcion,miniatura,durationHours,credit_cost,"5");
    }
    /**
     * Only the positive button acts, first scheduling the alarm and then sending the submit
     * request, so the alarm exists before the server answers in onThirdResult; cancel just closes
     * the dialog.
     */
    private void showConfirmDialog(final String video_id,final String titulo_video, final String descripcion, final String miniatura,final String credit_cost, final String horas) {
        AlertDialog.Builder builder= new AlertDialog.Builder(activityContext);
        builder.setTitle(activityContext.getString(R.string.ad_titulo));
        builder.setMessage(activityContext.getString(R.string.ad_descripcion));
        builder.setPositiveButton(activityContext.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                scheduleAlarm(video_id, horas);
                submitVideo(video_id,titulo_video,descripcion,miniatura,credit_cost);
            }
        });
        builder.setNegativeButton(activityContext.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }
    /**
     * setBackgroundResource applies the new drawable's own padding, so after each border swap the
     * padding captured in onCreate is restored on all three buttons.
     */
    private void applyPadding(){
        btnOneDay.setPadding(0,paddingTop,0,paddingBottom);
        btnTwoDays.setPadding(0,paddingTop,0,paddingBottom);
        btnThreeDays.setPadding(0,paddingTop,0,paddingBottom);
    }

    /**
     * Requests the benefit list (action "1") for this channel and video, handing layoutBar and the
     * loading flag to DataLoadTask; the reply comes back through onResult.
     */
    private void loadBeneficios() {
        loading=true;
        DataLoadTask task = new DataLoadTask(activityContext,layoutBar,loading);
        task.listener = this;
        task.execute("1",channelId,videoId);
    }

    @Override
    public void onResult(String resultadoRecibido) {
        Log.d(TAG, resultadoRecibido);

        if (!resultadoRecibido.equalsIgnoreCase("0")) {
            JSONObject json_data;
            try {
                json_data = new JSONObject(resultadoRecibido);
                // A reply without a listar_beneficios array throws JSONException, caught below,
                // and leaves the list untouched.
                JSONArray jsonarray = json_data.getJSONArray("listar_beneficios");


                int count = jsonarray.length();
                // Set once the array is found, even if it is empty; onCreate checks this flag
                // before requesting the list.
                loaded = true;

                for (int i = 0; i < count; i++) {

                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                    String id = jsonObject.optString("ID_BENEFICIO");
                    String titulo = jsonObject.optString("TITULO");
                    String puntos= jsonObject.optString("PUNTOS");
                    String creditos= jsonObject.optString("CREDITOS");
                    // The balance comes with every benefit but is read only from the first; e.g.
                    // PUNTOS "350" shows as the two string resources around a bold 350.
                    if (i==0){
                        userCredits=puntos;
                        String mensaje=getString(R.string.tv_hb_creditos1)+" <b>"+puntos+"</b> "+getString(R.string.tv_hb_creditos2);
                        creditsHeader.setText(Html.fromHtml(mensaje));
                        }
                    beneficios.add(new Beneficio(id,creditos, titulo));
                    // Redraws the list after each appended item.
                    adapter.notifyDataSetChanged();


                }


            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }



    /**
     * Holds the two text views of one benefit row, looked up once when the row is inflated and
     * kept as the row's tag.
     */
    static class BeneficioViewHolder {
        TextView creditsView;
        TextView titleView;
        BeneficioViewHolder(View view){
            creditsView=(TextView) view.findViewById(R.id.ib_creditos);
            titleView=(TextView) view.findViewById(R.id.ib_titulo);

        }
    }



    /**
     * Array adapter over the beneficios list itself, so appending to that list and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    public class BeneficioAdapter extends ArrayAdapter<Beneficio>{
        public BeneficioAdapter(){
            super(Tutorial_paso2.this,R.layout.item_beneficio,beneficios);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            View itemView= convertView;
            BeneficioViewHolder viewHolder;
            if(itemView==null) {
                //Obtener el layout para utilizar como fila.
                LayoutInflater inflater=(LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.item_beneficio, parent, false);







                viewHolder= new BeneficioViewHolder(itemView);
                itemView.setTag(viewHolder);
                Log.d("DETECTAR","Creando una nueva fila");


            }else {
                viewHolder=(BeneficioViewHolder) itemView.getTag();
                Log.d("DETECTAR","reciclando");


            }

            // Only rows after the first are given the gray full-border background here.
            if (position!=0){
                viewHolder.creditsView.setBackgroundResource(R.drawable.borde_gris_completo);
            }


            viewHolder.titleView.setText(beneficios.get(position).getTitulo()+" "+activityContext.getString(R.string.sv_beneficio1));
            viewHolder.creditsView.setText(beneficios.get(position).getCreditos());






            return itemView;
        }
    }


    /**
     * Only action "3" is sent through VideoPoolTask in this screen, so the list callbacks stay
     * empty.
     */
    @Override
    public void onFirstResult(String resultadoRecibidoListado) {

    }

    @Override
    public void onSecondResult(String resultadoRecibidoMasListado) {

    }

    /**
     * Handles the submit reply: "1" saves the channel id as "userid" and opens MainActivity, "2"
     * and "3" show their error toasts ("3" shows two), and any other text shows the generic
     * response error.
     */
    @Override
    public void onThirdResult(String resultadoIntercambio) {
        Log.d("VIDEO_POOL", resultadoIntercambio);
        if (resultadoIntercambio.equalsIgnoreCase("1")) {
            Toast.makeText(activityContext, activityContext.getString(R.string.toast_tutorial_ok), Toast.LENGTH_LONG).show();
            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the id is saved before MainActivity starts.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs all five extras (miniatura, id_video, id_canal, titulo, descripcion) in the
        // launching intent, whose extras bundle must exist.
        setContentView(R.layout.activity_tutorial_paso2);
        activityContext=this;
        layoutBar=(RelativeLayout) findViewById(R.id.layoutbar);
        listView=(ListView) findViewById(R.id.lista_estandar);
        btnUpload=(Button) findViewById(R.id.btn_subir_video);
        tvTotal=(TextView) findViewById(R.id.tv_costo_total);
        // Total and both costs start at zero, so the shown total always equals planCost +
        // benefitCost.
        tvTotal.setText("0");
        priceOneDay=getString(R.string.tutorial_precio_un_dia);
        priceTwoDays=getString(R.string.tutorial_precio_dos_dias);
        priceThreeDays=getString(R.string.tutorial_precio_tres_dias);
        planCost=0;
        benefitCost=0;
        selectedIndex=-1;
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.header_beneficios, null);
        // The header with the credits line, thumbnail and day buttons takes list position 0, which
        // the item click listener skips.
        listView.addHeaderView(headerView);
        listView.setEmptyView(findViewById(R.id.empty));
        creditsHeader = (TextView) headerView.findViewById(R.id.header_beneficio_creditos);
        thumbnail=(ImageView)headerView.findViewById(R.id.ip_miniatura);
        btnOneDay=(TextView) headerView.findViewById(R.id.btn_one_day);
        btnTwoDays=(TextView) headerView.findViewById(R.id.btn_two_day);
        btnThreeDays=(TextView) headerView.findViewById(R.id.btn_three_day);
        // Read before any click changes the backgrounds.
        paddingBottom=btnOneDay.getPaddingBottom();
        paddingTop=btnOneDay.getPaddingTop();
        thumbnailUrl=getIntent().getExtras().getString("miniatura");
        videoId=getIntent().getExtras().getString("id_video");
        channelId=getIntent().getExtras().getString("id_canal");
        videoTitle=getIntent().getExtras().getString("titulo");
        videoDescription=getIntent().getExtras().getString("descripcion");



        Picasso.with(activityContext).load(thumbnailUrl).into(thumbnail);

        // loaded is false on a fresh instance, so the benefit request is sent on every creation.
        if (!loaded) {
            loadBeneficios();
        }
        tracker = ((AnalyticsApplication) this.getApplication()).getTracker();
        adapter= new BeneficioAdapter();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);

    }

    @Override
    public void onResume(){
        // Listeners are attached again on every resume, replacing the earlier ones.
        super.onResume();
        //-->GOOGLE ANALYTICS<---------------------------------------
        tracker.setScreenName("Image~Tutorial_paso2");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //--<< ClickListener de listView de BENEFICIOS

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header; e.g. tapping position 3 picks beneficios index 2, and
                // with planCost 100 and its CREDITOS "50" the total shows "150".
                if (position!=0){

                    tracker.send(
                            new HitBuilders.EventBuilder()
                                    .setCategory("creditos")
                                    .setAction("click")
                                    .setLabel(beneficios.get(position-1).getTitulo()+"_times")
                                    .build());


                selectedIndex=position-1;

                benefitCost= Integer.parseInt(beneficios.get(selectedIndex).getCreditos());
                String total=String.valueOf(planCost+benefitCost);


                tvTotal.setText(total);

                adapter.notifyDataSetChanged();
                }

            }
        });


        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userCredits is set only by onResult; before that it is null and parseInt throws.
                int user_credits = Integer.parseInt(userCredits);


                // Checks run in order: enough credits, then both costs positive to confirm;
                // otherwise a missing plan (planCost 0) is reported before a missing benefit, and
                // a benefit worth 0 credits counts as missing.
                if (user_credits < planCost + benefitCost) {
                    Log.d("Elixir", "Mis créditos: " + user_credits + " Costo: " + planCost + benefitCost);
                    Toast.makeText(getApplicationContext(), activityContext.getString(R.string.toast_tutorial_e3), Toast.LENGTH_LONG).show();
                } else {
                    if (planCost > 0 && benefitCost > 0) {
                        String total = String.valueOf(planCost + benefitCost);
                        tvTotal.setText(total);
                        showConfirmDialog(videoId, videoTitle, thumbnailUrl, videoDescription, total, durationHours);
                    } else if (planCost == 0) {
                        Toast.makeText(getApplicationContext(), activityContext.getString(R.string.miss_tiempo), Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getApplicationContext(), activityContext.getString(R.string.miss_desc), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnOneDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each day button stores its hours, parses its price resource into planCost, marks
                // itself with the blue border while graying the other two, restores padding and
                // recomputes the total.
                durationHours="24";
                int costo_dia_1=Integer.parseInt(priceOneDay);
                btnOneDay.setBackgroundResource(R.drawable.borde_azul_completo);
                btnTwoDays.setBackgroundResource(R.drawable.borde_gris_completo);
                btnThreeDays.setBackgroundResource(R.drawable.borde_gris_completo);
                applyPadding();
                planCost=costo_dia_1;
                String total=String.valueOf(planCost+benefitCost);
                tvTotal.setText(total);
            }
        });

        btnTwoDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                durationHours="48";
                int costo_dia_2=Integer.parseInt(priceTwoDays);
                btnTwoDays.setBackgroundResource(R.drawable.borde_azul_completo);
                btnOneDay.setBackgroundResource(R.drawable.borde_gris_completo);
                btnThreeDays.setBackgroundResource(R.drawable.borde_gris_completo);
                applyPadding();
                planCost=costo_dia_2;
                String total=String.valueOf(planCost+benefitCost);
                tvTotal.setText(total);

            }
        });


        btnThreeDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                durationHours="72";
                int costo_dia_3=Integer.parseInt(priceThreeDays);
                btnThreeDays.setBackgroundResource(R.drawable.borde_azul_completo);
                btnTwoDays.setBackgroundResource(R.drawable.borde_gris_completo);
                btnOneDay.setBackgroundResource(R.drawable.borde_gris_completo);
                applyPadding();
                planCost=costo_dia_3;
                String total=String.valueOf(planCost+benefitCost);
                tvTotal.setText(total);

            }
        });
    }


}
