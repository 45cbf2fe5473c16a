/*
 * Lets a creator choose how many credits to spend promoting a chosen video, then passes the upload
 * to the host activity. onCreateView reads the video from the fragment arguments and the user from
 * shared preferences, then starts a DataLoadTask. Its benefits response, handled in onResult,
 * fills in the points, costs, slider limits, group code and collaboration code. When a seek bar
 * drag ends, totalCost and minCredits are set; the upload button then checks group, points and
 * cost before calling ElixirListener.uploadVideo. A found mention replaces the description that is
 * sent, and onThirdResult reports the server's upload outcome.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.DataLoadTask;
import helpers.IntParser;
import helpers.VideoPoolTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Colaboration flow to upload videos
 */
public class ElixirFragment extends Fragment implements DataLoadTask.ResultListener, VideoPoolTask.PoolResultListener {
    /**
     * Set once in onAttach(Context) when the host is a MainActivity; later attaches skip the
     * assignment while it is already non-null.
     */
    protected MainActivity mainActivity;
    /**
     * The host activity, cast in onAttach(Activity); it receives both the upload request and the
     * group-screen request.
     */
    private ElixirListener listener;
    private View rootView;
    private String userId;
    /**
     * These server values arrive as strings from the benefits response and are parsed only where a
     * number is needed; points drives the credit check on upload.
     */
    private String points;
    private String pendingCredits;
    private String maxCredits;
    /**
     * checkMention searches the description for this code, ignoring case.
     */
    private String collabCode;
    private String shareCost;
    private String evaluateCost;
    private String costPercentage;
    private String deliveryTime;
    /**
     * Only the value "1" lets an upload through; it stays null until onResult has run.
     */
    private String groupCode;
    private String videoId;
    private String videoTitle;
    private String description;
    private String imageLink;
    private String isNewVideo;
    private String videoCount;

    /**
     * Slider position times evaluation cost, recomputed when a drag ends; it must be positive for
     * an upload to be sent.
     */
    private int totalCost;
    private String defaultDeliveryCode;
    /**
     * Mirrors totalCost after each drag, so the points check compares against the chosen cost; it
     * is 0 before any drag.
     */
    private int minCredits;
    private int sliderValue;
    /**
     * When non-null, this text is sent as the description; checkMention or onFirstResult sets it.
     */
    private String mentionText;
    /**
     * Its current value is handed to the DataLoadTask constructor.
     */
    private boolean loading;

    private RelativeLayout layoutBar;
    private Button uploadButton;
    private TextView totalCostView;
    private TextView assignedCreditsView;
    private TextView deliveryTimeLabel;
    private TextView deliveryTimeView;
    private TextView prevCostView;
    private TextView titleView;
    private TextView videoTitleHeader;
    private TextView creditsHeaderView;
    private SeekBar discoverySeekBar;
    private Button changeGroupButton;

    private ImageView thumbnail;
    private SharedPreferences prefs;
    private String guideStep;
    private boolean fetched = false;
    private String position;

    private com.google.android.gms.analytics.Tracker tracker;

    /**
     * Static, so all instances share it; it holds the context from the latest attach of a new
     * instance to a MainActivity, and dialogs, toasts and preferences all use it.
     */
    private static Context appContext;

    /**
     * Interface to upload video wizard
     */
    public interface ElixirListener {
        /**
         * Launch upload video process
         */
        public void uploadVideo(String idVideo, String videoTitle, String imageLink, String descripcion, String precio, String isNewVideo, String numVideos, String delivery);

        /**
         * Open groups dialog
         */
        void openGroupsScreen();
    }

    /**
     * Launch upload video process
     */
    private void submitVideo(String idVideo, String videoTitle, String imagen, String mensaje, String precio, String inicio, String delivery) {
        // Forwards to the host; the count and delivery values sent come from the videoCount and
        // deliveryTime fields, filled in onCreateView and onResult.
        listener.uploadVideo(idVideo, videoTitle, imagen, mensaje, precio, inicio, videoCount, deliveryTime);
    }

    private void loadBenefits() {
        // Set before the task is built because the flag's value at this moment goes into the
        // task's constructor.
        loading = true;

        DataLoadTask dataTask = new DataLoadTask(appContext, layoutBar, loading);
        dataTask.listener = this;
        // The literal "1" is passed first, followed by the user id from preferences and the video
        // id from the arguments.
        dataTask.execute("1", userId, videoId);
    }

