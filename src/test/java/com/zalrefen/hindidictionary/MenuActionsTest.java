/*
 * Robolectric tests for MainActivity's options menu and ad display. They cover pronounce, share,
 * copy, rate, contact and about, and what each does when the search box is empty. They also check
 * that back asks before exiting. The ad tests cover the banner, its notice that hides after thirty
 * seconds, and the disable time stored in shared preferences by the rate dialog. Most tests start
 * from `withWater`, which leaves "water" in the box with its meaning shown, and trigger menu items
 * through `clicked`.
 */
package com.zalrefen.hindidictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {
    /**
     * 24 × 60 × 60 × 1000 milliseconds, the length of the ad-disable window tested below.
     */
    private static final long DAY = 86400000L;

    private static MainActivity withWater() {
        MainActivity a = AppHarness.launch();
        AppHarness.search(a, "water");
        AppHarness.waitFor(() -> ((TextView) a.findViewById(R.id.bangla_content)).getText().toString().contains("पानी"));
        return a;
    }

    private static Intent next(MainActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Pronounce: the voice-data check, its PASS result, the engine's init; then what is spoken. */
    private static void speak(MainActivity a) {
        // Pronounce first asks for the text-to-speech data check by starting an activity for a
        // result.
        clicked(a, R.id.action_speech_listener);
        Intent check = next(a);
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Answering with CHECK_VOICE_DATA_PASS makes the app create a TextToSpeech engine.
        shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        // Firing onInit with SUCCESS is what lets the app speak the box's text.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private static View banner(MainActivity a) {
        return ((ViewGroup) a.findViewById(R.id.banner_container)).getChildAt(0);
    }

    @Test
    public void speaksTheWordInTheBox() {
        MainActivity a = withWater();
        speak(a);
        // The word is spoken as typed, in lowercase.
        assertEquals("water", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void sharesWordAndMeaningThroughAChooser() {
        // The share intent goes through a chooser, and the ACTION_SEND intent is nested inside it
        // as EXTRA_INTENT.
        Intent chooser = next(clicked(withWater(), R.id.action_share));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is "word :: meaning", with the word as typed.
        assertEquals("water :: पानी", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copiesWordAndMeaning() {
        MainActivity a = clicked(withWater(), R.id.action_copy);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("water :: पानी", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withNothingInTheBoxNothingIsSharedCopiedOrSpoken() {
        MainActivity a = AppHarness.launch();
        clicked(a, R.id.action_share);
        // With an empty box no intent is started, and only a toast is shown.
        assertNull(next(a));
        assertTrue(ShadowToast.showedToast("No text to share"));
        clicked(a, R.id.action_copy);
        assertTrue(ShadowToast.showedToast("No text to copy"));
        // The whole pronounce path still runs, but nothing is spoken.
        speak(a);
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals("No text to pronounce", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogCloseDisablesAdsAndYesOpensTheStorePage() {
        MainActivity a = clicked(withWater(), R.id.action_rate_us);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(R.id.close_button).performClick();
        assertFalse(d.isShowing());
        // Closing the dialog stores the current time under adsDisableTime. The 5000 ms bound
        // allows for test run time.
        long at = a.getSharedPreferences("ZalreFenBanglaDictionary", Context.MODE_PRIVATE).getLong("adsDisableTime", 0);
        assertTrue(System.currentTimeMillis() - at < 5000);
        assertEquals("Ads have been disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(banner(a).isShown());

        clicked(a, R.id.action_rate_us);
        // The dialog's ostochai_button opens the store page for the package named in a string
        // resource.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ostochai_button).performClick();
        assertEquals("market://details?id=" + a.getString(R.string.app_package_7_r), next(a).getDataString());
    }

    @Test
    public void contactOpensThePrivacyPage() {
        MainActivity a = clicked(withWater(), R.id.action_contact_us);
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(a.getString(R.string.app_1_privacy_policy_pro), i.getDataString());
    }

    @Test
    public void aboutShowsItsDialog() {
        clicked(withWater(), R.id.action_about);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("About", shadowOf(d).getTitle().toString());
    }

    @Test
    public void backAsksBeforeExitingRateOpensTheStoreAndExitFinishes() {
        MainActivity a = withWater();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The negative button opens the store page and leaves the activity running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.zalrefen.hindidictionary", next(a).getDataString());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void atStartTheBannerLoadsWithItsNoticeHiddenAfterThirtySeconds() {
        MainActivity a = AppHarness.launch();
        assertTrue(banner(a).isShown());
        View notice = a.findViewById(R.id.adsNotice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // After 29 seconds the notice is still visible, and one more second hides it, so the delay
        // is thirty seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.VISIBLE, notice.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void atStartWithAdsRecentlyDisabledNoBannerNorNotice() {
        AppHarness.startHost();
        // commit writes synchronously, so the value is in place before the activity reads it
        // during creation. One second ago is well inside the one-day window.
        RuntimeEnvironment.getApplication().getSharedPreferences("ZalreFenBanglaDictionary", Context.MODE_PRIVATE)
                .edit().putLong("adsDisableTime", System.currentTimeMillis() - 1000).commit();
        // The activity is built directly after startHost and the preference write, instead of
        // through AppHarness.launch.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitFor(() -> !MainActivity.progressDialog.isShowing());
        assertFalse(banner(a).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.adsNotice).getVisibility());
    }

    @Test
    public void shouldShowAdOnlyOutsideTheDisableWindow() {
        MainActivity a = AppHarness.launch();
        // Disabled one minute less than a day ago is still inside the window, so no ad is shown.
        MainActivity.adsDisableTime = System.currentTimeMillis() - DAY + 60000;
        assertFalse(a.shouldShowAd());
        // One minute more than a day ago is outside the window, so the ad returns.
        MainActivity.adsDisableTime = System.currentTimeMillis() - DAY - 60000;
        assertTrue(a.shouldShowAd());
    }

    private static MainActivity clicked(MainActivity a, int id) {
        // Clicks the item through the activity's options menu and returns the same activity so
        // calls can be chained.
        shadowOf(a).clickMenuItem(id);
        return a;
    }
}
