import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources to src/main/resources in the formats the game's reading code
 * expects: strings, palette, fonts, sprite table, page table, placeholder art, pictures, piece
 * masks, silent sounds and the more-games entries. Run from the project folder:
 * java tools/Resources.java
 */
public class Resources {
    /**
     * The path is relative, so the tool must be run from the project folder.
     */
    static final File OUT = new File("src/main/resources");

    // The board is the size of the pictures; each grid size is tileW, tileH, border (Game.cellData).
    static final int BOARD_W = 160, BOARD_H = 120, PICTURES = 3;
    /**
     * 160 by 120 cut into 40 by 40, 32 by 30 and 20 by 20 pieces gives 12, 20 and 48 pieces.
     */
    static final int[][] GRIDS = { { 40, 40, 8 }, { 32, 30, 6 }, { 20, 20, 4 } };

    /**
     * Ids 0 to 105. Ids without text stay empty, so the file keeps 106 entries in id order.
     */
    static final String[] STRINGS = new String[106];
    static {
        String[][] texts = {
            { "0", "Jigsaw Puzzle" }, { "1", "Play" }, { "2", "Gallery" }, { "3", "Statistics" },
            { "4", "Options" }, { "5", "About" }, { "6", "More games" }, { "7", "Exit" },
            { "8", "Do you want sound?" }, { "9", "Yes" }, { "10", "No" }, { "11", "Paused" },
            { "12", "Resume" }, { "13", "Show solution" }, { "14", "Save and quit" }, { "15", "Quit" },
            { "16", "Sound" }, { "17", "Vibration" }, { "18", "Music volume" }, { "19", "Effects volume" },
            { "20", "Board colour" }, { "21", "OK" }, { "22", "Cancel" }, { "23", "Reset the statistics?" },
            { "24", "Continue" }, { "25", "New game" }, { "26", "Number of pieces" }, { "27", "Drop the piece" },
            { "28", "New picture unlocked!" }, { "29", "Well done!" }, { "30", "Version" },
            { "32", "Arrows" }, { "33", "Select" }, { "34", "Down" }, { "35", "Left" }, { "36", "Right" },
            { "37", "Up" }, { "38", "0" }, { "39", "W" }, { "40", "E" }, { "41", "R" }, { "42", "S" },
            { "43", "D" }, { "44", "F" }, { "45", "Z" }, { "46", "X" }, { "47", "C" }, { "48", "Q" },
            { "49", "A" }, { "50", "Menu" }, { "51", "Esc" },
            { "56", "Put the pieces together." },
            { "65", "No statistics yet." },
            { "81", "Loading..." },
            { "89", "Finish a picture to see it here." },
            { "90", "Game paused.\rMove with the arrows or E, S, F and X. Select or D takes a piece and drops it. "
                    + "The left soft key switches between the deck and the board, the right soft key opens the "
                    + "menu. A hides the deck bar, Q shows the whole picture." },
            { "91", "Go on with" }, { "92", "Take a piece" },
            { "98", "Pictures solved" }, { "100", "Score" }, { "104", "Picture" }, { "105", "Total time" },
        };
        java.util.Arrays.fill(STRINGS, "");
        for (String[] t : texts) {
            // The id is the array index; a repeated id overwrites the earlier text.
            STRINGS[Integer.parseInt(t[0])] = t[1];
        }
    }

    // Page records (ObjectLoader): 1 title, 2 left and 3 right soft key, 101 button, 104 switch,
    // 105 colour icon, 109 gauge, 110 space, 111 text.
    static int[] title(int text) { return new int[] { 1, text }; }
    static int[] leftKey(int icon, int command, int arg) { return new int[] { 2, icon, command, arg }; }
    static int[] rightKey(int icon, int command, int arg) { return new int[] { 3, icon, command, arg }; }
    static int[] button(int text, int command) { return new int[] { 101, text, command, 0, 0 }; }
    static int[] toggle(int text, int slot, int value) { return new int[] { 104, text, slot, 0, value }; }
    /**
     * Slot, then min 0, max 100, value 0 and step 10, as GaugeItem takes them.
     */
    static int[] gauge(int slot) { return new int[] { 109, slot, 0, 100, 0, 10 }; }
    static int[] space(int size) { return new int[] { 110, size }; }
    static int[] text(int text) { return new int[] { 111, text, 4, 1 }; }

