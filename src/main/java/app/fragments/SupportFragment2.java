/*
 * Lets the user write to support: the Send button runs SupportRequestTask with mode "1", the
 * stored user id and the typed email and message. onMessageSent then shows the outcome and clears
 * the message only on "200". The advisory callbacks are left empty.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.SupportRequestTask;

public class SupportFragment2 extends Fragment implements SupportRequestTask.ResponseCallback {

    /**
     * Set together with context by onAttach, only when the host is a MainActivity.
     */
    protected MainActivity mainActivity;
    private android.view.View rootView;
    private RelativeLayout layout;
    private Context context;

    private String userId;
    private EditText emailText, messageText;
    private TextView replyText;

    SharedPreferences prefs;

    public SupportFragment2(){
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_soporte, container, false);
        layout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout5);
        // Reads with the context from onAttach; context is then replaced by MainActivity.context,
        // which each later task uses.
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        context = MainActivity.context;

        // Send: the channel, email and message go to support (SupportRequestTask "1").
        emailText = (EditText) rootView.findViewById(R.id.et_soporte_email);
        messageText = (EditText) rootView.findViewById(R.id.et_soporte_mensaje);
        replyText = (TextView) rootView.findViewById(R.id.tv_soporte_respuesta);
        rootView.findViewById(R.id.btn_soporte_enviar).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // A new task runs on each tap, and the fields are read at tap time, so the text
                // typed up to that moment is what is sent.
                SupportRequestTask task = new SupportRequestTask(context);
                task.listener = SupportFragment2.this;
                task.execute("1", userId, emailText.getText().toString(), messageText.getText().toString());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** "200": the message reached support; any other reply leaves it to be sent again. */
    @Override
    public void onMessageSent(String result) {
        if ("200".equals(result)) {
            // Only the message is cleared; the email stays filled for the next request.
            messageText.setText("");
            replyText.setText(getString(R.string.dialog_vc_notificado));
        } else {
            replyText.setText(getString(R.string.soporte_no_enviado));
        }
    }

    @Override
    public void onAdvisoryChecked(String result) {
    }

    @Override
    public void onAdvisoryMessageSent(String result) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.mainActivity == null && context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
            this.context = context;
        }
    }
}
