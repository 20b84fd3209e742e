/*
 * Tests for DictDatabaseHelper, run under Robolectric against the launched MainActivity. They
 * check how the dictionary file is put together from the numbered asset chunks, and when the copy
 * is skipped, redone or retried in another folder. They also check how a word picks its table, and
 * that lookups find nothing before the database opens. Each test first launches the app, which
 * runs the first-start copy, so `db` already exists when the test body begins.
 */
package app.fendetro;

import static com.zalrefen.hindidictionary.AppHarness.launch;
import static com.zalrefen.hindidictionary.AppHarness.search;
import static com.zalrefen.hindidictionary.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.zalrefen.hindidictionary.MainActivity;
import com.zalrefen.hindidictionary.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictDatabaseHelperTest {
    /**
     * App files folder. The copy is expected under its hindidictionary subfolder and, after a
     * failed first try, directly in it.
     */
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();
    private final File db = new File(files, "hindidictionary/dictionary.db");
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<Integer> progress = new ArrayList<>();
    private MainActivity a;

    @Before
    public void start() {
        // Launching runs the first-start copy, so every test begins with a full dictionary file on
        // disk.
        a = launch();
    }

    /** A fresh helper whose copy reports its progress into the list. */
    private DictDatabaseHelper helper() {
        // Assigned before the helper is built. Recording each value instead of drawing it lets
        // tests compare the exact sequence of progress reports.
        MainActivity.progressDialog = new ProgressDialog(a) {
            @Override
            public void setProgress(int value) {
                progress.add(value);
            }
        };
        return new DictDatabaseHelper(a);
    }

    private byte[] chunks() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i <= 5; i++) {
            // String concatenation gives db.db.001 to db.db.005. It only yields three-digit names
            // while i stays a single digit.
            try (InputStream in = a.getAssets().open("db.db.00" + i)) {
                in.transferTo(out);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void firstStartCopiesTheDictionaryAndTheNextFindsIt() throws Exception {
        assertArrayEquals(chunks(), Files.readAllBytes(db.toPath()));
        // An arbitrary timestamp. If the second launch rewrote the file, its modification time
        // would no longer match.
        db.setLastModified(1_000_000_000L);
        MainActivity again = launch();
        assertEquals(1_000_000_000L, db.lastModified());
        search(again, "tree");
        TextView meaning = again.findViewById(R.id.bangla_content);
        waitFor(() -> meaning.getText().toString().equals("पेड़"));
    }

    @Test
    public void tableNameFollowsTheFirstLetter() {
        DictDatabaseHelper h = helper();
        // Latin first letters keep their case in the table name ("w" gives dictw, "W" gives
        // dictW), and a digit falls into dictother.
        assertEquals("dictw", h.getTableName("water"));
        assertEquals("dictW", h.getTableName("Water"));
        assertEquals("dictother", h.getTableName("9am"));
        assertEquals("bndict11", h.getTableName("पानी"));
        assertEquals("bndict5", h.getTableName("किताब"));
        // Non-ASCII letters outside the listed Devanagari cases, such as é or the Bengali ক, share
        // bndictother.
        assertEquals("bndictother", h.getTableName("é"));
        assertEquals("bndictother", h.getTableName("ক"));
    }

    @Test
    public void copyJoinsTheNumberedChunksAndReportsProgress() throws Exception {
        // One below the current version makes the helper treat the file as stale and copy it
        // again.
        MainActivity.savedVersionCode = MainActivity.currentVersionCode - 1;
        helper().createDatabase();
        // Five chunks and five reports 20 apart, ending at 100, one after each chunk.
        assertEquals(Arrays.asList(20, 40, 60, 80, 100), progress);
        assertArrayEquals(chunks(), Files.readAllBytes(db.toPath()));
    }

    @Test
    public void copyIsSkippedOnlyForAWholeDatabaseOfTheSameVersion() throws Exception {
        MainActivity.savedVersionCode = MainActivity.currentVersionCode;
        helper().createDatabase();
        assertEquals(0, progress.size());
        // Truncating the file to 10240 bytes with the same saved version still triggers a full
        // copy, so the skip also depends on the file being whole.
        Files.write(db.toPath(), Arrays.copyOf(chunks(), 10240)); // a cut-short copy
        helper().createDatabase();
        assertEquals(5, progress.size());
        assertArrayEquals(chunks(), Files.readAllBytes(db.toPath()));
    }

    @Test
    public void failedCopyRetriesIntoTheFilesFolder() throws Exception {
        db.delete();
        db.getParentFile().delete();
        // An empty file where the folder should be makes the first copy fail. The helper must
        // retry once and write dictionary.db directly in the files folder.
        Files.write(db.getParentFile().toPath(), new byte[0]); // a file where the folder should be
        DictDatabaseHelper h = helper();
        h.createDatabase();
        assertEquals(1, h.retryCount);
        assertArrayEquals(chunks(), Files.readAllBytes(new File(files, "dictionary.db").toPath()));
        h.openDatabase();
        assertNotNull(h.lookupWord("water"));
    }

    @Test
    public void lookupBeforeTheDatabaseOpensFindsNothing() {
        DictDatabaseHelper h = helper();
        // Without openDatabase both a Latin and a Devanagari word return null rather than
        // throwing.
        assertNull(h.lookupWord("water"));
        assertNull(h.lookupWord("पानी"));
    }
}
