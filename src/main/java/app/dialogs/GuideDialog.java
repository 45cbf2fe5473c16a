package app.dialogs;

import android.app.Activity;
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
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

/**
 * Tutorial dialog whose "guia" argument ("m1" to "m5") picks the texts. The host activity must
 * implement GuideListener.
 */
public class GuideDialog extends DialogFragment {

    // Listener para el cambio en la habilitación del drawer
    private GuideListener listener;

    // Views
    private TextView titleText, descriptionText,
            step1Text, step2Text, closeButton;

    // Variables miembro
    private String guideStep, userId;
    private Context context;
    protected MainActivity mainActivity;
    private com.google.android.gms.analytics.Tracker tracker;

    // Variables miembro SharedPreferences
    SharedPreferences prefs;

    @Override
    // Este método es llamado para obtener el Layout del Fragment. En este caso,
    // obtenemos el layout dialog_guia.xml y ajustamos los textos según
    // el paso de la guía.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflamos la vista
        View view = inflater.inflate(R.layout.dialog_guia, null);

        // Con este código removemos el indicador de Título por default,
        // en cada Fragment ubicada en los Dialog
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Objetos de variables miembro
        this.guideStep = getArguments() != null ? getArguments().getString("guia") : null;
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // Obtenemos el id del usuario
        this.userId = prefs.getString("userid", null);

        // Referencias a las views
        titleText = (TextView) view.findViewById(R.id.dialog_vc_titulo);
        descriptionText = (TextView) view.findViewById(R.id.dialog_guia_desc);
        step1Text = (TextView) view.findViewById(R.id.texto_guia_paso1);
        step2Text = (TextView) view.findViewById(R.id.texto_guia_paso2);
        closeButton = (TextView) view.findViewById(R.id.dialog_vc_cerrar);
        TextView stepSeparatorText = (TextView) view.findViewById(R.id.texto_guia_separador);

        // Debug
        Log.d("GUIA", guideStep);

        // Obtenemos el tracker de la aplicación
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        // Modificamos los textos del tutorial para
        // mis videos
        if (guideStep.equalsIgnoreCase("m1")) {

            titleText.setText(getString(R.string.guia_titulo1));
            descriptionText.setText(getString(R.string.guia_desc1));
            step1Text.setText(getString(R.string.guia_opc1));
            step2Text.setVisibility(View.GONE);
        }

        else if (guideStep.equalsIgnoreCase("m2")) {

            titleText.setText(getString(R.string.guia_titulo2));
            descriptionText.setText(getString(R.string.guia_desc2));
            step1Text.setText(getString(R.string.guia_ok));
            stepSeparatorText.setVisibility(View.GONE);
            step2Text.setVisibility(View.GONE);
        }

        else if (guideStep.equalsIgnoreCase("m3")) {

            titleText.setText(getString(R.string.guia_titulo2));
            descriptionText.setText(getString(R.string.guia_desc3));
            step1Text.setText(getString(R.string.guia_opc2));
            step2Text.setVisibility(View.GONE);
        }

        else if (guideStep.equalsIgnoreCase("m4")) {

            titleText.setText(getString(R.string.guia_titulo4));
            descriptionText.setText(getString(R.string.guia_desc4));
            step1Text.setText(getString(R.string.guia_ok));
            stepSeparatorText.setVisibility(View.GONE);
            step2Text.setVisibility(View.GONE);
        }

        else if (guideStep.equalsIgnoreCase("m5")) {

            titleText.setText(getString(R.string.guia_titulo5));
            descriptionText.setText(getString(R.string.guia_desc5));
            step1Text.setText(getString(R.string.guia_ok));
            stepSeparatorText.setVisibility(View.GONE);
            step2Text.setVisibility(View.GONE);
        }


        return view;


    }

    @Override
    public void onResume() {

        // Llamado al anterior método
        super.onResume();

        // Each click advances the stored progress: m1 to "2", m2 to "3", m3 to "4", m4 to "0". Any
        // other step returns early, so the dialog stays open.
        step1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideStep.equalsIgnoreCase("m1")) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("guia").setAction("click").setLabel("Mis_videos").build());
                    // The preference is written with apply(), which persists asynchronously but
                    // updates in-memory reads at once.
                    prefs.edit().putString("guia", "2").apply();

                    // Desactivamos el drawer
                    disableNavigation();

                }
                else if (guideStep.equalsIgnoreCase("m2")) {

                    if (guideStep.equalsIgnoreCase("m2")) {
                        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                .setCategory("guia").setAction("click").setLabel("entiendo_mis_videos").build());
                        prefs.edit().putString("guia", "3").apply();
                    }
                }

                else if (guideStep.equalsIgnoreCase("m3")) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("guia").setAction("click").setLabel("como_conseguir_creditos").build());
                    prefs.edit().putString("guia", "4").apply();

                    // Llevamos al usuario a créditos
                    goToCredits();
                }

                else if (guideStep.equalsIgnoreCase("m4")) {
                    prefs.edit().putString("guia", "0").apply();
                }
                else {
                    return;
                }

                // Cerramos el dialog
                finishGuide();

            }
        });


        // When progress is not "0", closing asks for confirmation first. A missing preference
        // counts as "0" and closes directly.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prefs.getString("guia", "0").equalsIgnoreCase("0")) {
                    showSkipGuideDialog();
                } else {
                    dismiss();
                }
            }
        });
    }

    // Diálogo que verifica si el usuario quiere salir del tutorial
    private void showSkipGuideDialog() {

        // Cremos el builder
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(context);

        alert_builder.setTitle(getString(R.string.guia_alerta_titulo));
        alert_builder.setMessage(getString(R.string.guia_alerta_descripcion));

        // Accepting ends the guide by storing "0". The negative button does nothing, so the guide
        // dialog stays open.
        alert_builder.setPositiveButton(getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                prefs.edit().putString("guia", "0").apply();

                // Cerramos el dialog
                finishGuide();
            }
        });

        alert_builder.setNegativeButton(context.getString(R.string.cerrar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // Creamos el dialog
        alert_builder.create();

        // Lo mostramos
        alert_builder.show();
    }

    // Método que cierra el tutorial
    private void finishGuide() {
        // This clears the static flag on MainActivity. The close button's direct dismiss() path does not
        // reach here, so it leaves the flag set.
        MainActivity.guideActive = false;
        dismiss();
    }

    // Método que deshabilita la navegación
    // durante el guiado en videos
    private void disableNavigation() {
        // listener is assigned in onAttach(Activity) and is null before that runs.
        listener.setNavigationEnabled(false);
    }

    // Método que lleva al usuario a la
    // página de créditos
    private void goToCredits() {

        listener.openCreditsPage();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with ClassCastException when the host does not implement
        // GuideListener.
        if (!(activity instanceof GuideListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
        }
        listener = (GuideListener) activity;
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

    public interface GuideListener {

        // Habilita o deshabilita el drawer de navegación
        public void setNavigationEnabled(boolean value);

        // Lleva al usuario a créditos
        public void openCreditsPage();

    }

}
