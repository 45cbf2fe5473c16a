/*
 * Dialog showing one video's statistics: two share counts, views, interested views and rating. The
 * video id, title and image URL come from fragment arguments; the title and image are shown at
 * once, with Picasso loading the image, while a VideoRequestTask fetches the numbers and reports
 * back through onResult. onResult copies the items of the "listar_estadistica" array into the stat
 * views, or writes the connection error text when the reply contains "500". Cancel is the only
 * control.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.squareup.picasso.Picasso;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.VideoRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsDialog extends DialogFragment implements VideoRequestTask.VideoResultListener {

    private TextView sharedTView, sharedFView, raiserViewsView, interestedView, rateView, cancelButton,
        titleView;
    private ImageView imageView;
    private com.google.android.gms.analytics.Tracker tracker;
    private String userId, videoId, videoTitle, imageUrl;

    public StatsDialog() { }

    private void loadStats() {
        VideoRequestTask task = new VideoRequestTask(context);
        task.listener = this;
        // Sends "3", the user id and the video id; a missing "id_video" argument sends null.
        task.execute("3", userId, videoId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_estadisticas, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Each value is null when the dialog was created without arguments;
        // titleView.setText(null) then shows an empty title.
        videoId = getArguments() != null ? getArguments().getString("id_video") : null;
        videoTitle = getArguments() != null ? getArguments().getString("titulo_video") : null;
        imageUrl = getArguments() != null ? getArguments().getString("url_imagen") : null;
        userId = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("userid", null);

        sharedTView = (TextView) v.findViewById(R.id.stat_compartido_t);
        sharedFView = (TextView) v.findViewById(R.id.stat_compartido_f);
        raiserViewsView = (TextView) v.findViewById(R.id.stat_raiser_views);
        interestedView = (TextView) v.findViewById(R.id.stat_interested_view);
        rateView = (TextView) v.findViewById(R.id.stat_rate);
        cancelButton = (TextView) v.findViewById(R.id.dialog_ia_cancelar);
        titleView = (TextView) v.findViewById(R.id.dc_titulo);
        imageView = (ImageView) v.findViewById(R.id.dc_imagen);

        titleView.setText(videoTitle);
        // Picasso loads the image in the background and fills imageView when it finishes, so the
        // view starts out with its layout content.
        Picasso.with(context).load(imageUrl).into(imageView);

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        loadStats();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setScreenName sets the screen name on the shared tracker; that name stays on the tracker
        // for later hits until another call changes it.
        tracker.setScreenName("Image~Estadisticas");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsDialog.this.dismiss();
            }
        });
    }

    protected MainActivity activity = null;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null) {
            if (context instanceof MainActivity) {
                this.activity = (MainActivity) context;
                this.context = context;
            }
        }
    }

    @Override
    public void onResult(String result) {
        // Parsed only when the reply is neither "0" nor "500" and isAdded() returns true; with several
        // items, the last one is what stays on screen.
        if (!result.equalsIgnoreCase("0") && !result.equalsIgnoreCase("500") && isAdded()) {
            try {
                JSONObject genResult = new JSONObject(result);
                // getJSONArray throws JSONException when "listar_estadistica" is missing, which
                // the catch below logs.
                JSONArray statsArray = genResult.getJSONArray("listar_estadistica");
                int n = statsArray.length();
                for (int g = 0; g < n; g++) {
                    JSONObject item = statsArray.getJSONObject(g);

                    // optString yields "" for absent keys, so an item lacking a field blanks the
                    // matching view.
                    String views = item.optString("VISITAS");
                    String viewsInteresed = item.optString("VIEWS_INTERESTED");
                    String evaluation = item.optString("EVALUACION");
                    String shF = item.optString("SH_F");
                    String shT = item.optString("SH_T");

                    sharedFView.setText(shF);
                    sharedTView.setText(shT);
                    raiserViewsView.setText(views);
                    interestedView.setText(viewsInteresed);
                    rateView.setText(evaluation);
                }
            } catch (JSONException e) {
                // Parse failures only log the stack trace; the views keep whatever they showed
                // before.
                e.printStackTrace();
            }
        }
        else if (result.contains("500") && isAdded()) {
            // Reached whenever the first test fails while isAdded() holds; only a reply containing
            // "500" writes the error text.
            sharedFView.setText(getString(R.string.e_connection));
            sharedFView.setText(getString(R.string.e_connection));
            raiserViewsView.setText(getString(R.string.e_connection));
            interestedView.setText(getString(R.string.e_connection));
            rateView.setText(getString(R.string.e_connection));
        }
    }
}
