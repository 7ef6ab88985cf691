// Makes blank placeholder art, sounds and texts for the game.
// Missing art is a blank placeholder: plain single-colour frames, one colour per sheet.
// Run from the project root:
//   java -Djava.awt.headless=true tools/MakeResources.java src/main/resources

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Every file is built in memory and handed to write, which saves it under out and prints its name
 * and size.
 */
public class MakeResources {

    /**
     * Set once at the start of main; write resolves every file name against it, so write cannot
     * run before main has set it.
     */
    static Path out;

    public static void main(String[] args) throws IOException {
        // Setting the property here also covers runs without the -D flag; it has to happen before
        // the first AWT class is used.
        System.setProperty("java.awt.headless", "true");
        // Without an argument the files go to src/main/resources relative to the working
        // directory.
        out = Path.of(args.length > 0 ? args[0] : "src/main/resources");
        Files.createDirectories(out);

        // Plain PNGs for the splash screen.
        write("s1.png", png(120, 120, new Color(0x30, 0x60, 0xA0)));
        write("s2.png", png(120, 120, new Color(0x30, 0x90, 0x50)));
        write("l1.png", png(120, 16, new Color(0xD0, 0x40, 0x30)));
        write("l2.png", png(140, 80, new Color(0xE0, 0xC0, 0x40)));

        // Menu paks, the same layout for every icon size.
        for (String size : new String[] {"12", "16", "24"}) {
            Pak menu = new Pak();
            // The sprite arguments are id, frame count, width, height and fill colour.
            menu.sprite(0, 1, 16, 16, new Color(0x80, 0x80, 0x80));
            menu.sprite(2, 1, 100, 60, new Color(0x40, 0x70, 0x40));
            menu.sprite(3, 1, 120, 24, new Color(0xC0, 0x50, 0x30));
            menu.sprite(5, 5, 32, 32, new Color(0x50, 0x60, 0xB0));
            write(size + "_menu.pak", menu.bytes());
        }

        Pak softkeys = new Pak();
        softkeys.sprite(0, 1, 16, 12, new Color(0xC0, 0x40, 0x40));
        softkeys.sprite(1, 1, 16, 12, new Color(0xC0, 0x80, 0x40));
        softkeys.sprite(2, 1, 16, 12, new Color(0x40, 0xA0, 0x40));
        softkeys.sprite(3, 1, 10, 8, new Color(0xE0, 0xE0, 0xE0));
        softkeys.sprite(4, 1, 10, 8, new Color(0xA0, 0xA0, 0xA0));
        write("softkeys.pak", softkeys.bytes());

        Pak ladybird = new Pak();
        ladybird.sprite(0, 1, 24, 24, new Color(0xD0, 0x20, 0x20));
        write("24_ladybird.pak", ladybird.bytes());
        // Same id and size as the plain ladybird, with a different colour.
        Pak c64Ladybird = new Pak();
        c64Ladybird.sprite(0, 1, 24, 24, new Color(0x88, 0x39, 0x32));
        write("24_C64_ladybird.pak", c64Ladybird.bytes());

        Pak splash = new Pak();
        splash.sprite(1, 4, 64, 64, new Color(0x20, 0x30, 0x60));
        splash.sprite(2, 1, 120, 16, new Color(0xF0, 0xF0, 0xF0));
        splash.sprite(3, 2, 16, 16, new Color(0x60, 0x90, 0x30));
        write("splash.pak", splash.bytes());

        // Both paks come from the same table, so each id has the same hue in both; 0.55 makes
        // every colour in c64.pak darker.
        write("game.pak", gamePak(0.95f).bytes());
        write("c64.pak", gamePak(0.55f).bytes());

        makeFont();
        makeLanguage();

        // Silent MIDI: MThd format 0, one track, division 96; MTrk with a short delta and End of Track.
        byte[] midi = {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 96, (byte) 0xFF, 0x2F, 0};
        for (String name : new String[] {"Start_level.mid", "Level_finished.mid", "Loose_life.mid",
                "Menu.mid", "Gain_score.mid"}) {
            write(name, midi);
        }
        // AMR header alone.
        byte[] amr = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
        // Every sound name gets the same header-only content.
        for (String name : new String[] {"Smash.amr", "Succes.amr", "Water.amr", "Destroy_brick.amr",
                "Explosion.amr", "C64_ladybird_smash.amr", "C64_smash.amr", "C64_splash.amr",
                "C64_startLevel.amr", "C64_succes.amr"}) {
            write(name, amr);
        }
    }

