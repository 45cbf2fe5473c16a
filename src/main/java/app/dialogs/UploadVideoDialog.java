package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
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
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.VideoPoolTask;

/**
 * Dialog for confirming that credits are spent to feature a video. The outcome arrives in
 * onThirdResult, and the host must implement UploadListener.
 */
public class UploadVideoDialog extends DialogFragment implements VideoPoolTask.PoolResultListener {

    // Listener para el cambio en la habilitación de las acciones
    private UploadListener listener;

    // Views
    private ImageView thumbnailView;
    private TextView titleText, descriptionText,
            videoTitleText, closeButton, acceptButton;

    // Variables miembro
    private String userId, videoId, videoTitle,
            videoDescription, thumbnailUrl,
            videoCount, creditsAmount, newFlag,
            problemFlag, guideStep, requestType;
    private Context context;
    protected MainActivity mainActivity;
    private com.google.android.gms.analytics.Tracker tracker;

    // Variables miembro SharedPreferences
    SharedPreferences prefs;

    @Override
    // Este método es llamado para obtener el Layout del Fragment. En este caso,
    // obtenemos el layout dialog_subir_video.xml y obtenemos las referencias
    // de los views con los datos del video.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflamos la vista
        View view = inflater.inflate(R.layout.dialog_subir_video, null);

        // Con este código removemos el indicador de Título por default,
        // en cada Fragment ubicada en los Dialog
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Objetos de variables miembro
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // Obtenemos el id del usuario
        this.userId = prefs.getString("userid", null);

        // Información de guía
        guideStep = prefs.getString("guia", "0");

        // Recibo argumentos
        this.videoId = getArguments() != null ? getArguments().getString("id_video") : null;
        this.thumbnailUrl = getArguments() != null ? getArguments().getString("miniatura") : null;
        this.videoTitle = getArguments() != null ? getArguments().getString("titulo") : null;
        this.videoDescription = getArguments() != null ? getArguments().getString("descripcion") : null;
        this.creditsAmount = getArguments() != null ? getArguments().getString("num_creditos") : null;
        this.videoCount = getArguments() != null ? getArguments().getString("num_videos") : null;
        this.newFlag = getArguments() != null ? getArguments().getString("nuevo") : null;
        this.problemFlag = getArguments() != null ? getArguments().getString("prob") : null;

        // Tipo de solicitud para consumir créditos
        this.requestType = "5";

        // Referencias a las views
        videoTitleText = (TextView) view.findViewById(R.id.dsv_titulo_video);
        thumbnailView = (ImageView) view.findViewById(R.id.dsv_imagen);
        titleText = (TextView) view.findViewById(R.id.dc_titulo);
        acceptButton = (TextView) view.findViewById(R.id.dsv_btn_aceptar);
        closeButton = (TextView) view.findViewById(R.id.dsv_btn_cerrar);
        descriptionText = (TextView) view.findViewById(R.id.dsv_descripcion);

        // Seteamos los objetos
        String detail;

        // Con "prob" en "1" se agregan los detalles adicionales;
        // el título depende de si se trata de un video nuevo o
        // de la actualización de un video destacado anterior
        if (problemFlag != null && problemFlag.equalsIgnoreCase("1")) {
            detail = getString(R.string.dsv_detalle1) + " <b> +" + creditsAmount + "</b> " + getString(R.string.dsv_detalle2) + "<br/><br/> <b>" + getString(R.string.dsv_detalle3) + "</b> " + getString(R.string.dsv_detalle4);
        }
        else {
            detail = getString(R.string.dsv_detalle1) + " <b> +" + creditsAmount + "</b> " + getString(R.string.dsv_detalle2);
        }
        // Html.fromHtml turns the <b> and <br/> tags into bold text and line breaks.
        descriptionText.setText(Html.fromHtml(detail));
        // newFlag "1" selects the title for a new video. Any other value selects the update title.
        if (newFlag.equalsIgnoreCase("1"))
            this.titleText.setText(context.getString(R.string.ad_descripcion));
        else
            this.titleText.setText(context.getString(R.string.ad_descripcion_actualiza));
        Picasso.with(context).load(thumbnailUrl).into(thumbnailView);
        videoTitleText.setText(videoTitle);

        // Obtenemos el tracker de la aplicación
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();


