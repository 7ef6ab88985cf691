/*
 * Exercises SaveData's static methods by reflection: call adds the class name to Midlet.call, and
 * useTable overwrites the highNames and highScores fields with copies of a ten-entry table. boot
 * starts the MIDlet once and waits for the splash screen, so the saved data is loaded before any
 * test reads or writes records. Tests that replace the table call bindArrays as their last step.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** SaveData's record format and high-score rules, called through the MIDlet's class loader. */
public class SaveDataTest {
    private static final String[] NAMES = {"Ace", "Blaze", "Comet", "Dash", "Echo", "Flash", "Ghost", "Hawk", "Iris", "Jet"};
    private static final int[] SCORES = {50000, 20000, 18000, 16000, 15000, 14000, 13000, 12000, 11000, 10000};

    @BeforeClass
    public static void boot() throws Exception {
        Midlet.start();
        // The splash runs once the saved data has been loaded; it then waits at the sound question.
        assertTrue(Midlet.waitFor(() -> "SplashScreen".equals(Midlet.scene()), 10000));
    }

    private static Object call(String method, Object... args) throws Exception {
        return Midlet.call("SaveData", method, args);
    }

    /**
     * Cloning keeps NAMES and SCORES unchanged for later tests, whatever addHighScore does to the
     * arrays it is given.
     */
    private static void useTable(String[] names, int[] scores) throws Exception {
        Midlet.set("SaveData", "highNames", names.clone());
        Midlet.set("SaveData", "highScores", scores.clone());
    }

    @Test
    public void intWrittenByPutIntReadsBack() throws Exception {
        // The values cover zero, distinct bytes in every position, negatives and both int limits,
        // so sign and byte order must survive the round trip.
        for (int value : new int[] {0, 1, 0x12345678, -1, -70000, Integer.MIN_VALUE, Integer.MAX_VALUE}) {
            call("putInt", "t.int", value);
            assertEquals(value, call("readValue", "t.int"));
        }
    }

    @Test
    public void corruptCheckByteReadsAsZero() throws Exception {
        call("putInt", "t.crc", 4242);
        // findRecord hands back the stored array itself (keysIgnoreCase checks this with
        // assertSame), so changing it here changes the saved record.
        byte[] block = (byte[]) call("findRecord", "t.crc");
        // Raising byte 4, which the test name treats as the check byte, must make readValue return
        // 0 instead of 4242.
        block[4]++;
        assertEquals(0, call("readValue", "t.crc"));
    }

    @Test
    public void keysIgnoreCase() throws Exception {
        // The size is taken first so the count check holds whatever keys the loaded data or
        // earlier tests have already added.
        int size = ((Vector<?>) Midlet.get("SaveData", "recordKeys")).size();
        byte[] first = {1};
        byte[] second = {2};
        call("putRecord", "t.MixedCase", first);
        assertSame(first, call("findRecord", "T.MIXEDCASE"));
        call("putRecord", "T.mixedcase", second);
        assertSame("same key replaced", second, call("findRecord", "t.MixedCase"));
        assertEquals("one new key", size + 1, ((Vector<?>) Midlet.get("SaveData", "recordKeys")).size());
    }

    @Test
    public void addHighScoreInsertsInOrderAndRejectsLowScores() throws Exception {
        useTable(NAMES, SCORES);
        // 13000 ties Ghost's score; the expected table puts Zed after Ghost and drops Jet, the
        // 10000 at the bottom.
        assertTrue((Boolean) call("addHighScore", "Zed", 13000));
        String[] names = {"Ace", "Blaze", "Comet", "Dash", "Echo", "Flash", "Ghost", "Zed", "Hawk", "Iris"};
        int[] scores = {50000, 20000, 18000, 16000, 15000, 14000, 13000, 13000, 12000, 11000};
        assertArrayEquals("the lowest drops out, a tie goes below the older entry", names, (String[]) Midlet.get("SaveData", "highNames"));
        assertArrayEquals(scores, (int[]) Midlet.get("SaveData", "highScores"));

        // After the insert the lowest score is Iris's 11000, so an equal score is refused and both
        // arrays stay as they were.
        assertFalse("equal to the lowest is not enough", (Boolean) call("addHighScore", "Low", 11000));
        assertArrayEquals(names, (String[]) Midlet.get("SaveData", "highNames"));
        assertArrayEquals(scores, (int[]) Midlet.get("SaveData", "highScores"));
        call("bindArrays");
    }

    @Test
    public void qualifyingNeedsAStrictlyHigherScore() throws Exception {
        useTable(NAMES, SCORES);
        // Jet holds the lowest score, 10000: an equal score fails and 10001 passes.
        assertFalse((Boolean) call("qualifiesForHighScore", 10000));
        assertTrue((Boolean) call("qualifiesForHighScore", 10001));
        call("bindArrays");
    }
}
