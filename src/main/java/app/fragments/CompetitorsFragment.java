/*
 * Lets the user pick exactly four competitor thumbnails out of eight slots and sends them, with
 * the video id and the two min values from the fragment arguments, through ThumbnailTask. A
 * keyword search goes out through ThumbnailTask, and the JSON handled in onFirstResult is parsed
 * into ItemList and shown in the eight ImageViews. A tap picks a slot with the matching result's
 * image, and a long press picks it with a URL typed in a dialog. Both kinds of pick share state
 * through the selectedN flags, selectedCount and selectedUrls. The finish button gathers the
 * picked URLs and asks for confirmation, and the status string handled in onSecondResult picks the
 * toast and decides whether the host listener is told. Two counters kept in the "MyPrefsFile"
 * preferences limit searches: a general count and a use counter capped at three.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import helpers.ThumbnailTask;
import models.ItemList;

/**
 * Gets ThumbnailTask replies through the two callback methods below; each task created here sets
 * its listener field to this fragment before execute.
 */
public class CompetitorsFragment extends Fragment implements  ThumbnailTask.ThumbnailCallback {

    private EditText keywordsField;
    private TextView quotaView;
    private TextView videoQuotaView;
    private Button submitButton;
    private TextView finishButton;
    /**
     * One ImageView per result slot; slot n goes with competitors index n-1, selectedUrls index
     * n-1 and flag selectedN.
     */
    ImageView thumb1, thumb2, thumb3, thumb4, thumb5, thumb6, thumb7, thumb8;
    //validadores
    private boolean selected1=false, selected2=false, selected3=false, selected4=false,
            selected5=false,selected6=false,selected7=false,selected8=false;
    /**
     * Set in onAttach(Activity) from the host and used only by notifySuccess.
     */
    private OptimizerListener listener;
    /**
     * Filled in onCreateView from the arguments and preferences. userId, videoId, minOne and
     * minTwo all go out with the final request, and cost appears in the confirmation message.
     */
    private String videoId, cost, savedVideoId,title,userId,minOne,minTwo;
    Gson gson;
    protected MainActivity activity;
    private Context context;
    private View rootView;
    /**
     * Item list of the latest search reply that had at least eight items with an id. It is null
     * until such a reply arrives, and its first eight entries feed the slots.
     */
    public List<ItemList.Item> competitors;
    /**
     * selectedCount holds the number of picked slots plus one. It starts at 1 with nothing picked,
     * each pick adds one, each unpick removes one, and updateSelectionCount recomputes it the same
     * way. quotaUsed mirrors the "cuota" preference and quotaCount mirrors "cout_g".
     */
    private int selectedCount = 1, quotaUsed = 0, quotaCount;
    /**
     * Eight URLs indexed by slot. A URL is written on a tap pick or when the link dialog is
     * accepted, and unpicking does not clear it, so the finish handler filters the entries through
     * the flags.
     */
    private String[] selectedUrls;
    public CompetitorsFragment() {}

