/*
 * Dialog that fetches the user's invite code and lets the user copy it. onCreateView reads the
 * stored user id, starts a ContactTask with itself as callback and shows a loading text;
 * onPromoCode later replaces that text with the code or a limit message. Tapping the text copies
 * whatever it shows at that moment to the clipboard, shows a toast and sends an analytics event.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ContactTask;

public class InviteFriendsDialog extends DialogFragment implements ContactTask.ContactCallback {

    private TextView cancelButton, linkView;
    private com.google.android.gms.analytics.Tracker tracker;
    private String userId;

    public InviteFriendsDialog() { }

    private void loadInviteCode() {
        ContactTask task = new ContactTask(context);
        task.listener = this;
        // Sends "1" with the user id; the answer arrives in onPromoCode.
        task.execute("1", userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialogo_invitar_amigos, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        cancelButton = (TextView) v.findViewById(R.id.dialog_ia_cancelar);
        linkView = (TextView) v.findViewById(R.id.dc_link);

        userId = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("userid", null);

        loadInviteCode();

        // Placeholder that stays visible until onPromoCode writes the code or the limit text.
        linkView.setText(getString(R.string.dia_cargar_codigo));

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName("Image~dialoginvitar_amigos");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses android.text.ClipboardManager, which takes plain text; a tap before the
                // reply arrives copies the loading text.
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(linkView.getText());
                Toast.makeText(context, context.getString(R.string.general_copiar), Toast.LENGTH_SHORT).show();

                // Sent on every tap, so copies of the placeholder or of an error reply are counted
                // as well.
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("amigos")
                        .setAction("click")
                        .setLabel("codigo_copiado")
                        .build());
            }
        });
    }

    protected MainActivity activity = null;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context is kept only for a MainActivity host; the task, clipboard and toast all depend
        // on it.
        if (activity == null) {
            if (context instanceof MainActivity) {
                this.activity = (MainActivity) context;
                this.context = context;
            }
        }
    }

    @Override
    public void onPhoneRegistered(String response) {

    }

    /**
     * A "201" reply shows the limit_code_month text; any other reply, error text included, is
     * shown as the code itself. Nothing changes unless isAdded() returns true.
     */
    @Override
    public void onPromoCode(String response) {
        if (isAdded()) {
            if (!response.equalsIgnoreCase("201")) {
                linkView.setText(response);
            }
            else {
                if (isAdded()) {
                    linkView.setText(getString(R.string.limit_code_month));
                }
            }
        }
    }

    @Override
    public void onContactInfo(String response) {
    }
}
