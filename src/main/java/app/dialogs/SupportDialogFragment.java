/*
 * Shows a notification dialog whose title and message are chosen by the "codigo" argument and
 * filled with the "parametros" text, rendered through Html.fromHtml. For "c2", when the stored
 * user id matches the fixed id in the code and the text contains "-idpregunta-", the text is split
 * into a message and a question id and the answer field is revealed. The exit button, wired in
 * onResume, sends a non-blank answer through SupportRequestTask in that case and then dismisses.
 * onAttach must run first because onCreateView and the sending code use the static appContext it
 * sets.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.SupportRequestTask;

public class SupportDialogFragment extends DialogFragment implements SupportRequestTask.ResponseCallback {

    protected MainActivity activity;
    private TextView messageText;
    private TextView titleText;
    private TextView exitButton;
    private RelativeLayout supportLayout;
    private String codeType;
    private String params;
    private String userId;
    /**
     * Static, so it is shared by all instances and overwritten by the most recently attached host.
     */
    private static Context appContext;
    private String questionId;
    private EditText answerInput;
    SharedPreferences prefs;

    public SupportDialogFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialogo_notification, null);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Defaults to "" so a missing code falls through to the final branch instead of failing.
        codeType = (getArguments() != null) ? getArguments().getString("codigo", "") : "";

        params = (getArguments() != null) ? getArguments().getString("parametros") : null;

        prefs = appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        userId = prefs.getString("userid", null);

    // A missing text is replaced by a default string, which also keeps the later contains checks
    // safe.
    if (params == null){
        params = getString(R.string.notif_elixir_e1);
    }

        titleText = (TextView) v.findViewById(R.id.dialog_notif_titulo);
        messageText = (TextView) v.findViewById(R.id.dialog_notif_mensaje);
        exitButton = (TextView) v.findViewById(R.id.dialog_notif_btn_salir);
        supportLayout = (RelativeLayout) v.findViewById(R.id.dialogo_ia_layout3);
        answerInput = (EditText) v.findViewById(R.id.et_respuesta_soporte);


        String msgText = "";
        if (codeType.equalsIgnoreCase("c1")){
            titleText.setText(appContext.getString(R.string.notif_elixir_titulo));
            // The parameter is wrapped in bold tags, which Html.fromHtml renders when the message
            // is set.
            msgText = appContext.getString(R.string.notif_elixir_m1) + " <b>" + params + "</b> "+ appContext.getString(R.string.notif_elixir_m2);
        }else if (codeType.equalsIgnoreCase("c2")){
            titleText.setText(appContext.getString(R.string.notif_elixir_titulo2));
            msgText = params;

            // the message text and the question id are joined by "-idpregunta-"
            if (userId.equalsIgnoreCase("UCCm3xDalujG8RHrhdTAZlgg") && params.contains("-idpregunta-")){
                Log.d("DialogoNotificacion", "Entre con el texto: " + params);

                // Example: "Hello-idpregunta-42" gives the message "Hello" and the question id
                // "42".
                String parts [] = params.split("-idpregunta-");
                msgText = parts[0];
                questionId = parts[1];
                Log.d("Soporte", "ID_pregunta: " +questionId);

                supportLayout.setVisibility(View.VISIBLE);
            }
        }else if (codeType.equalsIgnoreCase("c3")) {
            titleText.setText(appContext.getString(R.string.notif_elixir_titulo3));
            msgText = appContext.getString(R.string.notif_elixir_m23) + " <b>" + params + "</b> " + appContext.getString(R.string.notif_elixir_m232);
        }else if (codeType.equalsIgnoreCase("c4")){
            titleText.setText(appContext.getString(R.string.notif_tutorial_titulo));
            msgText = appContext.getString(R.string.notif_tutorial_detalle);
        }else if (codeType != null && codeType.equalsIgnoreCase("c10")){
            titleText.setText(appContext.getString(R.string.notif_resp_soporte_t));
            msgText = appContext.getString(R.string.notif_resp_soporte_d);
        }else {
            // Unknown codes return the view with the layout's own title and message text, skipping
            // the HTML step.
            return v;
        }


        messageText.setText(Html.fromHtml(msgText));

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (activity == null) {
            if (context instanceof MainActivity) {
                activity = (MainActivity) context;
                appContext = context;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assigned on every resume, each time replacing the previous listener; it repeats the same
        // user id and marker test as onCreateView.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userId.equalsIgnoreCase("UCCm3xDalujG8RHrhdTAZlgg") && params.contains("-idpregunta-")){
                    String respuesta = answerInput.getText().toString();

                    // Empty and single-space answers are not sent, but the dialog is still
                    // dismissed.
                    if (!respuesta.equalsIgnoreCase("") && respuesta != null && !respuesta.equalsIgnoreCase(" ")){
                        sendAnswer(respuesta);
                    }
                }

                dismiss();
            }
        });
    }


    private void sendAnswer(String respuesta){
        Log.d("Soporte", "Datos a enviar: idpreg. " + questionId + "Resp: " + respuesta);

        SupportRequestTask helper = new SupportRequestTask(appContext);

        helper.listener = this;
        // Sends request code "5" with the user id, question id and answer; the reply arrives in
        // onMessageSent, which only logs it.
        helper.execute("5",userId, questionId, respuesta);
    }


    @Override
    public void onMessageSent(String serverStatus) {
        Log.d("Soporte", serverStatus);


    }

    @Override
    public void onAdvisoryChecked(String serverStatus) {

    }

    @Override
    public void onAdvisoryMessageSent(String serverStatus) {

    }
}
