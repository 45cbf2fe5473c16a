package app.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.lanvano.raiser.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import helpers.ThumbnailTask;

/**
 * Rating other users' thumbnails (OptimizerFragment's "evaluate"): ThumbnailTask "1" lists the
 * thumbnails of a test to rate, the first two are shown as the pair, and a tap on one sends it as
 * the choice with ThumbnailTask "2" (the test's id, the chosen image). The reply, the credits
 * earned, is shown and the next pair is asked for.
 */
public class ThumbnailRatingFragment extends Fragment implements ThumbnailTask.ThumbnailCallback {

    private Context context;
    private String userId;
    private String testId;
    private final ImageView[] pair = new ImageView[2];
    private final String[] images = new String[2];
    private TextView statusText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_evaluar_miniaturas, container, false);
        userId = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("userid", null);
        statusText = (TextView) rootView.findViewById(R.id.tv_evaluar_estado);
        pair[0] = (ImageView) rootView.findViewById(R.id.img_evaluar_1);
        pair[1] = (ImageView) rootView.findViewById(R.id.img_evaluar_2);
        for (int i = 0; i < 2; i++) {
            final int choice = i;
            pair[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendChoice(images[choice]);
                }
            });
        }
        loadPair();
        return rootView;
    }

    private void loadPair() {
        request("1", userId, "0");
    }

    private void sendChoice(String image) {
        request("2", userId, testId, image);
    }

    private void request(String... params) {
        ThumbnailTask task = new ThumbnailTask(context);
        task.listener = this;
        task.execute((Object[]) params);
    }

    private void showPair(boolean shown) {
        for (ImageView view : pair) view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The thumbnails to rate; no list, or fewer than two, leaves nothing to rate. */
    @Override
    public void onFirstResult(String result) {
        if (!isAdded()) return;
        try {
            JSONArray rows = new JSONObject(result).getJSONArray("listar_imagenes");
            testId = rows.getJSONObject(0).getString("IDEN_MINIATURA");
            for (int i = 0; i < 2; i++) {
                images[i] = rows.getJSONObject(i).getString("MINIATURA");
                Picasso.with(context).load(images[i]).into(pair[i]);
            }
            showPair(true);
        } catch (JSONException e) {
            showPair(false);
            // The last vote's credits stay in view above the empty state.
            String earned = statusText.getText().toString();
            statusText.setText(earned.isEmpty() ? getString(R.string.evaluar_nada) : earned + "\n" + getString(R.string.evaluar_nada));
        }
    }

    /** The choice's reply: the credits it earned, or a refusal. */
    @Override
    public void onSecondResult(String result) {
        if (!isAdded()) return;
        if (result != null && result.matches("[1-9]\\d*")) {
            statusText.setText(context.getString(R.string.evaluar_ganados, result));
            showPair(false);
            loadPair();
        } else {
            statusText.setText(getString(R.string.e_response));
        }
    }
}