    /** game.pak and c64.pak share ids and frame counts; brightness sets the colours. */
    static Pak gamePak(float brightness) throws IOException {
        // {id, frames, width, height}
        int[][] sheets = {
            {0, 8, 16, 16}, {1, 2, 16, 16}, {2, 2, 16, 16}, {3, 4, 16, 16}, {4, 2, 16, 16},
            {5, 4, 16, 16}, {6, 40, 16, 16}, {7, 2, 16, 16}, {8, 2, 16, 16}, {9, 2, 16, 16},
            {10, 4, 16, 16}, {11, 2, 16, 16}, {12, 2, 16, 16}, {13, 2, 16, 16}, {14, 2, 16, 16},
            {15, 4, 16, 16}, {16, 2, 16, 16}, {17, 2, 16, 16}, {18, 2, 16, 16}, {19, 2, 16, 16},
            {20, 2, 16, 16}, {21, 2, 16, 16}, {22, 2, 16, 16}, {23, 2, 16, 16}, {24, 2, 16, 16},
            {25, 2, 16, 16}, {26, 1, 32, 12}, {27, 2, 12, 8}, {28, 2, 12, 8}, {29, 4, 16, 16},
            {30, 4, 16, 16}, {31, 1, 16, 16}};
        Pak pak = new Pak();
        for (int[] s : sheets) {
            // The hue is id × 0.137 wrapped into [0, 1): id 2 gives 0.274 and id 8 gives 1.096,
            // which wraps to 0.096, so neighbouring ids get clearly different colours.
            Color c = Color.getHSBColor((s[0] * 0.137f) % 1f, 0.6f, brightness);
            pak.sprite(s[0], s[1], s[2], s[3], c);
        }
        return pak;
    }

    /** A pak: int32 header length, u16 entry count, 6-byte records, then the payloads. */
    static class Pak {
        /**
         * Parallel lists: entry i of ids belongs to entry i of payloads, and bytes() writes both
         * in that order.
         */
        final List<Integer> ids = new ArrayList<>();
        final List<byte[]> payloads = new ArrayList<>();

        /** A sprite entry (type 5): frameCount, width, height, no chunks, then each frame's PNG. */
        void sprite(int id, int frames, int w, int h, Color colour) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(buf);
            // writeByte keeps only the low 8 bits, so the frame count must stay at 255 or below;
            // the largest used here is 40.
            d.writeByte(frames);
            d.writeShort(w);
            d.writeShort(h);
            d.writeByte(0); // no sheet chunks
            // One image is encoded per sheet and then reused for every frame.
            byte[] image = png(w, h, colour);
            // Stored without the 8-byte signature and the 12-byte IEND chunk.
            int length = image.length - 20;
            for (int f = 0; f < frames; f++) {
                d.writeByte(0); // offsetX
                d.writeByte(0); // offsetY
                d.writeByte(0); // no frame chunks
                d.writeInt(length);
                // Copies from just after the signature, i.e. from the IHDR chunk up to the chunk
                // before IEND.
                d.write(image, 8, length);
            }
            d.flush();
            ids.add(id);
            payloads.add(buf.toByteArray());
        }

