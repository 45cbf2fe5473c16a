/*
 * Shows a five-page intro pager, then saves the user id it was launched with and opens
 * MainActivity. Every page inflates the same slide layout, and the adapter fills in the title,
 * description, remote image and background colour by page index. On each page change the dots are
 * redrawn and the next button is relabelled. Next advances a page, and past the last page it ends
 * the intro; the skip button steps back one page. The layouts array sets the page count, the dot
 * count and the end check, so its length must stay in step with the adapter's switch cases and
 * with the dot colour arrays.
 */
package com.lanvano.raiser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

public class Intro extends AppCompatActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button skipButton;
    private Button nextButton;

    /**
     * Rebuilt from scratch on every page change, with one bullet TextView per page.
     */
    private TextView[] dots;
    private int[] layouts;
    private IntroPagerAdapter adapter;
    /**
     * Read from the launching intent's "id_usuario" extra and saved when the intro ends.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lets content draw behind the status bar; together with makeStatusBarTransparent, the
        // slide background shows through it. Nothing is changed below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        Bundle bundle = getIntent().getExtras();
        // The launching intent is expected to carry extras; if the "id_usuario" key is missing,
        // userId is left null.
        userId = bundle.getString("id_usuario");

        setContentView(R.layout.activity_intro);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.intro_slide1,
                R.layout.intro_slide1,
                R.layout.intro_slide1,
                R.layout.intro_slide1,
                R.layout.intro_slide1};


        // adding bottom dots
        updateDots(0);
        // making notification bar transparent
        makeStatusBarTransparent();

        adapter = new IntroPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);


        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back one page; from page 0 this asks for -1, which ViewPager clamps to the
                // first page.
                int current = getRelativePosition(-1);
                viewPager.setCurrentItem(current);


            }
        });
        // Click listener for next button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page home screen will be launched
                int current = getRelativePosition(+1);
                // Example: on the last page, index 4 of 5, current is 5, which fails this check,
                // so the intro ends instead of paging.
                if (current < layouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    openMainActivity();
                }
            }
        });
    }

    private void openMainActivity() {

        // Saves the id under "userid" in the private "MyPrefsFile" preferences; commit() writes
        // synchronously, so the value is stored before MainActivity starts.
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        editor.putString("userid", userId);

        // Commit the edits!
        editor.commit();
        // finish() keeps the intro out of the back stack, so Back from MainActivity does not
        // return here.
        startActivity(new Intent(Intro.this, MainActivity.class));
        finish();
    }

    /**
     * Rebuilds every dot as a bullet and colours only the current one as active. Both colour
     * arrays are indexed by page rather than by dot, so each needs an entry for every page index.
     * For example, on page 3 all dots take inactive[3] and dot 3 then takes active[3].
     */
    private void updateDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the empty case, where there is no dot to highlight.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds, so
            // the flag is added first.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Target index relative to the page shown; it is not clamped here, so callers get -1 or
     * layouts.length at the ends.
     */
    private int getRelativePosition(int offset) {
        return viewPager.getCurrentItem() + offset;
    }


    //    page change listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Page 0 only resets the label and leaves the skip button's visibility as it was.
            // Later pages make skip visible, and the last page relabels next as start.
            updateDots(position);
            // changing the next button text
            if(position == 0)
            {
                nextButton.setText(getString(R.string.next));
            }
            else if (position == layouts.length - 1) {
                // last page
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.VISIBLE);

            } else {
                // still pages are left
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public class IntroPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            // The view is inflated without attaching because it is added to the container right
            // after. The returned view also serves as the page key, which isViewFromObject
            // compares by identity.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layouts[position], container, false);



            container.addView(view);

            RelativeLayout background = (RelativeLayout) view.findViewById(R.id.layout_intro);
            TextView titulo = (TextView) view.findViewById(R.id.titulo_intro);
            TextView desc = (TextView) view.findViewById(R.id.desc_intro);
            ImageView imagen = (ImageView) view.findViewById(R.id.intro_imagen);

            // Cases 0 to 4 match the five pages; any other position keeps the slide layout's
            // default content.
            switch (position) {
                case 0:
                    titulo.setText(getString(R.string.slide_1_title));
                    desc.setText(getString(R.string.slide_1_desc));
                    loadImage("http://images.example/upload/v1477801431/intro1_xnlwfj.png", imagen);
                    background.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_screen1));
                    break;
                case 1:

                    titulo.setText(getString(R.string.slide_2_title));
                    desc.setText(getString(R.string.slide_2_desc));
                    loadImage("http://images.example/upload/v1477789877/intro-2_jysdo0.png", imagen);
                    background.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_screen2));

                    break;
                case 2:
                    titulo.setText(getString(R.string.slide_3_title));
                    desc.setText(getString(R.string.slide_3_desc));
                    loadImage("http://images.example/upload/v1477789878/intro-23_w5dlb3.png", imagen);
                    background.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_screen3));

                    break;
                case 3:

                    titulo.setText(getString(R.string.slide_4_title));
                    desc.setText(getString(R.string.slide_4_desc));
                    loadImage("http://images.example/upload/v1477789878/intro-4_n4xnjs.png", imagen);
                    background.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_screen4));

                    break;
                case 4:

                    titulo.setText(getString(R.string.slide_5_title));
                    desc.setText(getString(R.string.slide_5_desc));
                    loadImage("http://images.example/upload/v1477789877/intro-5_eclco6.png", imagen);
                    background.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_screen5));

                    break;
            }

            return view;
        }

        public void loadImage(String uri, ImageView imView) {

            // Picasso fetches and sets the image asynchronously, so a page can appear before its
            // picture.
            Picasso.with(getApplicationContext()).load(uri).into(imView);
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the page key.
            View view = (View) object;
            container.removeView(view);
        }
    }
}
