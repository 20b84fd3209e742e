/*
 * Checks a first start and the activity's cipher. The version code 75 is held in a static field
 * and, once the first-launch task ends, saved under spAppVersionCode in the app's preferences. The
 * search box, enter button and banner container are shown. A second encryption under one alias
 * must leave earlier ciphertext readable.
 */
package com.zalrefen.hindidictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startsAndSavesTheVersionCodeAfterTheFirstLaunchTask() {
        MainActivity activity = AppHarness.launch();

        assertEquals(75, MainActivity.currentVersionCode);
        // Awaited because the code is saved only after the first-launch task.
        AppHarness.waitFor(() -> activity.getSharedPreferences("ZalreFenBanglaDictionary", Context.MODE_PRIVATE)
                .getInt("spAppVersionCode", 0) == 75);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banglaSearchBox).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enter_button).getVisibility());
        assertNotNull(activity.findViewById(R.id.banner_container));
        assertTrue(activity.findViewById(R.id.banner_container).isShown());
    }

    @Test
    public void encryptingAgainUnderAnAliasKeepsWhatItEncryptedBeforeReadable() {
        MainActivity activity = AppHarness.launch();
        String first = activity.cipher.encrypt("again", "first text");
        activity.cipher.encrypt("again", "second text");
        assertEquals("first text", activity.cipher.decrypt("again", first));
    }
}
