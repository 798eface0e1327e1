/*
 * Robolectric checks of the screens. Each test builds DashboardActivity or BeloudAdsActivity,
 * shows a dialog or clicks a view, idles the main looper so posted work runs, then inspects views,
 * started intents or the stub server's log. The poll test needs StubServer started and a reader
 * signed in, because the expected log line carries that reader's key. The privacy tests expect
 * URLs built from the default locale's country and language, which is US English unless a test
 * changes it.
 */
package com.example.hmo.bns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.example.hmo.bns.pops.NustFragment;
import com.example.hmo.bns.pops.privacyPolicy;
import com.example.hmo.bns.presentation.ads.BeloudAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Job 4: the dashboard opens. */
    @Test
    public void dashboardOpens() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Compares the title text exactly, so renaming the screen's title breaks this test.
        assertEquals("Dashboard", activity.getTitle().toString());
    }

    /** Job 5: the partner tab shows active; Download opens the partner link and goes back. */
    @Test
    public void partnerScreenShowsItsTabActiveAndDownloadOpensTheLink() {
        BeloudAdsActivity activity = Robolectric.buildActivity(BeloudAdsActivity.class).setup().get();
        TextView tab = activity.findViewById(R.id.textbeloud);
        // The active tab is shown three ways: the active text colour, a bold typeface and a colour
        // filter on its button.
        assertEquals(activity.getColor(R.color.coloractivetab), tab.getCurrentTextColor());
        assertTrue((tab.getTypeface().getStyle() & Typeface.BOLD) != 0);
        assertNotNull(((ImageButton) activity.findViewById(R.id.btbeloud)).getColorFilter());

        // One click should both start the link intent and finish the activity.
        activity.findViewById(R.id.vDownload).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.partner-app.example/bn", link.getDataString());
        assertTrue(activity.isFinishing());
    }

    /** Job 6: like and dislike reach the server as 1 and 2 and close the poll; the link opens the why page. */
    @Test
    public void pollSendsOpinionsAndOpensWhyPage() throws Exception {
        // Returns at once if the server is already running, so the order of tests does not matter.
        StubServer.start();
        // The key is kept because the server logs it as "me" with each opinion.
        String reader = StubServer.signIn();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        DialogFragment poll = NustFragment.getInstance();
        // Button i sends opinion i + 1, so like gives 1 and dislike gives 2.
        int[] buttons = {R.id.like, R.id.dislike};
        for (int i = 0; i < 2; i++) {
            // The same fragment instance is shown again after each dismissal.
            poll.show(activity.getSupportFragmentManager(), NustFragment.TAG);
            // Idling lets the fragment transaction run, so getDialog is not null on the next line.
            shadowOf(Looper.getMainLooper()).idle();
            poll.getDialog().findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(poll.isAdded());
            // A substring match on the exact text the stub server prints, so key order and spacing
            // must agree with it.
            assertTrue(StubServer.log().contains("opinion {\"me\": \"" + reader + "\", \"opinion\": " + (i + 1) + "}"));
        }
        poll.show(activity.getSupportFragmentManager(), NustFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        poll.getDialog().findViewById(R.id.textViewArticleLink).performClick();
        // country=US and langue=en come from the default locale, US English here.
        assertEquals("https://policy.newsapp.example/privacy/why_nust.php?country=US&langue=en",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The close icon dismisses without sending an opinion.
        poll.getDialog().findViewById(R.id.ic_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(poll.isAdded());
    }

    /** Job 7: the privacy policy loads its page with country and edition; Close dismisses it. */
    @Test
    public void privacyPolicyLoadsThePolicyPage() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // A platform DialogFragment, not the androidx one, so it is shown through
        // getFragmentManager rather than the support manager.
        android.app.DialogFragment policy = privacyPolicy.getInstance();
        policy.show(activity.getFragmentManager(), "privacy");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = policy.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://policy.newsapp.example/privacy/?country=US&langue=en",
                shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        // Lets the pending removal of the fragment finish before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The policy page follows the device's language when shown, not when the dialog was made. */
    @Test
    public void privacyPolicyLinkFollowsTheLanguageWhenShown() {
        // Saved so the finally block can restore it; the other tests expect US English.
        Locale before = Locale.getDefault();
        try {
            // The dialog is created before the locale change and shown after it, so a URL fixed at
            // creation would still say US and en. Canada French gives CA and fr.
            android.app.DialogFragment policy = privacyPolicy.getInstance();
            Locale.setDefault(Locale.CANADA_FRENCH);
            DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            policy.show(activity.getFragmentManager(), "privacy");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("https://policy.newsapp.example/privacy/?country=CA&langue=fr",
                    shadowOf((WebView) policy.getDialog().findViewById(R.id.webview)).getLastLoadedUrl());
            policy.getDialog().findViewById(R.id.close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Locale.setDefault(before);
        }
    }
}
