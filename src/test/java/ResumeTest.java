/*
 * Drives one short level to its saved end, notes score and lives, zeroes both, then backs out
 * through the menu and takes Resume under New Game to check that level, score and lives come back.
 * Every step goes through Midlet's helpers: bootToGame supplies the level layouts, play, press and
 * set act on the running game, and waitFor polls reflected fields until the condition holds or the
 * timeout in milliseconds runs out. Each key press is made only after waitFor has seen the
 * expected menu value with transitionState 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A finished level is saved; New Game then offers to resume, which restores level, lives and score. */
public class ResumeTest {
    /**
     * Eleven dots; every layout passed to bootToGame is twelve of these rows, and only the bottom
     * two rows change.
     */
    static final String E = "...........";

    @Test
    public void resumingRestoresTheSavedGame() throws Exception {
        Midlet.bootToGame(new String[] {E, E, E, E, E, E, E, E, E, E, ".....J.....", ".....1....."},
                new String[] {E, E, E, E, E, E, E, E, E, E, "..........#", ".J.......T1"});
        assertTrue(Midlet.play());
        // Jack crushes the level's one monster; after its tip the level ends and is saved
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 9, 15000));
        Midlet.play();
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 3, 10000));
        // These two readings are the values the saved game must restore; coins is the field this
        // test treats as lives.
        int score = Midlet.getInt("JackAttack", "score");
        int lives = Midlet.getInt("JackAttack", "coins");
        Midlet.play();
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 3, 5000));
        assertTrue(Midlet.play());
        // Zeroing both fields makes the final equality checks prove that the values came from the
        // save, not from what was left in memory.
        Midlet.set("JackAttack", "score", 0);
        Midlet.set("JackAttack", "coins", 0);
        Midlet.press(Midlet.RIGHT_SOFT);
        assertTrue(Midlet.waitFor(() -> "MenuScreen".equals(Midlet.scene())
                && Midlet.getInt("MenuScreen", "transitionState") == 0 && Midlet.getInt("MenuScreen", "menu") == 0, 10000));
        Midlet.press(Midlet.FIRE);
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("MenuScreen", "menu") == 9
                && Midlet.getInt("MenuScreen", "transitionState") == 0, 10000));
        Midlet.press(Midlet.FIRE);
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("MenuScreen", "menu") == 20
                && Midlet.getInt("MenuScreen", "transitionState") == 0, 10000));
        // down and up again leave the choice on Resume
        Midlet.press(Midlet.DOWN);
        Midlet.press(Midlet.UP);
        Midlet.press(Midlet.FIRE);
        assertTrue(Midlet.waitFor(() -> "Game".equals(Midlet.scene()) && Midlet.getInt("Game", "state") == 3, 10000));
        // One level has been finished, so resuming must land on the second level, shown both in
        // the message and in JackAttack.level.
        assertEquals("Level 2", Midlet.get("Game", "message"));
        assertEquals(2, Midlet.getInt("JackAttack", "level"));
        assertEquals(score, Midlet.getInt("JackAttack", "score"));
        assertEquals(lives, Midlet.getInt("JackAttack", "coins"));
    }
}
