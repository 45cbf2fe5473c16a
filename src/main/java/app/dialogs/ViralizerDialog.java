/*
 * Offers to promote a video and shows the service's answers. onCreateView reads the user id, video
 * id and cost, fills the cost and notice texts, and at once sends a status request (operation
 * "4"). The accept button sends operation "5" for the same user and video. Both requests report to
 * the single onResult, which tells them apart by the reply: "1" or "2" updates the description,
 * and the other codes show a message. The dialog never closes itself; only the cancel button
 * dismisses it.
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
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.ViralTask;

public class ViralizerDialog  extends DialogFragment implements ViralTask.ViralResultListener {

    //Funcionalidad
    protected MainActivity mainActivity;

    //Parámetros de peticiones del servicio
    private String videoId, userId;

    //Elementos del layout
    private TextView descriptionView, costView, importantView, acceptButton, cancelButton;

    //Preferencias compartidas
    private SharedPreferences preferences;

    //Valores variables
    private String cost;

    private Context context;
    private Tracker tracker;

    /**
     * Needs the context stored by onAttach(Context), which is set only when the host is a MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Obtener vista
        View view = inflater.inflate(R.layout.dialog_viralizador, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Depends on context having been set in onAttach; the preferences object is kept in a
        // field but is read only here.
        preferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        //Recibir el costo y el Id del usuario
        userId = preferences.getString("userid", null);
        videoId = (getArguments() != null) ? getArguments().getString("id_video") : null;
        // Shown as given; a missing cost prints as "null" after the cost label.
        cost = (getArguments() != null) ? getArguments().getString("costo_viralizar") : null;

        descriptionView = (TextView)view.findViewById(R.id.dialogv_desc);
        costView = (TextView) view.findViewById(R.id.dialogv_costo);
        importantView = (TextView)view.findViewById(R.id.dialogv_importante);

        costView.setText(getString(R.string.dialogv_costo)+" "+cost);
        importantView.setText(Html.fromHtml(getString(R.string.dialogv_importante)));

        acceptButton = (TextView)view.findViewById(R.id.dialogv_aceptar);
        cancelButton = (TextView)view.findViewById(R.id.btn_cp_cancelar);

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        //Enviar verificación automática del servicio de viralización
        requestStatus();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Registrar la pantalla y hacer asignaciones de click para cada botón
        tracker.setScreenName("Image~dialog_viralizador");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Accepting does not close the dialog, so it can be tapped more than once and each tap
        // sends another request.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAcceptRequest();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored only for a MainActivity host; otherwise later calls that use it
        // receive null.
        if (this.mainActivity == null && context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
            this.context = context;
        }
    }

    private void requestStatus() {

        ViralTask task = new ViralTask(context);
        task.listener = this;
        task.execute("4", userId, videoId);
    }

    private void sendAcceptRequest(){

        ViralTask task = new ViralTask(context);
        task.listener = this;
        task.execute("5", userId, videoId);

    }

    /**
     * Receives replies from both the status and accept requests. For example, a status reply of
     * "2" sets the not-eligible text and returns early, so none of the message branches below run.
     */
    @Override
    public void onResult(String result) {

        //Dependiendo de la respuesta se realizan acciones
        Log.d("dialogViralizador", result);

        //Actualizar la descripción de acuerdo al tipo de respuesta recibida
        if(result.equalsIgnoreCase("1") && isAdded()){
             descriptionView.setText(getString(R.string.dialogv_descripcion_apto));

            return;
        }

        if(result.equalsIgnoreCase("2") && isAdded()) {

            descriptionView.setText(getString(R.string.dialogv_descripcion_no_apto));
            return;
        }

        // Reply codes from the accept request; each shows a message only while the fragment is
        // still added.
        if (result.equalsIgnoreCase("200") && isAdded()){
            Toast.makeText(context, context.getString(R.string.dialogv_sucess), Toast.LENGTH_LONG).show();
        }else if(result.equalsIgnoreCase("401") && isAdded()){
            Toast.makeText(context, context.getString(R.string.dialogv_error401), Toast.LENGTH_LONG).show();
        }else if(result.equalsIgnoreCase("402") && isAdded()){
            Toast.makeText(context, context.getString(R.string.dialogv_error402), Toast.LENGTH_LONG).show();
            // Two messages are queued one after the other, so the second appears once the first
            // has gone.
            Toast.makeText(context, context.getString(R.string.dialogv_error4021), Toast.LENGTH_LONG).show();

        }else if(isAdded()){
            Toast.makeText(context, context.getString(R.string.e_response), Toast.LENGTH_LONG).show();
        }


    }
}
