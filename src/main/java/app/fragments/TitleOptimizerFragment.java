/*
 * Runs a screen where the user picks one of six title options and submits the choice for credits.
 * On view creation it clears the option list, starts a 15-second lock on the next button and
 * requests options through TitleRequestTask, and the parsed list in titles feeds the six
 * TextViews. Tapping a title makes it the only selected one and greys the rest, and the next
 * button then sends the chosen option's id. Once a credit reply arrives, creditsEarned flips, so
 * the next press clears the selection and loads a fresh batch. A null or "0" reply instead shows a
 * dialog that hands control to the host through NextStepListener.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.OptionTitle;
import helpers.TitleRequestTask;

/**
 * Shows six title options, lets the user pick one and submits the choice to earn credits.
 */
public class TitleOptimizerFragment extends Fragment implements TitleRequestTask.TitleResultListener{


    /**
     * Set only in onAttach(Context), and only when the host is a MainActivity; the null check
     * keeps the first such host, so for any other host it stays null.
     */
    protected MainActivity mainActivity;
    private TextView nextButton;
    /**
     * Filled by onResult in response order, so index i backs the title in slot i+1. It is cleared
     * before each new load so batches do not pile up.
     */
    public List<OptionTitle> titles = new ArrayList<>();
    private String userId;
    /**
     * At most one of the six selection flags is true, because each title handler sets its own flag
     * and clears the other five. creditsEarned goes true when a credit reply arrives and back to
     * false in showTitles.
     */
    private boolean selected1 = false,
            selected2 = false,
            selected3 = false,
            selected4 = false,
            selected5 = false,
            selected6 = false,
            creditsEarned = false;
    /**
     * Assigned in onAttach(Activity) and read by goToNextStep, so it must be set before the
     * unavailable dialog's button is pressed.
     */
    private NextStepListener listener;

    TextView title1,
            title2,
            title3,
            title4,
            title5,
            title6;
    /**
     * Assigned only when the host is a MainActivity. onCreateView reads preferences through it and
     * both request tasks are built with it, so the fragment needs that host.
     */
    private Context context;
    private RelativeLayout titleLayout;
    private TextView headerText,instructionText,titleText;
    private View rootView;

    /**
     * Implemented by the host activity; onAttach(Activity) rejects any host that does not
     * implement it.
     */
    public interface NextStepListener{
        void onNextStep();
    }

