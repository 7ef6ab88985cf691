/*
 * Checks the main menu by sending keys through GameScreen and reading MenuScreen's static fields.
 * LEFT and RIGHT move captionIndex over captions 0 to 4 with wraparound. FIRE opens a caption's
 * page, whose first caption is the translated title. The right soft key raises a Yes/No question.
 * All tests share one booted MIDlet, so each first waits for menu 0. Name ordering runs
 * yesOnAreYouSureEndsTheMidlet last because it destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Main menu: caption strip, opening pages, and the quit question. The quit test sorts last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Midlet.start();
        Midlet.toMenu();
    }

    private static int caption() throws Exception {
        return Midlet.getInt("MenuScreen", "captionIndex");
    }

    @Test
    public void captionsMoveWithLeftAndRightAndWrap() throws Exception {
        Midlet.awaitMenu(0);
        // At most five LEFT presses bring the caption back to 0 from wherever an earlier test left
        // it.
        for (int i = 0; i < 5 && caption() != 0; i++) {
            Midlet.press(Midlet.LEFT);
        }
        assertEquals(0, caption());
        // From caption 0, LEFT wraps to 4, the last of the five.
        Midlet.press(Midlet.LEFT);
        assertEquals("LEFT wraps to the last caption", 4, caption());
        Midlet.press(Midlet.RIGHT);
        assertEquals("RIGHT wraps to the first caption", 0, caption());
        Midlet.press(Midlet.RIGHT);
        assertEquals(1, caption());
        Midlet.press(Midlet.LEFT);
        assertEquals(0, caption());
        // Moving between captions never opens a page, so menu stays 0.
        assertEquals("no page opened", 0, Midlet.getInt("MenuScreen", "menu"));
    }

    @Test
    public void fireOpensEachPageAndRightSoftReturns() throws Exception {
        // Each row is a caption index, the menu number FIRE opens from it, and the language key of
        // that page's title.
        Object[][] pages = {{2, 1, "capOptions"}, {3, 3, "capInstructions"}, {4, 4, "capAbout"}, {1, 7, "capLocalHighscore"}};
        for (Object[] page : pages) {
            Midlet.open((Integer) page[0], (Integer) page[1]);
            String[] captions = (String[]) Midlet.get("MenuScreen", "captions");
            assertEquals(Midlet.call("ResourceLoader", "translate", page[2]), captions[0]);
            Midlet.press(Midlet.RIGHT_SOFT);
            Midlet.awaitMenu(0);
            // The menu comes back on the page's own caption, e.g. 2 after Options, rather than
            // resetting to 0.
            assertEquals("menu reopens on the chosen caption", page[0], caption());
        }
    }

    @Test
    public void rightSoftAsksAreYouSureAndNoGoesBack() throws Exception {
        Midlet.awaitMenu(0);
        Midlet.press(Midlet.RIGHT_SOFT);
        // Menu 21 starts with row 0 (Yes) selected, so a FIRE here without DOWN would answer Yes.
        Midlet.awaitMenu(21);
        assertEquals("Yes preselected", 0, Midlet.getInt("MenuScreen", "selection"));
        Midlet.press(Midlet.DOWN);
        assertEquals(1, Midlet.getInt("MenuScreen", "selection"));
        Midlet.press(Midlet.FIRE);
        Midlet.awaitMenu(0);
        // Answering No leaves the game loop running.
        assertTrue((Boolean) Midlet.get("JackAttack", "looping"));
    }

    @Test
    public void yesOnAreYouSureEndsTheMidlet() throws Exception {
        Midlet.awaitMenu(0);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Midlet.press(Midlet.RIGHT_SOFT);
        Midlet.awaitMenu(21);
        Midlet.press(Midlet.FIRE);
        // The order follows the shutdown: looping is cleared first, then menu becomes 14, the loop
        // thread exits, and the emulator swaps out the MIDlet.
        assertTrue("looping cleared", Midlet.waitFor(() -> !(Boolean) Midlet.get("JackAttack", "looping"), 5000));
        assertEquals(14, Midlet.getInt("MenuScreen", "menu"));
        assertTrue("game loop thread ended", Midlet.waitFor(() -> !gameLoopRunning(), 5000));
        assertTrue("MIDlet destroyed, emulator back on its launcher",
                Midlet.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000));
        // The menu scene's visible flag lives on the object in JackAttack.menu, which may be
        // declared in a superclass, so the Object overload of get walks the hierarchy.
        assertFalse("menu scene stopped", (Boolean) Midlet.get(Midlet.get("JackAttack", "menu"), "visible"));
    }

    /**
     * No reference to the loop thread is kept, so it is found by looking for JackAttack.run on any
     * live thread's stack.
     */
    private static boolean gameLoopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals("JackAttack") && e.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }
}
