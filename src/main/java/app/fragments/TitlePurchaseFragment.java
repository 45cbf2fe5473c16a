/*
 * Lets the user enter two links and, after a cost check, either hands them to the host or submits
 * them to the server. On view creation it reads the user id, logs a screen view and requests the
 * user's starting data. onResult turns that reply into the cost, budget, title count and flags
 * that the confirm button checks in turn before offering the cost dialog. Accepting the dialog
 * runs submitOrder, which validates the links and chooses between the host's onPurchase and a
 * TitleRequestTask submission. A "200" reply to that submission leads to a success dialog and the
 * host's onComplete.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.TitleRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitlePurchaseFragment extends Fragment implements TitleRequestTask.TitleResultListener {
    protected MainActivity mainActivity;
    private Context context;
    private View rootView;
    private EditText link1Input;
    private EditText link2Input;
    private TextView confirmButton;
    private TextView nextButton;
    private TextView costoText;
    private PurchaseListener listener;
    private Tracker tracker;
    /**
     * Price in credits from PRECIO. It is forced to 0 when the user has two or fewer titles or
     * when the price is 402.
     */
    private int costo;
    private int budget;
    private int titleCount;
    /**
     * True when the starting data reports zero titles or when a 603 or 604 reply arrives. Together
     * with competitionFlag, it sends the links to the host instead of the server.
     */
    private boolean fromRemote = false;
    /**
     * Set true once a usable starting-data reply arrives (JSON, 603 or 604). While false, the
     * confirm button only shows the response error.
     */
    private boolean firstUse = false;
    /**
     * True when the user has exactly three titles and fewer than three of them are finished.
     */
    private boolean limitReached = false;
    private String userId;
    /**
     * SUBIDA_HABIL from the starting data. The confirm button requires 1, and 603 and 604 set it
     * to 1.
     */
    private int statusCode = 0;
    private boolean competitionFlag = true;

    public interface PurchaseListener {
        void onNext();
        void onPurchase(String link1, String link2);
        void onComplete();
    }

    private void submitTitles(String link1, String link2) {
        TitleRequestTask task = new TitleRequestTask(context, 3);
        task.listener = this;
        // Operation "5" sends the user id, both links and a fixed extra argument. Unlike the
        // initial load, the task is built with a second constructor argument of 3.
        task.execute("5", userId, link1, link2, "713");
    }

    private void loadInitialData() {
        TitleRequestTask task = new TitleRequestTask(context);
        task.listener = this;
        task.execute("1", userId);
    }

    private void openStepTwo() {
        listener.onNext();
    }

    private void notifyFinished() {
        listener.onComplete();
    }

    private void confirmPurchase(String link1, String link2) {
        listener.onPurchase(link1, link2);
    }

    private void showCostDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.fbc_alert_titulo));
        // Shows the possibly zeroed costo, e.g. 0 for a user with two titles even if PRECIO was
        // higher.
        builder.setMessage(getString(R.string.fbc_alert_desc) + " " + costo + " " + getString(R.string.fbc_alert_desc1));
        builder.setPositiveButton(getString(R.string.ac_aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                submitOrder();
            }
        });
        builder.setNegativeButton(getString(R.string.ac_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Checks run in order. First both links must be present. Then the host path is taken when
     * fromRemote and competitionFlag are both true. Only otherwise does the server submission run,
     * and it requires the two links to differ.
     */
    private void submitOrder() {
        String link1 = link1Input.getText().toString();
        String link2 = link2Input.getText().toString();
        if (link1.equalsIgnoreCase("") || link1 == null
                || link2.equalsIgnoreCase("") || link2 == null) {
            Toast.makeText(context, getString(R.string.fbc_cargar_titulos), Toast.LENGTH_LONG).show();
        } else if (fromRemote && competitionFlag) {
            confirmPurchase(link1, link2);
        } else if (!link1.equalsIgnoreCase(link2)) {
            submitTitles(link1, link2);
        } else {
            Toast.makeText(context, getString(R.string.fbc_error_same), Toast.LENGTH_LONG).show();
        }
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.fbc_alert_succ_titulo));
        builder.setMessage(getString(R.string.fbc_alert_succ_desc));
        // Not cancelable, so the host's onComplete runs only through the button.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                notifyFinished();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_opt_banca, container, false);
        //SharedPrefernces
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        //View initializations
        link1Input = rootView.findViewById(R.id.et_paste_link1);
        link2Input = rootView.findViewById(R.id.et_paste_link2);
        costoText = rootView.findViewById(R.id.fos_costo);
        confirmButton = rootView.findViewById(R.id.textView57);
        nextButton = rootView.findViewById(R.id.textView58);
        // Reset on every view creation. Only a FLAG_COMP of "0" or a 604 reply turns it off.
        competitionFlag = true;
        //Analytics
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        // Logged on view creation, not in onResume, so returning without rebuilding the view sends
        // no new hit.
        tracker.setScreenName("Image~TablaCreacion");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Until this reply is handled, firstUse stays false and the confirm button only shows the
        // response error.
        loadInitialData();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStepTwo();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "";
                // Order matters: upload status first, then the title limit, then cost against
                // budget. For example, PRECIO 50, CANT_TITULOS 3, T_TERMINADOS 3 and BUDGET 30
                // pass the first two checks and end in e_enough.
                if (firstUse) {
                    if (statusCode != 1) {
                        message = getString(R.string.fbc_error_405);
                    } else if (limitReached) {
                        message = getString(R.string.fbc_error_406);
                    } else if (costo <= budget) {
                        showCostDialog();
                        // Returning skips the shared toast below; the dialog handles the rest.
                        return;
                    } else if (costo > budget) {
                        Log.d("TablaCreacion", "Budget: " + budget + " Costo_opt: " + costo);
                        message = getString(R.string.e_enough);
                    }
                } else {
                    message = context.getString(R.string.e_response);
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //Host must implement the listener interface
        if (!(activity instanceof PurchaseListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
        listener = (PurchaseListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(mainActivity == null){
            if (context instanceof MainActivity) {
                mainActivity = (MainActivity) context;
                this.context = context;
            }
        }
    }

    @Override
    public void onResult(String result) {
        // Replies "0", "603" and "604" are handled by the branches below, and anything else is
        // parsed as JSON. The isAdded checks matter because getString and the views need an
        // attached fragment.
        if (isAdded() && !result.equals("0") && !result.equals("603") && !result.equals("604")) {
            costo = 0;
            String competition_flag = "1";
            String s_subida = "0";
            String t_titulos = null;
            String t_terminados = "0";
            String budget_s = "0";
            String precio_opt = "0";
            try {
                JSONObject jsonResponse = new JSONObject(result);
                JSONArray jsonMainNode = jsonResponse.optJSONArray("datos_inicio");
                int lengthJsonArr = jsonMainNode.length();
                // Set as soon as the array length is read, before any node is parsed, so a reply
                // with an empty array still counts as usable.
                firstUse = true;
                // If several nodes arrive, only the last node's values survive the loop.
                for (int i = 0; i < lengthJsonArr; i++) {
                    /** Get Object for each JSON node.***/
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                    /** Fetch node values **/
                    precio_opt = jsonChildNode.optString("PRECIO");
                    t_titulos = jsonChildNode.optString("CANT_TITULOS");
                    t_terminados = jsonChildNode.optString("T_TERMINADOS");
                    s_subida = jsonChildNode.optString("SUBIDA_HABIL");
                    competition_flag = jsonChildNode.optString("FLAG_COMP");
                    budget_s = jsonChildNode.optString("BUDGET");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //Validate flag competencia
            if(competition_flag != null) {
                if (competition_flag.equalsIgnoreCase("0")) {
                    Log.d("TablaCreacion", "Flag competencia: " + competition_flag);
                    competitionFlag = false;
                }
            }

            //Retrieve values from the response
            costo = Integer.parseInt(precio_opt); //Retrieve price from backend
            titleCount = Integer.parseInt(t_titulos);
            budget = Integer.parseInt(budget_s);
            int titulos_terminados = Integer.parseInt(t_terminados);
            statusCode = Integer.parseInt(s_subida);
            Log.d("TablaCreacion", "En boolean es: " + titleCount);

            //Three titles with fewer than three finished means the limit is reached
            if (titleCount == 3) {
                if (titulos_terminados < 3) {
                    limitReached = true;
                }
            }
            // With two or fewer titles the price is waived. PRECIO 50 with CANT_TITULOS 2 shows
            // the first-use label, and costo 0 passes the budget check for any budget of zero or
            // more.
            if (titleCount <= 2) {
                costo = 0;
            }
            if (costo == 0 || costo == 402) {
                costo = 0;
                costoText.setText(getString(R.string.fbc_costo) + " " + getString(R.string.fbc_first_use));
            } else {
                costoText.setText(getString(R.string.fbc_costo) + " " + costo + " " + getString(R.string.creditos));
            }

            // fromRemote becomes true only when CANT_TITULOS is exactly "0".
            if (t_titulos != null) {
                if (t_titulos.equalsIgnoreCase("0")) {
                    Log.d("TablaCreacion", "Fui a buscar a internet, volví y debo enviarlo a VideoRepresent");
                    fromRemote = true;
                } else {
                    fromRemote = false;
                }
            }
        } else if (isAdded() && result.equals("603")) {
            budget = 1;
            costo = 0;
            costoText.setText(getString(R.string.fbc_costo) + " " + getString(R.string.fbc_first_use));
            fromRemote = true;
            firstUse = true;
            statusCode = 1;
        } else if (isAdded() && result.equals("604")) {
            budget = 1;
            costo = 0;
            costoText.setText(getString(R.string.fbc_costo) + " " + getString(R.string.fbc_first_use));
            fromRemote = true;
            firstUse = true;
            statusCode = 1;
            competitionFlag = false;
        } else if (isAdded() && result.equals("0")) {
            Toast.makeText(context, "e-isAdd: " + getString(R.string.e_response), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSecondaryResult(String result) {

    }

    @Override
    public void onTertiaryResult(String result) {

    }

    @Override
    public void onQuaternaryResult(String result) {
        // "200" opens the success dialog, while "405" and "406" show the same errors the confirm
        // button uses. Any other code shows nothing.
        if (result.equalsIgnoreCase("200")) {
            showSuccessDialog();
        } else if (result.equalsIgnoreCase("405")) {
            Toast.makeText(context, getString(R.string.fbc_error_405), Toast.LENGTH_LONG).show();
        } else if (result.equalsIgnoreCase("406")) {
            Toast.makeText(context, getString(R.string.fbc_error_406), Toast.LENGTH_LONG).show();
        }
    }
}