    private void showMentionNotFound() {
        AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
        alert.setTitle(getString(R.string.ac_titulo));
        alert.setMessage(getString(R.string.mencion_no_encontrada));
        // Not cancelable, so only the accept button closes it; that button's listener does nothing
        // beyond the default dismiss.
        alert.setCancelable(false);

        alert.setPositiveButton(getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.create();
        alert.show();
    }

    /**
     * Open groups dialog
     */
    private void openGroups() {
        listener.openGroupsScreen();
    }

    /**
     * Show error for a creator who don't belong to a group
     */
    private void showGroupError() {
        AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
        alert.setTitle(appContext.getString(R.string.dsv_alerta_error_grupo_titulo));
        alert.setMessage(appContext.getString(R.string.dsv_alerta_error_grupo));

        // Accepting sends the user to the groups screen through the host; cancel only closes the
        // dialog.
        alert.setPositiveButton(appContext.getString(R.string.ae_abrir_grupos), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openGroups();
            }
        });

        alert.setNegativeButton(appContext.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.create();
        alert.show();
    }

    private void showMentionDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
        alert.setTitle(appContext.getString(R.string.ac_titulo));
        alert.setMessage(appContext.getString(R.string.ac_descripcion));

        // Accepting runs checkMention against the description already held in memory; nothing is
        // fetched.
        alert.setPositiveButton(appContext.getString(R.string.ac_aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                checkMention();
            }
        });

        alert.setNegativeButton(appContext.getString(R.string.ac_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.create();
        alert.show();
    }

    /**
     * Looks for the collaboration code in the video description
     */
    private void checkMention() {
        String message = description;

        // A null description, or a fragment that is no longer attached, falls to the else branch,
        // which shows the not-found dialog only while still attached.
        if (isAdded() && message != null) {
            // Pattern.quote makes the code match literally, so regex characters in it have no
            // special meaning; for example, code "ab.c" matches "AB.C" but not "abxc".
            Pattern p = Pattern.compile(Pattern.quote(collabCode), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(message);
            if (m.find()) {
                // The stored text joins the code, a fixed label and the full description; the
                // upload click sends it instead of the plain description.
                mentionText = collabCode + "(Example code)" + message;
                Toast.makeText(appContext, appContext.getString(R.string.mencion_encontrada), Toast.LENGTH_LONG).show();
            } else {
                if (isAdded()) showMentionNotFound();
            }
        } else {
            if (isAdded()) showMentionNotFound();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_elixir, container, false);

        layoutBar = rootView.findViewById(R.id.layoutbar);
        totalCostView = rootView.findViewById(R.id.tv_costo_total);
        uploadButton = rootView.findViewById(R.id.btn_subir_video);
        assignedCreditsView = rootView.findViewById(R.id.tv_creditos_asignados);
        deliveryTimeView = rootView.findViewById(R.id.tv_tiempo_entrega);

        // Shows 0 until a drag sets a cost.
        totalCostView.setText("0");

        // onThirdResult writes the guide step back to this same preferences file.
        prefs = appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        position = prefs.getString("pos", "0");
        // onThirdResult checks this value and advances "2" to "1" after a successful upload.
        guideStep = prefs.getString("guia", "0");

        titleView = rootView.findViewById(R.id.titulo_elixir);
        thumbnail = rootView.findViewById(R.id.ip_miniatura);
        discoverySeekBar = rootView.findViewById(R.id.seekBarDescubrimiento);
        prevCostView = rootView.findViewById(R.id.prev_cost_desc);
        creditsHeaderView = rootView.findViewById(R.id.header_beneficio_creditos);
        videoTitleHeader = rootView.findViewById(R.id.header_beneficio_titulo_video);
        changeGroupButton = rootView.findViewById(R.id.btn_cambiar_grupo);
        deliveryTimeLabel = rootView.findViewById(R.id.tv_tiempo_entrega);

        //Datos estaticos del video seleccionado
        videoId = (getArguments() != null) ? getArguments().getString("id_video") : null;
        // Each argument falls back to null when no arguments Bundle was supplied; isNewVideo must
        // still be non-null, because it is compared directly below.
        isNewVideo = (getArguments() != null) ? getArguments().getString("boolean_nuevo") : null;
        videoTitle = (getArguments() != null) ? getArguments().getString("titulo_video") : null;
        description = (getArguments() != null) ? getArguments().getString("descripcion") : null;
        imageLink = (getArguments() != null) ? getArguments().getString("link_imagen") : null;
        videoCount = (getArguments() != null) ? getArguments().getString("num_videos") : null;

        videoTitleHeader.setText(videoTitle);

        //Carga miniatura
        com.squareup.picasso.Picasso imageLoader = com.squareup.picasso.Picasso.with(appContext);
        // Picasso loads the thumbnail asynchronously into the ImageView.
        imageLoader.load(imageLink).into(thumbnail);

        // Benefits are requested only while fetched is false. The response arrives in onResult.
        if (!fetched) loadBenefits();

        // A value of "0" marks an existing video, so the button shows the update label;
        // onThirdResult uses the same field to choose its success message.
        if (isNewVideo.equalsIgnoreCase("0")) {
            uploadButton.setText(getString(R.string.dsv_actualizar));
        }

        //Google Analytics
        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        // Passed as the delivery argument of submitVideo on every upload.
        defaultDeliveryCode = "5";

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Google Analytics
        tracker.setScreenName("Image~Elixir");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Listeners are attached on each resume rather than once in onCreateView; each call
        // replaces the listener set before.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points arrive as a string; 0 is passed as the fallback when parsing it.
                int points = IntParser.parseIntOr(ElixirFragment.this.points, 0);

                // Checks run in order: group membership, then enough points, then a positive cost.
                // groupCode is only assigned in onResult; until a benefits response has set it, the
                // user counts as outside a group.
                if (!"1".equalsIgnoreCase(groupCode)) {
                    showGroupError();
                } else if (points < minCredits) {
                    Toast.makeText(appContext, appContext.getString(R.string.toast_tutorial_e3), Toast.LENGTH_LONG).show();
                } else if (totalCost > 0) {
                    totalCostView.setText(String.valueOf(totalCost));

                    // A found mention text replaces the description sent to the host.
                    if (mentionText == null) {
                        submitVideo(videoId, videoTitle, imageLink, description, String.valueOf(totalCost), isNewVideo, defaultDeliveryCode);
                    } else {
                        submitVideo(videoId, videoTitle, imageLink, mentionText, String.valueOf(totalCost), isNewVideo, defaultDeliveryCode);
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.miss_desc), Toast.LENGTH_LONG).show();
                }
            }
        });

        discoverySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The latest progress is kept here and applied only when the touch ends, so costs are
            // not recomputed on every step of a drag.
            int progress = 0;

            // When Progress value changed.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                this.progress = progresValue;
            }

            // Notification that the user has started a touch gesture.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Notification that the user has finished a touch gesture
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sliderValue = progress;
                // Example: slider at 3 with evaluateCost "50" gives 3 × 50 = 150; if evaluateCost
                // cannot be parsed, the fallback 100 gives 300.
                totalCost = sliderValue * IntParser.parseIntOr(evaluateCost, 100); // 100 = Costo de evaluación de video

                int cost = totalCost;
                prevCostView.setText(sliderValue + "/" + maxCredits);
                // Keeping minCredits equal to the cost ties the click's points check to the
                // current selection.
                minCredits = cost;

                String costStr = String.valueOf(cost);
                // Shows the cost against the available points, for example "150 / 120".
                totalCostView.setText(costStr + " / " + points);
            }
        });


        changeGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroups();
            }
        });
    }

    /**
     * When fragment attaches to an activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ElixirListener; any other activity fails attachment with a
        // ClassCastException.
        if (activity instanceof ElixirListener) {
            listener = (ElixirListener) activity;
        } else {
            throw new ClassCastException(
                    activity.toString()
                            + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    /**
     * When fragment attaches to activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the first MainActivity attach is recorded; any other context leaves both fields
        // unchanged.
        if (mainActivity == null) {
            if (context instanceof MainActivity) {
                mainActivity = (MainActivity) context;
                this.appContext = context;
            }
        }
    }

    @Override
    public void onResult(String responseBody) {
        // A body of "0", or a detached fragment, skips parsing; in the "0" case the loading bar is
        // shown if the fragment is still attached.
        if (!responseBody.equalsIgnoreCase("0") && isAdded()) {

            try {
                JSONObject jObj = new JSONObject(responseBody);

                JSONArray jsonArray = jObj.getJSONArray("listar_beneficios");
                int count = jsonArray.length(); // get totalCount of all jsonObjects

                // Each element overwrites the same fields, so with several entries the last one's
                // values remain.
                for (int i = 0; i < count; i++) { // iterate through jsonArray
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    points = jsonObject.optString("PUNTOS");

                    String creditText = getString(R.string.tv_hb_creditos1) + " " + "<b>" + points + "</b>" + " " + getString(R.string.tv_hb_creditos2);
                    titleView.setText(Html.fromHtml(creditText));
                    pendingCredits = jsonObject.optString("C_PENDIENTE"); //Used to trigger mention flow
                    maxCredits = jsonObject.optString("MAX_CREDITOS"); //used to peg the slider bar
                    collabCode = jsonObject.optString("COLLAB_COD"); //Used for mention flow
                    shareCost = jsonObject.optString("COSTO_COMPARTIR");
                    evaluateCost = jsonObject.optString("COSTO_EVALUAR");
                    costPercentage = jsonObject.optString("COSTO_PORCENTAJE");
                    String duration = jsonObject.optString("DURACION");
                    deliveryTime = jsonObject.optString("TIEMPO_ENTREGA");
                    groupCode = jsonObject.optString("GRUPO"); //Check which group is this guy in

                    int intMax = IntParser.parseIntOr(maxCredits, 0);
                    String deliveryText = " " + "<b>" + getString(R.string.fe_titulo1) + "</b>" + "<p>" + getString(R.string.fe_desc) + "</p>";
                    deliveryTimeView.setText(Html.fromHtml(deliveryText));
                    // The slider runs from 0 to MAX_CREDITS; if that value cannot be parsed, the
                    // fallback gives a maximum of 0.
                    discoverySeekBar.setMax(intMax);

                    // A missing or literal "null" duration is shown as "0".
                    if (!isAdded() || duration == null || duration.equalsIgnoreCase("null"))
                        duration = "0";
                    assignedCreditsView.setText(duration);

                    // Resets the slider label to zero out of the maximum, matching a slider that
                    // has not been moved.
                    prevCostView.setText("0" + "/" + maxCredits);
                }

                // Runs after the loop, so it uses the pending flag of the last element; a value of
                // "1" opens the mention prompt.
                if (pendingCredits.equalsIgnoreCase("1") && isAdded()) {
                    showMentionDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (isAdded()) {
            layoutBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFirstResult(String responseBody) {
        // A null body is ignored and no dialog appears.
        if (responseBody != null) {
            String mention = null;

            try {
                JSONObject body = new JSONObject(responseBody);
                // Reads the description of the first entry under items, then snippet; a missing
                // level throws JSONException, which leaves mention null and leads to the not-found
                // dialog.
                mention = body.getJSONArray("items").getJSONObject(0).getJSONObject("snippet").optString("description");
                // Line breaks become spaces, so the stored mention is a single line.
                mention = mention.replace("\n", " ");
                mention = mention.replace("\r", " ");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isAdded() && mention != null) {
                // Searches literally and case-insensitively for a fixed word rather than
                // collabCode; on a match, the whole description becomes the mention text.
                Pattern p = Pattern.compile(Pattern.quote("playexample"), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(mention);

                if (m.find()) {
                    mentionText = mention;
                    Toast.makeText(appContext, appContext.getString(R.string.mencion_encontrada), Toast.LENGTH_LONG).show();
                } else {
                    if (isAdded()) showMentionNotFound();
                }

            } else {
                if (isAdded()) showMentionNotFound();
            }
        }
    }

    /**
     * Left empty; this response is not used here.
     */
    @Override
    public void onSecondResult(String responseBody) {

    }

    @Override
    public void onThirdResult(String responseBody) {
        // Only "1" counts as success; it shows a new-video or update message, depending on
        // isNewVideo, and returns to MainActivity.
        if (responseBody.equalsIgnoreCase("1") && isAdded()) {
            if (isNewVideo.equalsIgnoreCase("1") && isAdded()) {
                Toast.makeText(appContext, appContext.getString(R.string.toast_tutorial_ok), Toast.LENGTH_LONG).show();
            } else if (isAdded()) {
                Toast.makeText(appContext, appContext.getString(R.string.toast_tutorial_ok_actualiza), Toast.LENGTH_LONG).show();
            }

            // Moves the guide from step "2" to "1" in preferences; apply() writes asynchronously.
            if (guideStep.equalsIgnoreCase("2") && isAdded()) {
                prefs.edit().putString("guia", "1").apply();
            }

            // Starts a new MainActivity from the stored context; the fragment's own activity is
            // not finished here.
            startActivity(new Intent(appContext, MainActivity.class));
        } else if (responseBody.equalsIgnoreCase("2") && isAdded()) {
            Toast.makeText(appContext, appContext.getString(R.string.toast_tutorial_e2), Toast.LENGTH_LONG).show();
        } else if (responseBody.equalsIgnoreCase("3") && isAdded()) {
            Toast.makeText(appContext, appContext.getString(R.string.toast_tutorial_e3), Toast.LENGTH_LONG).show();
            Toast.makeText(appContext, appContext.getString(R.string.toast_tutorial_e3_2), Toast.LENGTH_LONG).show();
        } else if (responseBody.equalsIgnoreCase("4") && isAdded()) {
            Toast.makeText(appContext, appContext.getString(R.string.actualizar_destacado_error), Toast.LENGTH_LONG).show();
        } else if (isAdded()) {
            Toast.makeText(appContext, appContext.getString(R.string.e_response), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Left empty, like onSecondResult.
     */
    @Override
    public void onFourthResult(String responseBody) {

    }
}
