/*
 * Shows a fixed, grouped help list built from string resources and lets the user open any entry as
 * an alert or contact support directly. loadItems fills titles and itemsByTitle and hands both to
 * GroupedListAdapter for the ExpandableListView. onResume wires the child click, which reads an
 * entry's title, subtitle and extra flag from the adapter and passes them to showAlert. Entries
 * flagged true, and the contact button, call the host's ContactListener. The host must implement
 * ContactListener and be a MainActivity, because onAttach stores both the listener and the context
 * that dialogs and the adapter use.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import androidx.fragment.app.Fragment;


import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.GroupedListAdapter;

import models.SupportItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportFragment extends Fragment {

    private ArrayList<String> titles;
    private Map<String, List<SupportItem>> itemsByTitle;
    private ExpandableListView expandableList;
    private GroupedListAdapter adapter;
    private Context context;
    private View rootView;
    private ContactListener listener;
    private Button contactButton;
    protected MainActivity mainActivity;

    public interface ContactListener {
        void onContactRequested();
    }

    /**
     * With extraState true, the dialog is cancelable and offers a contact button plus cancel. With
     * false, it cannot be cancelled, has only an acknowledge button, and a null label is passed
     * for the negative button. The positive handler checks the same flag, so only flagged entries
     * lead to contactSupport.
     */
    private void showAlert(String title, String info, Boolean extraState){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(info);

        final String POSITIVE,NEGATIVE;

        if(extraState){
            builder.setCancelable(true);
            POSITIVE = getString(R.string.alerta_sup_contactar);
            NEGATIVE = getString(R.string.ad_cancelar);
        }else{
            builder.setCancelable(false);
            NEGATIVE =  null;
            POSITIVE = getString(R.string.ad_entiendo);
        }
        builder.setPositiveButton(POSITIVE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(extraState){
                    contactSupport();
                }
            }
        });
        builder.setNegativeButton(NEGATIVE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        builder.create();
        builder.show();
    }

    /**
     * Group order follows the order in which titles are added, and each group's list is stored
     * under its title text. Titles must therefore differ, or a later put replaces an earlier
     * group. Every group ends with the same asup_otro entry flagged true, so each group offers a
     * way to contact support. Because this method only appends, it must run on empty collections.
     */
    private void loadItems(){

        List<SupportItem> reproductor = new ArrayList<>();
        List<SupportItem> videos = new ArrayList<>();
        List<SupportItem> visitas = new ArrayList<>();
        List<SupportItem> puntos = new ArrayList<>();
        List<SupportItem> regalos = new ArrayList<>();

        titles.add(getString(R.string.asup_visitas));
        titles.add(getString(R.string.asup_Reproductor));
        titles.add(getString(R.string.asup_videos));
        titles.add(getString(R.string.asup_puntos));
        titles.add(getString(R.string.asup_regalo));


        visitas.add(new SupportItem(getString(R.string.asup_visitas_p1),getString(R.string.asup_visitas_r1),false));
        visitas.add(new SupportItem(getString(R.string.asup_visitas_p2),getString(R.string.asup_visitas_r2),false));
        visitas.add(new SupportItem(getString(R.string.asup_visitas_p3),getString(R.string.asup_visitas_r3),true));
        visitas.add(new SupportItem(getString(R.string.asup_otro_p1),getString(R.string.asup_otro_r1),true));

        reproductor.add(new SupportItem(getString(R.string.asup_Reproductor_p1),getString(R.string.asup_Reproductor_r1),false));
        reproductor.add(new SupportItem(getString(R.string.asup_Reproductor_p2),getString(R.string.asup_Reproductor_r2),false));
        reproductor.add(new SupportItem(getString(R.string.asup_otro_p1),getString(R.string.asup_otro_r1),true));

        videos.add(new SupportItem(getString(R.string.asup_videos_p1),getString(R.string.asup_videos_r1),false));
        videos.add(new SupportItem(getString(R.string.asup_videos_p2),getString(R.string.asup_videos_r2),false));
        videos.add(new SupportItem(getString(R.string.asup_videos_p3),getString(R.string.asup_videos_r3),false));
        videos.add(new SupportItem(getString(R.string.asup_otro_p1),getString(R.string.asup_otro_r1),true));

        puntos.add(new SupportItem(getString(R.string.asup_puntos_p1),getString(R.string.asup_puntos_r1),true));
        puntos.add(new SupportItem(getString(R.string.asup_puntos_p2),getString(R.string.asup_puntos_r2),false));
        puntos.add(new SupportItem(getString(R.string.asup_puntos_p3),getString(R.string.asup_puntos_r3),false));
        puntos.add(new SupportItem(getString(R.string.asup_otro_p1),getString(R.string.asup_otro_r1),true));

        regalos.add(new SupportItem(getString(R.string.asup_regalo_p1),getString(R.string.asup_regalo_r1),false));
        regalos.add(new SupportItem(getString(R.string.asup_regalo_p2),getString(R.string.asup_regalo_r2),false));
        regalos.add(new SupportItem(getString(R.string.asup_otro_p1),getString(R.string.asup_otro_r1),true));

        itemsByTitle.put(titles.get(0), visitas);
        itemsByTitle.put(titles.get(1), reproductor);
        itemsByTitle.put(titles.get(2), videos);
        itemsByTitle.put(titles.get(3), puntos);
        itemsByTitle.put(titles.get(4), regalos);

        adapter = new GroupedListAdapter(titles, itemsByTitle,context);
        expandableList.setAdapter(adapter);

    }

    private void contactSupport(){
        listener.onContactRequested();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_soporte_automatico, container, false);

        expandableList = (ExpandableListView) rootView.findViewById(R.id.expLV);
        contactButton = (Button) rootView.findViewById(R.id.btn_contactar);

        // Fresh collections on every view creation keep loadItems from adding the groups twice
        // when the view is rebuilt.
        titles = new ArrayList<>();
        itemsByTitle = new HashMap<>();

        loadItems();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set on every resume and replace the earlier ones. The adapter's child
        // values are cast to String and Boolean, and returning true marks the click as handled.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                String subtitle = (String) adapter.getChildSubtitle(groupPosition, childPosition);
                String title = (String) adapter.getChildTitle(groupPosition, childPosition);
                Boolean extra = (Boolean) adapter.getChildExtra(groupPosition, childPosition);


                showAlert(title,subtitle,extra);

                return true;
            }
        });

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactSupport();
            }
        });

    }


    /**
     * Attachment fails with ClassCastException if the host does not implement ContactListener,
     * which the contact button and flagged alerts need.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ContactListener) {
            listener = (ContactListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.interfazCambiaFragment");
        }
    }

    /**
     * Keeps the first MainActivity host as the context for dialogs and the adapter. Any other host
     * leaves context null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (mainActivity == null ) {
            if (context instanceof MainActivity) {
                mainActivity = (MainActivity) context;
                this.context = context;
            }
        }

    }

}
