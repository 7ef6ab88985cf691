/*
 * Tests ResourceLoader, BitmapFont and SpriteSheet by reaching or constructing them through the
 * MIDlet's class loader. Expected values come from lang.txt and font.txt parsed here with plain
 * Java, not with the game's parsers. The boot stops at the splash scene: the language table and
 * splash pak are already loaded by then, and no menu class is touched. The sprite sheet test
 * builds a frame stream by hand around a PNG made with ImageIO.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** ResourceLoader's language table and pak files, and BitmapFont's measuring. */
public class ResourceLoaderTest {
    @BeforeClass
    public static void boot() throws Exception {
        Midlet.start();
        // Language and splash pak are loaded before the splash runs; it then waits at the sound question.
        assertTrue(Midlet.waitFor(() -> "SplashScreen".equals(Midlet.scene()), 10000));
    }

    /** Reads lang.txt (UTF-16 with a byte order mark) without the game's code. */
    private static String langValue(String key) throws Exception {
        try (InputStream in = ResourceLoaderTest.class.getResourceAsStream("/lang.txt")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-16"));
            for (String line; (line = r.readLine()) != null;) {
                // A line reads key="value". The value lies between its first and last quote, and a
                // literal backslash-n becomes a newline, e.g. X="a\nb" gives "a", newline, "b".
                if (line.startsWith(key + "=")) {
                    return line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')).replace("\\n", "\n");
                }
            }
        }
        throw new AssertionError(key + " not in lang.txt");
    }

    @Test
    public void translateGivesLangValueOrTheKeyItself() throws Exception {
        assertEquals(langValue("capOptions"), Midlet.call("ResourceLoader", "translate", "capOptions"));
        assertEquals("\\n becomes a newline", langValue("Credits"), Midlet.call("ResourceLoader", "translate", "Credits"));
        // A key that lang.txt lacks comes back unchanged.
        assertEquals("noSuchKey", Midlet.call("ResourceLoader", "translate", "noSuchKey"));
    }

    @Test
    public void loadedPakServesItsSpritesOnly() throws Exception {
        // This is GameScreen's shared loader, so the finally block unloads it even when an
        // assertion fails.
        Object pakLoader = Midlet.get("GameScreen", "pakLoader");
        Midlet.invoke(pakLoader, "load", "/softkeys.pak", false);
        try {
            for (int id = 0; id <= 4; id++) {
                assertNotNull(Midlet.invoke(pakLoader, "getSprite", id));
            }
            // Ids 0 to 4 load and id 5 does not. Midlet.invoke unwraps InvocationTargetException,
            // so assertThrows sees the RuntimeException itself.
            RuntimeException e = assertThrows(RuntimeException.class, () -> Midlet.invoke(pakLoader, "getSprite", 5));
            assertEquals("sprite #5 not loaded", e.getMessage());
        } finally {
            Midlet.invoke(pakLoader, "unload");
        }
    }

    @Test
    public void missingPakIsNotFound() throws Exception {
        // A fresh loader, so a failed load cannot disturb the one the game uses.
        java.lang.reflect.Constructor<?> c = Midlet.type("ResourceLoader").getDeclaredConstructor();
        c.setAccessible(true);
        Object loader = c.newInstance();
        IOException e = assertThrows(IOException.class, () -> Midlet.invoke(loader, "load", "/nothere.pak", false));
        assertEquals("/nothere.pak not found", e.getMessage());
    }

    private static Object font() throws Exception {
        java.lang.reflect.Constructor<?> c = Midlet.type("BitmapFont").getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance("/font.png");
    }

    /** Width of a glyph as written in font.txt: a line is the character followed by its width. */
    private static int glyphWidth(char c) throws Exception {
        try (InputStream in = ResourceLoaderTest.class.getResourceAsStream("/font.txt")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-16"));
            for (String line; (line = r.readLine()) != null;) {
                // The line's first character is the glyph and the rest, trimmed, is its width,
                // e.g. "A 6" gives 6. Lines of one character or fewer are skipped.
                if (line.length() > 1 && line.charAt(0) == c) {
                    return Integer.parseInt(line.substring(1).trim());
                }
            }
        }
        throw new AssertionError(c + " not in font.txt");
    }

    @Test
    public void bitmapFontMeasuresGlyphWidthsAndLines() throws Exception {
        Object font = font();
        int spacing = (Integer) Midlet.get(font, "spacing");
        int line = (Integer) Midlet.invoke(font, "getLineHeight");
        assertTrue(line > 0);
        // Every glyph adds its width plus spacing, including the last one. With widths 5 and 6 and
        // spacing 1, "12" measures 13.
        int width = glyphWidth('1') + spacing + glyphWidth('2') + spacing;
        assertArrayEquals(new int[] {width, line}, (int[]) Midlet.invoke(font, "measure", "12"));
        // For "12\n1" the width is that of the widest line, "12", and the height is two line
        // heights plus 3 between them.
        assertArrayEquals("widest line, one more line of height", new int[] {width, line + line + 3},
                (int[]) Midlet.invoke(font, "measure", "12\n1"));
    }

    @Test
    public void bitmapFontRejectsUnknownCharacters() throws Exception {
        Object font = font();
        // "1~" fails on its second character even though the first is known.
        for (String s : new String[] {"1~", "#"}) { // past the last glyph, and in a gap between glyphs
            RuntimeException e = assertThrows(RuntimeException.class, () -> Midlet.invoke(font, "measure", s));
            assertTrue(e.getMessage(), e.getMessage().contains("could not be found"));
        }
    }

    @Test
    public void splitGridFramesWithoutASizeTakeTheCellSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16 by 8 sheet holds two 8 by 8 cells side by side.
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] image = png.toByteArray();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeByte(2); // frames
        d.writeShort(8); // bounds
        d.writeShort(8);
        d.write(new byte[] {2, 3, 2, 8, 8, 5, 0}); // two chunks: 8x8 cells, split
        d.write(new byte[] {0, 0, 0}); // frame 1: no offset, no size
        // A PNG signature is 8 bytes and its end chunk 12, so 20 bytes are dropped and the copy
        // starts at offset 8.
        d.writeInt(image.length - 20); // the sheet, stored without signature and end chunk
        d.write(image, 8, image.length - 20);
        d.write(new byte[] {1, 2, 0}); // frame 2: an offset, no size
        java.lang.reflect.Constructor<?> c = Midlet.type("SpriteSheet").getDeclaredConstructor(InputStream.class);
        c.setAccessible(true);
        Object sheet = c.newInstance(new ByteArrayInputStream(buf.toByteArray()));
        // Frame 1 has no size of its own, so it takes the 8 by 8 cell size at offset 0,0.
        assertArrayEquals(new short[] {0, 0, 8, 8}, (short[]) Midlet.invoke(sheet, "getFrameRect", 1));
        // Frame 2's offset 1,2 is kept while its size still falls back to the cell size.
        assertArrayEquals(new short[] {1, 2, 8, 8}, (short[]) Midlet.invoke(sheet, "getFrameRect", 2));
        assertEquals(8, Midlet.invoke(sheet, "getFrameWidth", 2));
    }
}
