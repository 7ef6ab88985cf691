/*
 * Opens Instructions and About from the main menu and checks MenuScreen's wrapped texts: each line
 * fits within the screen width less 20 px in MenuScreen's font, and the lines joined by spaces
 * give back the translated string. checkScrolling then holds DOWN and UP and reads scrollY, which
 * is kept in 1/256 px steps. After each test RIGHT_SOFT brings the menu back to 0, so either test
 * can run first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Instructions and About: the translated text wrapped to the screen, scrolling when it is taller. */
public class TextPagesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Midlet.start();
        Midlet.toMenu();
    }

    @After
    public void backToMainMenu() throws Exception {
        if (Midlet.getInt("MenuScreen", "menu") != 0) {
            Midlet.press(Midlet.RIGHT_SOFT);
        }
        Midlet.awaitMenu(0);
    }

    @Test
    public void instructionsAreWrappedAndScroll() throws Exception {
        Midlet.open(3, 3);
        checkWrapped("Instructions");
        checkScrolling();
    }

    @Test
    public void aboutIsWrappedAndScrollsOnlyWhenTaller() throws Exception {
        Midlet.open(4, 4);
        checkWrapped("Credits");
        checkScrolling();
    }

    private static void checkWrapped(String key) throws Exception {
        String text = (String) Midlet.call("ResourceLoader", "translate", key);
        // A result equal to its key would mean no translation was found.
        assertNotEquals("translated", key, text);
        String[] lines = (String[]) Midlet.get("MenuScreen", "texts");
        Font font = (Font) Midlet.get("MenuScreen", "font");
        int width = Midlet.getInt("GameScreen", "screenWidth") - 20;
        assertTrue("more than one line", lines.length > 1);
        for (String line : lines) {
            assertTrue("'" + line + "' fits " + width, font.stringWidth(line) <= width);
        }
        // Newlines become spaces, so "a\n\nb" compares as "a  b", which is what the lines "a", "",
        // "b" give when joined.
        assertEquals("same words", text.replace('\n', ' '), String.join(" ", lines));
    }

    /** drawText puts line i at y = 35 + 7 + scrollY/256 + i * fontHeight; the text clip ends 15 px above the bottom. */
    private static void checkScrolling() throws Exception {
        int lines = ((String[]) Midlet.get("MenuScreen", "texts")).length;
        int lineHeight = ((Font) Midlet.get("MenuScreen", "font")).getHeight();
        int visibleBottom = Midlet.getInt("GameScreen", "screenHeight") - 15;
        // 42 is the 35 + 7 from the drawText formula. With a screen 208 px high the bottom is 193,
        // and 12 lines of 13 px reach 42 + 156 = 198, so that text counts as taller.
        boolean taller = 42 + lines * lineHeight > visibleBottom;
        // Both 0 and -1 count as the top here; after scrolling back with UP the test expects
        // exactly -1.
        assertTrue("opens at the top", scrollY() == 0 || scrollY() == -1);
        // Tall text gets a longer hold so it can scroll all the way down; short text only needs
        // long enough to show it does not move.
        Midlet.hold(Midlet.DOWN, taller ? 3000 : 1000);
        if (!taller) {
            assertEquals("text that fits does not scroll", 0, scrollY());
            return;
        }
        // The arithmetic shift turns the 1/256 px value into whole pixels and keeps the sign, e.g.
        // -5120 >> 8 = -20.
        int lastLineTop = 42 + (scrollY() >> 8) + (lines - 1) * lineHeight;
        assertTrue(lines + " lines of " + lineHeight + " px from y=42 pass the visible bottom " + visibleBottom
                + ", so DOWN must scroll: scrollY " + scrollY(), scrollY() < 0);
        assertTrue("last line in view, top at " + lastLineTop, lastLineTop >= 0 && lastLineTop < visibleBottom);
        Midlet.hold(Midlet.UP, 3000);
        assertEquals("UP scrolls back to the top", -1, scrollY());
    }

    private static int scrollY() throws Exception {
        return Midlet.getInt("MenuScreen", "scrollY");
    }
}
