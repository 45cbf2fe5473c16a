/*
 * Shows an intro card for one video, built from four string arguments (id, title, description and
 * thumbnail URL), and passes the user's share or cancel choice on to the host activity. The host
 * is captured during attach, before the view is built, so the view code can use the stored
 * context. Clicks go through shareVideo and dismissIntro, which call the listener directly.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

public class DailyIntroFragment extends Fragment {
    protected MainActivity mainActivity;
    private Context context;
    private View rootView;
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView cancelButton;
    private TextView shareButton;
    private String videoId;
    private String videoTitle;
    private String videoDescription;
    private String thumbnailUrl;
    /**
     * Assigned only in onAttach(Activity). That method throws if the host lacks IntroListener, so
     * an attached fragment always has a listener.
     */
    private IntroListener listener;

    public interface IntroListener {
        void onShare(String videoId);
        void onDismiss();
    }

    private void shareVideo() {
        listener.onShare(videoId);
    }

    private void dismissIntro() {
        listener.onDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro_del_dia, container, false);
        //Retreive
        videoId = getArguments() != null ? getArguments().getString("id_video") : null;
        videoTitle = getArguments() != null ? getArguments().getString("titulo") : null;
        videoDescription = getArguments() != null ? getArguments().getString("desc") : null;
        thumbnailUrl = getArguments() != null ? getArguments().getString("miniatura") : null;
        //Layout refs
        titleView = rootView.findViewById(R.id.fidd_titulo);
        descriptionView = rootView.findViewById(R.id.fidd_descripcion);
        thumbnailView = rootView.findViewById(R.id.fidd_miniatura);
        //Set image to imageview
        if (isAdded() && thumbnailUrl != null) {
            com.squareup.picasso.Picasso.with(context).load(thumbnailUrl).placeholder(R.mipmap.no_image).into(thumbnailView);
        }
        //Button initialization
        shareButton = rootView.findViewById(R.id.fidd_btn_viralizar);
        cancelButton = rootView.findViewById(R.id.fidd_btn_cancelar);
        //Setting up fields content
        titleView.setText(videoTitle);
        descriptionView.setText(videoDescription);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set on every resume. setOnClickListener replaces the previous listener, so
        // repeated resumes never stack handlers.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIntro();
            }
        });
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //Host must implement the listener interface
        if (!(activity instanceof IntroListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.InterfazIntroDelDia");
        }
        listener = (IntroListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first MainActivity host is stored. The context used for the thumbnail load
        // comes only from here.
        if(mainActivity == null){
            if (context instanceof MainActivity) {
                mainActivity = (MainActivity) context;
                this.context = context;
            }
        }
    }

}
