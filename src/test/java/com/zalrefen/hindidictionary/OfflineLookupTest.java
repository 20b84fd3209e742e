/*
 * Drives the launched main screen through offline dictionary lookups and checks what the result
 * list, suggestion popup, toast and history store show. Each test starts from a fresh activity in
 * start(). Lookups finish asynchronously, so checks wait through shows() or AppHarness.waitFor
 * before asserting. The result container's children alternate a group header and that group's
 * entries. visibleTexts flattens them into the WATER shape: marker, part of speech, marker, then
 * each entry as word, newline, meanings.
 */
package com.zalrefen.hindidictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineLookupTest {
    /**
     * Expected flattened texts for both directions of the water lookup: two noun entries, then one
     * verb entry whose meaning line lists two English words.
     */
    private static final List<String> WATER = Arrays.asList("+", "NOUN", "+", "पानी\nWater", "जल\nWater",
            "+", "VERB", "+", "सींचना\nWater, Irrigate");
    private MainActivity a;

    @Before
    public void start() {
        a = AppHarness.launch();
    }

    /**
     * Requires both the headline and at least one result row, so assertions on the rows never run
     * before the rows are added.
     */
    private void shows(String meaning) {
        AppHarness.waitFor(() -> meaning.equals(a.contentText.getText().toString()) && a.resultContainer.getChildCount() > 0);
    }

    /**
     * Reads position i as the text the box itself would take for it, through the adapter's filter,
     * rather than as the raw adapter item.
     */
    private String item(int i) {
        return ((Filterable) a.searchBox.getAdapter()).getFilter().convertResultToString(a.searchBox.getAdapter().getItem(i)).toString();
    }

    /** Types the text, waits for its suggestions and opens their list (the host keeps the window GONE). */
    private List<String> suggest(String typed) {
        a.searchBox.setText(typed);
        // The prefix check skips an adapter still holding an earlier query's suggestions;
        // showDropDown comes after it so pick() finds a popup window.
        AppHarness.waitFor(() -> a.searchBox.getAdapter().getCount() > 0 && item(0).startsWith(typed));
        a.searchBox.showDropDown();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < a.searchBox.getAdapter().getCount(); i++) words.add(item(i));
        return words;
    }

    @Test
    public void englishWordShowsSentenceAndGroupsBySearchKey() {
        AppHarness.search(a, "water");
        shows("पानी");
        assertEquals(WATER, AppHarness.visibleTexts(a.resultContainer));
    }

    @Test
    public void translateButtonLooksUpTheTypedWord() {
        // The trailing space must not stop the match with book.
        a.searchBox.setText("book ");
        a.findViewById(R.id.translate_button).performClick();
        shows("किताब");
    }

    @Test
    public void headerTapCollapsesAndExpandsItsGroup() {
        AppHarness.search(a, "water");
        shows("पानी");
        // Children alternate header and group, so indexes 2 and 3 are the second (verb) group's
        // header and its entry container.
        View header = a.resultContainer.getChildAt(2), group = a.resultContainer.getChildAt(3);
        header.performClick();
        assertEquals(View.GONE, group.getVisibility());
        // Collapsing turns the first marker into a minus; expanding turns the second back to a
        // plus.
        assertEquals("-", ((TextView) header.findViewById(R.id.teka_chinno_1)).getText().toString());
        header.performClick();
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals("+", ((TextView) header.findViewById(R.id.teka_chinno_2)).getText().toString());
    }

    @Test
    public void synonymTapLooksItselfUp() {
        AppHarness.search(a, "go");
        shows("जाना");
        // Second entry of the first group, whose text holds a clickable span per meaning word.
        TextView entry = (TextView) ((android.view.ViewGroup) a.resultContainer.getChildAt(1)).getChildAt(1);
        Spanned text = (Spanned) entry.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Only the span covering Walk is clicked, which starts a lookup of that word.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals("Walk")) span.onClick(entry);
        }
        shows("चलना");
        assertEquals(Arrays.asList("+", "VERB", "+"), AppHarness.visibleTexts(a.resultContainer).subList(0, 3));
    }

    @Test
    public void hindiWordShowsItsCapitalisedEnglishWordAndItsGroups() {
        AppHarness.search(a, "पानी");
        shows("Water");
        assertEquals(WATER, AppHarness.visibleTexts(a.resultContainer));
    }

    @Test
    public void typingSuggestsUpToFiveShortestFirst() {
        // For wa there are five suggestions: the first two are three letters long and the other
        // three are four letters, each starting with wa. The Hindi prefix has only three, shortest
        // first.
        List<String> words = suggest("wa");
        assertEquals(5, words.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 2 ? 3 : 4, words.get(i).length());
            assertEquals("wa", words.get(i).substring(0, 2));
        }
        words = suggest("पा");
        assertEquals(3, words.size());
        assertEquals("पास", words.get(0));
    }

    private void pick(int position) {
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.measure(0, 0); // the host lays out no popup: give its rows views to click
        list.layout(0, 0, 1000, 1000);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void pickingEnglishSuggestionShowsAtOnceAndHindiOneLooksUp() {
        assertEquals(Arrays.asList("fast", "father"), suggest("fa"));
        pick(0);
        // Asserted without waiting: an English pick shows its meaning at once.
        assertEquals("तेज़", a.contentText.getText().toString());
        assertEquals("पास", suggest("पा").get(0));
        pick(0);
        // Right after a Hindi pick the meaning is not shown yet; shows() then waits for its
        // lookup.
        assertNotEquals("Near", a.contentText.getText().toString());
        shows("Near");
    }

    @Test
    public void emptyBoxAsksForAWord() {
        // Whitespace only counts as no word.
        AppHarness.search(a, "  ");
        assertEquals("Please type any word first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachResultLandsInHistoryNewestFirst() {
        AppHarness.search(a, "water");
        shows("पानी");
        // History writes finish later, so the count is awaited before the next search.
        AppHarness.waitFor(() -> a.bookmarkDatabaseHelper.getBookmarkList("history").size() == 1);
        AppHarness.search(a, "पानी");
        shows("Water");
        AppHarness.waitFor(() -> a.bookmarkDatabaseHelper.getBookmarkList("history").size() == 2);
        // Newest first, each entry stored as looked-up word, two colons, headline; the English
        // search is stored capitalised as Water.
        assertEquals(Arrays.asList("पानी::Water", "Water::पानी"), a.bookmarkDatabaseHelper.getBookmarkList("history"));
    }
}
