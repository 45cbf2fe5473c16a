package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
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
 * Dialog that shows a collaboration code for a channel and sends notify or cancel requests through
 * CollabTask. It is the task's callback, so every reply comes back to onActionDone.
 */
public class ColabValidationDialog extends DialogFragment implements CollabTask.CollabCallback {

    /**
     * The host activity implements this. onDone is called only after a "200" reply.
     */
    public interface ColabValidationListener{
        public void onDone();
    }

    protected MainActivity mainActivity;

    //Elementos del dialog
    private Context context;
    private TextView titleView, descriptionView, notifyButton, cancelButton, closeButton, linkView;
    private ImageView thumbnailView;
    private ColabValidationListener listener;
    //Parámetros del servicio
    private String thumbnailUrl, code, channelName;
    private String channelId, userId;
    private Tracker tracker; //Analytics
    private String label;

    /**
     * Needs the context stored by onAttach(Context), which is set only when the host is a MainActivity.
     * Otherwise the preference and thumbnail calls below get a null context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflar layout del dialog
        View view = inflater.inflate(R.layout.dialog_validar_colab, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //Obtener argumentos del dialog
        channelId = (getArguments() != null) ? getArguments().getString("id_su_canal") : null;
        // Like channelId above, each argument is null when getArguments() returns null or the key is absent.
        thumbnailUrl = (getArguments() != null) ? getArguments().getString("miniatura") : null;
        channelName = (getArguments() != null) ? getArguments().getString("nombre_canal") : null;
        code = (getArguments() != null) ? getArguments().getString("codigo") : null;
        label = (getArguments() != null) ? getArguments().getString("etiqueta") : null;

        //Componentes
        titleView = (TextView)view.findViewById(R.id.dialog_vc_titulo);
        thumbnailView = (ImageView)view.findViewById(R.id.dialog_vc_miniatura);
        descriptionView = (TextView)view.findViewById(R.id.dialog_vc_descripcion);
        notifyButton = (TextView)view.findViewById(R.id.dialog_vc_notificar);
        cancelButton = (TextView)view.findViewById(R.id.dialog_vc_cancelar);
        closeButton = (TextView)view.findViewById(R.id.dialog_vc_cerrar);
        linkView = (TextView)view.findViewById(R.id.dialog_vc_link);

        //Cargar miniatura
        Picasso.with(context).load(thumbnailUrl).into(thumbnailView);

        //Cargar id de usuario enviar colaboración
        SharedPreferences preferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Null when no user id has been saved. It is then sent as it is with every request.
        userId = preferences.getString("userid", null);

        //Obtener tracker
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        //Establecer textos
        linkView.setText(code);
        titleView.setText(channelName);

        linkView.setText(code);
        descriptionView.setText(getString(R.string.dialog_vc_desc1)+" "+channelName+" "+getString(R.string.dialog_vc_desc2));

        return view;

    }

    /**
     * Uses tracker and the views assigned while building the view, which are null until then.
     * Click listeners are attached here, not at inflation.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Registrar la pantalla y hacer asignaciones de click para cada botón
        tracker.setScreenName("Image~dialogValidarColab");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        notifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotification();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmation();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Copiar mensaje al portapapeles
                ClipboardManager clipManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever linkView currently shows, which is the code argument.
                clipManager.setText(linkView.getText());

                //Mostrar mensaje al usuario
                Toast.makeText(context, context.getString(R.string.general_copiar), Toast.LENGTH_SHORT).show();

                //Registrar evento
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("click")
                        .setLabel("link_colab_copiado")
                        .build());

            }
        });

    }

    /**
     * Fails at attach time when the host does not implement ColabValidationListener, so
     * notifyListener can use listener without a type check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Se inicializa la interfaz para comunicarse con la Actividad
        try {
            listener = (ColabValidationListener)activity;
        } catch (ClassCastException e) {

            //La actividad no implementó la interfaz de comunicación
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    /**
     * Keeps only the first MainActivity. Later calls leave both fields unchanged, and a host that
     * is not a MainActivity leaves context null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.mainActivity == null && context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
            this.context = context;
        }
    }

    /**
     * Action code "9" with userId then channelId. The reply arrives in onActionDone.
     */
    private void sendNotification(){

        //Enviar notificación al anunciante de que existe una colaboración exitosa
        CollabTask collabTask = new CollabTask(context);
        collabTask.listener = this;
        //Parámetros userId, channelId
        collabTask.execute("9", userId, channelId);

    }

    private void showConfirmation(){

        // label comes from the "etiqueta" argument. Any value other than "2" selects the second
        // message. Only the positive button sends the cancellation; the negative button does
        // nothing else.
        String title, message;

        //Crear confirmación de la cancelación de la colaboración
        if( label.equalsIgnoreCase("2")){
            title = getString(R.string.dialog_vc_titulo_alerta1);
            message = getString(R.string.dialog_vc_desc_alerta1);
        }else{
            title = getString(R.string.dialog_vc_titulo_alerta1);
            message = getString(R.string.dialog_vc_desc_alerta2);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //Enviar la cancelación
                sendCancellation();
            }
        };

        builder.setPositiveButton(getString(R.string.ad_aceptar), dialogClickListener);
        builder.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Same shape as sendNotification but with action code "8". Both replies share onActionDone, so
     * results are told apart only by their value.
     */
    private void sendCancellation(){

        //Enviar la cancelación de la colaboración
        CollabTask collabTask = new CollabTask(context);
        collabTask.listener = this;

        //Enviar parametros para notificar al colaborador
        collabTask.execute("8", userId, channelId);

    }

    /**
     * Not cancelable, so it closes only through its OK button.
     */
    private void showInsufficientCredits(){

        //Mostrar aviso de saldo insuficiente
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.vc_insuficiente_titulo));
        builder.setMessage(getString(R.string.vc_insuficiente_desc));
        builder.setPositiveButton(getString(R.string.guia_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();

    }

    private void notifyListener(){

        //Notificar a la actividad actual
        listener.onDone();

    }

    /**
     * Every branch also requires isAdded(); when it is false nothing is shown. Only "200" notifies the
     * listener and then closes the dialog. "300", "400", "500" and any other reply leave it open.
     */
    @Override
    public void onActionDone(String result) {

        //Procesar la respuesta a la confirmación o cancelación de la colaboración
        if(result.equalsIgnoreCase("200") && isAdded()){

            //Mostrar mensaje de colaboración relizada
            Toast.makeText(getActivity(), getString(R.string.dialog_vc_notificado), Toast.LENGTH_LONG).show();

            //Notificar a la actividad actual
            notifyListener();

            //Cerrar el dialog
            dismiss();

        }else if(result.equalsIgnoreCase("400") && isAdded()){

            //La colaboración fue cancelada
            Toast.makeText(getActivity(), getString(R.string.dialog_vc_cancelada), Toast.LENGTH_LONG).show();

        }else if(result.equalsIgnoreCase("300") && isAdded()){

            //Saldo insuficiente
            Toast.makeText(getActivity(), getString(R.string.dialog_vc_no_enough), Toast.LENGTH_LONG).show();

        } else if(result.equalsIgnoreCase("500") && isAdded()){

            // Unlike "300", this reply opens a blocking alert instead of a toast.
            showInsufficientCredits();

        } else if(isAdded()){

            //Mostrar mensaje de error
            Toast.makeText(getActivity(), getString(R.string.e_response), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Required by CollabCallback. This dialog gets no replies through these two methods.
     */
    @Override
    public void onSaved(String result) {
        //No se requiere en este caso
    }

    @Override
    public void onListLoaded(String result) {
        //No se requiere en este caso
    }

}