    static final int BACK = 4101, BACK_ICON = 2;

    static int[][][] pages() {
        // Every id from 0 to 23 loads: pages without records get mode 1 and no records.
        int[][][] pages = new int[24][][];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new int[][] { { 1 } };
        }
        // Each page: its mode first, then its records.
        pages[0] = new int[][] { { 1 }, button(1, 0x4012), button(2, 0x400C), button(3, 0x400D), button(4, 0x4003),
                button(5, 0x4009), button(6, 0x6000), button(7, 0x4004) };
        pages[1] = new int[][] { { 3 }, title(11), rightKey(BACK_ICON, BACK, 0), button(12, BACK), button(13, 12),
                button(4, 0x4003), button(14, 5), button(15, 4) };
        pages[2] = new int[][] { { 1 }, text(8), space(10), button(9, 15), button(10, 16) };
        // The sound switch and the music gauge share slot 4, and effects use slot 5. OptionsTest
        // walks this item order.
        pages[3] = new int[][] { { 1 }, title(4), rightKey(BACK_ICON, 4099, 0), toggle(16, 4, 50), toggle(17, 6, 1),
                text(18), gauge(4), text(19), gauge(5), button(20, 0x4005), button(21, 4098), button(22, 4099) };
        pages[5] = new int[][] { { 1 }, title(20), space(40), { 105, 14 } };
        pages[9] = new int[][] { { 1 }, title(5), text(0), text(30) };
        pages[12] = new int[][] { { 1 }, title(2) };
        pages[13] = new int[][] { { 1 }, title(3) };
        // A dialog shrinks to its items, so its question is the title: a text item would take the focus.
        pages[14] = new int[][] { { 3 }, title(23), rightKey(BACK_ICON, BACK, 0), button(9, 13), button(10, BACK) };
        pages[15] = new int[][] { { 1 }, title(1), button(24, 3), button(25, 0x4012) };
        pages[18] = new int[][] { { 7 } };
        pages[19] = new int[][] { { 3 }, text(26), rightKey(BACK_ICON, BACK, 0) };
        pages[22] = new int[][] { { 3 }, title(28), button(21, BACK), rightKey(BACK_ICON, BACK, 0) };
        pages[23] = new int[][] { { 7 }, rightKey(BACK_ICON, BACK, 0) };
        return pages;
    }

    /** GameView.loadPageTable: page count, then each page's mode, record count and records. */
    static byte[] pageTable() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[][][] pages = pages();
        // The counts go out as single bytes and are read back signed, so at most 127 pages and 127
        // records per page.
        out.writeByte(pages.length);
        for (int[][] page : pages) {
            out.writeByte(page[0][0]);
            out.writeByte(page.length - 1);
            for (int r = 1; r < page.length; r++) {
                // the length counts itself, the type and the (discarded) length byte
                out.writeByte(page[r].length + 2);
                out.writeByte(page[r][0]);
                for (int f = 1; f < page[r].length; f++) {
                    // A button goes out as 7, 101, then four ints: 18 bytes.
                    out.writeInt(page[r][f]);
                }
            }
        }
        return bytes.toByteArray();
    }

    /** SpriteResources.loadResources: 'GT', version, then chunks (tag, length, data) up to tag -1. */
    static byte[] chunkFile(int tag, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The magic 'GT' packed big-endian into one short, then the version short.
        out.writeShort('G' << 8 | 'T');
        out.writeShort(0x0501);
        // One chunk per file. 18772 is 'I' << 8 | 'T', the sprite table chunk.
        out.writeShort(tag);
        // The length is a short, so chunk data must stay below 65536 bytes.
        out.writeShort(data.length);
        out.write(data);
        // Tag -1 ends the chunk list.
        out.writeShort(-1);
        return bytes.toByteArray();
    }

    /**
     * The code addresses entries by position, so entries must not shift. Board colours step by
     * four from 35, and OptionsTest expects the last one at 47.
     */
    static final int[] PALETTE = {
        0xFFFFFF, 0xFFFFFF, 0, 0, 0, 0, 0, 0, 0,
        0x203050, // 9 page background
        0xFFFFFF, 0x000000, // 10, 11 caption
        0xFFFFFF, // 12 text
        0, 0xD0D8E0, 0x000000, 0, // 14, 15 button text
        0xFFF080, 0x000000, // 17, 18 focused button text
        0, 0, 0, 0, 0, 0x000000, 0, 0, // 24 colour icon frame
        0xFFFFFF, 0x000000, // 27, 28 text over the board
        0x102030, // 29 play background
        0, 0, 0, 0, 0,
        // 35: board colours, four entries each: board, border, deck bar, cursor
        0x8B5A2B, 0x5C3A1A, 0x6E4A25, 0xFFE080,
        0x2E7D32, 0x1B5E20, 0x256A2A, 0xFFFF00,
        0x1565C0, 0x0D47A1, 0x114E9C, 0xFFFFFF,
        0x757575, 0x424242, 0x616161, 0xFF4040,
    };

    // Sprites 0-16: columns, rows, frame width, frame height, anchor, colour; columns 0 for none.
    static final int[][] SPRITES = {
        { 2, 1, 12, 12, 20, 0xFFE080 },  // 0 cursor hand
        { 1, 1, 8, 4, 36, 0x506080 },    // 1 bar end
        { 1, 1, 8, 16, 36, 0x304060 },   // 2 soft-key bar
        { 1, 1, 16, 16, 40, 0x405070 },  // 3 right soft-key cap
        { 1, 1, 16, 16, 36, 0x405070 },  // 4 left soft-key cap
        { 10, 1, 12, 12, 36, 0xE0E0E0 }, // 5 marks: select, menu, back, reset, down, up, left, right, left and right lit
        { 0 },
        { 3, 3, 6, 6, 20, 0x304060 },    // 7 dialog frame
        { 1, 1, 8, 8, 20, 0x304878 },    // 8-10 background bubbles
        { 1, 1, 8, 8, 20, 0x385080 },
        { 1, 1, 8, 8, 20, 0x405888 },
        { 1, 1, 64, 16, 17, 0x506080 },  // 11 header
        { 1, 1, 8, 12, 20, 0x405070 },   // 12 header strip
        { 3, 2, 8, 16, 20, 0x405878 },   // 13 button bar, second row focused
        { 2, 1, 12, 12, 3, 0xE0E0E0 },   // 14 switch off and on
        { 3, 1, 8, 8, 20, 0x8090A0 },    // 15 gauge bar
        { 1, 1, 8, 8, 17, 0xFFF080 },    // 16 gauge knob
    };

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** A plain sheet: every frame a filled box; the lit frames a little lighter, marks drawn in. */
    static BufferedImage sheet(int index, int[] s) {
        // Frames sit side by side: sprite 5, ten frames of 12, gives a 120 by 12 sheet.
        BufferedImage image = new BufferedImage(s[0] * s[2], s[1] * s[3], BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int row = 0; row < s[1]; row++) {
            for (int col = 0; col < s[0]; col++) {
                int x = col * s[2], y = row * s[3];
                Color color = new Color(s[5]);
                // The second row of sprite 13, the focused button, is brown, and the second frame
                // of the cursor is lighter.
                g.setColor(index == 13 && row > 0 ? new Color(0x704010) : index == 0 && col == 1 ? color.brighter() : color);
                g.fillRect(x, y, s[2], s[3]);
                g.setColor(color.darker());
                // The dialog frame is drawn without outlines.
                if (index != 7) {
                    g.drawRect(x, y, s[2] - 1, s[3] - 1);
                }
                // Marks go on every frame of sprite 5 and on the "on" frame of the switch, which
                // gets the tick.
                if (index == 5 || index == 14 && col == 1) {
                    mark(g, index == 5 ? col : 0, x, y, s[2]);
                }
            }
        }
        return image;
    }

    static void mark(Graphics2D g, int frame, int x, int y, int size) {
        // For size 12, c is 6 and q is 3, so the tick runs through (3, 6), (6, 9) and (9, 3).
        int c = size / 2, q = size / 4;
        // Frames 8 and 9 are the lit arrows.
        g.setColor(frame >= 8 ? Color.RED : Color.BLACK);
        int[][] shapes = {
            { c - q, c, c, c + q, c + q, c - q },        // select: a tick
            { q, c - q, size - q, c - q },                // menu: a bar
            { size - q, q, q, c, size - q, size - q },    // back: a left wedge
            { q, q, size - q, size - q },                 // reset: a stroke
            { q, q, size - q, q, c, size - q },           // down
            { q, size - q, size - q, size - q, c, q },    // up
            { size - q, q, size - q, size - q, q, c },    // left
            { q, q, q, size - q, size - q, c },           // right
            { size - q, q, size - q, size - q, q, c },    // left, lit
            { q, q, q, size - q, size - q, c },           // right, lit
        };
        int[] p = shapes[frame];
        int[] xs = new int[p.length / 2], ys = new int[p.length / 2];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = x + p[2 * i];
            ys[i] = y + p[2 * i + 1];
        }
        // Shapes of two points fill nothing, so the polyline draws them as strokes.
        g.fillPolygon(xs, ys, xs.length);
        g.drawPolyline(xs, ys, xs.length);
    }

    /** SpriteResources 'IT' chunk and the /i file of (id, size, PNG) entries. */
    static void sprites() throws IOException {
        ByteArrayOutputStream table = new ByteArrayOutputStream(), images = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(table), i = new DataOutputStream(images);
        t.writeShort(SPRITES.length);
        for (int n = 0; n < SPRITES.length; n++) {
            int[] s = SPRITES[n];
            // A -1 byte keeps the slot counted but writes no image.
            if (s[0] == 0) {
                t.writeByte(-1);
                continue;
            }
            t.writeByte(0);                // flags
            t.writeByte(0);
            // One nibble each, so at most 15 columns and 15 rows: sprite 5 gives 10 << 4 | 1 =
            // 0xA1.
            t.writeByte(s[0] << 4 | s[1]); // grid columns and rows
            t.writeByte(s[4]);             // anchor
            t.writeShort(0);               // x and y offset
            t.writeShort(0);
            t.writeShort(1);               // loaded with the first group
            byte[] data = png(sheet(n, s));
            i.writeShort(n);
            // The PNG size is a short, so each sheet must stay below 65536 bytes.
            i.writeShort(data.length);
            i.write(data);
        }
        write("c", chunkFile(18772, table.toByteArray()));
        write("i", images.toByteArray());
    }

    /** Placeholder pictures: a colour for every 20 px block, so that every piece looks different. */
    static BufferedImage picture(int number) {
        BufferedImage image = new BufferedImage(BOARD_W, BOARD_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int y = 0; y < BOARD_H; y += 20) {
            for (int x = 0; x < BOARD_W; x += 20) {
                // The hue runs across x and shifts by a third per picture, so pictures differ in
                // colour.
                float hue = (float) x / BOARD_W + number / 3f;
                g.setColor(Color.getHSBColor(hue, 0.8f, 1f - 0.6f * y / BOARD_H));
                g.fillRect(x, y, 20, 20);
            }
        }
        g.setColor(Color.WHITE);
        // Stripe spacing is 12, 18 and 24 for pictures 0, 1 and 2.
        for (int d = -BOARD_H; d < BOARD_W; d += 12 + 6 * number) {
            g.drawLine(d, 0, d + BOARD_H, BOARD_H);
        }
        return image;
    }

    /** Silent 8-bit mono PCM at 8000 Hz. */
    static byte[] wav(int samples) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // 36 + data: 4 for "WAVE", 24 for the fmt chunk and 8 for the data header.
        writeLE(bytes, 36 + samples, 4);
        bytes.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLE(bytes, 16, 4);
        // PCM (1), mono, 8000 Hz, 8000 bytes per second, 1-byte blocks, 8 bits.
        writeLE(bytes, 1, 2);
        writeLE(bytes, 1, 2);
        writeLE(bytes, 8000, 4);
        writeLE(bytes, 8000, 4);
        writeLE(bytes, 1, 2);
        writeLE(bytes, 8, 2);
        bytes.write("data".getBytes(StandardCharsets.US_ASCII));
        writeLE(bytes, samples, 4);
        for (int n = 0; n < samples; n++) {
            // 8-bit PCM is unsigned, and 128 is the zero level.
            bytes.write(128);
        }
        return bytes.toByteArray();
    }

    static void writeLE(ByteArrayOutputStream out, int value, int count) {
        for (int n = 0; n < count; n++) {
            // ByteArrayOutputStream.write keeps the low 8 bits, so this writes the value
            // little-endian.
            out.write(value >> 8 * n);
        }
    }

    static void write(String name, byte[] data) throws IOException {
        Files.write(new File(OUT, name).toPath(), data);
    }

    public static void main(String[] args) throws IOException {
        OUT.mkdirs();

        // StringTable.loadLanguage: /ldf names the language file, /EN.lng holds the strings.
        write("ldf", new byte[] { 0, 1, 2, 'E', 'N' });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Three header fields, the string count, an int, then each string in id order, so the
        // position gives the id.
        out.writeShort(0);
        out.writeByte(0);
        out.writeShort(STRINGS.length);
        out.writeInt(0);
        for (String s : STRINGS) {
            // writeUTF writes modified UTF-8 after a 2-byte length, so each string must stay below
            // 65536 bytes.
            out.writeUTF(s);
        }
        write("EN.lng", bytes.toByteArray());

        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        // The colour count, then each colour as a 4-byte int.
        out.writeShort(PALETTE.length);
        for (int color : PALETTE) {
            out.writeInt(color);
        }
        write("gt", chunkFile(17231, bytes.toByteArray()));

        // Fonts 0 (captions, bold medium) and 1 (body, plain small): style, x, y, spacing, height.
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        // Two fonts, five bytes each. In MIDP Font terms, 64 | 1 is proportional bold at medium
        // size and 64 | 8 is proportional plain small.
        out.writeShort(2);
        out.write(new byte[] { 64 | 1, 0, 0, 0, -1, 64 | 8, 0, 0, 1, -1 });
        write("f", chunkFile(17998, bytes.toByteArray()));

        sprites();
        write("mt", pageTable());

        BufferedImage splash = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = splash.createGraphics();
        g.setColor(new Color(0x203050));
        g.fillRect(0, 0, 120, 60);
        write("s0.png", png(splash));

        for (int n = 0; n < PICTURES; n++) {
            // The files are named p00, p01 and p02.
            write(String.format("p%02d", n), png(picture(n)));
        }

        // ImageLoader reads three mask buffers in turn; zero bytes keep every pixel of a piece.
        for (int[] grid : GRIDS) {
            int w = grid[0], h = grid[1], b = grid[2], body = h - 2 * b;
            // For 40 by 40 with border 8 the body is 24: 112 × 40 + 176 × 48 + 64 × 56 = 16512
            // bytes in a4040.raw.
            int size = (5 * b + 3 * body) * w + (10 * b + 4 * body) * (w + b) + (5 * b + body) * (w + 2 * b);
            write("a" + w + h + ".raw", new byte[size]);
        }

        for (int n = 0; n < 10; n++) {
            // Sounds 1 to 3 last 2 s (16000 samples at 8000 Hz); the others last 0.2 s.
            write("sfx" + n + ".wav", wav(n >= 1 && n <= 3 ? 16000 : 1600));
        }

        // CRLF line ends. MoreGamesTest expects the second entry's link.
        write("mi", ("moregames.game.1.name=Sliding Tiles\r\n"
                + "moregames.game.1.desc=Slide the tiles back into order, one move at a time.\r\n"
                + "moregames.game.1.link=http://games.invalid/sliding-tiles\r\n"
                + "moregames.game.2.name=Colour Match\r\n"
                + "moregames.game.2.desc=Match three or more stones of one colour before the board fills up.\r\n"
                + "moregames.game.2.link=http://games.invalid/colour-match\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
