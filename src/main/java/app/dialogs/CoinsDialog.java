/*
 * Dialog that shows two counters for the stored user, points and credits, and can hand off to a
 * purchase screen. On view creation it reads the user id from MyPrefsFile, starts a CollabTask
 * with itself as callback, and lets onActionDone copy the parsed reply into the two text views.
 * The buy button asks the host, through FragmentChangeListener, to open the purchase flow and then
 * closes the dialog. The host must be a MainActivity that also implements FragmentChangeListener,
 * because context, activity and listener are all taken from it in the onAttach methods.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.CollabTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogo cargo los creditos actuales de un usuario
 */
public class CoinsDialog extends DialogFragment implements CollabTask.CollabCallback {
    /**
     * Set in onAttach(Activity) and used only by requestPurchase.
     */
    private FragmentChangeListener listener;
    private TextView pointsView, creditsView, buyButton, cancelButton;
    private SharedPreferences prefs;
    private String userId, points, credits;
    private com.google.android.gms.analytics.Tracker tracker;

    public CoinsDialog() {
    }

    /**
     * Sends "7" with the user id; the reply comes back through this dialog's CollabCallback
     * methods.
     */
    private void loadCoins() {
        CollabTask task = new CollabTask(context);
        task.listener = this;
        task.execute("7", userId);
    }

    private void requestPurchase() {
        listener.openPurchase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_coins, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // userId is null when no "userid" preference is stored, and that null is still passed to
        // the task.
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);

        creditsView = v.findViewById(R.id.dcoins_creditos);
        pointsView = v.findViewById(R.id.dcoins_puntos);
        buyButton = v.findViewById(R.id.dcoins_comprar);
        cancelButton = v.findViewById(R.id.dialog_ia_cancelar);

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        // onActionDone fills the counters, and writes them only when isAdded() returns true.
        loadCoins();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName("Image~dialogValidarMencion");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Click listeners are set in onResume, so they are set again on every resume; openPurchase
        // runs before dismiss().
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPurchase();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface FragmentChangeListener {
        void openPurchase();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with ClassCastException when the host cannot receive openPurchase.
        if (!(activity instanceof FragmentChangeListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
        }
        listener = (FragmentChangeListener) activity;
    }

    protected MainActivity activity = null;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host is kept; for any other host context stays null, so this dialog
        // must be shown from MainActivity.
        if (activity == null) {
            if (context instanceof MainActivity) {
                this.activity = (MainActivity) context;
                this.context = context;
            }
        }
    }

    @Override
    public void onSaved(String response) {
    }

    @Override
    public void onListLoaded(String response) {
    }

    @Override
    public void onActionDone(String response) {
        // A reply of "0", in any case, is ignored; anything else is parsed as a JSON object whose
        // "listar_info" array holds the counters. With several items the last one stays on screen,
        // and a missing MY_CP or MY_C key gives empty text through optString.
        if (!response.equalsIgnoreCase("0")) {
            if (isAdded()) {
                try {
                    JSONObject result = new JSONObject(response);
                    JSONArray infoArray = result.optJSONArray("listar_info");

                    int n = infoArray.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject item = infoArray.getJSONObject(i);

                        points = item.optString("MY_CP");
                        credits = item.optString("MY_C");

                        pointsView.setText(points);
                        creditsView.setText(credits);

                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; both counters keep their previous text.
                    e.printStackTrace();
                }
            }
        }
    }
}
