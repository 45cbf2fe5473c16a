/*
 * Shows a channel's details in a dialog and lets the user either pay for a collaboration or
 * request a collaboration link, depending on the "metodo" argument. onAttach stores the hosting
 * MainActivity as the context, and onCreateView then uses it to read the stored user id, load the
 * thumbnail with Picasso and fill the views from the argument bundle. For "m1" the collaborate
 * button compares the user's balances against the assigned amounts and shows a shortfall or
 * confirmation dialog, and only confirmation starts a CollabTask. For any other method the button
 * starts a CollabTask that requests a link. Both tasks report back through onActionDone, which
 * either turns a known status code into a toast or error dialog or shows the returned text as the
 * link.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

import com.squareup.picasso.Picasso;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.CollabTask;

public class CollaborateDialogFragment extends DialogFragment implements CollabTask.CollabCallback {

    private Context context;
    private RelativeLayout mainLayout;
    private RelativeLayout pendingLayout;
    private RelativeLayout importantLayout;
    private TextView instructionsText;
    private TextView step1View;
    private TextView step2View;
    private TextView step3View;
    private TextView cancelButton;
    private TextView collaborateButton;
    private TextView titleView;
    private TextView subscribersText;
    private TextView linkText;
    /**
     * Argument values copied from the bundle in onCreateView; they arrive as strings and the
     * numeric ones are parsed only in the "m1" branch.
     */
    private String channelId;
    private String channelName;
    private String thumbnailUrl;
    /**
     * "m1" selects the paid flow; any other value selects the link flow, in onCreateView and in
     * the button listener alike.
     */
    private String method;
    protected MainActivity activity;
    private ImageView imageView;
    private com.google.android.gms.analytics.Tracker tracker;
    private String userId;
    /**
     * Parsed only in the "m1" branch of onCreateView, so for the link flow these keep their
     * default of 0.
     */
    private int assignedCp;
    private int assignedCredits;
    private int myCredits;
    private int myCpCredits;
    private String assignedCreditsText;
    private String assignedCpText;
    private String myC;
    private String myCp;
    private String subscribers;
    /**
     * Set to true by status "950"; after that the collaborate button shows a toast instead of
     * requesting a link again. It is reset to false on every onCreateView.
     */
    private boolean blocked;

    /**
     * Empty public constructor so the framework can recreate the fragment; all inputs come from
     * the arguments bundle.
     */
    public CollaborateDialogFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_colaborar, null);

        // Requested here because the dialog's content view is set after onCreateView returns, and
        // requestFeature is rejected once content exists.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        method = (getArguments() != null) ? getArguments().getString("metodo") : null;
        channelId = (getArguments() != null) ? getArguments().getString("id_su_canal") : null;
        channelName = (getArguments() != null) ? getArguments().getString("nombre_canal") : null;
        thumbnailUrl = (getArguments() != null) ? getArguments().getString("miniatura") : null;
        assignedCreditsText = (getArguments() != null) ? getArguments().getString("c_asignado") : null;
        assignedCpText = (getArguments() != null) ? getArguments().getString("cp_asignado") : null;
        myC = (getArguments() != null) ? getArguments().getString("my_c") : null;
        myCp = (getArguments() != null) ? getArguments().getString("my_cp") : null;
        subscribers = (getArguments() != null) ? getArguments().getString("subs") : null;

        Log.d("dialogColaborar. C:", myC + " mis cp: " + myCp + " c_asignado: "+ assignedCreditsText);

        // Relies on the context assigned in onAttach, which is only set when the host is a
        // MainActivity.
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        blocked = false;
        pendingLayout = v.findViewById(R.id.dialogo_ia_layout5);
        mainLayout = v.findViewById(R.id.dialogo_ia_layout3);
        instructionsText = v.findViewById(R.id.texto_instrucciones);
        titleView = v.findViewById(R.id.dc_titulo);
        subscribersText = v.findViewById(R.id.dialog_suscriptores);
        imageView = v.findViewById(R.id.dc_imagen);
        step1View = v.findViewById(R.id.dc_paso1);
        step2View = v.findViewById(R.id.dc_paso2);
        step3View = v.findViewById(R.id.dc_paso3);
        collaborateButton = v.findViewById(R.id.dc_colaboracion_ejemplo);
        linkText = v.findViewById(R.id.dc_link);
        cancelButton = v.findViewById(R.id.btn_evaluar_cancelar);
        importantLayout = v.findViewById(R.id.layout_importante);

        titleView.setText(channelName);
        // For example, subscribers "1200" shows as "1200 " followed by the localized label.
        subscribersText.setText(subscribers + " " + getString(R.string.tv_suscriptores));
        Picasso.with(context).load(thumbnailUrl).into(imageView);

        // Integer.parseInt throws NumberFormatException if any of these argument strings is
        // missing or not a whole number, so the "m1" caller must pass all five numeric values.
        if (method.equalsIgnoreCase("m1")) {
            instructionsText.setText(getString(R.string.dc_instrucciones_compra));
            collaborateButton.setText(getString(R.string.reproductor_btn_colaborar));

            int subs = Integer.parseInt(subscribers);
            int colaboraciones = Integer.parseInt(assignedCreditsText);
            int cp = Integer.parseInt(assignedCpText);
            myCredits = Integer.parseInt(myC);
            myCpCredits = Integer.parseInt(myCp);
            assignedCredits = colaboraciones;
            assignedCp = cp;

            step1View.setText(assignedCredits + " " + context.getString(R.string.h_text_creditos));
            step2View.setText(assignedCp+ " " + context.getString(R.string.h_text_colaboracion));
            step3View.setText(getString(R.string.dialog_colab_detalle));

        }

        // Shared analytics tracker; onResume and the link-copy listener both rely on it being set
        // here.
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        collaborateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credit check runs before the cp check, so a user short on both sees only the
                // credit shortfall. Example: myCredits 5 against 10 gives option 1; myCredits 20
                // against 10 with myCp 3 against 4 gives option 2; enough of both gives option 3.
                if (method.equalsIgnoreCase("m1")){
                    int option;
                    if (myCredits < assignedCredits) {
                        option = 1;
                    } else {
                        if (myCpCredits < assignedCp) {
                            option = 2;
                        } else {
                            option = 3;
                        }
                    }

                    showCreditDialog(option);

                }else{
                    //Solicitar el link
                    if (!blocked) {
                        requestLink();
                    }else{
                        Toast.makeText(context, context.getString(R.string.dialog_no_posible), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        linkText.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                // Copies whatever text the link view currently holds, which after a successful
                // request is the link returned by the server.
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                clipboard.setText(linkText.getText());

                Toast.makeText(context, context.getString(R.string.general_copiar), Toast.LENGTH_SHORT).show();

                // Records the copy as an analytics event with label "link_colab_copiado".
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("click")
                        .setLabel("link_colab_copiado")
                        .build());
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the screen name is reported each time the dialog returns to the
        // foreground.
        tracker.setScreenName("Image~dialogColaborar");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host is not a MainActivity, both activity and context stay null, and onCreateView
        // then fails when it reads preferences.
        if (activity == null) {
            if (context instanceof MainActivity) {
                activity = (MainActivity) context;
                this.context = context;
            }
        }
    }

    /**
     * Builds an alert for the option chosen by the collaborate button: 1 is too few credits, 2 is
     * too few cp, 3 is a confirmation.
     */
    private void showCreditDialog(final int options){

        String descr;
        String titulo;

        if (options == 1){
            titulo = getString(R.string.dc_c_insuficiente);
            // Example: assignedCredits 10 and myCredits 5 give fail1 + " 10 " + fail2 + " 5".
            descr =  getString(R.string.dc_c_fail1) + " " + assignedCredits + " " + getString(R.string.dc_c_fail2) + " " + myCredits;
        }else if (options == 2){
            titulo = getString(R.string.dc_cp_insuficiente);
            descr = getString(R.string.dc_cp_fail1) + " " + assignedCp + " " + getString(R.string.dc_cp_fail2) + " " + myCpCredits;
        }else {
            titulo = getString(R.string.dc_c_confirmar);
            // States both costs, for example " 10 " + credits label + " + 4 " + the closing text.
            descr = getString(R.string.dc_c_descr_confirmar1) + " " + assignedCredits + " " + getString(R.string.dialog_creditos) + " + " + assignedCp + " " + getString(R.string.dc_c_descr_confirmar2);
        }

        AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
        dialogo.setTitle(titulo);
        dialogo.setMessage(descr);
        dialogo.setPositiveButton(getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("dialogColaborar", "Elemento " + options);

                // Options 1 and 2 only inform the user, so pressing accept there just closes the
                // alert; only option 3 sends the collaboration.
                if (options == 3){ submitCollaboration();};
            }
        });

        dialogo.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogo.create();
        dialogo.show();

    }

    private void requestLink(){
        // Shows the pending area with a loading text; onActionDone later replaces that text with
        // the link or hides the area.
        pendingLayout.setVisibility(View.VISIBLE);
        linkText.setText(getString(R.string.dc_cargar_link));

        CollabTask helper = new CollabTask(context, false);
        helper.listener = this;
        // Sends request code "6" with the user id and channel id; the result arrives in
        // onActionDone because this fragment is the listener.
        helper.execute("6",userId, channelId);
    }

    private void submitCollaboration(){
        // The amounts parsed in onCreateView are sent back as strings together with request code
        // "2".
        String credits = String.valueOf(assignedCredits);
        String cp = String.valueOf(assignedCp);
        CollabTask helper = new CollabTask(context);
        helper.listener = this;
        helper.execute("2",userId, channelId, credits, cp);
    }

    /**
     * Picks the title and description for an error status; the checked codes are distinct, so at
     * most one branch matches, and any other code leaves both null.
     */
    private void showErrorDialog(String serverStatus){

        String titulo = null;
        String descripcion = null;
        String btn_accept = getString(R.string.ad_aceptar);

        if (serverStatus.equalsIgnoreCase("400")){
            titulo = getString(R.string.dialog_colab_pendiente_titulo);
            descripcion = getString(R.string.dialog_colab_pendiente_desc);
        }

        if (serverStatus.equalsIgnoreCase("600")){
            titulo = getString(R.string.dialog_colab_pendiente_titulo);
            descripcion = getString(R.string.dialog_valid_pendiente_desc);
        }

        if (serverStatus.equalsIgnoreCase("700")){
            titulo = getString(R.string.dialog_colab_penal_titulo);
            descripcion = getString(R.string.dialog_colab_penal_desc);
        } if (serverStatus.equalsIgnoreCase("500")){
            titulo = getString(R.string.dialog_colab_v_repetido_titutlo);
            descripcion = getString(R.string.dialog_colab_v_repetido_desc);
        } if (serverStatus.equalsIgnoreCase("800")){
            titulo = getString(R.string.dialog_colab_v_tit_config_ness);
            descripcion = getString(R.string.dialog_colab_v_desc_config_ness);
        }

        AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
        dialogo.setTitle(titulo);
        dialogo.setMessage(descripcion);
        // Not cancelable, so the user has to press the accept button to close it.
        dialogo.setCancelable(false);
        dialogo.setPositiveButton(btn_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialogo.create();
        dialogo.show();

    }

    @Override
    public void onListLoaded(String serverStatus) {}

    @Override
    public void onActionDone(String serverStatus) {

        Log.d("dialogColaboracion", serverStatus);
        // known status codes; any other response is the collaboration link
        if (serverStatus.equalsIgnoreCase("0") || serverStatus.equalsIgnoreCase("1") || serverStatus.equalsIgnoreCase("400")
                || serverStatus.equalsIgnoreCase("500") || serverStatus.equalsIgnoreCase("600") || serverStatus.equalsIgnoreCase("700") || serverStatus.equalsIgnoreCase("201") || serverStatus.equalsIgnoreCase("800") || serverStatus.equalsIgnoreCase("950")){
            String dialogMessage = null;

            // When isAdded() is false, known codes are dropped with no feedback.
            if (isAdded()){
                // "1" leads to a success toast, "950" to the not-possible toast, and "0" to the
                // generic error toast; the other codes return early with their own feedback.
                if (serverStatus.equalsIgnoreCase("1")){
                    dialogMessage = context.getString(R.string.puntos_respuesta_compra1);
                }else if (serverStatus.equalsIgnoreCase("201")) {
                    Toast.makeText(context, context.getString(R.string.dialog_colab_ya_colaboro), Toast.LENGTH_LONG).show();
                    return;
                }else if (serverStatus.equalsIgnoreCase("400") || serverStatus.equalsIgnoreCase("600") || serverStatus.equalsIgnoreCase("800")){
                    pendingLayout.setVisibility(View.GONE);
                    showErrorDialog(serverStatus);
                    return;
                }
                else if (serverStatus.equalsIgnoreCase("700") || serverStatus.equalsIgnoreCase("500")){
                    showErrorDialog(serverStatus);
                    return;
                }else if (serverStatus.equalsIgnoreCase("950")){
                    // Blocks further link requests for the rest of this view's life, see blocked.
                    blocked = true;
                    dialogMessage = context.getString(R.string.dialog_no_posible);
                }else{
                    dialogMessage = context.getString(R.string.e_response);
                }
            }else{
                return;
            }

            Toast.makeText(context, dialogMessage, Toast.LENGTH_SHORT).show();
        }else {
            // Swaps the main content for the pending and important areas and puts the returned
            // text into the link view, where a tap copies it.
            mainLayout.setVisibility(View.GONE);
            pendingLayout.setVisibility(View.VISIBLE);
            importantLayout.setVisibility(View.VISIBLE);
            linkText.setText(serverStatus);

        }
    }

    @Override
    public void onSaved(String serverStatus){}
}
