/*
 * Dialog where the user types a promo code to redeem. Submit sends an analytics event and then
 * passes the entered text, with the stored user id, to a ContactTask that calls back into
 * onPromoCode. That callback turns the server reply into a message inside the dialog or a toast,
 * hiding the submit button only after a success. Cancel just closes the dialog.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ContactTask;

public class PromoCodeDialog extends DialogFragment implements ContactTask.ContactCallback {

    private TextView cancelButton, submitButton, messageView;
    private EditText codeInput;
    private com.google.android.gms.analytics.Tracker tracker;
    private String userId;

    public PromoCodeDialog() {
    }

    /**
     * Sends "2", the user id and the raw code; each call creates a new task, so every tap sends
     * another request.
     */
    private void submitCode(String code){
        ContactTask task = new ContactTask(context);
        task.listener = this;
        task.execute("2", userId, code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialogo_codigo_promocional, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        cancelButton = v.findViewById(R.id.btn_cp_cancelar);
        submitButton = v.findViewById(R.id.btn_cp_canjear);
        messageView = v.findViewById(R.id.dialogo_cp_respuesta);
        codeInput = v.findViewById(R.id.et_cp_codigo);

        // Read each time the view is created; null when no "userid" preference exists.
        userId = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("userid", null);

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName("Image~dialogCodigo_promocional");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Set again on each onResume; submit stays visible after an error reply, so the user can
        // correct the code and retry.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("codigo")
                        .setAction("click")
                        .setLabel("codigo_enviado")
                        .build());
                // The text is sent as typed, with no trimming or check, so an empty field goes out
                // as an empty string.
                String code = codeInput.getText().toString();
                submitCode(code);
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
    public void onContactInfo(String response) {

    }

    @Override
    public void onPhoneRegistered(String response) {

    }

    /**
     * Replies "1", "202", "0" and "500" each show their own message; anything else gets the
     * connection toast. Nothing happens unless isAdded() returns true.
     */
    @Override
    public void onPromoCode(String response) {
        // Logs every raw reply under this tag before any checks, even when the dialog is no longer
        // added.
        Log.d("DialogoInvitarAmigos", response);
        if (isAdded()) {
            if (response.equalsIgnoreCase("1")) {
                //El codigo fue canjeado con exito
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.dialog_cp_sucess));
                // Removing the submit button after a success stops a second redemption from this
                // dialog instance.
                submitButton.setVisibility(View.GONE);
            }
            else {
                if (response.equalsIgnoreCase("202")) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(getString(R.string.dialog_cp_error3));
                }
                else if (response.equalsIgnoreCase("0")) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(getString(R.string.dialog_cp_error));
                }
                else if (response.equalsIgnoreCase("500")) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(getString(R.string.dialog_cp_error2));
                }
                else {
                    // Unrecognized replies use a long toast rather than messageView, so any
                    // message shown earlier stays in place.
                    if (isAdded()) {
                        Toast.makeText(context, getString(R.string.e_connection)
                                , Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
