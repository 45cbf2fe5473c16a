/*
 * Walks a new user from the launcher through sign-in by video, channel verification, the survey
 * and the intro to the home screen. Each screen's visible text is printed and a PNG of it is saved
 * under target/screens. Each step fills the screen's fields and clicks its continue button. Then
 * open takes the activity the app started next and passes it to show. Native graphics mode is what
 * lets drawing the decor view into a bitmap produce real pixels.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.prefs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (README): the server stand-in up, the launcher, sign-in with one of my videos, the survey, the intro
 * and the home, each screen's text printed and a screenshot saved under target/screens/.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws IOException {
        StubServer server = AppTestSupport.server();
        Activity welcome = Robolectric.buildActivity(bienvenidaActivity.class).setup().get();
        show(welcome, "1-welcome");
        welcome.findViewById(R.id.btn_video).performClick();

        Activity byVideo = open("2-sign-in-by-video");
        ((EditText) byVideo.findViewById(R.id.lv_link)).setText("https://www.youtube.com/watch?v=leoV0000001");
        byVideo.findViewById(R.id.lv_continuar).performClick();

        Activity verify = open("3-verify-channel");
        // The verification code the app stored in preferences is written into the video's
        // description on the server. This must happen before the verify click, so that the check
        // can find it.
        server.state.setVideoDescription("leoV0000001", "My channel code: " + prefs().getString("codigo_v_canal", ""));
        verify.findViewById(R.id.btn_vc_verificar).performClick();

        Activity survey = open("4-survey");
        ((RadioButton) survey.findViewById(R.id.rate1)).setChecked(true);
        ((CheckBox) survey.findViewById(R.id.form_ans_4)).setChecked(true);
        survey.findViewById(R.id.encuesta_continuar).performClick();

        Activity intro = open("5-intro");
        // Five clicks on next page through the intro, after which the app starts the home
        // activity.
        for (int i = 0; i < 5; i++) intro.findViewById(R.id.btn_next).performClick();

        open("6-main");
    }

    /** Shows the next activity the app starts, and prints and saves it. */
    private Activity open(String name) throws IOException {
        // Relies on AppTestSupport.openStarted, so it has to follow the click that started an
        // activity.
        Activity activity = AppTestSupport.openStarted();
        show(activity, name);
        return activity;
    }

    /** Prints the visible text of the screen and saves what it draws. */
    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + text);
        // Sized to the decor view's laid-out width and height; Bitmap.createBitmap throws if
        // either is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; it also returns false when the directory already
        // exists.
        dir.mkdirs();
        // try-with-resources closes the stream even if compress throws; PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is invisible or gone is skipped together with its whole subtree, so only
        // text that could be seen is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views with empty text are left out. Each non-empty one adds an indented line, in
        // depth-first order following child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), text);
    }
}
