/*
 * Shows vote statistics for up to six thumbnail alternatives of one video. onCreateView reads ids,
 * state and title from the arguments and the user id from shared preferences, then asks
 * ThumbnailTask for the stats in mode "0". The change-mode button flips between "0" and "1",
 * zeroes the vote counters and asks again. onFirstResult parses the JSON answer and fills the six
 * images. It also counts votes per position, turns them into whole-number percentages for the bars
 * and labels, and picks a conclusion from the total and from the first alternative against the
 * second. context is set in onAttach only for a MainActivity host.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;
import com.squareup.picasso.Picasso;

import helpers.ThumbnailTask;

import java.util.ArrayList;
import java.util.List;

import models.ThumbnailItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsFragment2 extends Fragment implements ThumbnailTask.ThumbnailCallback {

    ImageView thumb1;
    ImageView thumb2;
    ImageView thumb3;
    ImageView thumb4;
    ImageView thumb5;
    ImageView thumb6;
    protected MainActivity mainActivity;
    private Context context;
    private String videoId;
    private String thumbnailId;
    private String videoTitle;
    private String videoState;
    private String userId;
    /**
     * True while mode "0" is in use; the first request sends "0" to match, and each button press
     * flips it and sends the other mode.
     */
    private boolean relationMode = true;
    private TextView conclusionText;
    private View rootView;
    private TextView titleText;
    private TextView statusText;
    private TextView changeModeButton;
    private TextView nextButton;
    private TextView dateText;
    //avanzado
    private TextView advancedText1;
    private TextView advancedText2;
    private TextView advancedText3;
    private TextView advancedText4;
    private TextView advancedText5;
    private TextView advancedText6;

    /**
     * Vote counts by position in the "thumb_stats" array, from votes1 for entry 0 to votes6 for
     * entry 5; totalVotes is their sum for the latest response and is the base of every
     * percentage.
     */
    private int votes1;
    private int votes2;
    private int votes3;
    private int votes4;
    private int votes5;
    private int votes6;
    private int totalVotes;
    private ProgressBar alt1;
    private ProgressBar alt2;
    private ProgressBar alt3;
    private ProgressBar alt4;
    private ProgressBar alt5;
    private ProgressBar alt6;

    public List<ThumbnailItem> statsList = new ArrayList<>();

    /**
     * Hace la peticion al servidor de las estadisticas dependiendo del modo elegido.
     * @param mode modo de evaluacion actual.
     */
    private void requestStats(String mode) {

        // The task reports back through this fragment's ThumbnailCallback methods, since the
        // fragment is set as its listener before execute.
        ThumbnailTask statsTask = new ThumbnailTask(context);
        statsTask.listener = this;
        // Sent in this fixed order; userId is null if the preferences hold none, and the two ids
        // are null when the fragment has no arguments.
        String[] params = new String[]{"7", userId, thumbnailId, videoId, mode};
        statsTask.execute(params);
    }

    /**
     * Determina el porcentaje equivalente a los votos pasados por parametro.
     * @param votes total de votos de la miniatura.
     * @return porcentaje de las miniaturas.
     *
     */
    private int percentOf(int votes) {
        // Integer division truncates: 7 votes of 30 give 700 / 30 = 23, and three alternatives of
        // 10 votes each show 33% apiece, 99% in total. A zero total returns 0 instead of dividing
        // by zero.
        int percent = 0;
        if(totalVotes > 0) {
            percent = votes * 100 / totalVotes;
        }
        return  percent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.opt_estadisticas, container, false);

        // Each argument is optional; with no arguments bundle, all four values stay null.
        videoId = getArguments() !=null ? getArguments().getString("id_video"):null;
        thumbnailId = getArguments() !=null ? getArguments().getString("iden_miniatura"):null;
        videoState = getArguments() !=null ? getArguments().getString("estado"):null;
        videoTitle = getArguments() !=null ? getArguments().getString("titulo"):null;

        conclusionText = rootView.findViewById(R.id.opt_statics_conslu);
        titleText = rootView.findViewById(R.id.opt_stats_titulo);
        statusText = rootView.findViewById(R.id.opt_statics_estado);
        changeModeButton = rootView.findViewById(R.id.opt_stats_cambiar);
        nextButton = rootView.findViewById(R.id.fo_btn_siguiente);
        dateText = rootView.findViewById(R.id.fo_tv_fecha);

        statusText.setText(videoState);

        //avanzado
        advancedText1 = rootView.findViewById(R.id.opt_stasts_avanzado1);
        advancedText2 = rootView.findViewById(R.id.opt_stasts_avanzado2);
        advancedText3 = rootView.findViewById(R.id.opt_stasts_avanzado3);
        advancedText4 = rootView.findViewById(R.id.opt_stasts_avanzado4);
        advancedText5 = rootView.findViewById(R.id.opt_stasts_avanzado5);
        advancedText6 = rootView.findViewById(R.id.opt_stasts_avanzado6);

        //barras
        alt1 = rootView.findViewById(R.id.opt_stats_barra1);
        alt2 = rootView.findViewById(R.id.opt_stats_barra2);
        alt3 = rootView.findViewById(R.id.opt_stats_barra3);
        alt4 = rootView.findViewById(R.id.opt_stats_barra4);
        alt5 = rootView.findViewById(R.id.opt_stats_barra5);
        alt6 = rootView.findViewById(R.id.opt_stats_barra6);

        // Same preferences file and "userid" key that OptimizerFragment reads; it must be read
        // before requestStats, which sends it.
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = settings.getString("userid", null);

        titleText.setText(videoTitle);

        thumb1 = rootView.findViewById(R.id.opt_statics_m1);
        thumb2 = rootView.findViewById(R.id.opt_statics_m2);
        thumb3 = rootView.findViewById(R.id.opt_statics_m3);
        thumb4= rootView.findViewById(R.id.opt_statics_m4);
        thumb5 = rootView.findViewById(R.id.opt_statics_m5);
        thumb6 = rootView.findViewById(R.id.opt_statics_m6);

        //peticion para presentar el listado de estadisticas
        requestStats("0");

        // alterna el modo de evaluacion y vuelve a pedir las estadisticas
        changeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mode;

                // Each press flips relationMode and sets the button text for the new mode; the
                // first press sends "1".
                if(relationMode){
                    mode = "1";
                    changeModeButton.setText(R.string.opt_stats_btn_atractiva);
                    relationMode = false;
                }else{
                    mode = "0";
                    changeModeButton.setText(R.string.opt_stats_btn_relacion);
                    relationMode = true;
                }

                // Zeroed so that positions missing from the next response read as 0 instead of
                // keeping the previous mode's counts; totalVotes is reset in onFirstResult itself.
                votes1 = 0;
                votes2 = 0;
                votes3 = 0;
                votes4 = 0;
                votes5 = 0;
                votes6 = 0;

                requestStats(mode);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context){

        super.onAttach(context);
        // Both fields are set only on the first attach to a MainActivity; onCreateView and
        // requestStats rely on context, so any other kind of host leaves it null.
        if(mainActivity == null && context instanceof MainActivity)
        {
            this.mainActivity = (MainActivity)context;
            this.context = context;
        }
    }

    /**
     * Calback de las estadisticas.
     *
     * @param jsonResponse
     */
    @Override
    public void onFirstResult(String jsonResponse) {
        // Reset before parsing so the total covers only this response; a "401" answer leaves every
        // view as it was.
        totalVotes = 0;
         if(!jsonResponse.equalsIgnoreCase("401")){

            // Skipped when the fragment is no longer added, since the task can finish after the
            // fragment has left its activity.
            if(isAdded()) {
                try {

                    JSONObject responseObject = new JSONObject(jsonResponse);
                    JSONArray statsArray = responseObject.optJSONArray("thumb_stats");
                    int length = statsArray.length();

                    for (int n = 0; n < length; n++) {
                        JSONObject stat = statsArray.getJSONObject(n);

                        stat.optString("ID_VIDEO");
                        String date = stat.optString("FECHA");
                        String votesStr = stat.optString("VOTOS");
                        String url = stat.optString("MINIATURA");

                        // A vote string of a single space counts as zero; any other value is
                        // parsed as an int.
                        int votes = 0;
                        if(votesStr != null && !votesStr.equalsIgnoreCase(" ")){
                            votes = Integer.parseInt(votesStr);
                        }

                        // Set on every pass, so the date shown is the one from the last entry in
                        // the array.
                        dateText.setText(date);

                        // Only indices 0 to 5 have an image and a counter; later entries still
                        // update the date but add no votes.
                        switch (n) {
                            case 0:
                                loadThumbnail(url, thumb1);
                                votes1 = votes;
                                totalVotes = totalVotes + votes1;
                                break;
                            case 1:
                                loadThumbnail(url, thumb2);
                                votes2 = votes;
                                totalVotes = totalVotes + votes2;
                                break;
                            case 2:
                                loadThumbnail(url, thumb3);
                                votes3 = votes;
                                totalVotes = totalVotes + votes3;
                                break;
                            case 3:
                                loadThumbnail(url, thumb4);
                                votes4 = votes;
                                totalVotes = totalVotes + votes4;
                                break;
                            case 4:
                                loadThumbnail(url, thumb5);
                                votes5 = votes;
                                totalVotes = totalVotes + votes5;
                                break;
                            case 5:
                                loadThumbnail(url, thumb6);
                                votes6 = votes;
                                totalVotes = totalVotes + votes6;
                                break;
                        }
                    }

                    //valores de barras
                    int val1 = percentOf(votes1);
                    alt1.setProgress(val1);
                    advancedText1.setText(votes1+"/"+val1+"%");

                    int val2 = percentOf(votes2);
                    alt2.setProgress(val2);
                    advancedText2.setText(votes2+"/"+val2+"%");

                    int val3 = percentOf(votes3);
                    alt3.setProgress(val3);
                    advancedText3.setText(votes3+"/"+val3+"%");

                    int val4 = percentOf(votes4);
                    alt4.setProgress(val4);
                    advancedText4.setText(votes4+"/"+val4+"%");

                    int val5 = percentOf(votes5);
                    alt5.setProgress(val5);
                    advancedText5.setText(votes5 + "/" + val5 + "%");

                    int val6 = percentOf(votes6);
                    alt6.setProgress(val6);
                    advancedText6.setText(votes6+"/"+val6+"%");

                    // Under 20 total votes the first text is shown. Otherwise votes1 / votes2 is
                    // integer division: 25 and 9 give 2, which is under 3, so the second text is
                    // shown. 27 and 9 give 3, and a votes2 of 0 skips the division; both cases
                    // give the third text.
                    if(totalVotes < 20) {
                        conclusionText.setText(R.string.opt_stats_conclu1);
                    }else if (votes2 > 0 && votes1/votes2 < 3) {
                        conclusionText.setText(R.string.opt_stats_conclu2);
                    }else if (votes2 == 0 || votes1/votes2 >= 3) {
                        conclusionText.setText(R.string.opt_stats_conclu3);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Carga las miniaturas segun la url.
     * @param url
     * @param imageView
     */
    public void loadThumbnail(String url, ImageView imageView){

        // Picasso loads the image into the given view asynchronously and shows the no_image
        // placeholder until it arrives.
        Picasso.with(context).load(url).placeholder(R.mipmap.no_image).into(imageView);
    }

    @Override
    public void onSecondResult(String jsonResponse) {

    }

}
