package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.CollabTask;

/**
 * Dialog for a mention on a channel. On creation it asks CollabTask for the video link, then lets
 * the user open it or send action "10".
 */
public class MentionValidationDialog extends DialogFragment implements CollabTask.CollabCallback {

    /**
     * The host activity implements this. onDone runs only after a "200" reply.
     */
    public interface MentionValidationListener{
        public void onDone();
    }

    protected MainActivity mainActivity;

    //Elementos del dialog
    private Context context;
    private TextView titleView, descriptionView, deleteButton, closeButton, linkButton;
    private ImageView thumbnailView;
    private MentionValidationListener listener;
    //Parámetros del servicio
    private String videoUrl, thumbnailUrl, channelName;
    private String channelId, userId;
    private String youtubeBaseUrl = "https://www.youtube.com/watch?v=";
    private Tracker tracker; //Analytics

    /**
     * Needs the context stored by onAttach(Context), which is set only when the host is a MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflar layout del dialog
        View view = inflater.inflate(R.layout.dialog_validar_mencion, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //Obtener argumentos del dialog
        channelId = (getArguments() != null) ? getArguments().getString("id_su_canal") : null;
        thumbnailUrl = (getArguments() != null) ? getArguments().getString("miniatura") : null;
        channelName = (getArguments() != null) ? getArguments().getString("nombre_canal") : null;

        //Componentes
        titleView = (TextView)view.findViewById(R.id.dialog_vc_titulo);
        thumbnailView = (ImageView)view.findViewById(R.id.dialog_vc_miniatura);
        descriptionView = (TextView)view.findViewById(R.id.dialog_vc_descripcion);
        deleteButton = (TextView)view.findViewById(R.id.dialog_vm_eliminar);
        closeButton = (TextView)view.findViewById(R.id.dialog_vc_cerrar);
        linkButton = (TextView)view.findViewById(R.id.dialog_vm_link);

        //Cargar miniatura
        Picasso.with(context).load(thumbnailUrl).into(thumbnailView);

        //Cargar id de usuario
        SharedPreferences preferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = preferences.getString("userid", null);

        //Obtener tracker
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        //Establecer textos
        titleView.setText(channelName);
        descriptionView.setText(channelName+ " "+getString(R.string.dialog_vm_descripcion));
        linkButton.setText(getString(R.string.dc_cargar_link));
        // Stays disabled, with placeholder text, until a reply containing "youtube" sets videoUrl.
        // videoUrl is null until then. The link request is sent on every opening.
        linkButton.setEnabled(false);

        //Obtener URL de video
        requestVideoLink();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Registrar la pantalla y hacer asignaciones de click para cada botón
        tracker.setScreenName("Image~dialogValidarMencion");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRemoval();
            }
        });



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens videoUrl as received. The button is enabled only after it has been set.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
            }
        });

    }

    /**
     * Throws at attach time when the host does not implement MentionValidationListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Se inicializa la interfaz para comunicarse con la Actividad
        try {
            listener = (MentionValidationListener)activity;
        } catch (ClassCastException e) {

            //La actividad no implementó la interfaz de comunicación
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.mainActivity == null && context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
            this.context = context;
        }
    }


    /**
     * Action code "11" with userId then channelId. It uses the two-argument CollabTask
     * constructor, unlike the removal request.
     */
    private void requestVideoLink(){

        //Solicitar el link del video de la mención
        CollabTask collabTask = new CollabTask(context, false);
        collabTask.listener = this;
        //Parámetros userId, channelId
        collabTask.execute("11", userId, channelId);

    }


    /**
     * Action code "10" with userId then channelId.
     */
    private void sendRemoval(){

        //Solicitar la eliminación de la mención
        CollabTask collabTask = new CollabTask(context);
        collabTask.listener = this;
        //Parámetros userId, channelId
        collabTask.execute("10", userId, channelId);

    }

    private void notifyListener(){

        //Notificar a la actividad actual
        listener.onDone();
    }

    /**
     * Both requests report here. "200" is checked first, so a reply of exactly "200" never reaches
     * the link branch. Every branch is gated on isAdded().
     */
    @Override
    public void onActionDone(String result) {

        //Procesar la respuesta del servicio
        if(result.equalsIgnoreCase("200") && isAdded()){

            //Mostrar mensaje de respuesta
            Toast.makeText(getActivity(), getString(R.string.dialog_vm_respuesta), Toast.LENGTH_LONG).show();

            //Notificar a la actividad actual que el colaborador fue eliminado
            notifyListener();

            //Cerrar el dialog
            dismiss();

        }else if(result.contains("youtube") && isAdded()){

            linkButton.setText(getString(R.string.dialog_vm_link));
            linkButton.setEnabled(true);
            // The whole reply string is used as the URL.
            videoUrl = result;

        }else{
            //Mostrar mensaje de error
            if(isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.e_response), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaved(String result) {
        //No se requiere en este caso
    }

    @Override
    public void onListLoaded(String result) {
        //No se requiere en este caso
    }

}
