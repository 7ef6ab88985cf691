import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** High scores page: shows the stored table, best first, with a newly added entry in its place. */
public class HighScoresTest {
    @BeforeClass
    public static void boot() throws Exception {
        Midlet.start();
        Midlet.toMenu();
    }

    @Test
    public void pageShowsStoredTableWithNewEntryInPlace() throws Exception {
        assertTrue((Boolean) Midlet.call("SaveData", "addHighScore", "Zed", 17000));
        // Blank the table in memory: only the unpack done by opening the page can fill it again.
        Arrays.fill((String[]) Midlet.get("SaveData", "highNames"), null);
        Arrays.fill((int[]) Midlet.get("SaveData", "highScores"), 0);

        Midlet.open(1, 7);

        assertArrayEquals(new String[] {"Ace", "Blaze", "Comet", "Zed", "Dash", "Echo", "Flash", "Ghost", "Hawk", "Iris"},
                (String[]) Midlet.get("SaveData", "highNames"));
        assertArrayEquals(new int[] {50000, 20000, 18000, 17000, 16000, 15000, 14000, 13000, 12000, 11000},
                (int[]) Midlet.get("SaveData", "highScores"));
    }
}
