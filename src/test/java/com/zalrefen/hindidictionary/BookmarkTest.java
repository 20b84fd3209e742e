/*
 * Robolectric tests for favourites and history. They cover the bookmark button on the main screen,
 * the two list screens opened from the menu, and BookmarkDatabase itself. Searches run on
 * AsyncTasks that also write history, so `settle` drains the AsyncTask pool and the main looper
 * before anything is asserted. `open` picks a menu item, captures the intent MainActivity starts,
 * builds BookmarkActivity from it and lays out its rows. That captured intent is later used to
 * hand a result back to MainActivity.
 */
package com.zalrefen.hindidictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.fendetro.StringPair;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    /**
     * Extra key the list screens read their category from, "bookmark" or "history".
     */
    static final String CATEGORY = "com.zalrefen.bangladictionary.CATEGORY";

    /** Searches the word, waits for the meaning and for the bookmark/history task to end. */
    private static void search(MainActivity a, String word, String meaning) {
        AppHarness.search(a, word);
        // Matching the exact meaning text ensures the lookup finished before the history write is
        // awaited.
        AppHarness.waitFor(() -> a.contentText.getText().toString().equals(meaning));
        settle();
    }

    /** Waits until the AsyncTasks end and their results are shown. */
    private static void settle() {
        // The cast exposes the active count and queue length. Both must be zero before the tasks
        // count as finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppHarness.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // A final idle runs the onPostExecute callbacks that the finished tasks posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity withBookmarks(String... rows) {
        MainActivity a = AppHarness.launch();
        BookmarkDatabase db = new BookmarkDatabase(a);
        // Each argument is "word::meaning", split on "::" into the pair saved under "bookmark".
        for (String r : rows) db.insertBookmark(new StringPair(r.split("::")[0], r.split("::")[1]), "bookmark");
        return a;
    }

    /** Picks the menu item and starts the screen it asks for, with its rows laid out. */
    private static BookmarkActivity open(MainActivity a, int menuId, Intent[] started) {
        a.onOptionsItemSelected(new RoboMenuItem(menuId));
        // Kept in started[0] so tests can check its extras or deliver a result against it later.
        started[0] = shadowOf(a).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), started[0].getComponent().getClassName());
        BookmarkActivity b = Robolectric.buildActivity(BookmarkActivity.class, started[0]).setup().get();
        settle();
        // Robolectric does not lay out ListView children by itself, so rows are populated here.
        // The adapter stays null when the list is empty, and then there is nothing to populate.
        if (b.adapter != null) shadowOf(b.listView).populateItems();
        return b;
    }

    private static List<String> titles(ListView lv) {
        List<String> t = new ArrayList<>();
        // Reads only the rows currently laid out as children, in display order.
        for (int i = 0; i < lv.getChildCount(); i++)
            t.add(((TextView) lv.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        return t;
    }

    @Test
    public void bookmarkButtonSavesTheWordAndRemovesItWhenTappedAgain() {
        MainActivity a = AppHarness.launch();
        search(a, "water", "पानी");
        ImageButton button = a.findViewById(R.id.bookmark_button);
        button.performClick();
        // The button's tag holds the drawable id, which is the way to tell which icon is showing.
        assertEquals(R.drawable.ic_bookmark_black_24dp, button.getTag());
        assertNotNull(button.getDrawable().getColorFilter());
        BookmarkDatabase db = new BookmarkDatabase(a);
        // The search was for "water", yet the row is stored as "Water::पानी".
        assertEquals(List.of("Water::पानी"), db.getBookmarkList("bookmark"));
        button.performClick();
        assertEquals(R.drawable.ic_bookmark_border_black_24dp, button.getTag());
        assertEquals(List.of(), db.getBookmarkList("bookmark"));
    }

    @Test
    public void menuOpensFavouritesAndHistoryNewestFirstInTheSavedStyle() {
        MainActivity a = AppHarness.launch();
        search(a, "water", "पानी");
        search(a, "book", "किताब");
        Intent[] started = new Intent[1];
        assertEquals("Favourites", open(a, R.id.action_favorite, started).getSupportActionBar().getTitle());
        assertEquals("bookmark", started[0].getStringExtra(CATEGORY));
        // Changed before opening history to show that the list screen reads these values when it
        // is created.
        MainActivity.fontWordColor = Color.RED;
        MainActivity.fontSize = 25;
        BookmarkActivity b = open(a, R.id.action_history, started);
        assertEquals("history", started[0].getStringExtra(CATEGORY));
        assertEquals("History", b.getSupportActionBar().getTitle());
        // Book was searched after Water, so newest first puts it on top.
        assertEquals(List.of("Book", "Water"), titles(b.listView));
        TextView title = b.listView.getChildAt(0).findViewById(R.id.item_title);
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(25f, title.getTextSize(), 0.01f);
        assertEquals(MainActivity.backgroundColor, ((ColorDrawable) b.rootLayout.getBackground()).getColor());
    }

    @Test
    public void tappingARowSendsTheWordBackAndMainActivityLooksItUp() {
        MainActivity a = withBookmarks("Water::पानी");
        Intent[] started = new Intent[1];
        BookmarkActivity b = open(a, R.id.action_favorite, started);
        // Tapping a row finishes the list screen with the word in the result intent.
        b.listView.performItemClick(b.listView.getChildAt(0), 0, 0);
        assertTrue(b.isFinishing());
        Intent data = shadowOf(b).getResultIntent();
        assertEquals("Water", data.getStringExtra("bookmark_word"));
        // Delivering that result to MainActivity makes it look the word up again.
        shadowOf(a).receiveResult(started[0], Activity.RESULT_OK, data);
        AppHarness.waitFor(() -> a.contentText.getText().toString().equals("पानी"));
    }

    @Test
    public void selectAllThenDeleteRemovesTheCheckedRowsAfterAsking() {
        MainActivity a = withBookmarks("Apple::सेब", "Book::किताब", "Water::पानी");
        BookmarkActivity b = open(a, R.id.action_favorite, new Intent[1]);
        ListView lv = b.listView;
        lv.setItemChecked(0, true);
        // Checking a row in multiple-choice mode starts the contextual action mode, which is read
        // from the ListView's private field.
        ActionMode mode = ReflectionHelpers.getField(lv, "mChoiceActionMode");
        assertNotNull(mode);
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        // Select all checks all three rows, and the mode title shows the count.
        assertEquals(3, lv.getCheckedItemCount());
        assertEquals("3 Selected", mode.getTitle().toString());
        // Unchecking row 1 (Book) means the delete should leave only that row.
        lv.setItemChecked(1, false);
        mode.getMenu().performIdentifierAction(R.id.action_delete_list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete runs after the dialog's positive button, so the looper is idled before the
        // database is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Book::किताब"), new BookmarkDatabase(a).getBookmarkList("bookmark"));
        shadowOf(lv).populateItems();
        assertEquals(List.of("Book"), titles(lv));
    }

    @Test
    public void anEmptyListShowsItsToast() {
        BookmarkActivity b = open(AppHarness.launch(), R.id.action_favorite, new Intent[1]);
        assertEquals("No words added in Favourites !", ShadowToast.getTextOfLatestToast());
        // An empty category shows a toast and never creates an adapter.
        assertNull(b.adapter);
    }

    @Test
    public void cursorScreenAlternatesRowColoursSendsBackAndRemovesRows() {
        MainActivity a = withBookmarks("Book::किताब", "Water::पानी");
        // The other list screen is started directly with the category extra, not from the menu.
        BookmarkActivity_api_below_11 b = Robolectric.buildActivity(BookmarkActivity_api_below_11.class,
                new Intent(a, BookmarkActivity_api_below_11.class).putExtra(CATEGORY, "bookmark")).setup().get();
        ListView lv = b.listView;
        shadowOf(lv).populateItems();
        assertEquals(List.of("Book", "Water"), titles(lv));
        // Rows alternate between two greys, 25 for even positions and 50 for odd ones.
        assertEquals(Color.rgb(25, 25, 25), ((ColorDrawable) lv.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.rgb(50, 50, 50), ((ColorDrawable) lv.getChildAt(1).getBackground()).getColor());
        // The row's remove control deletes straight away. No dialog is clicked before the database
        // is checked.
        lv.getChildAt(0).findViewById(R.id.item_remove).performClick();
        assertEquals(List.of("Water::पानी"), new BookmarkDatabase(a).getBookmarkList("bookmark"));
        shadowOf(lv).populateItems();
        assertEquals(List.of("Water"), titles(lv));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals("Water", shadowOf(b).getResultIntent().getStringExtra("bookmark_word"));
    }

    @Test
    public void databaseMatchesWordsIgnoringCaseAndHistoryMovesARepeatedWordToTheTop() {
        MainActivity a = AppHarness.launch();
        BookmarkDatabase db = new BookmarkDatabase(a);
        db.insertBookmark(new StringPair("Water", "पानी"), "bookmark");
        assertTrue(db.existsBookmark("WATER", "bookmark"));
        // A pair holding only the lowercase word is enough to delete, because matching ignores
        // case.
        db.deleteBookmark(new StringPair("water"), "bookmark");
        assertFalse(db.existsBookmark("Water", "bookmark"));
        search(a, "water", "पानी");
        search(a, "book", "किताब");
        // Searching water a second time moves it to the top instead of adding a second row, so
        // history still has two entries.
        search(a, "water", "पानी");
        assertEquals(List.of("Water::पानी", "Book::किताब"), db.getBookmarkList("history"));
    }
}
