import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play, on levels made for the test: walking and climbing, kicking a bomb, its blast, a death, a
 * squashed monster and the level's end. Each test reloads its level through Game state 1.
 */
public class PlayTest {
    static final String E = "...........";

    @BeforeClass
    public static void boot() throws Exception {
        Midlet.bootToGame(new String[] {E, E, E, E, E, E, E, E, E, E, E, ".J........."});
    }

    /** A level with these two bottom rows; a monster penned in the right corner keeps it going. */
    static void load(String row10, String row11) throws Exception {
        loadLevel(row10.substring(0, 10) + "#", row11.substring(0, 9) + "T1");
    }

    static void loadLevel(String row10, String row11) throws Exception {
        Midlet.reload(new String[] {E, E, E, E, E, E, E, E, E, E, row10, row11},
                new String[] {E, E, E, E, E, E, E, E, E, E, E, ".J......1.."});
        assertTrue(Midlet.play());
    }

    static Object spriteAt(int x, int y) throws Exception {
        return Midlet.call("Game", "getTile", x, y);
    }

    @Test
    public void arrowsWalkAndUpClimbs() throws Exception {
        load(E, ".J.........");
        Midlet.hold(Midlet.RIGHT, 500);
        assertTrue(Midlet.waitFor(() -> Midlet.hero("tileX") >= 3 && Midlet.hero("tileX") == Midlet.hero("targetX"), 2000));
        assertEquals(11, Midlet.hero("tileY"));
        int x = Midlet.hero("tileX");
        Midlet.hold(Midlet.LEFT, 500);
        assertTrue(Midlet.waitFor(() -> Midlet.hero("tileX") < x, 2000));
        Midlet.key("keyPressed", Midlet.UP);
        assertTrue(Midlet.waitFor(() -> Midlet.hero("tileY") <= 9, 3000));
        Midlet.key("keyReleased", Midlet.UP);
        // nothing holds him up there: he falls back to the floor
        assertTrue(Midlet.waitFor(() -> Midlet.hero("tileY") == 11, 5000));
    }

    @Test
    public void kickedBombExplodesAndTakesItsNeighboursAndJack() throws Exception {
        load(E, ".JO.B......");
        Object bomb = spriteAt(3, 11);
        Object block = spriteAt(5, 11);
        int lives = Midlet.getInt("JackAttack", "coins");
        // fire opens the kick window; walking into the bomb then kicks it one cell
        Midlet.press(Midlet.FIRE);
        Midlet.hold(Midlet.RIGHT, 150);
        // the kicked bomb is lit, which brings a tip the first time
        if (Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 9, 1000)) {
            Midlet.play();
        }
        assertTrue(Midlet.waitFor(() -> ((Number) Midlet.get(bomb, "tileX")).intValue() == 4, 2000));
        assertEquals(3, Midlet.hero("tileX"));
        // the blast takes the block beside the bomb, and Jack, who stands beside it too
        assertTrue(Midlet.waitFor(() -> !(Boolean) Midlet.get(block, "active"), 10000));
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 7, 5000));
        assertEquals(lives - 1, Midlet.getInt("JackAttack", "coins"));
        assertEquals(-1000, ((Number) Midlet.get(bomb, "tileX")).intValue());
        // after the message the level starts again
        Midlet.press(Midlet.FIRE);
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 3, 5000));
        assertEquals(2, Midlet.hero("tileX"));
    }

    @Test
    public void squashingTheLastMonsterScoresSavesAndLoadsTheNextLevel() throws Exception {
        loadLevel(".....J.....", ".....1.....");
        int score = Midlet.getInt("JackAttack", "score");
        Object monster = spriteAt(6, 11);
        // the monster wakes up, and Jack, standing on it, crushes it into the floor
        assertTrue(Midlet.waitFor(() -> ((Number) Midlet.get(monster, "tileX")).intValue() == -1000, 15000));
        assertEquals(score + 100, Midlet.getInt("JackAttack", "score"));
        // the first squashed monster brings a tip
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 9, 3000));
        Midlet.press(Midlet.FIRE);
        // the time bonus flies to the score, then the progress is saved
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 3, 10000));
        assertEquals(Midlet.get("Game", "saveProgressText"), Midlet.get("Game", "message"));
        assertEquals(2, Midlet.getInt("JackAttack", "level"));
        assertTrue(Midlet.getInt("JackAttack", "score") > score + 100);
        assertEquals(2, Midlet.call("SaveData", "readValue", "LVL"));
        assertEquals(Midlet.getInt("JackAttack", "score"), Midlet.call("SaveData", "readValue", "Score"));
        Midlet.press(Midlet.FIRE);
        assertTrue(Midlet.waitFor(() -> "Level 2".equals(Midlet.get("Game", "message")), 5000));
        assertEquals(2, Midlet.hero("tileX"));
        assertEquals(9, ((Number) Midlet.get(spriteAt(9, 11), "tileX")).intValue());
    }
}
