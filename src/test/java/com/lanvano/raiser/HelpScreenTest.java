/*
 * Tests the help screen, FaqColabFragment, as it is reached from the market header, from enabling
 * collaborations and from the groups list. It extends CollabScreens, which supplies activity,
 * openMarket and LEO. help waits until the screen has either no child fragments or shows its
 * id_video argument as text. page reads the last URL loaded into its WebView, which is then
 * compared with the matching ApiConfig URL.
 */
package com.lanvano.raiser;

import static com.lanvano.raiser.AppTestSupport.answer;
import static com.lanvano.raiser.AppTestSupport.shown;
import static com.lanvano.raiser.AppTestSupport.tapRow;
import static com.lanvano.raiser.AppTestSupport.texts;
import static com.lanvano.raiser.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

import app.fragments.ColabFragment;
import app.fragments.FaqColabFragment;
import app.fragments.GroupListFragment;
import helpers.ApiConfig;

/** The help screen (J60): a tutorial video and the FAQ page in the user's language, from the collaborations and groups screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest extends CollabScreens {
    FaqColabFragment help() {
        FaqColabFragment help = shown(activity, FaqColabFragment.class);
        // Either state ends the wait, because the groups help has no video child while the
        // collaboration help shows the tutorial's id.
        waitFor(() -> help.getChildFragmentManager().getFragments().isEmpty() || texts(help.getView()).stream()
                .anyMatch(t -> t.equals(help.getArguments().getString("id_video"))));
        return help;
    }

    static String page(FaqColabFragment help) {
        return shadowOf((WebView) help.getView().findViewById(R.id.webview_faq_colab)).getLastLoadedUrl();
    }

    @Test
    public void theMarketHeaderOpensTheCollaborationHelpWithItsSettingsButton() {
        // Row 0 of the market is its header; tapping it opens the help.
        tapRow(openMarket(5).getView(), 0);
        FaqColabFragment help = help();
        assertTrue(texts(help.getView()).containsAll(Arrays.asList("WomliihnBm8", "Collaboration settings")));
        assertEquals(ApiConfig.enFaqCollabUrl, page(help));
        help.getView().findViewById(R.id.btn_faq_configuraciones).performClick();
        // The settings button hands the subscriber count on to ColabFragment as a string argument.
        assertEquals("1200", shown(activity, ColabFragment.class).getArguments().getString("suscriptores"));
    }

    @Test
    public void enablingCollaborationsShowsTheSpanishPageInSpanishThenSettingsForAChannelWithoutVideos() {
        Locale before = Locale.getDefault();
        // The locale is changed only around the opening of the help and restored in finally, so
        // later tests keep their own locale.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            AppTestSupport.prefs().edit().putString("userid", LEO).commit();   // Leo's collaborations are off
            tapRow(openMarket(3).getView(), 1);
            // Accepting the dialog the row opens leads to the help screen.
            answer(DialogInterface.BUTTON_POSITIVE);
            FaqColabFragment help = help();
            assertEquals(ApiConfig.esFaqCollabUrl, page(help));
        } finally {
            Locale.setDefault(before);
        }
        shown(activity, FaqColabFragment.class).getView().findViewById(R.id.btn_faq_configuraciones).performClick();
        ColabFragment settings = shown(activity, ColabFragment.class);
        // Waits until layout_primer_video is visible, which the settings screen shows for this
        // channel.
        waitFor(() -> settings.getView().findViewById(R.id.layout_primer_video).getVisibility() == View.VISIBLE);
        assertTrue(texts(settings.getView()).contains("Promote your first video to sell collaborations."));
    }

    @Test
    public void theGroupsHelpButtonShowsTheGroupsPageWithNoVideoAndNoSettings() {
        shadowOf(activity).clickMenuItem(R.id.menu_groups);
        ListView list = shown(activity, GroupListFragment.class).getView().findViewById(R.id.lista_estandar);
        // The help button sits in the groups list header built from the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.textView36).performClick();
        FaqColabFragment groups = help();
        // The groups help must have no child fragments and must hide the settings button.
        assertTrue(groups.getChildFragmentManager().getFragments().isEmpty());
        assertEquals(View.GONE, groups.getView().findViewById(R.id.btn_faq_configuraciones).getVisibility());
        assertEquals(ApiConfig.enFaqGroupsUrl, page(groups));
    }
}
