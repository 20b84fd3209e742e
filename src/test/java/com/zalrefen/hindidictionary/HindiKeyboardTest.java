/*
 * Robolectric tests for the in-app Hindi keyboard shown in MainActivity's keyboard panel. The
 * enter button switches between this panel and the system soft keyboard. Each switch updates the
 * search-mode button's label and the input method's visibility. Keys edit the search box at its
 * cursor or selection, and a toggle swaps between two key sets. Keys are found by their tag, which
 * holds the letter they type.
 */
package com.zalrefen.hindidictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class HindiKeyboardTest {

    private MainActivity hindi(MainActivity a) {
        // Each click on this button flips between the Hindi panel and the system keyboard, so
        // calling it once from the start state selects Hindi.
        a.findViewById(R.id.enter_button).performClick();
        return a;
    }

    private void press(MainActivity a, int id) {
        a.keyboardView.findViewById(id).performClick();
    }

    private void type(MainActivity a, String letters) {
        // split("") yields one String per char. That matches one key per char, including vowel
        // signs like ा that are single chars.
        for (String l : letters.split("")) key(a.keyboardView, l).performClick();
    }

    private static Button key(View v, String letter) {
        // Depth-first search for the first Button whose tag equals the letter. It returns null if
        // no key has that tag.
        if (v instanceof Button && letter.equals(v.getTag())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = key(((ViewGroup) v).getChildAt(i), letter);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static ShadowInputMethodManager ime(MainActivity a) {
        return shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    private static boolean touch(MainActivity a) {
        long t = SystemClock.uptimeMillis();
        // The non-short-circuit & sends ACTION_UP even when ACTION_DOWN is not consumed. The
        // result is true only if both events are handled.
        return a.searchBox.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0))
                & a.searchBox.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static String text(MainActivity a) {
        return a.searchBox.getText().toString();
    }

    @Test
    public void switchButtonShowsTheHindiKeyboardAndBringsBackTheSystemOne() {
        MainActivity a = AppHarness.launch();
        // The system keyboard has to be up first, so the switch can be seen hiding it.
        touch(a); // the system keyboard comes up
        assertTrue(ime(a).isSoftInputVisible());
        hindi(a);
        assertEquals(View.VISIBLE, MainActivity.keyboardPanel.getVisibility());
        assertEquals(a.getString(R.string.keyboard_switch_button_text_bn2), a.searchModeButton.getText().toString());
        assertFalse(ime(a).isSoftInputVisible());

        a.findViewById(R.id.enter_button).performClick();
        assertEquals(View.GONE, MainActivity.keyboardPanel.getVisibility());
        assertEquals(a.getString(R.string.keyboard_switch_button_text_en), a.searchModeButton.getText().toString());
        assertTrue(ime(a).isSoftInputVisible());
    }

    @Test
    public void keysTypeAtTheCursorAndReplaceASelection() {
        MainActivity a = hindi(AppHarness.launch());
        a.searchBox.setText("घर");
        // With the cursor after घ, the key inserts between the two letters.
        a.searchBox.setSelection(1);
        type(a, "न");
        assertEquals("घनर", text(a));
        // A selection over both letters is replaced by the single typed key.
        a.searchBox.setSelection(0, 2);
        type(a, "क");
        assertEquals("कर", text(a));
    }

    @Test
    public void backspaceDeletesOneAndLongPressDeletesUpToTheCursor() {
        MainActivity a = hindi(AppHarness.launch());
        a.searchBox.setText("नमस्ते");
        a.searchBox.setSelection(6);
        // नमस्ते is six chars (न म स ् त े), and the cursor is at the end. Each backspace key
        // removes one char, े then त, which leaves नमस्.
        press(a, R.id.backspace);
        press(a, R.id.backspace_visibile);
        assertEquals("नमस्", text(a));
        a.searchBox.setSelection(2);
        // With the cursor at 2, a long press removes everything before it (न म) and keeps स्.
        a.keyboardView.findViewById(R.id.backspace).performLongClick();
        assertEquals("स्", text(a));
    }

    @Test
    public void spaceReturnAndCommaInsertTheirCharacters() {
        MainActivity a = hindi(AppHarness.launch());
        a.searchBox.setText("घर");
        a.searchBox.setSelection(1);
        press(a, R.id.space2);
        press(a, R.id.key_comma);
        press(a, R.id.return_button);
        // Together the three keys add space, comma, space and newline at the cursor between घ and
        // र.
        assertEquals("घ , \nर", text(a));
    }

    @Test
    public void menuToggleSwapsTheKeySetsAndItsLabel() {
        MainActivity a = hindi(AppHarness.launch());
        Button toggle = a.keyboardView.findViewById(R.id.menu_toggle);
        // One toggle hides letter keys such as key_c and shows the other set with the virama. The
        // toggle ids menu_toggle and menu_toggle_visible both flip the sets, and the label changes
        // each time.
        press(a, R.id.menu_toggle);
        assertEquals(View.GONE, a.keyboardView.findViewById(R.id.key_c).getVisibility());
        assertEquals(View.VISIBLE, a.keyboardView.findViewById(R.id.key_virama).getVisibility());
        assertEquals(a.getString(R.string.morvukto_en), toggle.getText().toString());
        press(a, R.id.menu_toggle_visible);
        assertEquals(View.VISIBLE, a.keyboardView.findViewById(R.id.key_c).getVisibility());
        assertEquals(View.GONE, a.keyboardView.findViewById(R.id.key_virama).getVisibility());
        assertEquals(a.getString(R.string.songkochito_en), toggle.getText().toString());
    }

    @Test
    public void clearControlEmptiesTheBox() {
        MainActivity a = AppHarness.launch();
        a.searchBox.setText("पानी");
        a.findViewById(R.id.clear_button).performClick();
        assertEquals("", text(a));
    }

    @Test
    public void keyMapKeyOpensTheDeclaredKeyMapScreen() throws Exception {
        MainActivity a = hindi(AppHarness.launch());
        press(a, R.id.key_keymap);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(keymap.class.getName(), started.getComponent().getClassName());
        // getActivityInfo throws if keymap is not declared in the manifest, which is why the test
        // declares throws Exception.
        a.getPackageManager().getActivityInfo(new ComponentName(a, keymap.class), 0);
        keymap map = Robolectric.buildActivity(keymap.class, started).setup().get();
        assertTrue(AppHarness.visibleTexts(map.findViewById(android.R.id.content)).contains("Hindi keyboard map"));
    }

    @Test
    public void touchingTheBoxKeepsTheSystemKeyboardAway() {
        MainActivity a = hindi(AppHarness.launch());
        // The touch is consumed but leaves the Hindi panel up and the system keyboard hidden.
        assertTrue(touch(a));
        assertEquals(View.VISIBLE, MainActivity.keyboardPanel.getVisibility());
        assertFalse(ime(a).isSoftInputVisible());
    }

    @Test
    public void comingBackReturnsToTheSystemKeyboard() {
        ActivityController<MainActivity> c = AppHarness.launchController();
        hindi(c.get());
        // Pausing and resuming puts the app back on the system keyboard.
        c.pause().resume();
        assertEquals(View.GONE, MainActivity.keyboardPanel.getVisibility());
        assertEquals(c.get().getString(R.string.keyboard_switch_button_text_en), c.get().searchModeButton.getText().toString());
        assertTrue(ime(c.get()).isSoftInputVisible());
    }

    @Test
    public void aWordTypedOnTheKeysCanBeLookedUp() {
        MainActivity a = hindi(AppHarness.launch());
        type(a, "प");
        // The vowel signs ा and ी sit on the other key set, so the toggle is pressed before each
        // and again before न.
        press(a, R.id.menu_toggle);
        type(a, "ा");
        press(a, R.id.menu_toggle);
        type(a, "न");
        press(a, R.id.menu_toggle);
        type(a, "ी");
        assertEquals("पानी", text(a));
        // A Hindi word is looked up the other way round, so the meaning shown is the English
        // "Water".
        a.findViewById(R.id.translate_button).performClick();
        TextView content = a.findViewById(R.id.bangla_content);
        AppHarness.waitFor(() -> content.getText().toString().equals("Water"));
    }

    @Test
    public void deleteCharacterDoesNothingAtTheStartAndRemovesASelection() {
        MainActivity a = AppHarness.launch();
        a.searchBox.setText("घर");
        a.searchBox.setSelection(0);
        // With the cursor at 0 there is nothing before it, and the text is left unchanged.
        a.deleteCharacter();
        assertEquals("घर", text(a));
        a.searchBox.setText("नमस्ते");
        // Selecting chars 1 to 3 (म and स) removes just those. The cursor then rests where the
        // selection began, at 1.
        a.searchBox.setSelection(1, 3);
        a.deleteCharacter();
        assertEquals("न्ते", text(a));
        assertEquals(1, a.searchBox.getSelectionStart());
    }
}
