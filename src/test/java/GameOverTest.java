import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Losing the last life with a high score ends the game and asks for a name for the table. */
public class GameOverTest {
    static final String E = "...........";

    @Test
    public void lastLifeLostOpensNameEntryAndStoresTheName() throws Exception {
        Midlet.bootToGame(new String[] {E, E, E, E, E, E, E, E, E, E, "..........#", ".JO.B....T1"});
        Midlet.set("JackAttack", "coins", 0);
        Midlet.set("JackAttack", "score", 60000);
        Midlet.set("JackAttack", "extraLives", 6);
        assertTrue(Midlet.play());
        // kick the bomb and stay beside it
        Midlet.press(Midlet.FIRE);
        Midlet.hold(Midlet.RIGHT, 150);
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 9, 2000));
        Midlet.play();
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("Game", "state") == 7, 10000));
        assertEquals("Game over", Midlet.get("Game", "message"));
        Midlet.press(Midlet.FIRE);
        assertTrue(Midlet.waitFor(() -> "MenuScreen".equals(Midlet.scene()), 5000));
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("MenuScreen", "menu") == 5
                && Midlet.getInt("MenuScreen", "transitionState") == 0, 10000));
        // A, B, C, then the right soft key takes the C back; left from A wraps to the end slot
        Midlet.press(Midlet.FIRE);
        Midlet.press(Midlet.RIGHT);
        Midlet.press(Midlet.FIRE);
        Midlet.press(Midlet.RIGHT);
        Midlet.press(Midlet.FIRE);
        assertEquals("ABC", Midlet.get("MenuScreen", "playerName"));
        Midlet.press(Midlet.RIGHT_SOFT);
        assertEquals("AB", Midlet.get("MenuScreen", "playerName"));
        for (int i = 0; i < 3; i++) {
            Midlet.press(Midlet.LEFT);
        }
        Midlet.press(Midlet.FIRE);
        // a second fire while the curtain falls stores nothing more
        Midlet.press(Midlet.FIRE);
        assertTrue(Midlet.waitFor(() -> Midlet.getInt("MenuScreen", "menu") == 7, 10000));
        assertEquals("AB", ((String[]) Midlet.get("SaveData", "highNames"))[0]);
        assertEquals("Ace", ((String[]) Midlet.get("SaveData", "highNames"))[1]);
        assertEquals(60000, ((int[]) Midlet.get("SaveData", "highScores"))[0]);
    }
}
