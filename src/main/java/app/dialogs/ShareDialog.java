/*
 * Shows a share sheet for one video. onCreateView reads the video's id, title, URL, description
 * and image link from the arguments, reads the stored user id, and builds a default YouTube watch
 * link that fills both the visible link text and shareUrl. onResume wires the Messenger, WhatsApp,
 * cancel and copy-link views, each sending an analytics event. Both share buttons send a
 * plain-text intent built from the title and the current shareUrl. onSecondResult, the only
 * callback with a body, can replace shareUrl with a link from the task's result or close the
 * dialog.
 */
package app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.DestacadoTask;

public class ShareDialog extends DialogFragment implements DestacadoTask.DestacadoCallback {

    protected MainActivity mainActivity;
    /**
     * Set only in onAttach and only when the host is a MainActivity; every use below assumes that
     * host.
     */
    private Context context;

    private TextView messengerButton, whatsappButton, linkText,
            titleText, cancelButton;

    /**
     * shareUrl is read when a share button is clicked, not when the listener is set, so a link
     * that arrives later through onSecondResult is used by every click after it.
     */
    private String videoId, shareUrl,
            videoTitle, videoDescription,
            imageUrl, videoUrl,
            userId;

    private com.google.android.gms.analytics.Tracker tracker;

    com.facebook.share.widget.MessageDialog messengerShare;
    com.facebook.share.widget.ShareDialog facebookShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedData) {

        // Inflamos la vista
        View rootView = inflater.inflate(R.layout.dialog_compartir, null);
        // The window feature must be requested before the dialog's content is set, which is why it
        // happens here rather than after the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Recibo argumentos
        this.videoId = getArguments() != null ? getArguments().getString("id_video") : null;
        this.videoTitle = getArguments() != null ? getArguments().getString("titulo_video") : null;
        this.videoUrl = getArguments() != null ? getArguments().getString("url_video") : null;
        this.videoDescription = getArguments() != null ? getArguments().getString("descripcion") : null;
        this.imageUrl = getArguments() != null ? getArguments().getString("link_imagen") : null;

        // Views
        messengerButton = (TextView) rootView.findViewById(R.id.dialog_ia_email);
        whatsappButton = (TextView) rootView.findViewById(R.id.dialog_ia_whatsap);
        cancelButton = (TextView) rootView.findViewById(R.id.dialog_ia_cancelar);
        titleText = (TextView) rootView.findViewById(R.id.dc_titulo);
        linkText = (TextView) rootView.findViewById(R.id.dc_link);

        // Obtenemos el id de usuario
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // userId is null when no id is stored; Messenger sharing then only logs.
        userId = prefs.getString("userid", null);

        // Texto inicial
        titleText.setText(getString(R.string.dc_titulo1));

        // La url que utilizaremos por defecto
        linkText.setText("https://www.youtube.com/watch?v=" + videoId);
        // The default share link is the watch URL with videoId appended, the same text the link
        // view shows.
        shareUrl = "https://www.youtube.com/watch?v=" + videoId;

        MainActivity.prepareActivity(getActivity());
        facebookShare = new com.facebook.share.widget.ShareDialog(this);
        messengerShare = new com.facebook.share.widget.MessageDialog(this);

        // Obtenemos el tracker app
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        // Activamos el boton de whatsapp
        whatsappButton.setEnabled(true);

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, so coming back from Messenger or WhatsApp records another screen
        // view.
        tracker.setScreenName("Image~dialogCompartir");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Listeners are set here, after onCreateView has assigned the views; each resume replaces
        // the previous listener on the same view.
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("dialogCompartir", "Escuché messenger");
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("Action").setAction("CompartirMessenger").build());
                shareViaMessenger();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("dialogCompartir", "Entre");
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("Action").setAction("CompartirWhatsapp").build());
                shareViaWhatsapp();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtenemos el clipboardmanager
                ClipboardManager clipboardManager = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the link view shows right now: the default link, a link from
                // onSecondResult, or the error text.
                clipboardManager.setText(linkText.getText());
                Toast.makeText(context,
                        context.getString(R.string.general_copiar),
                        Toast.LENGTH_SHORT).show();
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("Action").setAction("click").setLabel("link_copiado").build());
            }
        });

    }

    /**
     * DestacadoCallback requires four callbacks; only the second has a body here.
     */
    @Override
    public void onFirstResult(String result) {

    }

    /**
     * "500" means the share limit was reached: a toast is shown and the dialog closes. A result
     * containing "#" carries the URL and the credit count. isAdded() guards each branch because
     * getString and the views need an attached fragment.
     */
    @Override
    public void onSecondResult(String result) {

        // Si se alcanzó el límite para compartir, se le notifica.
        if (result.equalsIgnoreCase("500") && isAdded()) {

            // Se cierra el dialog
            Toast.makeText(getActivity(),
                    getString(R.string.e_limite_compartir), Toast.LENGTH_LONG).show();
            dismiss();
        }
        // El resultado trae la url y los créditos separados por "#"
        else if (result != null && result.contains("#") && isAdded()) {

            // For example "X#15" splits into "X" as shareUrl and "15" as the credit count; any
            // parts after the second are ignored.
            String[] resultArray = result.split("#");
            shareUrl = resultArray[0]; // Url
            String creditos = resultArray[1]; // # de créditos

            // Habilitar el botón de whatsapp
            whatsappButton.setEnabled(true);

            // Restablecemos el título
            titleText.setText(getString(R.string.dc_titulo1));

            // Se le muestra la url para compartir
            linkText.setText(shareUrl);
        }

        else if (isAdded()) {
            // Any other result, such as one without "#", puts the same error text in both the
            // title and the link, so a later copy copies that text.
            titleText.setText(getString(R.string.notif_elixir_e1));
            linkText.setText(getString(R.string.notif_elixir_e1));
        }
    }

    @Override
    public void onThirdResult(String result) {

    }

    @Override
    public void onFourthResult(String result) {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Shows the completion toast for every request code and result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Facebook share", "LLegue aquí, pero no lo necesito");
        Toast.makeText(context,context.getString(R.string.proceso_terminado), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first MainActivity attachment is kept; later attachments leave mainActivity and
        // context unchanged.
        if (this.mainActivity == null) {
            if (context instanceof MainActivity) {
                this.mainActivity = (MainActivity) context;
                this.context = context;
            }
        }
    }

    private void shareViaMessenger() {

        // Needs both Messenger link sharing to be available and a stored user id; otherwise
        // nothing is sent and only a log line is written.
        if (com.facebook.share.widget.MessageDialog.canShow(com.facebook.share.model.ShareLinkContent.class) && userId != null)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The text is the share string, a space, the title, a colon, then the URL; a title
            // "Clip" gives "<share string> Clip:<url>".
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.text_dc_share) + " " + videoTitle + ":" + shareUrl);
            intent.setType("text/plain");
            // Limiting the intent to the Messenger package means startActivity throws
            // ActivityNotFoundException when no activity in it accepts the intent, which the catch
            // turns into a toast.
            intent.setPackage("com.facebook.orca");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                Toast.makeText(context, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Log.d("dialogCompartir", "No tienes msgr");
        }
    }

    private void shareViaWhatsapp() {
        // The install check runs first because this startActivity has no catch around it.
        if (isAppInstalled("com.whatsapp")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.text_dc_share) + " " + videoTitle + ":" + shareUrl);
            intent.setType("text/plain");
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else {
            Toast.makeText(context,
                    context.getString(R.string.app_no_instalada), Toast.LENGTH_LONG).show();
        }
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // Only whether the lookup throws matters; the returned info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
