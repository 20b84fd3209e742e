package com.zalrefen.hindidictionary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import server.LocalAppServer;

/**
 * The host side of the app under Robolectric: the device keystore stand-in, the local server
 * stand-in that strings.xml points at, and a fresh process's static state.
 */
public final class AppHarness {
    public static LocalAppServer server;

    private AppHarness() {
    }

    public static void startHost() {
        AndroidKeyStoreProvider.install();
        // a device has free space; the host's StatFs reports none unless told
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        if (server == null) {
            server = new LocalAppServer(18080).start();
        }
        server.setNewestVersionCode(75);
        server.setMinimumVersionCode(0);
        server.setUsageReply("1", "Thanks for using the dictionary", "5");
        server.setDailyTranslationQuota(-1);
        // statics of MainActivity as a new process has them
        MainActivity.headerColor = Color.parseColor("#009688");
        MainActivity.backgroundColor = Color.parseColor("#E8EAF6");
        MainActivity.fontWordColor = Color.parseColor("#000000");
        MainActivity.fontSynonymColor = Color.parseColor("#4DB6AC");
        MainActivity.fontSize = 17;
        MainActivity.savedVersionCode = 0;
        MainActivity.adsDisableTime = 0;
        MainActivity.pendingWord = "";
        MainActivity.pendingQuery = "";
    }

    /** Starts MainActivity and waits until its first-launch task and start-up requests end. */
    public static ActivityController<MainActivity> launchController() {
        startHost();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !MainActivity.progressDialog.isShowing());
        return controller;
    }

    public static MainActivity launch() {
        return launchController().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types the word into the search box and presses the search key. */
    public static void search(MainActivity activity, String word) {
        activity.searchBox.setText(word);
        activity.searchBox.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    /** The texts of the visible TextViews under root, in layout order. */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
