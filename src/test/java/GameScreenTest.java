/*
 * Drives the running game's GameScreen by reflection to check two things: that keyPressed and
 * keyReleased show up in the per-frame getHeld and getPressed masks, and that wrapText splits text
 * for the menu's Font. The boot method reaches the main menu before any field is read. The key
 * tests hand the menu back at page 0, so the wrap tests and later key tests share one quiet
 * screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameScreen's key masks and frame snapshots, and wrapText. */
public class GameScreenTest {
    /**
     * The one GameScreen instance, read from its static field. Every invoke call targets it.
     */
    private static Object screen;
    /**
     * The menu's Font, so the expected widths in the wrap tests come from the same measurements
     * wrapText uses.
     */
    private static Font font;

    @BeforeClass
    public static void boot() throws Exception {
        // start has to come before toMenu. Game class fields are read only after the menu scene is
        // up, so no class loading runs alongside the MIDlet thread.
        Midlet.start();
        Midlet.toMenu();
        screen = Midlet.get("GameScreen", "instance");
        font = (Font) Midlet.get("MenuScreen", "font");
    }

    /**
     * Matches on name and argument count only, and the first declared match wins. Boxed Integer
     * arguments reach int parameters through Method.invoke's unboxing. An exception thrown inside
     * the method comes back wrapped in InvocationTargetException.
     */
    private static Object invoke(String name, Object... args) throws Exception {
        for (Method m : screen.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(screen, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static int held() throws Exception {
        return (Integer) invoke("getHeld");
    }

    @Test
    public void keysGiveTheirMaskFromTheNextFrameUntilReleased() throws Exception {
        // Instructions ignores FIRE and the left soft key; UP and DOWN only scroll; the right soft key goes back.
        Midlet.open(3, 3);
        // Pairs of key code and the mask expected from getHeld, e.g. UP (-1) gives 2 and the right
        // soft key (-7) gives 1024.
        int[][] keys = {{Midlet.UP, 2}, {Midlet.DOWN, 64}, {Midlet.LEFT, 4}, {Midlet.RIGHT, 32},
                {Midlet.FIRE, 256}, {Midlet.LEFT_SOFT, 512}, {Midlet.RIGHT_SOFT, 1024}};
        for (int[] key : keys) {
            invoke("keyPressed", key[0]);
            // The mask appears only once the next frame takes its snapshot, so the test polls for
            // up to 500 ms instead of reading right after keyPressed.
            assertTrue("key " + key[0] + " held", Midlet.waitFor(() -> held() != 0, 500));
            assertEquals("mask of key " + key[0], key[1], held());
            // After 100 ms several frames have run, and the mask must persist for as long as the
            // key stays down.
            Thread.sleep(100);
            assertEquals("still held", key[1], held());
            invoke("keyReleased", key[0]);
            // Release also takes effect from a later frame. Waiting for 0 here keeps the next
            // key's mask from overlapping this one.
            assertTrue("key " + key[0] + " released", Midlet.waitFor(() -> held() == 0, 500));
        }
        // The right soft key pressed in the loop sends Instructions back to the main menu, and
        // later tests start from there.
        Midlet.awaitMenu(0);
    }

    @Test
    public void tapReleasedBeforeTheNextFrameCountsOneFrame() throws Exception {
        Midlet.awaitMenu(0);
        Set<Integer> framesHeld = new HashSet<Integer>();
        boolean pressed = false;
        // Press and release with no pause, so both land between the same two frames.
        invoke("keyPressed", Midlet.UP);
        invoke("keyReleased", Midlet.UP);
        // Spins without sleeping for 300 ms, sampling as often as possible so a single frame of UP
        // is not missed.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            if ((held() & 2) != 0) {
                framesHeld.add(Midlet.getInt("MenuScreen", "frame"));
            }
            // Accumulated with |= because the pressed bit is set only during the frame that
            // follows the tap.
            pressed |= ((Integer) invoke("getPressed") & 2) != 0;
        }
        assertTrue("tap seen as pressed", pressed);
        // One snapshot spans an update, so it is seen with the frame counter before and after it.
        assertTrue("held for one frame, seen in " + framesHeld, framesHeld.size() >= 1 && framesHeld.size() <= 2);
        assertEquals(0, held());
    }

    /**
     * Arguments are the text, the font and the width in pixels. The result holds one string per
     * output line.
     */
    private static String[] wrap(String text, int width) throws Exception {
        return (String[]) invoke("wrapText", text, font, width);
    }

    @Test
    public void wrapTextSplitsAtNewlines() throws Exception {
        // Width 1000 forces no breaks. Each newline ends a line, so a double newline gives an
        // empty line and a trailing newline gives an empty last line.
        assertArrayEquals(new String[] {"one", "", "two three", ""}, wrap("one\n\ntwo three\n", 1000));
        assertArrayEquals("empty text is one empty line", new String[] {""}, wrap("", 1000));
    }

    @Test
    public void wrapTextBreaksAtTheLastSpaceThatFits() throws Exception {
        // The width is exactly that of "aaa bbb", so a line that fits with no pixel to spare still
        // counts as fitting.
        int width = font.stringWidth("aaa bbb");
        String[] lines = wrap("aaa bbb ccc ddd\nee", width);
        assertArrayEquals(new String[] {"aaa bbb", "ccc ddd", "ee"}, lines);
        assertArrayEquals("one pixel less no longer fits two words", new String[] {"aaa", "bbb", "aaa"}, wrap("aaa bbb aaa", width - 1));
    }

    @Test
    public void wrapTextKeepsATooLongWordWhole() throws Exception {
        int width = font.stringWidth("x y");
        assertArrayEquals(new String[] {"x", "unbreakable", "y z"}, wrap("x unbreakable y z", width));
        // Even a width of 1, narrower than any glyph, keeps the word whole instead of returning
        // empty or split lines.
        assertArrayEquals(new String[] {"unbreakable"}, wrap("unbreakable", 1));
    }
}
