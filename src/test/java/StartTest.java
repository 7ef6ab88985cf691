/*
 * Boots the MIDlet and follows the splash screen through its phase field: 1 during the intro, 2
 * while asking about sound, 3 for the stage pictures, and then the main menu with awaitMenu(0). It
 * checks that DOWN sets JackAttack.soundsOn to false at once while the question stays open, and
 * that the answer is still set once the menu shows its five captions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet boots through the splash and the sound question to the main menu. */
public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        Midlet.start();
    }

    @Test
    public void splashAsksForSoundThenShowsMainMenu() throws Exception {
        assertTrue("splash runs", Midlet.waitFor(() -> "SplashScreen".equals(Midlet.scene()), 10000));
        // Waits a second before reading phase, so the check sees the splash after it has had time
        // to run rather than the moment it first appears.
        Thread.sleep(1000);
        assertEquals("intro phase", 1, Midlet.getInt("SplashScreen", "phase"));

        Midlet.press(Midlet.FIRE);
        assertTrue("sound question", Midlet.waitFor(() -> Midlet.getInt("SplashScreen", "phase") == 2, 5000));
        assertTrue("sound defaults to on", (Boolean) Midlet.get("JackAttack", "soundsOn"));

        Midlet.press(Midlet.DOWN);
        // The answer changes as soon as DOWN is pressed; the FIRE press that follows only moves
        // the splash on.
        assertFalse("DOWN answers No", (Boolean) Midlet.get("JackAttack", "soundsOn"));
        assertEquals("still asking", 2, Midlet.getInt("SplashScreen", "phase"));

        Midlet.press(Midlet.FIRE);
        assertTrue("stage pictures", Midlet.waitFor(() -> Midlet.getInt("SplashScreen", "phase") == 3, 5000));
        Midlet.awaitMenu(0);

        assertFalse("answer kept", (Boolean) Midlet.get("JackAttack", "soundsOn"));
        String[] captions = (String[]) Midlet.get("MenuScreen", "captions");
        assertEquals(5, captions.length);
        for (String c : captions) {
            assertNotNull(c);
        }
    }
}
