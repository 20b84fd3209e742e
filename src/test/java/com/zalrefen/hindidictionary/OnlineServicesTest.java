/*
 * Checks the paths that reach the local test server: translation of words missing offline, version
 * checks that open the update dialog, and the usage report that sets the ad limit and message.
 * server is the shared LocalAppServer from AppHarness. Tests change its replies, count its
 * requests and read the parameters of the last one. Lookups run asynchronously, so each test waits
 * for a visible effect before asserting.
 */
package com.zalrefen.hindidictionary;

import static com.zalrefen.hindidictionary.AppHarness.server;
import static com.zalrefen.hindidictionary.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import server.LocalAppServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {

    private static String content(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Searches a word missing offline and waits until it was sent and its reply's effect shows. */
    private static void translate(MainActivity a, String word, java.util.function.BooleanSupplier done) {
        // Counting before the search makes the wait require a new request, not one left from an
        // earlier lookup.
        int before = server.requestCount("/translate");
        AppHarness.search(a, word);
        waitFor(() -> server.requestCount("/translate") > before && done.getAsBoolean());
    }

    private static String latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void translatesLatinWordsEnglishToHindiAndDevanagariHindiToEnglish() {
        MainActivity a = AppHarness.launch();
        translate(a, "zebra", () -> content(a, R.id.bangla_content).equals("ज़ेबरा"));
        // Latin letters are sent as English to Hindi, with the app's version code 75.
        assertEquals("en", server.lastParams("/translate").get("sl"));
        assertEquals("hi", server.lastParams("/translate").get("tl"));
        assertEquals("75", server.lastParams("/translate").get("AppVersionCode"));

        translate(a, "बिल्ली", () -> content(a, R.id.bangla_content).equals("cat"));
        // Devanagari text reverses the direction.
        assertEquals("hi", server.lastParams("/translate").get("sl"));
        assertEquals("en", server.lastParams("/translate").get("tl"));
        // The not-found text stays hidden once a translation arrives.
        assertEquals(View.GONE, a.findViewById(R.id.anoga_content).getVisibility());
    }

    @Test
    public void oldVersionReplyOpensTheUpdateDialog() {
        MainActivity a = AppHarness.launch();
        // A minimum of 76 is above the running code 75, so the reply counts as coming to an old
        // version.
        server.setMinimumVersionCode(76);
        translate(a, "zebra", () -> "Please download the latest version".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("New Update Available !", latestTitle());
        assertEquals("You are using an old version of the app. Please update to keep translating.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void replyWithoutTranslationShowsNotFoundAndFailedRequestSaysError() {
        MainActivity a = AppHarness.launch();
        // A quota of zero makes the server answer without a translation.
        server.setDailyTranslationQuota(0);
        translate(a, "zebra", () -> a.findViewById(R.id.anoga_content).getVisibility() == View.VISIBLE);
        assertEquals("Sorry! This word or sentence is not found offline. Please check your internet"
                + " connection so that we can find its meaning online.", content(a, R.id.anoga_content));

        // With the server stopped the request itself fails, which shows the error toast rather
        // than the not-found text.
        server.stop();
        try {
            AppHarness.search(a, "dog");
            waitFor(() -> "Error occurred! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarted in finally on the same port, so a failed wait does not leave later tests
            // without a server.
            server = new LocalAppServer(18080).start();
        }
    }

    @Test
    public void textOverOneHundredFiftyCharactersOpensTheAlertInstead() {
        MainActivity a = AppHarness.launch();
        // 151 characters, one over the limit the test name gives.
        AppHarness.search(a, "q".repeat(151));
        // The progress dialog also counts as the latest dialog, so the wait skips it to reach the
        // alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != MainActivity.progressDialog
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Alert", latestTitle());
        // The over-long text is never sent.
        assertEquals(0, server.requestCount("/translate"));
    }

    @Test
    public void newerVersionOnStartOffersTheDownloadPage() {
        // The host runs before the newest version is set, and the activity is built only
        // afterwards, so its start-up check sees 76 against the running 75.
        AppHarness.startHost();
        server.setNewestVersionCode(76);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && latestTitle().equals("New Update Available !"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the view intent is started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(a.getString(R.string.app_1_updateUrlPro), intent.getDataString());
    }

    @Test
    public void usageReplySetsTheAdLimitAndMessage() {
        MainActivity a = AppHarness.launch();
        // The default usage reply sets limit 5 and the thanks message.
        waitFor(() -> "5".equals(a.adShowLimit));
        assertEquals("Thanks for using the dictionary", a.message);
    }

    @Test
    public void checkForUpdateIgnoresNullLongAndNonNumericReplies() {
        MainActivity a = AppHarness.launch();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (String reply : new String[] {null, "1000", "abc"}) {
            // Calls the private method directly with each reply. None of them may open a dialog,
            // not even 1000, which is above 75, so the latest dialog stays the same object.
            ReflectionHelpers.callInstanceMethod(a, "checkForUpdate", ClassParameter.from(String.class, reply));
        }
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sendDataResponseTakesTheLimitOnlyFromThreeParts() {
        MainActivity a = AppHarness.launch();
        waitFor(() -> "5".equals(a.adShowLimit));
        // With three parts the third becomes the limit, 7, while the message stays the first one.
        server.setUsageReply("2", "Another message", "7");
        a.sendUserData("5", "75", "1");
        waitFor(() -> "7".equals(a.adShowLimit));
        assertEquals("Thanks for using the dictionary", a.message);

        // An empty third part does not keep 7: the limit comes out as 3, and the message again
        // stays.
        server.setUsageReply("1", "Short reply", "");
        a.sendUserData("7", "75", "1");
        waitFor(() -> "3".equals(a.adShowLimit));
        assertEquals("Thanks for using the dictionary", a.message);

        // Spaces and a newline around the third part are dropped, giving 4, and lookups still work
        // afterwards.
        server.setUsageReply("1", "Spaced limit reply", "4 \n");
        a.sendUserData("3", "75", "1");
        waitFor(() -> "4".equals(a.adShowLimit));
        AppHarness.search(a, "water");
        waitFor(() -> a.resultContainer.getChildCount() > 0);
    }
}
