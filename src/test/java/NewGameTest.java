import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New Game with Normal, then with C64 graphics, starts level 1 of the levels file with Jack on the board. */
public class NewGameTest {
    @Test
    public void normalAndC64StartLevelOne() throws Exception {
        Midlet.start();
        Midlet.toMenu();
        for (int look = 0; look < 2; look++) {
            Midlet.newGame(look);
            assertEquals("Level 1", Midlet.get("Game", "message"));
            assertEquals(look == 1, Midlet.call("JackAttack", "isC64"));
            assertTrue(Midlet.play());
            assertNotNull(Midlet.get("Game", "hero"));
            assertEquals(2, Midlet.hero("tileX"));
            assertEquals(11, Midlet.hero("tileY"));
            Object block = Midlet.call("Game", "getTile", 3, 11);
            assertNotNull(block);
            // a block caught in a blast plays its death animation in both looks, then is gone
            Midlet.call("Game", "explodeAt", 3, 11);
            assertTrue(Midlet.waitFor(() -> !(Boolean) Midlet.get(block, "active"), 3000));
            assertEquals(2, Midlet.getInt("Game", "state"));
            // the right soft key ends the game and the menu comes back
            Midlet.press(Midlet.RIGHT_SOFT);
            assertTrue(Midlet.waitFor(() -> "MenuScreen".equals(Midlet.scene()), 5000));
            assertEquals(8, Midlet.getInt("Game", "state"));
            Midlet.waitFor(() -> Midlet.getInt("MenuScreen", "menu") == 0
                    && Midlet.getInt("MenuScreen", "transitionState") == 0, 10000);
        }
    }
}