        return view;
    }

    @Override
    public void onResume() {

        // Llamado al anterior método
        super.onResume();

        // Registramos la pantalla
        tracker.setScreenName("Image~dialogValidarMencion");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Evento del botón de salvar en subir video
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consumeCredits(videoId, videoTitle, thumbnailUrl, videoDescription, creditsAmount);
            }
        });

        // Evento del botón de cancelar
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with ClassCastException when the host does not implement
        // UploadListener.
        if (!(activity instanceof UploadListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
        }
        listener = (UploadListener) activity;
    }


    private void consumeCredits(String videoId, String title, String thumbnail,
                                String description, String creditsNumber)
            {

        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("creditos").setAction("click").setLabel("consumio").build());

        VideoPoolTask task = new VideoPoolTask(getActivity());
        task.listener = this;

        // newFlag "1" sends operation "3" with nine parameters, and "0" sends operation "6" with
        // five. Any other value sends nothing and gives no feedback.
        if (newFlag.equalsIgnoreCase("1")) {

            // Codificamos el título y la descripción para que
            // aparezcan de manera perfecta en la URI para
            // consumir créditos
            String codedTitle = com.vdurmont.emoji.EmojiParser.parseToAliases(title);
            String descriptionCoded = com.vdurmont.emoji.EmojiParser.parseToAliases(description);

            // Recortamos la descripción
            if (descriptionCoded != null && descriptionCoded.length() > 50)
                descriptionCoded = descriptionCoded.substring(0, 50);

            task.execute("3", userId, videoId, codedTitle, thumbnail, descriptionCoded, videoCount, creditsAmount, requestType);
        }

        else if (newFlag.equalsIgnoreCase("0")) {
            task.execute("6", userId, videoId, creditsAmount, requestType);
        }
    }


    @Override
    public void onFirstResult(String result) {

    }

    @Override
    public void onSecondResult(String result) {

    }

    @Override
    public void onThirdResult(String result) {

        // Consumimos los créditos, y se termina el proceso
        if (result.equalsIgnoreCase("1") && isAdded()) {

            if (newFlag.equalsIgnoreCase("1"))
                Toast.makeText(context, context.getString(R.string.toast_tutorial_ok),
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, context.getString(R.string.toast_tutorial_ok_actualiza),
                        Toast.LENGTH_LONG).show();

            // Modificamos el guiado
            if (guideStep.equalsIgnoreCase("2"))
                prefs.edit().putString("guia", "1").apply();

            // Desactivamos las acciones
            disableActions();

            // Cerramos el dialog
            dismiss();
        }

        else if (result.equalsIgnoreCase("2") && isAdded()) {
            Toast.makeText(context, context.getString(R.string.toast_tutorial_e2),
                    Toast.LENGTH_LONG).show();
        }

        else if (result.equalsIgnoreCase("3") && isAdded()) {
            Toast.makeText(context, context.getString(R.string.toast_tutorial_e3),
                    Toast.LENGTH_LONG).show();
            Toast.makeText(context, context.getString(R.string.toast_tutorial_e3_2),
                    Toast.LENGTH_LONG).show();
        }

        // La actualización del destacado no fue posible
        else if (result.equalsIgnoreCase("4") && isAdded()) {
            Toast.makeText(context, context.getString(R.string.actualizar_destacado_error),
                    Toast.LENGTH_LONG).show();
        }

        else if (isAdded()) {
            showUploadError();
        }
    }

    @Override
    public void onFourthResult(String result) {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.mainActivity == null) {
            if (context instanceof MainActivity) {
                this.mainActivity = (MainActivity) context;
                this.context = context;
            }
        }
    }


    // Diálogo que muestra un error al usuario durante la subida
    private void showUploadError() {

        // Cremos el builder
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(context);

        alert_builder.setTitle(getString(R.string.ad_subirvideo_error_tit));
        alert_builder.setMessage(getString(R.string.ad_subirvideo_error_des));

        // Evitamos que el dialog se pueda cancelar
        alert_builder.setCancelable(false);

        alert_builder.setPositiveButton(getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });


        // Creamos el dialog
        alert_builder.create();

        // Lo mostramos
        alert_builder.show();
    }

    // Método para deshabilitar las acciones
    // del usuario
    private void disableActions() {
        listener.setActionsEnabled(false);
    }


    public interface UploadListener {

        // Habilita o deshabilita las acciones
        public void setActionsEnabled(boolean value);

    }

}
