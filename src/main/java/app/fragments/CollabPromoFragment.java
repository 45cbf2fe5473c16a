/*
 * A dialog that shows a channel's name, thumbnail and subscriber count from its arguments and, on
 * share, passes that channel data with cost and balance strings to the host through
 * CollabPromoCallback, then closes. The two onAttach overloads split the setup. The Activity one
 * requires the host to implement the callback. The Context one keeps the context only when the
 * host is a MainActivity. onCreateView reads preferences and loads the image through that context,
 * so it relies on the host being a MainActivity. A screen-view hit goes out on every resume, using
 * the tracker that onCreateView fetched.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import aplication.AnalyticsApplication;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

public class CollabPromoFragment extends DialogFragment {
    protected MainActivity mainActivity;
    private Context context;
    private com.google.android.gms.analytics.Tracker tracker;
    private View rootView;
    /**
     * The balance and cost strings are never parsed here. They are forwarded unchanged to
     * onPromoShare.
     */
    private String myCoins;
    private String myCp;
    private String coinsCost;
    private String cpCost;
    private TextView promoText;
    private String userId;
    private String channelId;
    private String imageUrl;
    private String subscribers;
    private String channelName;
    private TextView titleText;
    private TextView greetingText;
    private Button shareButton;
    private Button cancelButton;
    private CircularImageView channelImage;
    private CollabPromoCallback callback;

    /**
     * The first argument is always "0" from this dialog. The other values come from the fields
     * that onCreateView filled from the arguments.
     */
    private void sharePromo(String nombreCanal, String id_canal, String imagen, String subs) {
        callback.onPromoShare("0", nombreCanal, id_canal, imagen, subs, coinsCost, cpCost, myCoins, myCp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promo_collab, container,
                false);

        // context is only set by onAttach(Context) for a MainActivity host. The file name and the
        // "userid" key match the ones PoolFragment2 reads.
        SharedPreferences prefs = context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);

        // Each value is null when getArguments() returns null. Bundle.getString also returns null for a
        // missing key.
        channelId = getArguments() != null ? getArguments().getString("id_su_canal") : null;
        channelName = getArguments() != null ? getArguments().getString("nombre_canal") : null;
        subscribers = getArguments() != null ? getArguments().getString("sus_subs") : null;
        imageUrl = getArguments() != null ? getArguments().getString("miniatura") : null;

        myCoins = getArguments() != null ? getArguments().getString("my_c") : null;
        myCp = getArguments() != null ? getArguments().getString("my_cp") : null;

        coinsCost = getArguments() != null ? getArguments().getString("costo_c") : null;
        cpCost = getArguments() != null ? getArguments().getString("costo_cp") : null;


        channelImage = (CircularImageView) rootView.findViewById(R.id.imagen_canal);
        promoText = (TextView) rootView.findViewById(R.id.texto_promocion);
        titleText = (TextView) rootView.findViewById(R.id.fidd_titulo);
        greetingText = (TextView) rootView.findViewById(R.id.saludo);

        shareButton = (Button) rootView.findViewById(R.id.fidd_btn_viralizar);
        cancelButton = (Button) rootView.findViewById(R.id.fidd_btn_cancelar);

        greetingText.setText(getString(R.string.fragment_promoc_hola) + " " + channelName);
        titleText.setText(channelName);


        // The subscriber count sits in bold, enlarged, with a fixed font color, between two string
        // resources. A null count is concatenated as the text "null".
        String html = getString(R.string.fragment_promoc_text1) + " <b><big><font color=\"#993399\">" + subscribers + "</font></big></b> " + getString(R.string.fragment_promoc_text2);

        // API 24 and later take the two-argument fromHtml with legacy mode. Older releases only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            promoText.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

        } else {

            promoText.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);

        }

        // The channel image is only requested when isAdded() is true and a URL was passed. Otherwise
        // the view keeps its layout default.
        if (isAdded() && imageUrl != null)
            com.squareup.picasso.Picasso.with(context).load(imageUrl).placeholder(R.mipmap.no_image).into(channelImage);


        // The application object must be an AnalyticsApplication, or this cast throws.
        tracker = ((AnalyticsApplication) getActivity()
                .getApplication()).getTracker();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share reaches the host before dismiss() runs. Cancel only calls dismiss().
                sharePromo(channelName, channelId, imageUrl, subscribers);

                dismiss();
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same fixed screen name is sent on every resume.
        tracker.setScreenName("Image~nombre_fragment");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    }

    // La actividad es mi callback
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here makes a host without the callback fail at attach time, not when share is
        // tapped.
        if (!(activity instanceof CollabPromoCallback)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.interfazCambiaFragment");
        }

        callback = (CollabPromoCallback) activity;
    }

    /**
     * The host gets the channel values first, then both costs, then both balances, all as strings.
     */
    public static interface CollabPromoCallback {

        public void onPromoShare(String tipo, String nombreCanal, String id_canal, String imagen, String sus, String costo_c, String costo_cp, String my_c, String my_cp);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the first MainActivity attach is stored. A later attach keeps the earlier
        // references.
        if (mainActivity == null) {
            if (context instanceof MainActivity) {
                this.mainActivity = (MainActivity) context;
                this.context = context;
            }
        }
    }


}