    /**
     * Picks a slot from a typed image URL instead of a search result. The callers set the slot's
     * flag and counter before this dialog opens, so cancelling it leaves the slot picked with no
     * new URL stored.
     */
    private void showLinkDialog(final int index) {
        AlertDialog.Builder linkDialog = new AlertDialog.Builder(context);
        linkDialog.setTitle(context.getString(R.string.op_comp_al_dlink_title));
        linkDialog.setMessage(context.getString(R.string.op_comp_al_dlink_desc));
        final EditText input = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(params);
        linkDialog.setView(input);
        // On accept, an empty entry only shows a toast; any other text is shown in the slot's view
        // and stored for the finish step.
        linkDialog.setPositiveButton(context.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String url = input.getText().toString();
                // The text is read through toString, and only the empty string is rejected, so a
                // value of spaces is accepted as a URL.
                if(url.equalsIgnoreCase("") || url==null){
                    Toast.makeText(context, getString(R.string.campo_blanco), Toast.LENGTH_LONG).show();
                }else {
                    // The typed URL also overwrites the thumbnail URL in the competitor model, if
                    // one is loaded, so this slot of competitors now points to it.
                    if (competitors != null && competitors.size() > index) {
                        competitors.get(index).getDetails().getThumbnails().getThumbnail().setUrl(url);
                    }
                    // Maps the slot index 0 to 7 to its ImageView and stores the URL at that same
                    // index of selectedUrls.
                    switch (index) {
                        case 0:
                            loadImage(url, thumb1);
                            storeUrl(0, url);
                        break;
                        case 1:
                            loadImage(url, thumb2);
                            storeUrl(1, url);
                            break;
                        case 2:
                            loadImage(url, thumb3);
                            storeUrl(2, url);
                            break;
                        case 3:
                            loadImage(url, thumb4);
                            storeUrl(3, url);
                            break;
                        case 4:
                            loadImage(url, thumb5);
                            storeUrl(4, url);
                            break;
                        case 5:
                            loadImage(url, thumb6);
                            storeUrl(5, url);
                            break;
                        case 6:
                            loadImage(url, thumb7);
                            storeUrl(6, url);
                            break;
                        case 7:
                            loadImage(url, thumb8);
                            storeUrl(7, url);
                            break;
                    }

                }
            }
        });
        linkDialog.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });
        linkDialog.create();
        linkDialog.show();
    }
    /**
     * Tells the host the request succeeded; listener must already have been set by onAttach.
     */
    private void notifySuccess() {
        listener.onOptimizationDone();
    }
    private void storeUrl(int position, String url) {
        selectedUrls[position] = url;
    }
    /**
     * Rebuilds selectedCount from the eight flags and sets the grayMenu background on each
     * unpicked slot. With k flags set, deselectedCount is 8 - k and selectedCount becomes 9 - (8 -
     * k) = k + 1. For example, three picks give 4, which matches the picks-plus-one meaning the
     * click handlers keep.
     */
    private void updateSelectionCount() {
        int deselectedCount = 0;
        if (!selected1) {
            thumb1.setBackgroundResource(R.color.grayMenu);
            selected1 = false;
            deselectedCount++;
        }
        if (!selected2) {
            thumb2.setBackgroundResource(R.color.grayMenu);
            selected2 = false;
            deselectedCount++;
        }
        if (!selected3) {
            thumb3.setBackgroundResource(R.color.grayMenu);
            selected3 = false;
            deselectedCount++;
        }
        if (!selected4) {
            thumb4.setBackgroundResource(R.color.grayMenu);
            selected4 = false;
            deselectedCount++;
        }
        if (!selected5) {
            thumb5.setBackgroundResource(R.color.grayMenu);
            selected5 = false;
            deselectedCount++;
        }
        if (!selected6) {
            thumb6.setBackgroundResource(R.color.grayMenu);
            selected6 = false;
            deselectedCount++;
        }
        if (!selected7) {
            thumb7.setBackgroundResource(R.color.grayMenu);
            selected7 = false;
            deselectedCount++;
        }
        if (!selected8) {
            thumb8.setBackgroundResource(R.color.grayMenu);
            selected8 = false;
            deselectedCount++;
        }
        selectedCount = 9 - deselectedCount;
        if (selectedCount == 0) {
            selectedCount = 1;
        }
        Log.e("optCompetidores", "Contador final" + this.selectedCount);
    }
    /**
     * Asks the user to confirm spending cost, which comes from the arguments, before the four
     * chosen URLs are sent; only the accept button goes on to submitSelection.
     */
    private void showConfirmDialog(final String selectedUrl1, final String selectedUrl2, final String selectedUrl3, final String selectedUrl4) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle(context.getString(R.string.op_comp_alert_titulo));
        confirmDialog.setMessage(context.getString(R.string.op_comp_alert_desc) + " "+ cost + " " +context.getString(R.string.puntos_bolsa_2) );
        confirmDialog.setPositiveButton(context.getString(R.string.ad_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitSelection(selectedUrl1, selectedUrl2, selectedUrl3, selectedUrl4);

            }
        });
        confirmDialog.setNegativeButton(context.getString(R.string.ad_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });
        confirmDialog.create();
        confirmDialog.show();
    }
    /**
     * Starts the request with the code "5", the user id from preferences, the video id and both
     * min values, then the four URLs in slot order; the outcome comes back through this fragment's
     * callbacks.
     */
    private void submitSelection(final String selectedUrl1, final String selectedUrl2, final String selectedUrl3, final String selectedUrl4) {
        ThumbnailTask optimizationTask = new ThumbnailTask(context);
        optimizationTask.listener = this;
        optimizationTask.execute("5", userId, videoId,minOne,minTwo,selectedUrl1,selectedUrl2,selectedUrl3,selectedUrl4);
    }

    /**
     * Sends the keywords to ThumbnailTask with the code "4"; the reply reaches this fragment
     * through its callbacks.
     */
    private void fetchCompetitors(String query) {
        ThumbnailTask task = new ThumbnailTask(context);
        task.listener = this;
        task.execute("4", query);
    }
    /**
     * Requests details for the video named in the arguments with the code "8". It is called once
     * from onCreateView, where videoId is null if the fragment had no arguments.
     */
    private void fetchVideoInfo(String videoId) {
        Log.e("OptCompetencia", "id_VIDEO: "+videoId);
        ThumbnailTask task = new ThumbnailTask(context);
        task.listener = this;
        task.execute("8", videoId);
    }
    /**
     * Fills each unpicked slot with the thumbnail at the same index, so picked slots keep the
     * image chosen earlier across a new search. It then spends one unit of the general count:
     * quotaCount drops by one, is saved under "cout_g" and is shown. This settles the number the
     * submit handler displayed ahead of time; for example, a count of 5 is shown as 4 on submit
     * and becomes 4 in storage here.
     */
    private void showThumbnails() {
        // Slots are filled only when at least eight results are present; with fewer, only the
        // toast shows and the count below is still spent.
        if (competitors != null && competitors.size() >= 8) {
            Toast.makeText(getActivity(), getString(R.string.loading_thumbns), Toast.LENGTH_LONG).show();
            if (!selected1) {loadImage(competitors.get(0).getDetails().getThumbnails().getThumbnail().getUrl(), thumb1);}
            if (!selected2) {loadImage(competitors.get(1).getDetails().getThumbnails().getThumbnail().getUrl(), thumb2);}
            if (!selected3) {loadImage(competitors.get(2).getDetails().getThumbnails().getThumbnail().getUrl(), thumb3);}
            if (!selected4) {loadImage(competitors.get(3).getDetails().getThumbnails().getThumbnail().getUrl(), thumb4);}
            if (!selected5) {loadImage(competitors.get(4).getDetails().getThumbnails().getThumbnail().getUrl(), thumb5);}
            if (!selected6) {loadImage(competitors.get(5).getDetails().getThumbnails().getThumbnail().getUrl(), thumb6);}
            if (!selected7) {loadImage(competitors.get(6).getDetails().getThumbnails().getThumbnail().getUrl(), thumb7);}
            if (!selected8) {loadImage(competitors.get(7).getDetails().getThumbnails().getThumbnail().getUrl(), thumb8);}
        } else {
            Toast.makeText(getActivity(), getString(R.string.loading_thumbns), Toast.LENGTH_LONG).show();
        }
        quotaCount -= 1;
        // apply() writes in the background; later checks read the in-memory quotaCount, not the
        // preference.
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putInt("cout_g", quotaCount).apply();
        if (quotaView != null) { quotaView.setText(" "+quotaCount); }
    }
    /**
     * Inflates the layout, reads the arguments and stored preferences, starts the video info
     * request, and wires the submit and finish buttons and the eight slots. context must already
     * be set by onAttach(Context), which sets it only for a MainActivity host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_optimizador_paso2, container, false);
        // Each of these values is null when getArguments() returns null.
        title = (getArguments() != null) ? getArguments().getString("titulo") : null;
        cost = (getArguments() != null) ? getArguments().getString("costo") : null;
        videoId = (getArguments() != null) ? getArguments().getString("id_video") : null;
        minOne = (getArguments() != null) ? getArguments().getString("min1") : null;
        minTwo = (getArguments() != null) ? getArguments().getString("min2") : null;

        keywordsField = rootView.findViewById(R.id.et_fops_keywords);
        quotaView = rootView.findViewById(R.id.et_fops_cuotas);
        videoQuotaView = rootView.findViewById(R.id.et_fops_cuotas_video);
        submitButton = rootView.findViewById(R.id.button2);
        finishButton = rootView.findViewById(R.id.btn_fopd_finalizar);
        // Persistent state lives in the "MyPrefsFile" preferences; missing keys give null for the
        // strings and 0 for the counters.
        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        quotaCount = prefs.getInt("cout_g", 0);
        savedVideoId = prefs.getString("videoid", null);
        quotaUsed = prefs.getInt("cuota", 0);
        quotaView.setText(" "+quotaCount);
        // Shows how many of the three allowed searches remain; a stored "cuota" of 1 displays 2.
        videoQuotaView.setText(" "+(3-quotaUsed));
        thumb1 = rootView.findViewById(R.id.fo_img1);
        thumb2 = rootView.findViewById(R.id.fo_img2);
        thumb3 = rootView.findViewById(R.id.fo_img3);
        thumb4 = rootView.findViewById(R.id.fo_img4);
        thumb5 = rootView.findViewById(R.id.fo_img5);
        thumb6 = rootView.findViewById(R.id.fo_img6);
        thumb7 = rootView.findViewById(R.id.fo_img7);
        thumb8 = rootView.findViewById(R.id.fo_img8);
        Log.e("OptCompet","Pregunté por: "+videoId);
        fetchVideoInfo(videoId);
        gson = new Gson();
        // One entry per slot, all null until a URL is stored; the finish handler loops over this
        // array's length, which is eight.
        selectedUrls = new String[8];

        // A search runs only with non-empty keywords, enough picked slots and both counters
        // available; the branches are tested in this order, so the first failing rule decides the
        // toast.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Opt_competidores", "Cuotas "+quotaCount);
                String keywords = keywordsField.getText().toString();
                if(keywords.equalsIgnoreCase("") || keywords==null){
                    Toast.makeText(context,getString(R.string.campo_blanco),Toast.LENGTH_LONG).show();
                }else{

                    // selectedCount is picks plus one, so this needs three picks. With two picks
                    // it is 3 and the error shows; with three it is 4 and the counter checks
                    // follow.
                    if(selectedCount<4){
                        Toast.makeText(context,getString(R.string.oc_error_4_videos),Toast.LENGTH_LONG).show();
                    }else if (quotaUsed < 3 && quotaCount > 0) {
                        // the stored count is decremented once the results arrive
                        quotaView.setText(" "+(quotaCount - 1));
                        // The use counter is raised and saved before the request is sent, so the
                        // search counts against the limit of three whatever the reply is.
                        quotaUsed += 1;
                        videoQuotaView.setText(" "+(3-quotaUsed));
                        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putInt("cuota", quotaUsed).apply();
                        // The previous result stays until a new one replaces it. Picked slots keep
                        // their image and stored URL, and updateSelectionCount then rebuilds
                        // selectedCount from the flags.
                        updateSelectionCount();
                        fetchCompetitors(keywords);
                    } else if(quotaUsed >=3){
                        // The use counter is tested before the general count, so this message wins
                        // when both are spent.
                        Toast.makeText(context,getString(R.string.oc_cuotas_error),Toast.LENGTH_LONG).show();
                    }else if(quotaCount>0){
                        // nothing to show in this case
                    }else{
                        // Reached when the use counter still allows a search but the general count
                        // is zero or below.
                        Toast.makeText(context,getString(R.string.oc_cuotas_error2),Toast.LENGTH_LONG).show();
                    }

                }

            }
        });
        // Collects the URLs of picked slots in slot order, skipping a picked slot with no stored
        // URL, such as a long press whose dialog was cancelled. Only exactly four collected URLs
        // open the confirmation; any other number shows the toast. The slot handlers allow at most
        // four picks, so the four-entry array is never written past its end.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies the flags in slot order so the loop can test them by index next to
                // selectedUrls.
                Boolean[] booleanArray = {selected1,selected2,selected3,selected4,selected5,selected6,selected7,selected8};
                String[] mandarArreglo = new String[4];
                int truthCounter =0;
                int id_arreglo = 0;
                for (int i = 0; i < selectedUrls.length; i++) {
                    if(booleanArray[i] && selectedUrls[i] !=null){
                        Log.d("OptCompetidores","El valor del arreglo es: " +selectedUrls[i]);
                        mandarArreglo[id_arreglo] = selectedUrls[i];
                        id_arreglo+=1;
                        truthCounter++;
                    }
                }

                // For example, four picked slots where one came from a cancelled link dialog give
                // truthCounter 3, so the toast shows instead of the dialog.
                if(truthCounter==4){
                    Log.d("OptCompetidores", "pulsado 4 veces");
                    showConfirmDialog(mandarArreglo[0],mandarArreglo[1],mandarArreglo[2],mandarArreglo[3]);
                }else{
                    Log.d("OptCompetidores", "pulsado"+truthCounter);
                    Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min),Toast.LENGTH_LONG).show();
                }


            }
        });

        thumb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no search result loaded yet there is nothing to pick from.
                if (!selected1 && competitors == null) { return; }
                // An unpicked slot is picked only while selectedCount is at most 4, that is, with
                // at most three other picks. With three picks the count is 4, the pick goes
                // through and the count becomes 5. The next tap on an unpicked slot then fails
                // this test and reaches the toast. Tapping a picked slot unpicks it and greys it,
                // and its stored URL stays in place.
                if (!selected1 && selectedCount <= 4) {
                    thumb1.setBackgroundColor(Color.GREEN);
                    // Index 0 of competitors must exist; the null check above is enough because
                    // competitors is only ever set to a list of at least eight items.
                    loadImage(competitors.get(0).getDetails().getThumbnails().getThumbnail().getUrl(), thumb1);
                    storeUrl(0, competitors.get(0).getDetails().getThumbnails().getThumbnail().getUrl());
                    selected1 = true;
                    selectedCount++;
                } else {
                    if (selectedCount >= 4 && !selected1) {
                        Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                    } else {
                        thumb1.setBackgroundColor(Color.GRAY);
                        selected1 = false;
                        selectedCount--;
                    }
                }
            }
        });

        // Picks slot 1 from a typed URL, so it works even before any search has loaded. The flag
        // and counter change at once, before the dialog is answered. A long press on a picked slot
        // does nothing. Returning true consumes the event, so the tap handler does not also fire.
        thumb1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selected1 && selectedCount <= 4) {
                    thumb1.setBackgroundColor(Color.GREEN);
                    showLinkDialog(0);
                    selected1 = true;
                    selectedCount++;
                } else if (selectedCount >= 4 && !selected1) {
                    Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Slot 2 follows the same rules as slot 1, reading competitors and selectedUrls at index
        // 1.
        thumb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selected2 && competitors == null) { return; }
                if (!selected2 && selectedCount <= 4) {
                    thumb2.setBackgroundColor(Color.GREEN);
                    loadImage(competitors.get(1).getDetails().getThumbnails().getThumbnail().getUrl(), thumb2);
                    storeUrl(1, competitors.get(1).getDetails().getThumbnails().getThumbnail().getUrl());
                    selected2 = true;
                    selectedCount++;
                } else {
                    if (selectedCount >= 4 && !selected2) {
                        Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                    } else {
                        thumb2.setBackgroundColor(Color.GRAY);
                        selected2 = false;
                        selectedCount--;
                    }
                }
            }
        });

        // Same as slot 1's long press, with the dialog writing index 1.
        thumb2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selected2 && selectedCount <= 4) {
                    thumb2.setBackgroundColor(Color.GREEN);
                    showLinkDialog(1);
                    selected2 = true;
                    selectedCount++;
                } else if (selectedCount >= 4 && !selected2) {
                    Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Slot 3 follows the same rules as slot 1, with index 2.
        thumb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selected3 && competitors == null) { return; }
                if (!selected3 && selectedCount <= 4) {
                    thumb3.setBackgroundColor(Color.GREEN);
                    loadImage(competitors.get(2).getDetails().getThumbnails().getThumbnail().getUrl(), thumb3);
                    storeUrl(2, competitors.get(2).getDetails().getThumbnails().getThumbnail().getUrl());
                    selected3 = true;
                    selectedCount++;
                } else {
                    if (selectedCount >= 4 && !selected3) {
                        Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                    } else {
                        thumb3.setBackgroundColor(Color.GRAY);
                        selected3 = false;
                        selectedCount--;
                    }
                }
            }
        });

        thumb3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selected3 && selectedCount <= 4) {
                    thumb3.setBackgroundColor(Color.GREEN);
                    showLinkDialog(2);
                    selected3 = true;
                    selectedCount++;
                } else if (selectedCount >= 4 && !selected3) {
                    Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Slot 4 follows the same rules as slot 1, with index 3.
        thumb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selected4 && competitors == null) { return; }
                if (!selected4 && selectedCount <= 4) {
                    thumb4.setBackgroundColor(Color.GREEN);
                    loadImage(competitors.get(3).getDetails().getThumbnails().getThumbnail().getUrl(), thumb4);
                    storeUrl(3, competitors.get(3).getDetails().getThumbnails().getThumbnail().getUrl());
                    selected4 = true;
                    selectedCount++;
                } else {
                    if (selectedCount >= 4 && !selected4) {
                        Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                    } else {
                        thumb4.setBackgroundColor(Color.GRAY);
                        selected4 = false;
                        selectedCount--;
                    }
                }
            }
        });

        thumb4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selected4 && selectedCount <= 4) {
                    thumb4.setBackgroundColor(Color.GREEN);
                    showLinkDialog(3);
                    selected4 = true;
                    selectedCount++;
                } else if (selectedCount >= 4 && !selected4) {
                    Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Slot 5 follows the same rules as slot 1, with index 4.
        thumb5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selected5 && competitors == null) { return; }
                if (!selected5 && selectedCount <= 4) {
                    thumb5.setBackgroundColor(Color.GREEN);
                    loadImage(competitors.get(4).getDetails().getThumbnails().getThumbnail().getUrl(), thumb5);
                    storeUrl(4, competitors.get(4).getDetails().getThumbnails().getThumbnail().getUrl());
                    selected5 = true;
                    selectedCount++;
                } else {
                    if (selectedCount >= 4 && !selected5) {
                        Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                    } else {
                        thumb5.setBackgroundColor(Color.GRAY);
                        selected5 = false;
                        selectedCount--;
                    }
                }
            }
        });

        thumb5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selected5 && selectedCount <= 4) {
                    thumb5.setBackgroundColor(Color.GREEN);
                    showLinkDialog(4);
                    selected5 = true;
                    selectedCount++;
                } else if (selectedCount >= 4 && !selected5) {
                    Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        // Slot 6 follows the same rules as slot 1, with index 5.
        thumb6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selected6 && competitors == null) { return; }
                if (!selected6 && selectedCount <= 4) {
                    thumb6.setBackgroundColor(Color.GREEN);
                    loadImage(competitors.get(5).getDetails().getThumbnails().getThumbnail().getUrl(), thumb6);
                    storeUrl(5, competitors.get(5).getDetails().getThumbnails().getThumbnail().getUrl());
                    selected6 = true;
                    selectedCount++;
                } else {
                    if (selectedCount >= 4 && !selected6) {
                        Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                    } else {
                        thumb6.setBackgroundColor(Color.GRAY);
                        selected6 = false;
                        selectedCount--;
                    }
                }
            }
        });
        thumb6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selected6 && selectedCount <= 4) {
                    thumb6.setBackgroundColor(Color.GREEN);
                    showLinkDialog(5);
                    selected6 = true;
                    selectedCount++;
                } else if (selectedCount >= 4 && !selected6) {
                    Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Slot 7 follows the same rules as slot 1, with index 6.
        thumb7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selected7 && competitors == null) { return; }
                if (!selected7 && selectedCount <= 4) {
                    thumb7.setBackgroundColor(Color.GREEN);
                    loadImage(competitors.get(6).getDetails().getThumbnails().getThumbnail().getUrl(), thumb7);
                    storeUrl(6, competitors.get(6).getDetails().getThumbnails().getThumbnail().getUrl());
                    selected7 = true;
                    selectedCount++;
                } else {
                    if (selectedCount >= 4 && !selected7) {
                        Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                    } else {
                        thumb7.setBackgroundColor(Color.GRAY);
                        selected7 = false;
                        selectedCount--;
                    }
                }
            }
        });

        thumb7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selected7 && selectedCount <= 4) {
                    thumb7.setBackgroundColor(Color.GREEN);
                    showLinkDialog(6);
                    selected7 = true;
                    selectedCount++;
                } else if (selectedCount >= 4 && !selected7) {
                    Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Slot 8 follows the same rules as slot 1, with index 7, the last index showThumbnails
        // fills.
        thumb8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selected8 && competitors == null) { return; }
                if (!selected8 && selectedCount <= 4) {
                    thumb8.setBackgroundColor(Color.GREEN);
                    loadImage(competitors.get(7).getDetails().getThumbnails().getThumbnail().getUrl(), thumb8);
                    storeUrl(7, competitors.get(7).getDetails().getThumbnails().getThumbnail().getUrl());
                    selected8 = true;
                    selectedCount++;
                } else {
                    if (selectedCount >= 4 && !selected8) {
                        Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                    } else {
                        thumb8.setBackgroundColor(Color.GRAY);
                        selected8 = false;
                        selectedCount--;
                    }
                }
            }
        });

        // Same as slot 1's long press, with the dialog writing index 7.
        thumb8.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selected8 && selectedCount <= 4) {
                    thumb8.setBackgroundColor(Color.GREEN);
                    showLinkDialog(7);
                    selected8 = true;
                    selectedCount++;
                } else if (selectedCount >= 4 && !selected8) {
                    Toast.makeText(getActivity(), getString(R.string.fopd_exeso_min), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });




        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Requires the host activity to implement OptimizerListener and throws ClassCastException
     * otherwise; the host is kept as the listener for notifySuccess.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OptimizerListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.InterfazOptmizadorSubir");
        }
        listener = (OptimizerListener) activity;
    }
    /**
     * Keeps the host as both activity and context only if it is a MainActivity and none was kept
     * before. Dialogs, preference access and most toasts in this class go through context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null && context instanceof MainActivity) {
            this.activity = (MainActivity) context;
            this.context = context;
        }
    }


    //Interfaz para mensajes
    public interface OptimizerListener{
        /**
         * Implemented by the host and called from notifySuccess when the status is "200".
         */
        void onOptimizationDone();
    }

    /**
     * Parses the reply as an ItemList, drops items without an id and shows the list only if at
     * least eight remain; otherwise competitors and the slots keep their earlier content.
     */
    @Override
    public void onFirstResult(String result) {


        ItemList itemList = gson.fromJson(result, ItemList.class);

        int limite = 0;
        // limite ends equal to the number of items kept, since a removed item adds -1 and then +1.
        // For ids [a, null, b]: i=0 counts a (1); i=1 removes the null, steps back and limite
        // stays 1; i=1 again counts b (2).
        for(int i=0; i<itemList.getItems().size(); i++){
            if(itemList.getItems().get(i).getId()==null){
                itemList.getItems().remove(i);
                // stay on the same position, the next item moved into it
                i--;
                limite--;
            }
            limite++;
        }
        // Eight is the number of slots; showThumbnails and the tap handlers read indexes 0 to 7.
        if(limite >= 8){
            competitors = itemList.getItems();
            showThumbnails();
        }else{
            Toast.makeText(context,getString(R.string.op_comp_insuficiente),Toast.LENGTH_LONG).show();
        }


    }


    // Loads an image into an ImageView, with a placeholder
    public void loadImage(String id, ImageView target) {
        // Picasso loads the image asynchronously and shows the no_image placeholder until it
        // arrives. The id parameter is an image URL, either from a search result or typed in the
        // link dialog.
        Picasso.with(context)
                .load(id)
                // opcionalmente poné un placeholder con estas líneas
                .placeholder(R.mipmap.no_image)
                .into(target);
    }

    /**
     * Maps the status string to a toast. "200" also notifies the host, "202" and "404" only show
     * their messages, and any other text shows a generic error and relabels the finish button. A
     * null result does nothing.
     */
    @Override
    public void onSecondResult(String optResult) {

        if (optResult != null) {
            Log.d("OptFinal", optResult);
            if (optResult.equalsIgnoreCase("200")) {

                Toast.makeText(context, getString(R.string.op_comp_sucess), Toast.LENGTH_LONG).show();
                notifySuccess();
            } else if (optResult.equalsIgnoreCase("202")) {
                Toast.makeText(context, getString(R.string.op_comp_fail), Toast.LENGTH_LONG).show();
            } else if(optResult.equalsIgnoreCase("404")) {
                Toast.makeText(context, getString(R.string.op_comp_credits), Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(context, getString(R.string.e_response), Toast.LENGTH_LONG).show();
                // Only this unexpected-reply branch changes the finish button's label.
                finishButton.setText(getString(R.string.btn_fo_paso2));
            }
        }
    }
    }