    /**
     * Sends the request with a fixed first argument, the user id and the chosen option id. The
     * fragment registers itself as listener before execute, so the reply comes back through one of
     * the TitleResultListener callbacks below.
     */
    private void submitOption(String user, String option){
        Log.d("OptimizadorTitulos","Opcion escogida: "+option);
        TitleRequestTask pendingRequest = new TitleRequestTask(context);
        pendingRequest.listener = this;
        pendingRequest.execute("7",user,option);

    }
    /**
     * Runs after credits were earned. It drops all selection state and colours, then empties
     * titles before restarting the countdown and the load, in the same order onCreateView uses, so
     * the next batch lands in an empty list.
     */
    private void resetSelection(){
        Log.d("optimizadorTitulos","Voy a limpiar");
        selected1 = false;
        selected2 = false;
        selected3 = false;
        selected4 = false;
        selected5 = false;
        selected6 = false;
        title1.setTextColor(Color.BLACK);
        title2.setTextColor(Color.BLACK);
        title3.setTextColor(Color.BLACK);
        title4.setTextColor(Color.BLACK);
        title5.setTextColor(Color.BLACK);
        title6.setTextColor(Color.BLACK);
        titles.clear();
        startCountdown();
        loadTitles();
    }
    /**
     * Fallback when no options came back: every slot shows the same placeholder text and the next
     * button is greyed and disabled. That leaves the dialog's button as the only way forward.
     */
    private void showUnavailable(){
        title1.setText(getString(R.string.ot_unexisted));
        title2.setText(getString(R.string.ot_unexisted));
        title3.setText(getString(R.string.ot_unexisted));
        title4.setText(getString(R.string.ot_unexisted));
        title5.setText(getString(R.string.ot_unexisted));
        title6.setText(getString(R.string.ot_unexisted));
        nextButton.setBackgroundResource(R.drawable.borde_gris_completo);
        nextButton.setClickable(false);
        showAlertDialog();
    }
    private void showAlertDialog(){
        String alertTitle = getString(R.string.ot_alert_title);
        String alertDescription = getString(R.string.ot_alert_desc);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(alertTitle);
        // Not cancelable, so the only way out is the positive button, which forwards to the host.
        alert.setCancelable(false);
        alert.setMessage(alertDescription);
        alert.setPositiveButton(getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               goToNextStep();
            }
        });

        alert.create();
        alert.show();

    }
    /**
     * Needs listener, which onAttach(Activity) sets.
     */
    private void goToNextStep(){
        listener.onNextStep();
    }
    private void startCountdown(){
        // Skips the timer when the fragment is not added, since the ticks read context and
        // nextButton.
        if(isAdded()) {
            // Fifteen seconds in one-second ticks. Each tick relocks the button, so it stays grey
            // and unclickable until onFinish.
            new CountDownTimer(15000, 1000) {

                public void onTick(long millisUntilFinished) {
                    nextButton.setBackgroundResource(R.drawable.borde_gris_completo);
                    nextButton.setClickable(false);
                    // Integer division truncates the remaining time: with 9500 ms left, the label
                    // shows 9.
                    nextButton.setText(context.getString(R.string.fot_next_tema)+" " + millisUntilFinished / 1000);
                }

                public void onFinish() {
                    // Unlocks the button and restores its normal label and gold border.
                    nextButton.setText(R.string.btn_fo_paso1);
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.borde_dorado_completo);

                }
            }.start();
        }
    }

    /**
     * Asks for a new batch for the stored user id; onResult appends whatever arrives to titles.
     */
    private void loadTitles(){
        TitleRequestTask loadRequest = new TitleRequestTask(context);
        loadRequest.listener=this;
        loadRequest.execute("6",userId);
    }
    /**
     * Returns the screen to its unselected state: all six titles turn black and become clickable
     * again, whether or not new text is set.
     */
    private void showTitles(){
        Log.d("optEv","entre a cargar imagenes");
        // Clearing creditsEarned here means a later next press submits again rather than
        // reloading.
        creditsEarned=false;
        title2.setTextColor(Color.BLACK);
        title3.setTextColor(Color.BLACK);
        title4.setTextColor(Color.BLACK);
        title6.setTextColor(Color.BLACK);
        title5.setTextColor(Color.BLACK);
        title1.setTextColor(Color.BLACK);

        title1.setClickable(true);
        title2.setClickable(true);
        title3.setClickable(true);
        title4.setClickable(true);
        title5.setClickable(true);
        title6.setClickable(true);
        // Text changes only when exactly six options are present; any other count leaves the slots
        // showing their earlier text.
        if(titles != null && titles.size()==6){
            Log.d("optEv","Voy a cargar los títulos");
            title1.setText(titles.get(0).getTitle());
            title2.setText(titles.get(1).getTitle());
            title3.setText(titles.get(2).getTitle());
            title4.setText(titles.get(3).getTitle());
            title5.setText(titles.get(4).getTitle());
            title6.setText(titles.get(5).getTitle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_opt_titulos, container, false);
        headerText = rootView.findViewById(R.id.textView5);
        instructionText = rootView.findViewById(R.id.fo_tv_indicacion);
        titleText = rootView.findViewById(R.id.tv_fo_titulo);
        titleLayout = rootView.findViewById(R.id.relativeLayout5);
        nextButton = rootView.findViewById(R.id.fo_btn_siguiente);
        // The user id comes from the MyPrefsFile preferences and is null if it was never stored.
        // It is passed unchanged to both kinds of request.
        SharedPreferences sp =  context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = sp.getString("userid",null);
        title1 = rootView.findViewById(R.id.fo_img1);
        title2 = rootView.findViewById(R.id.fo_img2);
        title3 = rootView.findViewById(R.id.fo_img3);
        title4 = rootView.findViewById(R.id.fo_img4);
        title5 = rootView.findViewById(R.id.fo_img5);
        title6 = rootView.findViewById(R.id.fo_img6);

        // The countdown and the title request start together, so the button stays locked while the
        // titles load. A view made again (e.g. on Back) empties the earlier batch first, as
        // resetSelection does.
        titles.clear();
        startCountdown();
        loadTitles();

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Maps the selected flag to a list index. selected1 leaves the default 0, and
                // selected4 gives 3, so titles.get(3) backs the fourth slot.
                int chosenTitle = 0;
                if(!selected1){
                    if(selected2){
                        chosenTitle=1;
                    }else if(selected3){
                        chosenTitle=2;
                    }else if(selected4){
                        chosenTitle=3;
                    }else if(selected5){
                        chosenTitle=4;
                    }else if(selected6){
                        chosenTitle=5;
                    }else{
                        Toast.makeText(getActivity(), getString(R.string.toast_sin_seleccion), Toast.LENGTH_LONG).show();
                    }
                }

                // With a selection made, the button submits while credits are not yet earned and
                // reloads once they are. The index check covers a list shorter than the chosen
                // slot, for example chosenTitle 5 with only three options.
                if(selected1 ||selected2 || selected3 || selected4 || selected5 || selected6) {
                    if(titles==null || titles.isEmpty() || chosenTitle>=titles.size()){
                        Toast.makeText(getActivity(), getString(R.string.ot_later), Toast.LENGTH_LONG).show();
                    }else{
                        if (!creditsEarned) {
                            Log.d("optimizadorTitulos", "Entre para evaluar y ganar créditos");
                            submitOption(userId, titles.get(chosenTitle).getId());
                        } else if (creditsEarned) {
                            Log.d("optimizadorTitulos", "pasé");
                            resetSelection();
                        }
                    }

                }else{
                    Toast.makeText(getActivity(), getString(R.string.ot_later), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Every title handler works the same way. The first tap keeps its own text black, greys
        // the other five and makes its flag the only true one. A second tap calls showTitles to
        // restore all six to black and then clears its flag.
        title1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!selected1) {
                    Log.d("OpEv", "click1 es false");
                    title1.setTextColor(Color.BLACK);
                    title2.setTextColor(Color.LTGRAY);
                    title3.setTextColor(Color.LTGRAY);
                    title4.setTextColor(Color.LTGRAY);
                    title5.setTextColor(Color.LTGRAY);
                    title6.setTextColor(Color.LTGRAY);

                    selected1 = true;
                    selected2 = false;
                    selected3 = false;
                    selected4 = false;
                    selected5 = false;
                    selected6 = false;

                }else{
                    Log.d("OpEv", "click1 es true");
                    // showTitles also resets creditsEarned and makes every title clickable again.
                    showTitles();
                    selected1 = false;
                }
            }
        });

        title2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!selected2) {
                    title2.setTextColor(Color.BLACK);
                    title1.setTextColor(Color.LTGRAY);
                    title3.setTextColor(Color.LTGRAY);
                    title4.setTextColor(Color.LTGRAY);
                    title5.setTextColor(Color.LTGRAY);
                    title6.setTextColor(Color.LTGRAY);

                    selected2 = true;
                    selected1 = false;
                    selected3 = false;
                    selected4 = false;
                    selected5 = false;
                    selected6 = false;
                }else{
                    showTitles();
                    selected2 = false;
                }
            }
        });

        title3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!selected3) {
                    title3.setTextColor(Color.BLACK);
                    title2.setTextColor(Color.LTGRAY);
                    title1.setTextColor(Color.LTGRAY);
                    title4.setTextColor(Color.LTGRAY);
                    title5.setTextColor(Color.LTGRAY);
                    title6.setTextColor(Color.LTGRAY);

                    selected3 = true;
                    selected2 = false;
                    selected1 = false;
                    selected4 = false;
                    selected5 = false;
                    selected6 = false;
                }else{
                    showTitles();
                    selected3 = false;
                }
            }
        });

        title4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!selected4) {
                    title4.setTextColor(Color.BLACK);
                    title2.setTextColor(Color.LTGRAY);
                    title3.setTextColor(Color.LTGRAY);
                    title1.setTextColor(Color.LTGRAY);
                    title5.setTextColor(Color.LTGRAY);
                    title6.setTextColor(Color.LTGRAY);

                    selected4 = true;
                    selected3 = false;
                    selected2 = false;
                    selected1 = false;
                    selected5 = false;
                    selected6 = false;
                }else{
                    showTitles();
                    selected4 = false;
                }
            }
        });

        title5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!selected5) {
                    title5.setTextColor(Color.BLACK);
                    title2.setTextColor(Color.LTGRAY);
                    title3.setTextColor(Color.LTGRAY);
                    title4.setTextColor(Color.LTGRAY);
                    title1.setTextColor(Color.LTGRAY);
                    title6.setTextColor(Color.LTGRAY);

                    selected5 = true;
                    selected3 = false;
                    selected4 = false;
                    selected2 = false;
                    selected1 = false;
                    selected6 = false;
                }else{
                    showTitles();
                    selected5 = false;
                }
            }
        });

        title6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!selected6) {
                    title6.setTextColor(Color.BLACK);
                    title2.setTextColor(Color.LTGRAY);
                    title3.setTextColor(Color.LTGRAY);
                    title4.setTextColor(Color.LTGRAY);
                    title5.setTextColor(Color.LTGRAY);
                    title1.setTextColor(Color.LTGRAY);

                    selected6 = true;
                    selected3 = false;
                    selected4 = false;
                    selected5 = false;
                    selected2 = false;
                    selected1 = false;
                }else{
                    showTitles();
                    selected6 = false;
                }
            }
        });
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Keeps both mainActivity and context from the first MainActivity attach, because of the null
     * check on mainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mainActivity == null && context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            this.context = context;
        }

    }
    /**
     * super.onAttach(Context) calls this overload when the host is an Activity. It throws
     * ClassCastException when the host cannot receive onNextStep.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NextStepListener) {
            listener = (NextStepListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }


    @Override
    public void onResult(String result){
        // A null reply, a reply equal to "0" in any letter case, or a detached fragment skips
        // parsing. The first two cases show the unavailable dialog if the fragment is still added.
        if(result != null && isAdded() && (!result.equalsIgnoreCase("0"))) {

            Log.d("optimizadorTitulos", result);

            try {
                JSONObject response = new JSONObject(result);
                // Each entry in the titulos_ev array yields one OptionTitle built from ID_ASIGN
                // and TITULO_OPT. optString gives an empty string for a missing key.
                JSONArray titleArray = response.optJSONArray("titulos_ev");
                for (int i = 0, count = titleArray.length(); i< count; i++)
                {
                    JSONObject individualObject = titleArray.getJSONObject(i);
                    String titleId = individualObject.optString("ID_ASIGN");
                    String optionTitle = individualObject.optString("TITULO_OPT");

                    // Appends rather than replaces, which is why callers clear titles before each
                    // request.
                    titles.add(new OptionTitle(titleId,optionTitle,"0"));
                }
                showTitles();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }else if(isAdded()){
            showUnavailable();
        }
    }
    /**
     * Ignored, as is onTertiaryResult; this screen reacts only to onResult and onQuaternaryResult.
     */
    @Override
    public void onSecondaryResult(String result) {
        
    }
    @Override
    public void onTertiaryResult(String result) {
        
    }
    /**
     * Any non-null reply while added counts as success. It shows the reply inside the credits
     * toast, marks creditsEarned and relabels the button. It also locks the six titles, so the
     * choice cannot change before the next batch.
     */
    @Override
    public void onQuaternaryResult(String result) {
        Log.d("optimizadorTitulos",String.valueOf(result));
        if(result != null && isAdded()) {
            Toast.makeText(context, getString(R.string.fot_sucess) +" "+result+" "+getString(R.string.daily_credits_success2), Toast.LENGTH_LONG).show();
            creditsEarned = true;
            nextButton.setText(getString(R.string.btn_sig_titulo));
            title1.setClickable(false);
            title2.setClickable(false);
            title3.setClickable(false);
            title4.setClickable(false);
            title5.setClickable(false);
            title6.setClickable(false);
        }
    }
}
