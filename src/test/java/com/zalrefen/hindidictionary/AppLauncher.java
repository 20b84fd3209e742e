/*
 * Prints what the app shows after an optional search, for running it by hand. It launches
 * MainActivity and, if -Dword is set, searches that word and waits for an answer. Then it prints
 * the action bar title, every visible text on the screen, and the latest toast if there is one.
 */
package com.zalrefen.hindidictionary;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app by hand (see README): starts MainActivity on its host, types the word given as
 * -Dword (if any), presses search and prints the texts the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() {
        MainActivity activity = AppHarness.launch();
        // An empty default skips the search, so only the start screen is printed.
        String word = System.getProperty("word", "");
        if (!word.isEmpty()) {
            AppHarness.search(activity, word);
            try {
                AppHarness.waitFor(() -> answered(activity));
            } catch (AssertionError noAnswerInTime) {
                System.out.println("(no answer within ten seconds)");
            }
        }
        System.out.println("=== " + activity.getSupportActionBar().getTitle() + " ===");
        for (String text : AppHarness.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Answered once the loading indicator is no longer visible and any of three things holds: the
     * meaning view shows text, the anoga_content view is shown, or a toast has appeared. The inner
     * parentheses make those three one alternative under the && operator.
     */
    private static boolean answered(MainActivity activity) {
        TextView meaning = activity.findViewById(R.id.bangla_content);
        return activity.findViewById(R.id.aviLoading).getVisibility() != View.VISIBLE
                && (meaning.isShown() && meaning.getText().length() > 0
                || activity.findViewById(R.id.anoga_content).isShown()
                || ShadowToast.getTextOfLatestToast() != null);
    }
}
