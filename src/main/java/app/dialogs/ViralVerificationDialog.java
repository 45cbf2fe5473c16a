/*
 * Shows a video to the user for checking and sends back their verdict. onCreateView reads the
 * channel, video, platform, title, link and thumbnail from the arguments and the user id from
 * preferences, then fills the views. onResume wires the three verdict buttons and the link. Each
 * verdict button opens a confirmation alert that carries code 1, 2 or 3, and only that alert's
 * positive button sends the request through ViralTask. The task reports back to onResult, which
 * shows the outcome and closes the dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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

import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;
import com.squareup.picasso.Picasso;

import helpers.ViralTask;

public class ViralVerificationDialog extends DialogFragment implements ViralTask.ViralResultListener {

    /**
     * Assigned in onCreateView and given click listeners in onResume, so they must not be used
     * before the view exists.
     */
    private TextView titleView, correctButton, incorrectButton, brokenButton, linkView;
    private Context context;

    //Elementos
    private ImageView thumbnailView;

    //Parámetros del servicio
    private String channelId, videoId, userId, title, link, thumbnailUrl;
    /**
     * Argument value passed unchanged as the last parameter of the verification request.
     */
    private String platform;

    //Analytics
    private Tracker tracker;

    //Funcionamiento
    protected MainActivity mainActivity;

    /**
     * Needs the context stored by onAttach(Context), which is set only when the host is a MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's own root parameters are not applied against a
        // container.
        View view = inflater.inflate(R.layout.dialog_verifica_viralizacion, null);
        // Removes the dialog's title bar; it runs here, before DialogFragment installs the
        // returned view as the dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Each argument is null when there is no argument bundle or its key is absent.
        channelId = (getArguments() != null) ? getArguments().getString("id_canal") : null;
        link = (getArguments() != null) ? getArguments().getString("link_plataforma") : null;
        thumbnailUrl = (getArguments() != null) ? getArguments().getString("miniatura") : null;
        title = (getArguments() != null) ? getArguments().getString("titulo") : null;
        videoId = (getArguments() != null) ? getArguments().getString("id_video") : null;
        platform = (getArguments() != null) ? getArguments().getString("plataforma") : null;

        SharedPreferences preferences = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Null when no user id has been stored under this key.
        userId = preferences.getString("userid", null);

        linkView = (TextView)view.findViewById(R.id.dvv_link);
        correctButton = (TextView)view.findViewById(R.id.dvv_btn_correcto);
        incorrectButton = (TextView)view.findViewById(R.id.dvv_btn_incorrecto);
        brokenButton = (TextView)view.findViewById(R.id.dvv_btn_roto);
        titleView = (TextView)view.findViewById(R.id.dvv_titulo);

        thumbnailView = (ImageView)view.findViewById(R.id.dvv_imagen);

        // The placeholder image stays visible until the thumbnail finishes loading, and remains if
        // loading fails.
        Picasso.with(context).load(thumbnailUrl).placeholder(R.mipmap.no_image).into(thumbnailView);
        titleView.setText(title);

        if(link!=null){
            // Only whole-word matches change: "x/user/statuses/5" becomes
            // "x/user/mytweet/status/5", while "statusesX" is left as is. The rewritten value is
            // both shown and opened on click.
            link = link.replaceAll("\\bstatuses\\b", "mytweet/status");
        }
        linkView.setText(link);


        // Throws ClassCastException if the application object is not an AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName("Image~dialog_verifica_viralizacion");

        correctButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog(1);
            }
        });
        incorrectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog(2);
            }
        });

        brokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog(3);
            }
        });

        // Opens the link in whatever app handles ACTION_VIEW for it.
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);

                }catch(ActivityNotFoundException exception){
                    // If no app can open the link, the error is only logged and the dialog stays
                    // open.
                    exception.printStackTrace();
                }
            }
        });
    }

     @Override
     public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first attach to a MainActivity stores the context; any other host leaves
        // context null.
        if (this.mainActivity == null && context instanceof MainActivity) {
             this.mainActivity = (MainActivity) context;
             this.context = context;
        }

    }

    /**
     * Turns a button's option into a request code and a message, then asks for confirmation before
     * sending anything.
     */
    private void showFeedbackDialog(int option){

        String category = null;
        String description = null;

        // The three buttons pass 1, 2 and 3; any other option would leave both strings null.
        switch(option){

            case 1:

                category = "1";
                description = context.getString(R.string.dvv_alert_desc1);
                break;

            case 2:

                category = "2";
                description = context.getString(R.string.dvv_alert_desc2);
                break;


            case 3:

                category = "3";
                description = context.getString(R.string.dvv_alert_desc3);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.dvv_alert_titulo));
        builder.setMessage(description);

        // Copied into a final local because the anonymous listener below cannot capture category,
        // which is reassigned in the switch.
        final String selectedCode = category;

        final DialogInterface.OnClickListener dialogClickListener =  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                sendVerification(selectedCode);
            }
        };

        builder.setPositiveButton(getString(R.string.dialog_vc_notificar),dialogClickListener);
        // The negative button does nothing more than close the alert; no request is sent.
        builder.setNegativeButton(getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void sendVerification(String errorCode){

        ViralTask task = new ViralTask(context);
        task.listener = this;
        // Sends operation "3" with the user, channel, video, chosen code and platform, in that
        // order.
        task.execute("3", userId, channelId, videoId, errorCode, platform);
    }

    /**
     * Only exactly "200" counts as success and is shown between two strings. Either toast is
     * followed by closing the dialog. When isAdded() is false, the method returns without closing.
     */
    @Override
    public void onResult(String response) {

        if(response.length()<=3 && response.equals("200") && isAdded()){
            Toast.makeText(getActivity(), getString(R.string.dvv_toast_respuesta)+" "+response+" "+getString(R.string.title3), Toast.LENGTH_LONG).show();
        }else if(isAdded()){
            Toast.makeText(getActivity(), getString(R.string.e_response), Toast.LENGTH_LONG).show();
        }else{
            return;
        }

        // Reached after either message, so success and failure both close the dialog.
        dismiss();
    }
}
