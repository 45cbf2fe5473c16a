/*
 * Dialog shown when a video ends, showing its title, thumbnail, views, shares and rating, and
 * offering credit recovery when the view count is zero. A single "parametros" argument is passed,
 * with the stored user id, both to the VideoRequestTask that loads the stats and to the
 * CreditsTask behind the recover button. onResult fills the views from the reply and reveals the
 * recover layout for a zero count; onCreditsResult reports the recovery outcome by toast. Each
 * task reports back because its listener field is set to this dialog before execute.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;
import com.squareup.picasso.Picasso;

import helpers.CreditsTask;
import helpers.VideoRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFinishedDialog extends DialogFragment implements CreditsTask.CreditsListener, VideoRequestTask.VideoResultListener {

    private TextView sharedView, viewsView, evaluationView, rateView, recoverButton, cancelButton,
            titleView, zeroMessageView;
    private ImageView thumbnailView;
    private RelativeLayout recoverLayout;
    private com.google.android.gms.analytics.Tracker tracker;
    /**
     * params is forwarded unchanged to both tasks and never parsed in this class.
     */
    private String userId, params;

    public VideoFinishedDialog() { }

    private void loadVideoStats() {
        VideoRequestTask task = new VideoRequestTask(context);
        task.listener = this;
        // Sends "4", the user id and params; the result arrives in onResult.
        task.execute("4", userId, params);
    }

    private void recoverCredits() {
        CreditsTask task = new CreditsTask(context);
        task.listener = this;
        // Sends "2", the user id and params; every tap starts another request, each answered in
        // onCreditsResult.
        task.execute("2", userId, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_video_terminado, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // params is null when the dialog was created without arguments, and that null is still
        // sent to both tasks.
        params = getArguments() != null ? getArguments().getString("parametros") : null;
        userId = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("userid", null);

        sharedView = v.findViewById(R.id.stat_compartido);
        viewsView = v.findViewById(R.id.stat_visitas);
        rateView = v.findViewById(R.id.stat_rate);

        cancelButton = v.findViewById(R.id.dialog_ia_cancelar);
        // Made visible only by onResult when the view count is "0"; nothing in this class hides it
        // again.
        recoverLayout = v.findViewById(R.id.dialog_ia_recuperar);
        recoverButton = v.findViewById(R.id.dialog_recuperar);
        zeroMessageView = v.findViewById(R.id.textView28);
        titleView = v.findViewById(R.id.dc_titulo);
        thumbnailView = v.findViewById(R.id.dc_imagen);

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        loadVideoStats();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName("Image~dialog_video_terminado");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoFinishedDialog.this.dismiss();
            }
        });

        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is active from the first onResume, before the stats reply has
                // arrived.
                recoverCredits();
            }
        });
    }

    protected MainActivity activity = null;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null) {
            // context is kept only for a MainActivity host; both tasks, Picasso and the toasts use
            // it.
            if (context instanceof MainActivity) {
                this.activity = (MainActivity) context;
                this.context = context;
            }
        }
    }

    /**
     * Stats are parsed only when the reply is neither "0" nor "500" and isAdded() returns true; with
     * several items, the last one stays on screen.
     */
    @Override
    public void onResult(String result) {
        if (!result.equalsIgnoreCase("0") && !result.equalsIgnoreCase("500") && isAdded()) {
            try {
                JSONObject genResult = new JSONObject(result);
                JSONArray statsArray = genResult.getJSONArray("listar_estadistica");
                int n = statsArray.length();
                for (int g = 0; g < n; g++) {
                    JSONObject item = statsArray.getJSONObject(g);

                    String views = item.optString("VISITAS");
                    String shared = item.optString("COMPARTIDO");
                    String evaluation = item.optString("EVALUACION");
                    String thumbUrl = item.optString("MINIATURA");
                    String title = item.optString("TITULO");

                    titleView.setText(title);
                    // Picasso loads the thumbnail in the background; the URL comes straight from
                    // MINIATURA without checks.
                    Picasso.with(context).load(thumbUrl).into(thumbnailView);
                    sharedView.setText(shared);
                    viewsView.setText(views);
                    rateView.setText(evaluation);

                    // Exact match on "0", ignoring case: VISITAS "0" shows recoverLayout with the
                    // tv_cabecera_cero text, while "00" or an empty value does not reveal it.
                    if (views.equalsIgnoreCase("0")) {
                        recoverLayout.setVisibility(View.VISIBLE);
                        zeroMessageView.setText(getString(R.string.tv_cabecera_cero));
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the views keep their previous content.
                e.printStackTrace();
            }
        }
        else if (result.contains("500") && isAdded()) {
            // This branch runs whenever the first test fails while isAdded() holds; any reply
            // containing "500" writes the error text, other replies change nothing.
            sharedView.setText(getString(R.string.e_connection));
            sharedView.setText(getString(R.string.e_connection));
            viewsView.setText(getString(R.string.e_connection));
            // evaluationView is never bound to a view in this layout
            if (evaluationView != null) {
                evaluationView.setText(getString(R.string.e_connection));
            }
            rateView.setText(getString(R.string.e_connection));
        }
    }

    /**
     * A null result is ignored. "200" and "500" show a toast and then call dismiss(); any other reply
     * only shows the connection toast, so recovery can be tried again.
     */
    @Override
    public void onCreditsResult(String result) {
        if (result != null) {
            // The isAdded() checks keep the toast and dismiss() from running once the dialog is
            // detached, so a late reply changes nothing.
            if (result.equalsIgnoreCase("200")) {
                if (isAdded()) {
                    Toast.makeText(context, context.getString(R.string.tv_creditos_recuperados), Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
            else if (result.equalsIgnoreCase("500")){
                if (isAdded()) {
                    Toast.makeText(context, context.getString(R.string.recuperado_already), Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
            else {
                // No dismiss here, so the dialog and its recover button stay available.
                if (isAdded()){
                    Toast.makeText(context, context.getString(R.string.e_connection), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
