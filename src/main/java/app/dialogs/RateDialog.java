package app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

public class RateDialog extends DialogFragment {

    private Button cancelButton, laterButton, rateButton;
    private com.google.android.gms.analytics.Tracker tracker;

    public RateDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_evaluar, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // All three buttons are found here, but their click listeners are only set in onResume.
        cancelButton = (Button) v.findViewById(R.id.btn_evaluar_cancelar);
        rateButton = (Button) v.findViewById(R.id.btn_evaluar_ev);
        laterButton = (Button) v.findViewById(R.id.btn_evaluar_tarde);

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("evaluacion")
                        .setAction("click")
                        .setLabel("No")
                        .build());
                // commit() writes the flag synchronously after dismiss(), using the context saved
                // in onAttach.
                context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("evaluar", "1").commit();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("evaluacion")
                        .setAction("click")
                        .setLabel("Si")
                        .build());

                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName())));
                dismiss();
                context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("evaluar", "1").commit();
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("evaluacion")
                        .setAction("click")
                        .setLabel("Despues")
                        .build());
                // Only closes; no preference is written, unlike the other two buttons.
                dismiss();
            }
        });
    }

    protected MainActivity activity = null;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context stays null unless the host is a MainActivity, and the "No" and rate buttons both
        // need it.
        if (activity == null) {
            if (context instanceof MainActivity) {
                this.activity = (MainActivity) context;
                this.context = context;
            }
        }
    }
}
