/*
 * Opens the theme dialog from the main screen's menu and checks that each control recolours or
 * resizes the live views, updates the dialog's preview views and saves the choice in the app's
 * preferences. open() must run first: it launches the activity and stores the dialog in the shared
 * fields a and d that every helper reads. Picker colours are chosen through their swatches'
 * Integer tags, image backgrounds are compared by the resource id Robolectric records, and the
 * action bar colour is read from its container's private background field. Later tests relaunch
 * the activity to show saved choices come back.
 */
package com.zalrefen.hindidictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeDialogTest {
    MainActivity a;
    Dialog d;

    void open() {
        a = AppHarness.launch();
        shadowOf(a).clickMenuItem(R.id.action_theme);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ThemeDialog && d.isShowing());
    }

    void click(int id) {
        d.findViewById(id).performClick();
    }

    /**
     * Returns -1 when the key is absent, which the reset test relies on.
     */
    int pref(String key) {
        return a.getSharedPreferences("ZalreFenBanglaDictionary", 0).getInt(key, -1);
    }

    int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The colour the action bar's container draws (its ColorDrawable from setBackgroundDrawable). */
    int bar() {
        // The container's private mBackground field holds the ColorDrawable, read by reflection.
        View bar = a.findViewById(androidx.appcompat.R.id.action_bar_container);
        return ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor();
    }

    int content() {
        return color(a.findViewById(R.id.content));
    }

    /** Clicks the picker button, then the swatch of the colour in the picker it opened. */
    void pick(int id, int c) {
        // Each swatch's tag is its colour as an Integer, and findViewWithTag compares with equals.
        // So c must be a palette colour or the picker's current one, or no view is found.
        click(id);
        Dialog p = ShadowDialog.getLatestDialog();
        p.getWindow().getDecorView().findViewWithTag(c).performClick();
        // A swatch click dismisses its picker.
        assertFalse(p.isShowing());
    }

    int resOf(View v) {
        // The shadow records the resource id a drawable was loaded from, so image backgrounds are
        // compared by id.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void headerSwatchRecoloursTheActionBarAndIsSaved() {
        open();
        ((ThemeDialog) d).primaryColorLayout.getChildAt(5).performClick();
        // The sixth header swatch is expected to be this blue, applied to the bar and saved as the
        // colour value.
        int blue = Color.parseColor("#2196F3");
        assertEquals(blue, bar());
        assertEquals(blue, pref("headerColor"));
    }

    @Test
    public void paletteSwatchRecoloursTheBackgroundAndThePreview() {
        open();
        ((ThemeDialog) d).paletteLayout.getChildAt(4).performClick();
        int lilac = Color.parseColor("#F3E5F5");
        assertEquals(lilac, content());
        assertEquals(lilac, color(ThemeDialog.backgroundLayout));
        // Here the background key holds the colour itself, while the image test stores a drawable
        // id under it, so one key can hold either kind of value.
        assertEquals(lilac, pref("backgroundResId"));
    }

    @Test
    public void eachImageBackgroundAppliesAndIsSaved() {
        open();
        int[] buttons = {R.id.backgroundv1, R.id.bdrulezlogo, R.id.chandra, R.id.mobile,
                R.id.ocean_underwater_background, R.id.tesco_image};
        int[] images = {R.drawable.backgroundv1, R.drawable.bdrulezlogo, R.drawable.chandra, R.drawable.mobile,
                R.drawable.ocean_underwater_background, R.drawable.tesco_image};
        // Each button in turn must replace the previous background on screen, in the preview and
        // in preferences.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(images[i], resOf(a.findViewById(R.id.content)));
            assertEquals(images[i], resOf(ThemeDialog.backgroundLayout));
            assertEquals(images[i], pref("backgroundResId"));
        }
    }

    @Test
    public void colourPickersSetHeaderBackgroundWordAndSynonymColours() {
        open();
        // All four colours are in the picker's palette, so their swatches exist.
        pick(R.id.colorACiktomoKhoyer, 0xFF3F51B5);
        assertEquals(0xFF3F51B5, bar());
        assertEquals(0xFF3F51B5, pref("headerColor"));
        pick(R.id.color, 0xFF4CAF50);
        assertEquals(0xFF4CAF50, content());
        assertEquals(0xFF4CAF50, color(ThemeDialog.backgroundLayout));
        pick(R.id.bornoGcar, 0xFF795548);
        // The word colour reaches both the preview title and the result text.
        assertEquals(0xFF795548, ThemeDialog.titleView.getCurrentTextColor());
        assertEquals(0xFF795548, ((TextView) a.findViewById(R.id.bangla_content)).getCurrentTextColor());
        assertEquals(0xFF795548, pref("fontWordColor"));
        pick(R.id.bornoGcar2, 0xFFFF9800);
        assertEquals(0xFFFF9800, ThemeDialog.subtitleView.getCurrentTextColor());
        assertEquals(0xFFFF9800, pref("fontSynonymColor"));
    }

    @Test
    public void fontSizeStepsDownAndUp() {
        open();
        // From the default 17, one step down gives 16, and two steps up then give 18.
        click(R.id.fontSizeJaw);
        assertEquals("16", ThemeDialog.sizeView.getText().toString());
        assertEquals(16, pref("fontSize"));
        click(R.id.fontSizeKom);
        click(R.id.fontSizeKom);
        assertEquals("18", ThemeDialog.sizeView.getText().toString());
        assertEquals(18, pref("fontSize"));
        // Text sizes are in pixels, so 18 sp is converted with the display metrics before
        // comparing.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, a.getResources().getDisplayMetrics());
        assertEquals(px, ThemeDialog.titleView.getTextSize(), 0.01);
        assertEquals(px, ThemeDialog.subtitleView.getTextSize(), 0.01);
    }

    @Test
    public void setDefaultRestoresTheDefaults() {
        open();
        ((ThemeDialog) d).primaryColorLayout.getChildAt(0).performClick();
        click(R.id.chandra);
        click(R.id.fontSizeKom);
        click(R.id.setDefault);
        // Defaults: bar #009688, background #E8EAF6, size 17.
        assertEquals(Color.parseColor("#009688"), bar());
        assertEquals(Color.parseColor("#E8EAF6"), content());
        assertEquals(Color.parseColor("#E8EAF6"), color(ThemeDialog.backgroundLayout));
        assertEquals("17", ThemeDialog.sizeView.getText().toString());
        // The saved header colour is removed, while the stored version code survives the reset.
        assertEquals(-1, pref("headerColor"));
        assertEquals(75, pref("spAppVersionCode"));
    }

    @Test
    public void okClosesAndLooksUpAgainOnlyWhenTheBoxHoldsAWord() {
        open();
        // With a blank box, OK must close the dialog without the empty-word toast.
        a.searchBox.setText("  ");
        click(R.id.okButton);
        assertFalse(d.isShowing());
        assertNotEquals("Please type any word first", ShadowToast.getTextOfLatestToast());
        a.searchBox.setText("water");
        // The menu opens a new dialog, which d must point to before clicking.
        shadowOf(a).clickMenuItem(R.id.action_theme);
        d = ShadowDialog.getLatestDialog();
        click(R.id.okButton);
        assertFalse(d.isShowing());
        TextView result = a.findViewById(R.id.bangla_content);
        AppHarness.waitFor(() -> result.getText().toString().contains("पानी"));
    }

    @Test
    public void savedChoicesApplyOnTheNextStart() {
        open();
        pick(R.id.colorACiktomoKhoyer, 0xFF3F51B5);
        click(R.id.chandra);
        pick(R.id.bornoGcar, 0xFF795548);
        click(R.id.fontSizeKom);
        // Relaunching reads the saved choices back.
        a = AppHarness.launch();
        assertEquals(0xFF3F51B5, bar());
        assertEquals(R.drawable.chandra, resOf(a.findViewById(R.id.content)));
        assertEquals(0xFF795548, ((TextView) a.findViewById(R.id.bangla_content)).getCurrentTextColor());
        // The saved size 18 lands in the static field.
        assertEquals(18, MainActivity.fontSize);
        shadowOf(a).clickMenuItem(R.id.action_theme);
        d = ShadowDialog.getLatestDialog();
        // A later choice replaces the earlier image on the next start.
        click(R.id.ocean_underwater_background);
        a = AppHarness.launch();
        assertEquals(R.drawable.ocean_underwater_background, resOf(a.findViewById(R.id.content)));
    }

    @Test
    public void fontSizeStaysWithin10And100WithAToastAtEachEnd() {
        open();
        // From 17, seven clicks reach 10, and the eighth hits the minimum and shows the toast.
        for (int i = 0; i < 8; i++) click(R.id.fontSizeJaw);
        assertEquals("10", ThemeDialog.sizeView.getText().toString());
        assertEquals("Minimum font size has been set", ShadowToast.getTextOfLatestToast());
        // From 10, ninety clicks reach 100, and the ninety-first shows the maximum toast.
        for (int i = 0; i < 91; i++) click(R.id.fontSizeKom);
        assertEquals("100", ThemeDialog.sizeView.getText().toString());
        assertEquals(100, pref("fontSize"));
        assertEquals("Maximum font size has been set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isDrawableResourceTellsDrawablesFromColoursAndOtherResources() {
        a = AppHarness.launch();
        assertTrue(a.isDrawableResource(R.drawable.chandra));
        // A colour value and a string id both count as not drawable.
        assertFalse(a.isDrawableResource(Color.parseColor("#E8EAF6")));
        assertFalse(a.isDrawableResource(R.string.app_name));
    }
}
