/*
 * Collects two image links for a video, previews them, and after a five-second countdown lets the
 * user submit them to the host activity. onAttach stores the context and requires a SubmitListener
 * host. onCreateView reads the video arguments, the stored user id and credit count, then asks
 * ThumbnailTask for quota data. onFirstResult parses that reply into usedCount, quotaLimit and
 * creditState and may reset the stored credits. The next button drives the flow: a first tap
 * validates the links and starts the countdown through setImages, and a tap after it finishes
 * submits when both previews hold images and credits remain.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import helpers.ThumbnailTask;

public class OptimizerUploadFragment extends Fragment
    implements ThumbnailTask.ThumbnailCallback {
  private TextView costText;
  private TextView nextText;
  private EditText pasteLink1;
  private EditText pasteLink2;
  private ImageView image1View;
  private ImageView image2View;
  private Button option1Button;
  private Button option2Button;

  /**
   * Set only in onAttach(Context) when the context is a MainActivity; toasts, preferences and
   * Picasso all use it.
   */
  private Context context;
  private SubmitListener listener; // Escucha el evento onSubmit
  private View rootView;

  protected MainActivity mainActivity;
  private Tracker tracker;
  private String userId;
  private String videoId, videoTitle;
  /**
   * image1Url and image2Url are filled by setImages and sent on submit.
   */
  private String image1Url, image2Url, extraData;
  private boolean countdownDone = false; // Indica si el contador ya terminó.
  private CountDownTimer countdown; // cancelled when the screen is destroyed
  /**
   * First '#' field of the quota reply, shown after the cost header and passed to onSubmit.
   */
  private String costAmount;
  private int usedCount;
  private int quotaLimit;
  /**
   * 0 makes onFirstResult grant 15 credits, 1 with no credits stores 0, and any other value leaves
   * preferences alone.
   */
  private int creditState;
  /**
   * Read from preference cout_g (0 when absent) and set to 15 by onFirstResult when creditState is
   * 0; only a positive value lets the next button proceed.
   */
  private int credits;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_opt_subir, container, false);

    option1Button = (Button) rootView.findViewById(R.id.btn_fos_opt1);
    option2Button = (Button) rootView.findViewById(R.id.btn_fos_opt2);

    // Obtenemos los argumentos (id del video, etc.)
    videoId = getArguments() != null ? getArguments().getString("id_video") : null;
    // Both videoId and videoTitle stay null without arguments; only videoId is sent on submit.
    videoTitle = getArguments() != null ? getArguments().getString("titulo") : null;
    costText = (TextView) rootView.findViewById(R.id.fos_costo);
    nextText = (TextView) rootView.findViewById(R.id.textView57);
    nextText.setText(getString(R.string.btn_fos_siguiente1));
    pasteLink1 = (EditText) rootView.findViewById(R.id.et_paste_link1);
    pasteLink2 = (EditText) rootView.findViewById(R.id.et_paste_link2);
    image1View = (ImageView) rootView.findViewById(R.id.fo_img1);
    image2View = (ImageView) rootView.findViewById(R.id.fo_img2);

    // Get userId
    SharedPreferences prefs =
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    userId = prefs.getString("userid", null);
    credits = prefs.getInt("cout_g", 0);

    tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

    // Runs after userId is read, since the request carries it.
    loadCredits();

    // Both option buttons open a fixed web address in whatever app handles ACTION_VIEW for it.
    option1Button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://kek.gg/"));
            startActivity(intent);
          }
        });

    option2Button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tinyimg.io"));
            startActivity(intent);
          }
        });

    nextText.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // usedCount and quotaLimit come from onFirstResult. Until that response arrives both are
            // 0, so this branch runs. A count equal to the limit still passes.
            if (usedCount <= quotaLimit) {
              // Submitting needs a finished countdown, a drawable in both previews and a positive
              // credit count.
              if (countdownDone
                  && image1View.getDrawable() != null
                  && image2View.getDrawable() != null
                  && credits > 0) {
                submitUpload();
              } else if (credits > 0) {
                // Before the countdown, the processing notice is shown and the links are
                // validated, which starts the countdown if they pass.
                if (!countdownDone) {
                  Toast.makeText(context, getString(R.string.et_fos_process), Toast.LENGTH_LONG)
                      .show();
                  validateLinks();
                } else {
                  // The countdown is done but a preview has no drawable: both error notices are
                  // shown and the button returns to its first label, so the next tap validates and
                  // counts down again.
                  Toast.makeText(context, getString(R.string.et_fos_error_imagen), Toast.LENGTH_LONG)
                      .show();
                  Toast.makeText(context, getString(R.string.et_fos_error_image2), Toast.LENGTH_LONG)
                      .show();
                  countdownDone = false;
                  nextText.setText(getString(R.string.btn_fos_siguiente1));
                }
              } else {
                // No credits left, so only the quota notice is shown.
                Toast.makeText(context, getString(R.string.et_fos_error_cuota), Toast.LENGTH_LONG)
                    .show();
              }
            } else if (usedCount > quotaLimit) {
              // Reached only when usedCount exceeds quotaLimit, e.g. 6 used of 5.
              Toast.makeText(context, getString(R.string.e_enough), Toast.LENGTH_LONG).show();
            }
          }
        });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    tracker.setScreenName("Image~OptimizadorSubir");
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onDestroy() {
    // A countdown still running would read resources after the screen is gone.
    if (countdown != null) countdown.cancel();
    super.onDestroy();
  }

  /**
   * Each pair of links that passes validation starts a new preview and countdown.
   */
  private void setImages(String image1Link, String image2Link) {
    Log.d("OptimizadorSubir", image1Link);
    image1Url = image1Link;
    image2Url = image2Link;
    loadImage(image1Link, image1View);
    loadImage(image2Link, image2View);

    // The timer callbacks touch views and call getString(...), so the timer is only started
    // when isAdded() is true.
    if (isAdded()) {
      // Runs for 5000 ms in 1000 ms steps; onTick keeps the button unclickable until onFinish.
      countdown = new CountDownTimer(5000, 1000) {
        @Override
        public void onFinish() {
          nextText.setText(getString(R.string.btn_fos_siguiente2));
          nextText.setClickable(true);
          nextText.setBackgroundResource(R.drawable.borde_dorado_completo);
          // Read by the next button: from now on a tap submits if both previews loaded.
          countdownDone = true;
          Toast.makeText(context, getString(R.string.et_fos_exito), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onTick(long chunk) {
          nextText.setBackgroundResource(R.drawable.borde_gris_completo);
          nextText.setClickable(false);
          // Shows whole seconds left, truncated: 3999 ms shows 3.
          nextText.setText(getString(R.string.et_fos_process) + " " + chunk / 1000);
        }
      }.start();
    }
  }

  // Cargar creditos
  private void loadCredits() {
    ThumbnailTask thumbnailTask = new ThumbnailTask(context);
    thumbnailTask.listener = this;
    // Requests the quota data for this user. The answer arrives in onFirstResult.
    thumbnailTask.execute("3", userId);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // submitUpload calls listener without a null check, so a host without SubmitListener fails
    // here.
    if (activity instanceof SubmitListener) {
        listener = (SubmitListener) activity;
    } else {
        throw new ClassCastException(
                activity.toString() + " must implemenet " +
                        "MyListFragment.InterfazOptmizadorSubir");
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Only the first attach with a MainActivity stores it; otherwise context stays null, and later
    // preference, toast and Picasso calls need it.
    if(mainActivity== null ) {
      if (context instanceof MainActivity){

        mainActivity = (MainActivity) context;
        this.context = context;
      }
    }
  }

  @Override
  public void onFirstResult(String response) {
    // The reply must hold at least three integer fields separated by '#': "2#5#1" gives usedCount
    // 2, quotaLimit 5 and creditState 1, and since 2 <= 5 the next button proceeds.
    if (response.contains("#")) {
      String[] data = response.split("#");
      usedCount = Integer.parseInt(data[0]);
      quotaLimit = Integer.parseInt(data[1]);
      creditState = Integer.parseInt(data[2]);
      if (response != null && data[0] != null && data[1] != null) {
        costText.setText(getString(R.string.fos_cabecera1) + data[0]);
        costAmount = data[0];
      }
      // State 0 grants 15 credits, stores them under cout_g and writes fixed values for videoid
      // and cuota.
      if (creditState == 0) {
        credits = 15;
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
            .edit()
            .putString("videoid", "id_Video")
            .apply();
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
            .edit()
            .putInt("cuota", 0)
            .apply();
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
            .edit()
            .putInt("cout_g", credits)
            .apply();
      }
      // State 1 with no local credits stores 0 explicitly.
      if (creditState == 1 && credits == 0) {
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
            .edit()
            .putInt("cout_g", 0)
            .apply();
      }
    } else {
      // Any reply without '#' shows the generic response error and leaves the counters as they
      // were, 0 before any reply.
      Toast.makeText(getActivity(), getString(R.string.e_response), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onSecondResult(String response) {}

  // Metodo jenerico para descargar imagenes (el final no importa)
  public void loadImage(String url, ImageView imageView) {
    final boolean[] isImageLoaded ={false};

    // Exceptions thrown while starting the request are printed and swallowed; the next button
    // later tells success by whether the view holds a drawable.
    try {
      Picasso.with(context).load(url).into(imageView, new Callback() {
        @Override
        public void onSuccess() {
          //If image isImageLoaded with success
          isImageLoaded[0] = true;
        }
        @Override
        public void onError() {
          //If image can't be loaded
          isImageLoaded[0] = false;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Verifica que los links introducidos sean distintos y no vacios
  private void validateLinks() {
    // Both fields are read as typed: an empty one brings the missing-link notice, and equal ones,
    // ignoring case (e.g. "A.png" and "a.PNG"), bring the duplicate notice.
    String et1 = pasteLink1.getText().toString();
    String et2 = pasteLink2.getText().toString();
    // Existan
    if (et1.equalsIgnoreCase("")
        || et1 == null
        || et2.equalsIgnoreCase("")
        || et2 == null) {
        Toast.makeText(context, getString(R.string.et_fos_falta_una), Toast.LENGTH_LONG).show();

    } // Que no sean iguales
    else if (et1.equalsIgnoreCase(et2)) {
        Toast.makeText(context, getString(R.string.et_fos_error), Toast.LENGTH_LONG).show();
    } else {
      // Only two distinct non-empty links reach setImages and the countdown.
      setImages(et1, et2);
    }
  }

  // Llama al listener para realizar el submit
  private void submitUpload() {
    // costAmount is the first field of the quota reply, and the image URLs are those last passed
    // to setImages.
    listener.onSubmit(videoId, image1Url, image2Url, extraData, costAmount);
  }

  /**
   * Implemented by the host activity, which onAttach checks.
   */
  public interface SubmitListener {
    void onSubmit(
        String videoId,
        String image1Url,
        String image2Url,
        String extraData,
        String costAmount);
  }
}