        byte[] bytes() throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(buf);
            // Each record is 6 bytes: a 4-byte payload length, a type byte and an id byte; the
            // 2-byte count written next is not included.
            d.writeInt(6 * ids.size());
            d.writeShort(ids.size());
            for (int i = 0; i < ids.size(); i++) {
                d.writeInt(payloads.get(i).length);
                d.writeByte(5);
                // writeByte keeps only the low 8 bits, so ids must fit in one byte.
                d.writeByte(ids.get(i));
            }
            // Payloads follow in record order, so each payload's offset is the sum of the lengths
            // listed before it.
            for (byte[] p : payloads) {
                d.write(p);
            }
            d.flush();
            return buf.toByteArray();
        }
    }

    /** An opaque PNG filled with one colour; checks IHDR comes first and IEND last. */
    static byte[] png(int w, int h, Color colour) throws IOException {
        // TYPE_INT_RGB has no alpha channel, so the PNG comes out opaque.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return encode(img);
    }

    static byte[] encode(BufferedImage img) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "png", buf);
        byte[] b = buf.toByteArray();
        // Offset 12 skips the 8-byte signature and the 4-byte length of the first chunk; b.length
        // - 8 is where the IEND type sits, ahead of its 4-byte CRC.
        String ihdr = new String(b, 12, 4, StandardCharsets.US_ASCII);
        String iend = new String(b, b.length - 8, 4, StandardCharsets.US_ASCII);
        if (!ihdr.equals("IHDR") || !iend.equals("IEND")) {
            throw new IOException("unexpected PNG layout");
        }
        return b;
    }

    /** font.png: one left-aligned column of 9-pixel glyphs; font.txt: char + width per line. */
    static void makeFont() throws IOException {
        // Glyph i is drawn in row i of font.png and written as line i of font.txt, so both follow
        // this order.
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz :.,!?-'()/+";
        int cell = 9;
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
        FontMetrics fm = pg.getFontMetrics(font);
        pg.dispose();
        int[] widths = new int[chars.length()];
        int sheetWidth = 1;
        for (int i = 0; i < chars.length(); i++) {
            // Keeps every recorded width at least 1, even for a character the font reports as 0
            // wide.
            widths[i] = Math.max(1, fm.charWidth(chars.charAt(i)));
            sheetWidth = Math.max(sheetWidth, widths[i]);
        }
        // The sheet is as wide as the widest glyph and 9 px tall per character.
        BufferedImage sheet = new BufferedImage(sheetWidth, cell * chars.length(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setFont(font);
        g.setColor(Color.WHITE);
        // Capping the baseline at 7 keeps two pixel rows of the 9 px cell for descenders.
        int baseline = Math.min(fm.getAscent(), cell - 2);
        StringBuilder txt = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            // The clip stops a glyph from spilling into the cells above or below it.
            g.setClip(0, i * cell, sheetWidth, cell);
            g.drawString(String.valueOf(chars.charAt(i)), 0, i * cell + baseline);
            if (i > 0) {
                txt.append('\n');
            }
            // Each line is the character followed by its width in decimal, e.g. a width of 5 for
            // 'A' gives "A5".
            txt.append(chars.charAt(i)).append(widths[i]);
        }
        g.dispose();
        write("font.png", encode(sheet));
        // FE FF is the big-endian byte order mark, matching the UTF_16BE encoding of the body.
        write("font.txt", withBom(new byte[] {(byte) 0xFE, (byte) 0xFF},
                txt.toString().getBytes(StandardCharsets.UTF_16BE)));
    }

    /** lang.txt: UTF-16LE with BOM, key="value" lines ending in CR LF; \n in a value is a newline. */
    static void makeLanguage() throws IOException {
        // In Java source "\\n" is a backslash followed by n, so the file holds those two
        // characters, which the format reads as a newline.
        String[][] pairs = {
            {"Approval", "Do you really want to quit the game?"},
            {"C64", "Retro"},
            {"Credits", "Jack Attack\\nA small phone game\\n\\nPlaceholder art\\nand sounds\\n\\nThanks for playing!"},
            {"GameScore", "Score"},
            {"Instructions", "Use the arrow keys to move Jack left and right. "
                + "Press up to climb onto a block next to him. "
                + "Press fire to kick a bomb that lies next to Jack. "
                + "Bombs explode after a short while and take the blocks and monsters around them with them. "
                + "Drop blocks on monsters or stand on top of them to squash them. "
                + "Squash every monster to finish a level.\\n\\n"
                + "Keep an eye on the time, it keeps running while you play.\\n\\n"
                + "Press the right soft key to end the game."},
            {"MenuHighscore_ABC", "ABCDEFGHIJKLMNOPQRSTUVWXYZ"},
            {"MenuHighscore_END", "End"},
            {"Name", "Name: "},
            {"No", "No"},
            {"Normal", "Normal"},
            {"Off", "Off"},
            {"On", "On"},
            {"PleaseWait", "Please wait..."},
            {"RegError", "Your score could not be registered. Please try again later."},
            {"Save_prg", "Progress saved"},
            {"Sound", "Sound?"},
            {"Sounds", "Sounds"},
            {"Time", "Time"},
            {"Vibrations", "Vibration"},
            {"Yes", "Yes"},
            {"bombActivationTip", "Press fire next to a bomb to kick it!"},
            {"capAbout", "About"},
            {"capAreYouSure", "Are you sure?"},
            {"capChooseGFX", "Graphics"},
            {"capEnterName", "Enter name"},
            {"capHighscore", "Highscore"},
            {"capInstructions", "How to play"},
            {"capLocalHighscore", "Local highscore"},
            {"capNewGame", "New game"},
            {"capOptions", "Options"},
            {"capPause", "Pause"},
            {"capRegError", "Error"},
            {"capResumeGame", "Resume game"},
            {"firstMonsterSmashedTip", "Well done! Squash the rest of them too."},
            {"platformTip", "Stand on a platform to light it up."},
            {"shieldUsedTip", "Your shield saved you!"}};
        StringBuilder txt = new StringBuilder();
        for (String[] p : pairs) {
            // Values are written between quotes with no escaping, so no value here contains a
            // double quote.
            txt.append(p[0]).append("=\"").append(p[1]).append("\"\r\n");
        }
        // FF FE is the little-endian byte order mark, matching the UTF_16LE body.
        write("lang.txt", withBom(new byte[] {(byte) 0xFF, (byte) 0xFE},
                txt.toString().getBytes(StandardCharsets.UTF_16LE)));
    }

    static byte[] withBom(byte[] bom, byte[] body) {
        byte[] all = new byte[bom.length + body.length];
        System.arraycopy(bom, 0, all, 0, bom.length);
        System.arraycopy(body, 0, all, bom.length, body.length);
        return all;
    }

    static void write(String name, byte[] data) throws IOException {
        // With its default options Files.write creates the file or truncates an existing one, so
        // running the tool again replaces earlier output.
        Files.write(out.resolve(name), data);
        System.out.println(name + " " + data.length);
    }
}
