/*
 * Drives phone-number verification. It asks the server for the user's current state, shapes the
 * screen to that state, sends the typed number, and checks the code the user types. The user id
 * comes from shared preferences. Each server call is a ContactTask whose first argument is an
 * operation string, and replies come back through the ContactCallback methods, which all update
 * the shared status field. The send and verify buttons branch on that field, and success is
 * reported to the host through VerificationListener.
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
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ContactTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberFragment extends Fragment implements ContactTask.ContactCallback {
    protected MainActivity mainActivity;
    private Context context;
    private com.google.android.gms.analytics.Tracker tracker;
    private EditText phoneInput;
    private EditText codeInput;
    private View rootView;
    private TextView sendButton;
    private TextView verifyButton;
    private TextView statusText;
    private String userId;
    private String phoneNumber;
    /**
     * Holds either the server's ESTADO string or one of two values set locally. "10" is set after
     * a 400 status reply. "11" is set when the status reply has UPDATEAV "0" for state 1 or 2, or
     * after a 402 reply to sending the number. It is null until the first reply is parsed.
     */
    private String status;
    /**
     * Toasted by the send button for states without their own branch. Only states 0, 3, 4 and 5
     * assign it.
     */
    private String statusMessage;
    private VerificationListener listener;

    public interface VerificationListener {
        void onVerified(boolean verified);
    }

    /**
     * Used for states 0, 1 and 2. Like showConfirmDialog it ends in sendMessage, and its cancel
     * button only closes the dialog.
     */
    private void showSendConfirm(final String phone) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.cntc_alert_title2));
        builder.setMessage(context.getString(R.string.cntc_alert_desc2));
        builder.setPositiveButton(context.getString(R.string.btn_enviar_mensaje), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                sendMessage(phone);
            }
        });
        builder.setNegativeButton(context.getString(R.string.btn_cp_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create();
        builder.show();
    }

    private void sendVerificationCode() {
        // Sends whatever the code field holds at click time, including an empty string, together
        // with the user id.
        ContactTask task = new ContactTask(context);
        task.listener = this;
        // The server checks the typed code: "200" verified, "300" wrong code.
        task.execute("5", userId, codeInput.getText().toString());
    }

    private void requestStatus(String userId) {
        ContactTask task = new ContactTask(context);
        task.listener = this;
        // Operation "3" asks for the state of this user id. The id is null if preferences have no
        // "userid".
        task.execute("3", userId);
    }

    private void notifyVerified() {
        listener.onVerified(true);
    }

    private void sendMessage(String phone) {
        ContactTask task = new ContactTask(context);
        task.listener = this;
        // Operation "4" sends the number exactly as typed, with no trimming or format check beyond
        // the empty test in the send handler.
        task.execute("4", userId, phone);
    }

    /**
     * Used only when status is "10", i.e. after a 400 status reply. Its title also shows the
     * number about to be sent.
     */
    private void showConfirmDialog(final String phone) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.cntc_alert_title) + " " + phone);
        builder.setMessage(context.getString(R.string.cntc_alert_desc));
        builder.setPositiveButton(context.getString(R.string.btn_enviar_mensaje), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                sendMessage(phone);
            }
        });
        builder.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_number, container, false);
        //SharedPrefernces
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Relies on the context stored by onAttach(Context), which runs before onCreateView.
        userId = prefs.getString("userid", null);
        phoneNumber = prefs.getString("phoneNumber", null);
        //View initialization
        phoneInput = rootView.findViewById(R.id.et_phone_number);
        codeInput = rootView.findViewById(R.id.et_code);
        sendButton = rootView.findViewById(R.id.btn_enviarInfo);
        verifyButton = rootView.findViewById(R.id.btn_validar);
        statusText = rootView.findViewById(R.id.tv_estado_valor);
        //Api call
        requestStatus(userId);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                String message = "";
                if (phone.equalsIgnoreCase("") || phone == null) {
                    message = getString(R.string.cntcNumber_error_empty);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } else if (status == null) {
                    //Status not received (yet)
                    Toast.makeText(context, getString(R.string.e_connection), Toast.LENGTH_LONG).show();
                } else if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("0") || status.equalsIgnoreCase("2")) {
                    // States 0, 1 and 2 confirm before sending. For example, ESTADO "2" with
                    // UPDATEAV "1" reaches this dialog. The same state with UPDATEAV "0" was
                    // turned into "11" and only toasts.
                    showSendConfirm(phone);
                } else if (status.equalsIgnoreCase("10")) {
                    showConfirmDialog(phone);
                } else if (status.equalsIgnoreCase("11")) {
                    message = getString(R.string.cn_toast_msg6);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } else {
                    // Any other status, such as 3, 4 or 5, shows the message onContactInfo stored
                    // for it.
                    message = statusMessage;
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 3 the button, relabelled by onContactInfo, reports success to the host
                // with no server call. In every other state it submits the typed code.
                if ("3".equalsIgnoreCase(status)) {
                    notifyVerified();
                } else {
                    sendVerificationCode();
                }
            }
        });
        //Analytics
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Image~contactNumber");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //Host must implement the listener interface
        if (!(activity instanceof VerificationListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
        listener = (VerificationListener) activity;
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
    public void onPromoCode(String result) {
        // "200" toasts and tells the host the number is verified, "300" reports a wrong code, and
        // anything else shows a connection error. A null reply or a detached fragment is ignored,
        // because getString needs an attached fragment.
        if (result != null) {
            if (isAdded()) {
                if (result.equalsIgnoreCase("200")) {
                    Toast.makeText(context, getString(R.string.cn_escoger_video), Toast.LENGTH_LONG).show();
                    notifyVerified();
                } else if (result.equalsIgnoreCase("300")) {
                    Toast.makeText(context, getString(R.string.cn_toast_msg4), Toast.LENGTH_LONG).show();
                } else {
                    //Error de conexión
                    Toast.makeText(context, getString(R.string.e_connection), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onContactInfo(String result) {
        Log.d("Resultado", result);
        String phone = "0", updateAvailable = "0";
        if (result != null) {
            // "0" and "400" are handled by the branches below; any other non-null reply is parsed
            // as JSON.
            if (!result.equalsIgnoreCase("0") && !result.equalsIgnoreCase("400")) {
                if (isAdded()) {
                    try {
                        //Parse JSON array
                        JSONObject jsonResponse = new JSONObject(result);
                        JSONArray jsonMainNode = jsonResponse.getJSONArray("iniciar_contact_number");
                        int lengthJsonArr = jsonMainNode.length();
                        // If the array holds several nodes, only the last node's values survive
                        // the loop.
                        for (int i = 0; i < lengthJsonArr; i++) {
                            /** Get Object for each JSON node.***/
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                            /** Fetch node values **/
                            status = jsonChildNode.optString("ESTADO");
                            updateAvailable = jsonChildNode.optString("UPDATEAV");
                            phone = jsonChildNode.optString("TELEFONO");
                        }
                        // The switch only changes the views and statusMessage. The status field
                        // keeps the raw ESTADO string that the button handlers compare.
                        switch (Integer.parseInt(status)) {
                            case 0:
                                statusText.setText(getString(R.string.cn_state_0));
                                statusMessage = getString(R.string.cn_toast_msg1);
                                break;
                            case 1:
                                // State 1 reveals the code field and the verify button, appends
                                // the TELEFONO number to the state text, and relabels send as an
                                // update-number button.
                                codeInput.setVisibility(View.VISIBLE);
                                statusText.setText(getString(R.string.cn_state_1) + " " + phone);
                                sendButton.setText(getString(R.string.btn_update_phone));
                                sendButton.setBackgroundResource(R.drawable.borde_gris_completo);
                                verifyButton.setVisibility(View.VISIBLE);
                                phoneInput.setHint(getString(R.string.et_cambiar_num));
                                break;
                            case 2:
                                statusText.setText(getString(R.string.cn_state_2));
                                codeInput.setVisibility(View.VISIBLE);
                                verifyButton.setVisibility(View.GONE);
                                codeInput.setVisibility(View.INVISIBLE);
                                break;
                            case 3:
                                // State 3 hides the number entry and leaves only the relabelled
                                // verify button, whose handler then reports success directly.
                                statusText.setText(getString(R.string.cn_state_3));
                                statusMessage = getString(R.string.cn_toast_msg2);
                                verifyButton.setVisibility(View.VISIBLE);
                                verifyButton.setText(getString(R.string.hod_btn_canjear));
                                sendButton.setVisibility(View.GONE);
                                phoneInput.setVisibility(View.GONE);
                                break;
                            case 4:
                                statusText.setText(getString(R.string.cn_state_4));
                                statusMessage = getString(R.string.cn_toast_msg3);
                                sendButton.setVisibility(View.GONE);
                                break;
                            case 5:
                                statusText.setText(getString(R.string.cn_state_6));
                                statusMessage = getString(R.string.cn_state_6);
                                sendButton.setVisibility(View.GONE);
                                verifyButton.setVisibility(View.GONE);
                                phoneInput.setVisibility(View.GONE);
                        }

                        // Runs after the switch, so the screen still shows state 1 or 2 while the
                        // buttons treat it as "11". For example, ESTADO "1" with UPDATEAV "0"
                        // shows the code field, but a send click only toasts cn_toast_msg6.
                        if (updateAvailable.equalsIgnoreCase("0") && (status.equalsIgnoreCase("1")
                                || status.equalsIgnoreCase("2"))) {
                            status = "11";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (isAdded() && result.equalsIgnoreCase("400")) {
                // Setting "10" routes later send clicks to showConfirmDialog instead of
                // showSendConfirm.
                status = "10";
                statusText.setText(getString(R.string.cn_state_5));
            } else if (isAdded()) {
                Log.d("Resultado", result);
                Toast.makeText(context, getString(R.string.e_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPhoneRegistered(String result) {
        // "200": the server sent the code to the phone (it keeps the code to check what is typed).
        if (isAdded() && result.equalsIgnoreCase("200")) {
            statusText.setText(getString(R.string.cn_state_0));
            // Resetting to "0" means the next send click asks for confirmation again through
            // showSendConfirm.
            status = "0";
            Toast.makeText(context, getString(R.string.cn_toast_msg5), Toast.LENGTH_LONG).show();
        } else if (isAdded() && result.equalsIgnoreCase("402")) {
            Toast.makeText(context, getString(R.string.cn_toast_msg6), Toast.LENGTH_LONG).show();
            // "11" blocks further sends: the send handler answers with cn_toast_msg6 until a new
            // status reply arrives.
            status = "11";
        } else if (isAdded()) {
            Toast.makeText(context, getString(R.string.e_connection), Toast.LENGTH_LONG).show();
        }
    }
}
