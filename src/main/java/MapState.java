/*
 * Runs one jigsaw board. loadLevel sizes the cells from Game.cellData, gives every home cell side
 * bits that agree with its neighbours, and shuffles a deck of piece numbers. handleKey then moves
 * the player between the deck bar (level 3) and the board (level 4), and updateState recomputes
 * the shared state code that both key handling and drawing branch on. Two static tables must stay
 * consistent: deck holds piece numbers with -1 for empty slots, and placed holds the piece number
 * on each board cell or -1. drawBoard, drawDeck and drawCursor paint from these tables, and
 * updateShadow outlines the active piece by turning a buildPatch mask into an in-memory indexed
 * PNG through encodePng. checkComplete tests placed for row-major order and updates the saved
 * stats.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so loadLevel must run before any other method reads cols, rows, grid,
 * placed or deck.
 */
public final class MapState {

    /**
     * Saved totals updated by checkComplete. Index 0 adds each win's score up to 999999999, index
     * 1 counts wins below that cap, and index 2 adds Clock.elapsed() per win up to 1800000000.
     */
    static int[] stats = new int[3];

    static int level;
    /**
     * Only the first three bytes, colour 0, are ever set, by updateShadow from Game.boardColor +
     * 3; the other 255 entries stay zero. encodePng writes all 768 bytes as PLTE and sizes tRNS
     * from them.
     */
    private static byte[] palette = new byte[768];  // 256 colors * rgb

    /**
     * Output of buildPatch: patchW * patchH bytes, one per pixel. A nonzero byte later becomes
     * transparent palette index 255 in the shadow image, and a zero byte becomes colour 0.
     */
    static byte[] mask;
    /**
     * Strip sources that buildPatch copies rows from: midTiles when Tables.rowTable[t][2] is 3,
     * wideTiles when it is 4, tiles otherwise. Each starts with strips of patchW * border bytes,
     * followed by bodies of patchW * innerH bytes.
     */
    static byte[] midTiles;
    static byte[] wideTiles;
    static byte[] tiles;

    /**
     * Indexed by home column, then row. Holds the side bits of the piece whose home is that cell,
     * and that value is the tile type used as the first index into Tables.rowTable.
     */
    static byte[][] grid;
    /**
     * Indexed by piece number, which is homeRow * cols + homeCol.
     */
    static Image[] tileImages;

    /**
     * Outline of the active piece, rebuilt by updateShadow. drawDeck and drawCursor draw it eight
     * times at one-pixel offsets around the piece, and only while shadowReady is true.
     */
    private static Image shadowImage = null;

    static int cols;     // how many x cells
    static int rows;     // how many y cells
    static int cellCount; // total cell count, x * y

    /**
     * lastTile, lastCol and lastRow record what shadowImage was last built for; -1 makes the next
     * updateShadow rebuild it.
     */
    static byte lastTile = -1;

    static int lastCol = -1;
    static int lastRow = -1;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static boolean shadowReady = false;

    public static Image background = null;

    /**
     * Interaction state. updateState sets four values: 0 means a card is held over a cell it does
     * not fit or that is occupied, 1 means it fits, 2 means there is neither a card nor a piece at
     * the cursor, and 3 means there is no card but a piece under the cursor. The value 4 is set
     * when returning to the deck, and 5 when fire picks a card in the deck.
     */
    static int state = 4;

    private static int slotWidth;  // deck slot width in pixels
    private static int slotHeight; // deck slot height in pixels
    static boolean active;       // whether the map is initialized and active
    static boolean tilesLoaded;  // set once the tile images are cut, read before the board is painted
    static byte[][] placed; // 2d table of puzzle pieces, -1 = empty slot
    static int originX;   // map x origin in pixels
    static int originY;   // map y origin in pixels
    /**
     * Card slots holding piece numbers. shuffleDeck fills indices 0..cellCount-1 and puts -1 at
     * index cellCount as an end marker; a slot also becomes -1 when its piece leaves the deck.
     */
    static byte[] deck;  // deck content
    static int deckSize;  // deck size

    /**
     * Index into deck, not a piece number. The slot it names may be -1 while the player is on the
     * board without a card.
     */
    static int deckPos;  // which card in the deck is active
    static int cursorCol = 0;    // x location of the current cell
    static int cursorRow = 0;    // y location of the current cell

    private static int maxCol = 0;  // last x location of a cell
    private static int maxRow = 0;  // last y location of a cell

    private static int tickCount;  // counts frames when making the map initially
    /**
     * Number of pieces already dealt: drawOrder[0..drawPos-1] are dealt and the rest are still to
     * draw.
     */
    private static int drawPos;
    private static byte[] drawOrder;
    static boolean dealDone;  // map setup finished
    static int patchW;     // piece mask width
    static int patchH;    // piece mask height
    static boolean wideLayout = true;   // whether the deck bar is shown below the board
    static int tileW;    // cell pixel width
    static int tileH;    // cell pixel height
    static int border;     // tile image border width
    static int totalW;     // cell width including borders
    static int totalH;     // cell height including borders

    private static int innerW;    // tileW - (border * 2, border at top and bottom)
    private static int innerH;    // tileH - (border * 2, border at top and bottom)
    static int selectedIndex = 0;  // selected grid size index
    static int finishedCount = 0;
    /**
     * Read once when the class initialises, so the layout uses the SpriteResources size current at
     * that moment.
     */
    private static int screenW = SpriteResources.screenWidth;
    private static int screenH = SpriteResources.screenHeight;

    private static boolean savedWideLayout; // inverted copy of wideLayout

    /**
     * PNG file signature and the ASCII chunk type codes written by encodePng.
     */
    private static final byte[] pngSignature = {(byte) 0x89, 80, 78, 71, 0xd, 0xa, 0x1a, 0xa};
    private static final byte[] ihdrType = {73, 72, 68, 82};
    private static final byte[] plteType = {80, 76, 84, 69};
    private static final byte[] trnsType = {116, 82, 78, 83};
    private static final byte[] idatType = {73, 68, 65, 84};
    /**
     * Complete IEND chunk (zero length, type and its fixed CRC), written unchanged as the last
     * chunk.
     */
    private static byte[] iendChunk = {0, 0, 0, 0, 73, 69, 78, 68, (byte) 0xAE, (byte) 0x42, (byte) 0x60, (byte) 0x82};
    /**
     * CRC-32 lookup table, filled on the first crc32 call and reused after that.
     */
    private static int[] crcTable = null;

    /**
     * Time for which handleKey ignores keys, measured from delayStart against HG.elapsedMs.
     */
    public static long delay = 0L;
    private static long delayStart = 0L;


    /**
     * Returns entry 0 of the tile type's row, the number of border widths that drawBoard and
     * updateShadow shift a piece image to the left of its cell.
     */
    static int getSourceX(int tileType) {
        return Tables.rowTable[tileType][0];
    }

    static int getSourceY(int tileType) {
        return Tables.rowTable[tileType][1];
    }

    /**
     * Entries 5 and up of a rowTable row hold one value per mask part, so side 0 reads entry 5.
     * buildPatch uses that value to pick which strip or body of the source to copy.
     */
    private static int getSide(int tileType, int side) {
        return Tables.rowTable[tileType][side + 5];
    }

    static byte getTile(int col, int row) {
        return grid[col][row];
    }

    /**
     * savedWideLayout holds the inverse, so this sets wideLayout back to the value saveLayout last
     * saw. Before any save, savedWideLayout is false and this gives true.
     */
    private static void restoreLayout() {
        wideLayout = !savedWideLayout;
    }

    private static void saveLayout() {
        savedWideLayout = !wideLayout;
    }

    /**
     * With newGame false, only the cell sizes are recomputed and the loader restarted. grid,
     * placed, deck and the cursor keep their values, so a resumed game depends on those tables
     * already holding data.
     */
    static void loadLevel(boolean newGame) {
        int lx = 0;
        int ly = 0;
        active = false;
        tilesLoaded = false;
        Game.hasHighlight = false;
        wideLayout = true;
        // Game.cellData[i] holds cell width, cell height and border. A 200 pixel board with 40
        // pixel cells gives cols 5.
        cols = Game.boardWidth / Game.cellData[selectedIndex][0];
        rows = Game.boardHeight / Game.cellData[selectedIndex][1];
        tileW = Game.cellData[selectedIndex][0];
        tileH = Game.cellData[selectedIndex][1];
        border = Game.cellData[selectedIndex][2];
        // A deck slot is one cell plus a quarter-cell margin and both borders: for tileW 40 and
        // border 5 that is 10 + 40 + 10 = 60 pixels.
        slotWidth = (tileW / 4) + tileW + 2 * border;
        slotHeight = (tileH / 4) + tileH + 2 * border;
        totalW = tileW + (border * 2);
        totalH = tileH + (border * 2);
        // innerW and innerH are the body size that buildPatch copies; with tileW 40 and border 5,
        // innerW is 30.
        innerW = tileW - (2 * border);
        innerH = tileH - (2 * border);

        cellCount = cols * rows;  // total puzzle pieces
        deckSize = cellCount + 1; // deckSize includes end marker

        maxCol = cols - 1;     // 0 based, so -1
        maxRow = rows - 1;     // 0 based, so -1

        if (newGame) {
            deckPos = 0;         // current card in the deck carousel
            // The cursor starts at the middle cell, rounding down: 5 columns give maxCol 4 and
            // cursorCol 2.
            cursorCol = maxCol / 2;      // current x cursor
            cursorRow = maxRow / 2;      // current y cursor

            // Clearing the shadow cache makes the first updateShadow rebuild the outline for the
            // new board.
            lastTile = -1;
            lastCol = -1;
            lastRow = -1;


            byte[][] newGrid = new byte[cols][rows];
            grid = newGrid;

            // each cell keeps one bit per side: 0 top, 1 right, 2 bottom, 3 left
            for (ly = 0; ly < rows; ly++) {
                for (lx = 0; lx < cols; lx++) {

                    byte noSides = 0;
                    grid[lx][ly] = noSides;
                    int bit;
                    // Below the first row, side 0 is taken from side 2 of the cell above, and
                    // after the first column, side 3 from side 1 of the cell to the left. Two
                    // neighbours therefore always carry the same bit on their shared edge, and the
                    // top row and first column get 0 there.
                    if (ly != 0) {
                        if (lx != 0) {
                            bit = Rand.getBit(1, grid[lx - 1][ly]);
                            grid[lx][ly] = Rand.mixBits(bit, 3, grid[lx][ly]);
                        } else {
                            bit = 0;
                            grid[lx][ly] = Rand.mixBits(bit, 3, grid[lx][ly]);
                        }

                        bit = Rand.getBit(2, grid[lx][ly - 1]);
                        grid[lx][ly] = Rand.mixBits(bit, 0, grid[lx][ly]);
                    } else {
                        if (lx != 0) {
                            bit = Rand.getBit(1, grid[lx - 1][ly]);
                            grid[lx][ly] = Rand.mixBits(bit, 3, grid[lx][ly]);
                        } else {
                            bit = 0;
                            grid[lx][ly] = Rand.mixBits(bit, 3, grid[lx][ly]);
                        }

                        bit = 0;
                        grid[lx][ly] = Rand.mixBits(bit, 0, grid[lx][ly]);
                    }

                    // Right and bottom sides take a random bit from Rand.randomInt(0, 1), which
                    // the next cell then copies; on the last column or last row they are 0.
                    if (lx != cols - 1) {
                        bit = Rand.randomInt(0, 1);
                        grid[lx][ly] = Rand.mixBits(bit, 1, grid[lx][ly]);
                    } else {
                        bit = 0;
                        grid[lx][ly] = Rand.mixBits(bit, 1, grid[lx][ly]);
                    }

                    if (ly != rows - 1) {
                        bit = Rand.randomInt(0, 1);
                        grid[lx][ly] = Rand.mixBits(bit, 2, grid[lx][ly]);
                    } else {
                        bit = 0;
                        grid[lx][ly] = Rand.mixBits(bit, 2, grid[lx][ly]);
                    }
                }
            }

            // placed must exist before shuffleDeck, which fills it with -1.
            placed = new byte[cols][rows];
            shuffleDeck();

            // Centres the board horizontally, and vertically within the space left above the deck
            // bar of slotHeight pixels.
            originX = (screenW - Game.boardWidth) / 2;
            originY = (screenH - slotHeight - Game.boardHeight) / 2;

            SaveData.createSettings();
        }

        // Runs for both new and resumed games; tilesLoaded was cleared above.
        ImageLoader loader = new ImageLoader();
        loader.start();
    }

    /**
     * Builds a fresh deck and empties the board; the caller must already have allocated placed as
     * cols by rows.
     */
    private static void shuffleDeck() {
        deck = new byte[deckSize];

        for (int i = 0; i < cellCount; i++) {
            deck[i] = (byte) i;
        }

        // End marker: nextFree stops at index cellCount, and startDeal skips this slot.
        deck[cellCount] = -1;

        // swap the cards at the positions named by two random cards
        for (int i = 0; i < cellCount << 1; ++i) {
            byte first = deck[Rand.randomInt(0, cellCount - 1)];
            byte second = deck[Rand.randomInt(0, cellCount - 1)];
            // The random indices stay below cellCount, where the slots always hold a permutation
            // of 0..cellCount-1. Every value read therefore names a valid slot, and the -1 marker
            // is never used as an index.
            byte swap = deck[first];
            deck[first] = deck[second];
            deck[second] = swap;
        }

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                placed[col][row] = -1;
            }
        }

    }

    /**
     * Prepares the animated deal. It reshuffles, which empties placed, and lists the numbers
     * 0..cellCount-1 in drawOrder so dealNext can draw them without repeats.
     */
    public static void startDeal() {
        tickCount = 0;
        drawPos = 0;
        dealDone = false;
        shuffleDeck();

        drawOrder = new byte[cellCount];

        // The loop runs to deckSize, but the slot at cellCount is the -1 marker and is skipped, so
        // no write goes past drawOrder's cellCount entries. The value stored is the index i, not
        // deck[i].
        for (int i = 0; i < deckSize; i++) {
            if (deck[i] != -1)
                drawOrder[i] = (byte) i;
        }
    }


    /**
     * Deals one piece per call until dealDone. A partial Fisher-Yates draw picks a random entry
     * that has not been dealt and swaps it into drawPos.
     */
    public static void dealNext() {
        // shift cards in the deck and pick random one
        // then place onto the map
        if (dealDone)
            return;

        // tickCount is reset to 0 after each deal, so after this increment it is 1 and the early
        // return never fires: every call deals.
        tickCount += 1;
        if (tickCount < 1)
            return;

        tickCount = 0;

        // Example with cellCount 12 and drawPos 3: rndPos is one of 3..11, and the piece there
        // swaps with drawOrder[3], so positions 0..3 now hold dealt pieces.
        int rndPos = Rand.randomInt(drawPos, cellCount - 1);
        byte drawnTile = drawOrder[rndPos];

        if (rndPos != drawPos) {
            drawOrder[rndPos] = drawOrder[drawPos];
            drawOrder[drawPos] = drawnTile;
        }

        // place the tile at its home cell
        int placeX = drawnTile % cols;
        int placeY = drawnTile / cols;

        // Piece n goes to column n % cols and row n / cols; with 5 columns, piece 12 lands at
        // column 2, row 2.
        placed[placeX][placeY] = (byte) drawnTile;
        deckPos = drawnTile;
        // Clears the deck slot whose index equals the piece number and leaves deckPos on it.
        deck[drawnTile] = -1;

        drawPos += 1;
        // After cellCount deals, drawPos equals cellCount and dealing stops.
        if (drawPos > cellCount - 1) {
            dealDone = true;
        }
    }

    /**
     * Builds the piece mask for a tile type into mask, patchW and patchH. The caller reads these
     * statics right after the call. The mask is stacked from vertical parts: each part is border
     * rows high except part Tables.rowTable[t][4], the body, which is innerH rows. Tables.rowTable[t][2] picks
     * the strip source and adds border widths to the width. Tables.rowTable[t][3] is the number of
     * parts.
     */
    static void buildPatch(byte tileType, int col, int row) {
        byte[] source;
        // For tileW 40 and border 5, innerW is 30. With Tables.rowTable[t][2] == 4, patchW is 30 + 3 * 5
        // = 45.
        int span = innerW + (Tables.rowTable[tileType][2] - 1) * border;
        patchW = span;
        span = innerH + (Tables.rowTable[tileType][3] - 1) * border;
        patchH = span;

        // A border strip is patchW * border bytes, and the source holds five of them before its
        // bodies, so span marks where the bodies start.
        span = ((patchW * border) * 5);

        // For the four-wide source the bodies start after ten strips instead. With patchW 45 and
        // border 5, a strip is 225 bytes, span is 1125 and bodyOffset is 2250.
        int bodyOffset = Tables.rowTable[tileType][2] == 4 ? span << 1 : span;
        mask = new byte[patchW * patchH];

        if (Tables.rowTable[tileType][2] == 4) {
            source = wideTiles;
        } else if (Tables.rowTable[tileType][2] == 3) {
            source = midTiles;
        } else {
            source = tiles;
        }

        // span is reused as the part count.
        span = Tables.rowTable[tileType][3];

        // pos advances by each part's size, so the parts stack into exactly patchH rows: four
        // parts with one body give 3 * border + innerH rows.
        for (int part = 0, pos = 0; part < span; ++part) {
            if (part != Tables.rowTable[tileType][4]) {
                // The top part on the first board row and the bottom part on the last board row
                // ignore the side value. They take strip 0, or strip 1 for a wide source whose
                // side value is odd.
                if (row == 0 && part == 0 || row == rows - 1 && part == Tables.rowTable[tileType][3] - 1) {
                    if (Tables.rowTable[tileType][2] == 4 && getSide(tileType, part) % 2 != 0) {
                        System.arraycopy(source, patchW * border, mask, pos, patchW * border);
                    } else {
                        System.arraycopy(source, 0, mask, pos, patchW * border);
                    }
                } else {
                    // Elsewhere the side value itself is the strip number.
                    System.arraycopy(source, patchW * border * getSide(tileType, part), mask, pos, patchW * border);
                }

                pos += patchW * border;
            } else {
                // In inner columns the body is indexed by the side value. In the first column a
                // mid source uses side - 1, and the remaining edge cases use side - 2.
                if (col != 0 && col != cols - 1) {
                    System.arraycopy(source, bodyOffset + patchW * innerH * getSide(tileType, part), mask, pos, patchW * innerH);
                } else if (Tables.rowTable[tileType][2] == 3 && col == 0) {
                    System.arraycopy(source, bodyOffset + patchW * innerH * (getSide(tileType, part) - 1), mask, pos, patchW * innerH);
                } else {
                    System.arraycopy(source, bodyOffset + patchW * innerH * (getSide(tileType, part) - 2), mask, pos, patchW * innerH);
                }

                pos += patchW * innerH;
            }
        }

    }


    /**
     * Recomputes state from the active deck card and the board cell under the cursor. It only acts
     * in level 4, so after a switch to the deck the value set there, such as 4, stays.
     */
    private static void updateState() {
        if (HG.getLevel() == 4) {
            boolean fits;
            // A card can only fit when the active slot holds one and the cursor cell is empty.
            if (deck[deckPos] != -1 && placed[cursorCol][cursorRow] == -1) {
                // tt is the side bits of the card's home cell. nt, n, n2 and n3 are those of the
                // pieces placed above, right of, below and left of the cursor; each is 0 when
                // there is no piece or the cursor is at the board edge, which makes its tests
                // false. u and v are scratch home coordinates.
                int u = 1, v = 0;
                int tx = deck[deckPos] % cols;
                int ty = deck[deckPos] / cols;
                int tt = grid[tx][ty];
                int nt = 0, n = 0, n2 = 0, n3 = 0;

                if (cursorRow != 0 && placed[cursorCol][cursorRow - 1] != -1) {
                    v = placed[cursorCol][cursorRow - 1] % cols;
                    u = placed[cursorCol][cursorRow - 1] / cols;
                    nt = grid[v][u];
                }

                if (cursorCol != cols - 1 && placed[cursorCol + 1][cursorRow] != -1) {
                    v = placed[cursorCol + 1][cursorRow] % cols;
                    u = placed[cursorCol + 1][cursorRow] / cols;
                    n = grid[v][u];
                }

                if (cursorRow != rows - 1 && placed[cursorCol][cursorRow + 1] != -1) {
                    v = placed[cursorCol][cursorRow + 1] % cols;
                    u = placed[cursorCol][cursorRow + 1] / cols;
                    n2 = grid[v][u];
                }

                if (cursorCol != 0 && placed[cursorCol - 1][cursorRow] != -1) {
                    v = placed[cursorCol - 1][cursorRow] % cols;
                    u = placed[cursorCol - 1][cursorRow] / cols;
                    n3 = grid[v][u];
                }

                // Each entry marks a conflict, with three tests per side in the order top, right,
                // bottom, left. The first test is that the card and the neighbour both have their
                // facing bits set. The second is that the card's home lies on that outer edge
                // while the neighbour has a bit facing it. The third is that the card has the bit
                // set while the neighbour's home lies on the opposite outer edge.
                boolean sides[] = {
                        (tt & 0x01) > 0 && (nt >> 2 & 0x1) > 0,
                        deck[deckPos] / cols == 0 && (nt >> 2 & 0x1) > 0,
                        cursorRow != 0 && placed[cursorCol][cursorRow - 1] != -1 && (tt & 0x1) > 0 && placed[cursorCol][cursorRow - 1] / cols == rows - 1,

                        (tt >> 1 & 0x1) > 0 && (n >> 3 & 0x1) > 0,
                        deck[deckPos] % cols == cols - 1 && (n >> 3 & 0x1) > 0,
                        cursorCol != cols - 1 && placed[cursorCol + 1][cursorRow] != -1 && (tt >> 1 & 0x1) > 0 && placed[cursorCol + 1][cursorRow] % cols == 0,

                        (tt >> 2 & 0x1) > 0 && (n2 & 0x1) > 0,
                        deck[deckPos] / cols == rows - 1 && (n2 & 0x1) > 0,
                        cursorRow != rows - 1 && placed[cursorCol][cursorRow + 1] != -1 && (tt >> 2 & 0x1) > 0 && placed[cursorCol][cursorRow + 1] / cols == 0,

                        (tt >> 3 & 0x1) > 0 && (n3 >> 1 & 0x1) > 0,
                        deck[deckPos] % cols == 0 && (n3 >> 1 & 0x1) > 0,
                        cursorCol != 0 && placed[cursorCol - 1][cursorRow] != -1 && (tt >> 3 & 0x1) > 0 && placed[cursorCol - 1][cursorRow] % cols == cols - 1
                };

                // The card fits only when all twelve tests are false, so a cell with no placed
                // neighbours always fits.
                fits = true;

                for (int i = 0; i < sides.length; i++) {
                    if (sides[i]) fits = false;
                }
            } else {
                fits = false;
            }

            // Order matters. A fitting card wins; otherwise an empty slot over an occupied cell
            // gives 3 and an empty slot over an empty cell gives 2. Every other case, a card that
            // does not fit or a card over an occupied cell, gives 0.
            if (fits) {
                state = 1;
            } else if (deck[deckPos] == -1 && placed[cursorCol][cursorRow] != -1) {
                state = 3;
            } else if (placed[cursorCol][cursorRow] == -1 && deck[deckPos] == -1) {
                state = 2;
            } else {
                state = 0;
            }
        }

    }

    /**
     * Moves the first empty deck slot to deckPos and leaves deckPos on it, keeping the order of
     * the cards. Example: deck {5, -1, 2, 7, -1} with deckPos 3 becomes {5, 2, -1, 7, -1} with
     * deckPos 2. When the hole lies after deckPos, the cards from deckPos up shift right one place
     * instead.
     */
    private static void removeFromDeck() {
        int deckIndex = 0;

        for (int i = 0; i < deckSize; i++) {
            if (deck[i] == -1) {
                deckIndex = i;
                break;
            }
        }

        int i;
        if (deckIndex < deckPos) {
            for (i = deckIndex; i < deckPos - 1; ++i) {
                deck[i] = deck[i + 1];
            }

            deck[deckPos - 1] = -1;
            --deckPos;
        } else {
            for (i = deckIndex; i > deckPos; --i) {
                deck[i] = deck[i - 1];
            }

            deck[deckPos] = -1;
        }

    }

    /**
     * Returns the next slot after index that holds a card, or deckSize when none is left. Example
     * with cellCount 4 and deck {3, -1, -1, 0, -1}: nextFree(0) skips slots 1 and 2 and returns 3,
     * and nextFree(3) reaches the -1 marker at 4 and returns 5.
     */
    private static int nextFree(int index) {
        if (index == cellCount) {
            return index + 1;
        } else {
            do {
                ++index;
            }
            while (deck[index] == -1 && index < cellCount);

            if (index == cellCount) {
                if (deck[index] == -1) {
                    return index + 1;
                }
            }

            return index;
        }
    }

    /**
     * Returns the nearest earlier slot holding a card, or -1 when called with 0. It returns 0 when
     * all earlier slots are empty, even if deck[0] is -1, so callers still test the slot.
     */
    private static int prevFree(int index) {
        if (index == 0) {
            return index - 1;
        } else {
            do {
                --index;
            }
            while (deck[index] == -1 && index > 0);

            return index;
        }
    }

    /**
     * Returns at the first cell whose piece is not its home number, so the win branch runs only
     * when placed[col][row] == row * cols + col on every cell.
     */
    public static void checkComplete() {
        int expected = 0;

        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                if (placed[col][row] != expected) {
                    return;
                }
                ++expected;
            }
        }

        // all pieces match, we won
        Game.levelUnlocked = false;
        // Level 2 skips unlocking and scoring and sets Game.savedScene to 2; any other level
        // scores and stores itself in Game.savedScene.
        if (HG.getLevel() != 2) {
            // level itself is incremented before the unlock call, and only while level <=
            // finishedCount and level is not Game.levelCount.
            if (level < finishedCount + 1 && level != Game.levelCount) {
                Game.unlockPicture(++level);
            }

            // stats is changed only between SaveData.readStore and SaveData.writeStore.
            SaveData.readStore();

            int score = Game.getPieceCount(selectedIndex);
            // The time bonus applies while Clock.elapsed() is below cellCount * cols * 1000.
            // Example: a 4 by 3 board gives a limit of 48000; at 30000 elapsed, the bonus is 1 +
            // 18001 / 1000 = 19 on top of Game.getPieceCount.
            int timeLimit = cellCount * cols * 1000;
            if (Clock.elapsed() < timeLimit) {
                score = (int) ((long) score + 1L + (long) (timeLimit + 1 - Clock.elapsed()) / 1000L);
            }

            // Each total saturates instead of overflowing. The score stops at 999999999, the win
            // count stops growing there, and the time is summed in long and capped at 1800000000.
            if (999999999 > stats[0] + score) {
                stats[0] += score;
            } else {
                stats[0] = 999999999;
            }

            if (999999999 > stats[1] + 1) {
                ++stats[1];
            }

            if (1800000000L > (long) stats[2] + Clock.elapsed()) {
                stats[2] = (int) ((long) stats[2] + Clock.elapsed());
            } else {
                stats[2] = 1800000000;
            }

            SaveData.writeStore();
            SaveData.createSettings();
            Game.savedScene = HG.getLevel();
        } else {
            Game.savedScene = 2;
        }

        // Level 7 follows completion in both branches.
        HG.setLevel(7);
    }

    /**
     * Scrolls the board origin so the cursor stays at least 10 pixels inside the screen.
     * Horizontally this covers the cursor cell plus, except in the first or last column, the cell
     * on each side; vertically it covers only the cursor cell. When wideLayout is set, the deck
     * bar's slotHeight is also kept clear at the bottom.
     */
    private static void clampCursor() {
        if (cursorCol == 0) {
            if (originX + cursorCol * tileW < 10) {
                originX += 10 - (originX + cursorCol * tileW);
            }
        } else if (originX + cursorCol * tileW - tileW < 10) {
            originX += 10 - (originX + cursorCol * tileW) + tileW;
        }

        if (cursorCol == maxCol) {
            if (originX + (cursorCol + 1) * tileW > screenW - 10) {
                originX -= originX + (cursorCol + 1) * tileW - (screenW - 10);
            }
        } else if (originX + (cursorCol + 1) * tileW + tileW > screenW - 10) {
            originX -= originX + (cursorCol + 1) * tileW + tileW - (screenW - 10);
        }

        if (originY + (cursorRow * tileH) < 10) {
            originY += 10 - (originY + cursorRow * tileH);
        }

        // Without the deck bar the bottom limit is screenH - 10; with it, the bar's height is also
        // subtracted.
        if (!wideLayout) {
            if (originY + ((cursorRow + 1) * tileH) > screenH - 10) {
                originY -= originY + (cursorRow + 1) * tileH - (screenH - 10);
            }
        } else if (originY + ((cursorRow + 1) * tileH) > screenH - slotHeight - 10) {
            if (wideLayout) {
                originY -= originY + (cursorRow + 1) * tileH - (screenH - slotHeight - 10);
            }
        }

    }

    /**
     * Returns false at the first empty cell; a full board may still be unsolved, which
     * checkComplete decides.
     */
    public static boolean isFull() {
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (placed[x][y] == -1)
                    return false;

            }
        }

        return true;
    }


    /**
     * CRC-32 as used for PNG chunks: polynomial 0xedb88320, start value all ones, final inversion.
     * The loop reads data from index 0 for len bytes, and encodePng passes offset 0 with the whole
     * array.
     */
    private static int crc32(byte[] data, int offset, int len) {
        int crc = 0xffffffff;

        if (crcTable == null) {
            crcTable = new int[256];

            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) == 1)
                        c = 0xedb88320 ^ (c >>> 1);
                    else
                        c = c >>> 1;
                }

                crcTable[n] = c;
            }
        }

        for (int n = 0; n < len; n++) {
            // Masking with 0xff keeps only the low byte, so the sign extension of negative data
            // bytes has no effect.
            int index = (crc ^ data[n]) & 0xff;
            crc = crcTable[index] ^ (crc >>> 8);
        }

        return ~crc;
    }


    /**
     * Adler-32 over len bytes starting at index 7, whatever offset is passed. Index 7 is the first
     * byte after the two zlib header bytes and the five-byte stored block header, and encodePng
     * passes 7.
     */
    private static long adler32(byte[] data, int offset, int len) {
        long s1 = 1, s2 = 0;
        final int adler32Mod = 65521;
        offset = 7;
        for (int n = offset; n < offset + len; n++) {
            s1 = (s1 + (data[n] & 0xff)) % adler32Mod;
            s2 = (s2 + s1) % adler32Mod;
        }

        // s2 fills the high 16 bits and s1 the low 16 bits, the order zlib expects after the data.
        return (s2 << 16) + s1;
    }

    /**
     * Returns the big-endian bytes of value, so 13 gives {0, 0, 0, 13}. Each left shift followed
     * by an arithmetic >> 24 brings the wanted byte to the bottom, and the byte cast drops the
     * rest.
     */
    private static byte[] intToBytes(int value) {
        byte b[] = new byte[4];
        b[0] = (byte) (value >> 24);
        b[1] = (byte) ((value << 8) >> 24);
        b[2] = (byte) ((value << 16) >> 24);
        b[3] = (byte) ((value << 24) >> 24);
        return b;
    }


    /**
     * Builds an 8-bit indexed PNG in memory with the chunks IHDR, PLTE, tRNS, one or more IDAT and
     * IEND. The pixel data is a zlib stream with a single stored deflate block, so pixels.length +
     * height must fit its 16-bit length field of at most 65535 bytes.
     */
    private static byte[] encodePng(byte[] pixels, int width, int height, byte[] palette, int transparentIndex) {
        byte[] entry = null;
        byte[] scanlines = null;
        ByteArrayOutputStream compressedBuffer = null;
        ByteArrayOutputStream pngStream = null;

        try {
            pngStream = new ByteArrayOutputStream();
            compressedBuffer = new ByteArrayOutputStream();

            pngStream.write(pngSignature);
            // The length goes straight to pngStream while type and data are assembled in
            // compressedBuffer, because the chunk CRC covers type plus data but not the length.
            pngStream.write(intToBytes(13));                       // chunk length = 13 bytes constant

            // write IHDR entry
            compressedBuffer.write(ihdrType);
            compressedBuffer.write(intToBytes(width));
            compressedBuffer.write(intToBytes(height));
            compressedBuffer.write(8);                             // bit depth
            compressedBuffer.write(3);                             // color type
            compressedBuffer.write(0);                             // compression method
            compressedBuffer.write(0);                             // filter method
            compressedBuffer.write(0);                             // interlace method
            entry = compressedBuffer.toByteArray();

            pngStream.write(entry);
            pngStream.write(intToBytes(crc32(entry, 0, entry.length)));

            // write PLTE entry
            pngStream.write(intToBytes(palette.length));
            // The PLTE length is the palette size, 768 bytes for 256 colours here.
            entry = new byte[plteType.length + palette.length];
            System.arraycopy(plteType, 0, entry, 0, plteType.length);
            System.arraycopy(palette, 0, entry, plteType.length, palette.length);

            pngStream.write(entry);
            pngStream.write(intToBytes(crc32(entry, 0, entry.length)));

            // write transparency chunk
            pngStream.write(intToBytes(palette.length / 3));
            // One alpha byte per palette entry, 256 here, all opaque except one. entry[259] is the
            // alpha for index 255 because the four type bytes come first.
            entry = new byte[trnsType.length + palette.length / 3];
            System.arraycopy(trnsType, 0, entry, 0, trnsType.length);
            for (int i = 4; i < entry.length; i++)
                entry[i] = (byte) 255;

            entry[259] = (byte) 0; // palette index 255 is fully transparent
            pngStream.write(entry);
            pngStream.write(intToBytes(crc32(entry, 0, entry.length)));

            // write IDAT chunk
            scanlines = new byte[11 + width * height + height];

            // The buffer holds 2 zlib header bytes, 5 stored-block header bytes, one filter byte
            // plus width pixels per row, and a 4-byte Adler-32. For a 45 by 45 patch that is 7 +
            // 45 * 46 + 4 = 2081 bytes.
            scanlines[0] = 0x78; // zlib header
            scanlines[1] = (byte) 0xDA;
            scanlines[2] = 0x01; // final stored block

            // LEN is the stored data size, little-endian, followed by its ones' complement NLEN;
            // it is 2070 for the 45 by 45 patch.
            final int blockLen = pixels.length + height;
            scanlines[3] = (byte) blockLen;
            scanlines[4] = (byte) (blockLen >> 8);

            final int blockLenComplement = (~blockLen) & 0xFFFF;
            scanlines[5] = (byte) blockLenComplement;
            scanlines[6] = (byte) (blockLenComplement >> 8);

            // Row i starts at 7 + i * (width + 1) with filter type 0 (None), followed by its width
            // palette indices.
            for (int i = 0; i < height; i++) {
                scanlines[7 + (i * (width + 1))] = 0;
                System.arraycopy(pixels, i * width, scanlines, 7 + 1 + (i * (width + 1)), width);
            }

            final long checksum = adler32(scanlines, 7, pixels.length + height);
            scanlines[scanlines.length - 4] = (byte) (checksum >> 24);
            scanlines[scanlines.length - 3] = (byte) (checksum >> 16);
            scanlines[scanlines.length - 2] = (byte) (checksum >> 8);
            scanlines[scanlines.length - 1] = (byte) checksum;

            // The stream is cut into IDAT chunks of 8192 bytes plus one shorter remainder; the
            // 2081-byte example fits in the remainder chunk alone.
            final int IDAT_CHUNK_LIMIT = 8192; // same data length for all chunks
            int chunkCount = scanlines.length / IDAT_CHUNK_LIMIT;
            final int chunkRemain = scanlines.length % IDAT_CHUNK_LIMIT;
            int chunkPos = 0;
            for (int i = 0; i < chunkCount; i++, chunkPos += IDAT_CHUNK_LIMIT) {

                // compressedBuffer is reset and reused for each chunk's type plus data, so the CRC
                // covers exactly those bytes.
                compressedBuffer.reset();
                compressedBuffer.write(idatType);
                compressedBuffer.write(scanlines, chunkPos, IDAT_CHUNK_LIMIT); // write data

                entry = compressedBuffer.toByteArray();
                final int blockCrc = crc32(entry, 0, entry.length);
                pngStream.write(intToBytes(IDAT_CHUNK_LIMIT)); // data length (without type which starts the array)
                pngStream.write(entry);                        // type + data
                pngStream.write(intToBytes(blockCrc));         // chunk crc
            }

            if (chunkRemain > 0) {
                compressedBuffer.reset();
                compressedBuffer.write(idatType);
                compressedBuffer.write(scanlines, chunkPos, chunkRemain);

                entry = compressedBuffer.toByteArray();
                final int blockCrc = crc32(entry, 0, entry.length);
                pngStream.write(intToBytes(chunkRemain));
                pngStream.write(entry);
                pngStream.write(intToBytes(blockCrc));
            }

            pngStream.write(iendChunk);

            // On an exception the stack trace is printed and the method returns whatever array
            // entry last held.
            entry = pngStream.toByteArray();

            pngStream.close();
            compressedBuffer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Paints the board with no vertical shift.
     */
    public static void draw(Graphics g) {
        drawBoard(g, 0, 0);
    }


    /**
     * Paints the frame and the pieces, with the board origin moved down by offsetY.
     */
    public static void drawBoard(Graphics g, int offsetX, int offsetY) {
        g.setClip(0, 0, screenW, screenH);
        int mapDisplacementX = 0;
        int mapDisplacementY = 0;

        // board border colors
        final int borderColor1 = SpriteResources.getPaletteColor(Game.boardColor);
        final int borderColor2 = SpriteResources.getPaletteColor(Game.boardColor + 1);

        // board border: outer border rect
        int borderSize = 4;
        // Draws four nested rectangles, each 2 pixels further in, blended between the second and
        // first board colours with weights 0, 25, 50 and 75. The fill below then covers all but
        // the outer 8 pixels.
        for (int hl = 0; hl < borderSize; hl++) {
            g.setColor(SpriteResources.blendColor(borderColor2, borderColor1, (100 * hl) / borderSize));
            g.fillRect(MapState.originX + (hl << 1), MapState.originY + offsetY + (hl << 1), Game.boardWidth - (hl << 1 << 1), Game.boardHeight - (hl << 1 << 1));
        }

        // board border: fill with inner border color
        g.setColor(SpriteResources.getPaletteColor(Game.boardColor));
        g.fillRect(MapState.originX + 8, MapState.originY + offsetY + 8, Game.boardWidth - 16, Game.boardHeight - 16);

        // board border: secondary rect around cells
        if ((HG.getLevel() != 8) && (HG.getLevel() != 7)) {
            g.setColor(SpriteResources.getPaletteColor(Game.boardColor + 1));
            g.drawRect(MapState.originX - 1, MapState.originY - 1 + offsetY, Game.boardWidth + 1, Game.boardHeight + 1);
        }

        // draw all placed tiles on the map
        mapDisplacementY = (MapState.originY + offsetY);

        for (int iy = 0; iy < rows; iy++) {
            mapDisplacementX = MapState.originX;

            for (int ix = 0; ix < cols; ix++) {
                // Outside level 8, only placed pieces are drawn, each with the image and shift of
                // its own home cell wherever it sits. Level 8 draws every cell's home piece.
                if (HG.getLevel() != 8) {
                    if (placed[ix][iy] != -1) {
                        final int homeCol = placed[ix][iy] % cols;
                        final int homeRow = placed[ix][iy] / cols;
                        final byte tileType = grid[homeCol][homeRow];
                        // The image is shifted left and up by Tables.rowTable[t][0] and [1] border
                        // widths. Anchor 20 is Graphics.TOP | Graphics.LEFT, and & 255 turns the
                        // stored byte into a non-negative index.
                        g.drawImage(tileImages[placed[ix][iy] & 255], mapDisplacementX - Tables.rowTable[tileType][0] * border, mapDisplacementY - Tables.rowTable[tileType][1] * border, 20);
                    }
                } else {
                    int tileIndex = iy * cols + ix;
                    byte tileType = grid[ix][iy];
                    g.drawImage(tileImages[tileIndex], mapDisplacementX - Tables.rowTable[tileType][0] * border, mapDisplacementY - Tables.rowTable[tileType][1] * border, 20);
                }

                mapDisplacementX += MapState.tileW;
            }

            mapDisplacementY += MapState.tileH;
        }

        g.setClip(0, 0, screenW, screenH);
    }

    /**
     * Paints the deck bar at the bottom. The active card is centred, and the following and
     * preceding cards sit in slots of slotWidth to its right and left until the screen edge or the
     * end of the deck.
     */
    public static void drawDeck(Graphics g) {
        final int baseOffsetX = (screenW - totalW) / 2;
        final int baseOffsetY = (screenH - slotHeight) + ((slotHeight - totalH) / 2);
        int deckIndex = MapState.deckPos;
        final int tileBorderWidth = MapState.border;

        g.setColor(SpriteResources.getPaletteColor(Game.boardColor + 2));
        g.fillRect(0, screenH - slotHeight, screenW, slotHeight);

        g.setColor(30);
        g.drawLine(0, screenH - slotHeight, screenW, screenH - slotHeight);

        // When the active slot is empty, the next card is centred, or the previous one when
        // nextFree reports none after it.
        if (deck[deckIndex] == -1 && (deckIndex = nextFree(deckIndex)) == deckSize)
            deckIndex = prevFree(deckIndex);

        int activeIndex = deckIndex;
        int tx;

        // cards to the right of the active one
        for (deckIndex = nextFree(deckIndex), tx = baseOffsetX + slotWidth;
             tx < screenW && deckIndex < deckSize;
             tx += slotWidth) {
            if (deck[deckIndex] != -1) {
                int col = deck[deckIndex] % cols;
                int row = deck[deckIndex] / cols;
                int tileType = grid[col][row];

                int offsetX;
                // Cards are nudged inside their slot by type. The shift is one border width right
                // for Tables.rowTable[t][2] 3, half a border for 4, and one border down when
                // Tables.rowTable[t][1] is 0.
                if (Tables.rowTable[tileType][2] == 3)
                    offsetX = tileBorderWidth;
                else offsetX = Tables.rowTable[tileType][2] == 4 ? tileBorderWidth / 2 : 0;

                int offsetY;
                if (Tables.rowTable[tileType][1] == 0)
                    offsetY = tileBorderWidth;
                else offsetY = 0;

                g.drawImage(tileImages[deck[deckIndex]], tx + offsetX, baseOffsetY + offsetY, 20);
            }
            deckIndex = nextFree(deckIndex);
        }

        // The left side starts before deckPos. When deckPos was empty and the centre fell back to
        // the previous card, that card is activeIndex and is skipped.
        if ((deckIndex = prevFree(MapState.deckPos)) == activeIndex) {
            deckIndex = prevFree(activeIndex);
        }

        // cards to the left of the active one
        for (tx = (screenW - totalW) / 2 - slotWidth;
             tx + slotWidth > 0 && deckIndex >= 0;
             tx -= slotWidth) {
            if (deck[deckIndex] != -1) {
                int col = deck[deckIndex] % cols;
                int row = deck[deckIndex] / cols;
                int tileType = grid[col][row];

                int offsetX;
                if (Tables.rowTable[tileType][2] == 3)
                    offsetX = tileBorderWidth;
                else offsetX = Tables.rowTable[tileType][2] == 4 ? tileBorderWidth / 2 : 0;

                int offsetY;
                if (Tables.rowTable[tileType][1] == 0)
                    offsetY = tileBorderWidth;
                else offsetY = 0;

                g.drawImage(tileImages[deck[deckIndex]], tx + offsetX, baseOffsetY + offsetY, 20);
            }

            // prevFree returns -1 after slot 0, which ends the loop.
            deckIndex = prevFree(deckIndex);
        }

        // The centre card is drawn only when state is not 0 or 1, and it is raised by one border
        // width.
        if (activeIndex != -1 && state != 0 && state != 1) {
            if (deck[activeIndex] != -1) {
                int col = deck[activeIndex] % cols;
                int row = deck[activeIndex] / cols;
                int tileType = grid[col][row];

                int offsetX;
                if (Tables.rowTable[tileType][2] == 3)
                    offsetX = tileBorderWidth;
                else offsetX = Tables.rowTable[tileType][2] == 4 ? tileBorderWidth / 2 : 0;

                int offsetY;
                if (Tables.rowTable[tileType][1] == 0)
                    offsetY = tileBorderWidth;
                else offsetY = 0;

                int offsetYty = offsetY - border;
                updateShadow(false);

                // In the deck view the outline comes from drawing shadowImage at the eight
                // one-pixel offsets around the card, before the card itself.
                if (HG.getLevel() == 3 && shadowReady) {
                    g.drawImage(shadowImage, baseOffsetX + offsetX + 1, baseOffsetY + offsetYty + 1, 20);
                    g.drawImage(shadowImage, baseOffsetX + offsetX + 1, baseOffsetY + offsetYty, 20);
                    g.drawImage(shadowImage, baseOffsetX + offsetX + 1, baseOffsetY + offsetYty - 1, 20);
                    g.drawImage(shadowImage, baseOffsetX + offsetX - 1, baseOffsetY + offsetYty + 1, 20);
                    g.drawImage(shadowImage, baseOffsetX + offsetX - 1, baseOffsetY + offsetYty, 20);
                    g.drawImage(shadowImage, baseOffsetX + offsetX - 1, baseOffsetY + offsetYty - 1, 20);
                    g.drawImage(shadowImage, baseOffsetX + offsetX, baseOffsetY + offsetYty + 1, 20);
                    g.drawImage(shadowImage, baseOffsetX + offsetX, baseOffsetY + offsetYty - 1, 20);
                }

                g.drawImage(tileImages[deck[activeIndex]], baseOffsetX + offsetX, baseOffsetY + offsetYty, 20);

                // Cursor frame 1 marks a card chosen with fire that waits for the next key to
                // carry it to the board.
                if (state == 5) {
                    Game.cursorFrame = 1;
                } else {
                    Game.cursorFrame = 0;
                }

                if (HG.getLevel() == 3) {
                    SpriteResources.drawSprite(g, baseOffsetX - SpriteResources.getSpriteWidth(0) + tileBorderWidth + tileW / 4, baseOffsetY - SpriteResources.getSpriteHeight(0) + tileBorderWidth + tileH / 4 - border, 0, Game.cursorFrame);
                }
            }
        }

        g.setClip(0, 0, screenW, screenH);
    }


    /**
     * Update shadow image if the active puzzle piece changes.
     */
    public static void updateShadow(final boolean force) {
        int dx2 = 0;
        int dy2 = 0;

        // Picks the home cell of the piece to outline. In state 2 this is the card drawDeck would
        // centre, and only when forced; in state 3 it is the piece under the cursor; otherwise it
        // is the active card. An empty active slot holds -1, and -1 % cols is -1 when cols is
        // above 1, so dx2 is -1 and nothing is rebuilt.
        switch (state) {
            case 0:
            default:
                dx2 = deck[deckPos] % cols;
                dy2 = deck[deckPos] / cols;
                break;
            case 2:
                if (force) {
                    int index = deckPos;
                    if (deck[index] == -1 && (index = nextFree(index)) == deckSize)
                        index = prevFree(index);

                    dx2 = deck[index] % cols;
                    dy2 = deck[index] / cols;
                } else {
                    dx2 = -1;
                    dy2 = -1;
                }
                break;
            case 3:
                dx2 = placed[cursorCol][cursorRow] % cols;
                dy2 = placed[cursorCol][cursorRow] / cols;
        }

        if (dx2 != -1) {
            final byte tileType = grid[dx2][dy2];
            // buildPatch chooses strips by whether the cell lies on the first or last row or
            // column. Moving onto or off any outer edge therefore forces a rebuild even for the
            // same tile type; for example, lastCol 0 and dx2 2 clear sameEdges.
            boolean sameEdges = true;
            if ((dx2 == 0 || lastCol == 0) && lastCol != dx2)
                sameEdges = false;

            if ((dx2 == cols - 1 || lastCol == cols - 1) && lastCol != dx2)
                sameEdges = false;

            if ((dy2 == 0 || lastRow == 0) && lastRow != dy2)
                sameEdges = false;

            if ((dy2 == rows - 1 || lastRow == rows - 1) && lastRow != dy2)
                sameEdges = false;

            // Without force, the image is rebuilt only when the tile type or edge status changed.
            // handleKey passes true on most moves, while the draw methods pass false.
            if (lastTile != tileType || !sameEdges || force) {
                // shadowReady stays false during the rebuild, so the draw methods skip the outline
                // meanwhile.
                shadowReady = false;
                lastCol = dx2;
                lastRow = dy2;
                // The image is drawn shifted left and up by Tables.rowTable[t][0] and [1] border widths,
                // matching the offset drawBoard uses for placed pieces.
                offsetX = -(Tables.rowTable[tileType][0] * border);
                offsetY = -(Tables.rowTable[tileType][1] * border);
                lastTile = tileType;

                // buildPatch fills mask, patchW and patchH, which are read right after.
                buildPatch(tileType, dx2, dy2);
                final byte[] source = mask;
                final int width = patchW;
                final int height = patchH;

                final byte[] pixels = new byte[width * height];
                int pos = 0;

                for (int py = 0; py < height; ++py) {
                    final int rowStart = py * width;

                    for (int px = 0; px < width; ++px) {
                        // Nonzero mask bytes become index 255, which encodePng makes fully
                        // transparent, and zero bytes become index 0, the outline colour.
                        if (source[px + rowStart] != 0) {
                            pixels[pos] = -1;
                        } else {
                            pixels[pos] = 0;
                        }

                        ++pos;
                    }
                }

                final int color = SpriteResources.getPaletteColor(Game.boardColor + 3);
                // Palette entry 0 takes the red, green and blue bytes of the 0xRRGGBB colour
                // Game.boardColor + 3.
                palette[0] = (byte) (255 & color >> 16);
                palette[1] = (byte) (255 & color >> 8);
                palette[2] = (byte) (255 & color);

                final byte[] png = encodePng(pixels, patchW, patchH, palette, 255);
                shadowImage = Image.createImage(png, 0, png.length);
                shadowReady = true;
            }
        }

    }

    /**
     * Opens the resource /p followed by a two-digit index (/p07 for 7, /p12 for 12) and decodes it
     * into background. An IOException is printed and leaves background unchanged, and the stream
     * is closed either way.
     */
    public static void loadBackground(int index) {
        final StringBuffer path = new StringBuffer();
        final InputStream stream = Rand.openResource(path.append("/p").append(index >= 10 ? "" : "0").append(index).toString());

        try {
            background = Image.createImage(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Handles a key action on the deck and on the board.
     * <p>
     * The following action identifiers are used:
     * <p>
     * 2 - up
     * 3 - left
     * 4 - right
     * 5 - down
     * 6 - fire
     * 7 - switch between deck and board
     * 19 - toggle the deck bar
     */
    public static boolean handleKey(int keyCode, boolean noTimer) {
        boolean handled = false;

        int pendingKey = keyCode;

        // prevent key event input if delay is active
        if (delay > HG.elapsedMs - delayStart) {
            // Until delay has passed since delayStart, every key is ignored and false is returned.
            return false;
        }

        // Keys do nothing until active is set; level 3 is the deck and level 4 the board.
        if (active) {
            switch (HG.getLevel()) {
                case 3:
                    // a card was picked from the deck: go to the board
                    if (state == 5) {
                        // Any key after fire carries the chosen card to the board. removeFromDeck
                        // is not called, so the card stays in its slot as the active card.
                        clampCursor();
                        HG.setLevel(4);
                        SoundRegistry.playEntry(5);
                        break;
                    }

                    switch (pendingKey) {
                        case 2: {
                            // Up and key 7 leave the deck without a card. removeFromDeck moves an
                            // empty slot to deckPos, so updateState can only give state 2 or 3 on
                            // the board.
                            removeFromDeck();
                            // Entering by the up key puts the cursor on the bottom row.
                            cursorRow = maxRow;
                            clampCursor();
                            HG.setLevel(4);
                            SoundRegistry.playEntry(4);
                            updateShadow(true);
                            restoreLayout();
                            handled = true;
                            break;
                        }

                        case 3: {
                            // previous card in the deck
                            if (deckPos > 0) {
                                // Scans left for the nearest slot holding a card; if there is
                                // none, deckPos stays put and no sound plays.
                                for (int i = deckPos - 1; i >= 0; i--) {
                                    if (deck[i] != -1) {
                                        deckPos = i;
                                        SoundRegistry.playEntry(4);
                                        break;
                                    }
                                }
                                updateShadow(true);
                            }
                            handled = true;
                            break;
                        }

                        case 4: {
                            // next card in the deck
                            if (deckPos < deckSize) {
                                // Scans right for the next slot holding a card, stopping before
                                // deckSize.
                                for (int i = deckPos + 1; i < deckSize; i++) {
                                    if (deck[i] != -1) {
                                        deckPos = i;
                                        SoundRegistry.playEntry(4);
                                        break;
                                    }
                                }
                                updateShadow(true);
                            }
                            handled = true;
                            break;
                        }

                        case 6: {
                            // Fire only marks the card as chosen; the next key moves it to the
                            // board.
                            state = 5;
                            restoreLayout();
                            break;
                        }

                        case 7: {
                            handled = true;
                            removeFromDeck();
                            clampCursor();
                            HG.setLevel(4);
                            restoreLayout();
                            break;
                        }

                        case 8: {
                            // Key 8 stores the current level in Game.savedScene before
                            // HG.sendKey(1); key 20 does the same with key 23.
                            Game.savedScene = HG.getLevel();
                            HG.sendKey(1);
                            handled = true;
                            break;
                        }

                        case 19: {
                            handled = true;
                            // Toggling the deck bar records the new value with saveLayout, which
                            // restoreLayout later returns to. In the deck view it also switches to
                            // the board.
                            wideLayout = !wideLayout;
                            clampCursor();
                            HG.setLevel(4);
                            saveLayout();
                            break;
                        }

                        case 20: {
                            handled = true;
                            Game.savedScene = HG.getLevel();
                            HG.sendKey(23);
                            break;
                        }
                    }
                    break;

                case 4: {
                    switch (pendingKey) {
                        case 2: {
                            // up
                            handled = true;
                            // Each move scrolls the board with clampCursor before the shadow is
                            // rebuilt for the new cell.
                            if (cursorRow > 0) {
                                --cursorRow;
                                clampCursor();
                                SoundRegistry.playEntry(4);
                                updateShadow(true);
                                restoreLayout();
                            }
                            break;
                        }

                        case 3: {
                            // left
                            handled = true;
                            if (cursorCol > 0) {
                                --cursorCol;
                                clampCursor();
                                SoundRegistry.playEntry(4);
                                updateShadow(true);
                            }
                            break;
                        }

                        case 4: {
                            // right
                            handled = true;
                            if (cursorCol < maxCol) {
                                ++cursorCol;
                                clampCursor();
                                SoundRegistry.playEntry(4);
                                updateShadow(true);
                            }
                            break;
                        }

                        case 5: {
                            // down
                            handled = true;
                            // Moving down onto the last row in state 0 or 1 clears delay,
                            // recomputes state and returns true at once, skipping the shadow
                            // rebuild and the key delay below.
                            if (cursorRow < maxRow) {
                                ++cursorRow;
                                clampCursor();
                                SoundRegistry.playEntry(4);
                                restoreLayout();
                                switch (state) {
                                    case 0:
                                    case 1: {
                                        if (cursorRow == maxRow) {
                                            delay = 0;
                                            updateState();
                                            return true;
                                        }
                                        break;
                                    }

                                    default:
                                        break;
                                }
                            } else {
                                // below the last row: go to the deck
                                switch (state) {
                                    // Below the last row, state 0 or 1 returns to the deck with
                                    // the card still in its slot. State 2 or 3 returns only while
                                    // the board is not full, first moving deckPos to the next
                                    // card, or the previous one if none follows.
                                    case 0:
                                    case 1: {
                                        HG.setLevel(3);
                                        state = 4;
                                        SoundRegistry.playEntry(4);
                                        break;
                                    }

                                    case 2:
                                    case 3: {
                                        if (!isFull()) {
                                            if (deck[deckPos] == -1) {
                                                int next;
                                                if ((next = nextFree(deckPos)) == deckSize)
                                                    next = prevFree(deckPos);
                                                deckPos = next;
                                            }

                                            state = 4;
                                            HG.setLevel(3);
                                            SoundRegistry.playEntry(4);
                                        }
                                        break;
                                    }

                                    default:
                                        break;
                                }
                            }

                            updateShadow(true);
                            break;
                        }

                        case 6: {
                            // fire
                            handled = true;
                            switch (state) {
                                case 0: {
                                    // A card that does not fit gives an error sound and a 300 ms
                                    // vibration.
                                    SoundRegistry.playEntry(7);
                                    Browser.vibrate(300);
                                    break;
                                }

                                case 1: {
                                    // Placing a card empties its deck slot. Sound 8 marks a piece
                                    // on its home cell and sound 6 one placed elsewhere; on a full
                                    // board, sound 8 plays only when Game.highlightCount is
                                    // nonzero after Game.prepareHighlight.
                                    placed[cursorCol][cursorRow] = (byte) deck[deckPos];
                                    deck[deckPos] = -1;
                                    if (placed[cursorCol][cursorRow] == cursorCol + cursorRow * cols) {
                                        if (isFull()) {
                                            Game.prepareHighlight();
                                            if (Game.highlightCount != 0) {
                                                SoundRegistry.playEntry(8);
                                            }
                                            break;
                                        }

                                        SoundRegistry.playEntry(8);
                                        break;
                                    }
                                    SoundRegistry.playEntry(6);
                                    break;
                                }

                                case 2: {
                                    // Fire on an empty cell with no card returns to the deck,
                                    // showing the deck bar and moving to a card if the active slot
                                    // is empty.
                                    if (!wideLayout) {
                                        wideLayout = true;
                                    }

                                    if (deck[deckPos] == -1) {
                                        int next;
                                        if ((next = nextFree(deckPos)) == deckSize)
                                            next = prevFree(deckPos);
                                        deckPos = next;
                                    }

                                    HG.setLevel(3);
                                    updateShadow(true);
                                    break;
                                }

                                case 3: {
                                    // Picks the piece up into the empty active slot.
                                    deck[deckPos] = placed[cursorCol][cursorRow];
                                    placed[cursorCol][cursorRow] = -1;
                                    SoundRegistry.playEntry(5);
                                    break;
                                }

                                default:
                                    break;
                            }

                            // Runs after every fire action, including the full-board case that
                            // already called it.
                            Game.prepareHighlight();
                            break;
                        }

                        case 7: {
                            handled = true;
                            // Key 7 returns to the deck only while the board has an empty cell.
                            if (!isFull()) {
                                if (!wideLayout) {
                                    wideLayout = true;
                                }

                                if (deck[deckPos] == -1) {
                                    int next;
                                    if ((next = nextFree(deckPos)) == deckSize)
                                        next = prevFree(deckPos);
                                    deckPos = next;
                                }

                                HG.setLevel(3);
                                state = 4;
                                updateShadow(true);
                            }
                            break;
                        }

                        case 8: {
                            handled = true;
                            Game.savedScene = HG.getLevel();
                            HG.sendKey(1);
                            break;
                        }

                        case 19: {
                            handled = true;
                            wideLayout = !wideLayout;
                            clampCursor();
                            saveLayout();
                            break;
                        }

                        case 20: {
                            handled = true;
                            Game.savedScene = HG.getLevel();
                            HG.sendKey(23);
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                default:
                    break;
            }

            // Recomputed after every key in either level, so drawing sees a state that matches the
            // current card and cell.
            updateState();
        }

        // The 300 delay starts only when delay is not positive; the down-key path above sets it to
        // 0.
        if (delay <= 0 && !noTimer && handled) {
            delay = 300;
            delayStart = HG.elapsedMs;
        }

        // Direction codes 2 to 5, and codes 11, 13, 15 and 17, report false even when handled.
        if (handled) {
            switch (keyCode) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 11:
                case 13:
                case 15:
                case 17: {
                    handled = false;
                    break;
                }
            }
        }

        return handled;
    }


    /**
     * Draws the held card or the piece under the cursor with its outline, a rectangle in state 2,
     * and in every state the cursor sprite.
     */
    public static void drawCursor(Graphics g) {
        updateShadow(false);
        Game.cursorFrame = 0;
        int posx = 0;
        int posy = 0;

        switch (state) {
            case 0:
            case 1:
                Game.cursorFrame = 1;
                // fall through
            case 3:
                if (shadowReady) {
                    // Uses the same border-width shift as drawBoard, which updateShadow stored in
                    // offsetX and offsetY.
                    posx = originX + cursorCol * tileW + offsetX;
                    posy = originY + cursorRow * tileH + offsetY;

                    g.drawImage(shadowImage, posx + 1, posy + 1, 20);
                    g.drawImage(shadowImage, posx + 1, posy, 20);
                    g.drawImage(shadowImage, posx + 1, posy - 1, 20);
                    g.drawImage(shadowImage, posx - 1, posy + 1, 20);
                    g.drawImage(shadowImage, posx - 1, posy, 20);
                    g.drawImage(shadowImage, posx - 1, posy - 1, 20);
                    g.drawImage(shadowImage, posx, posy + 1, 20);
                    g.drawImage(shadowImage, posx, posy - 1, 20);

                    // Shows the held card if there is one, otherwise the board piece under the
                    // cursor.
                    if (deck[deckPos] != -1) {
                        g.drawImage(tileImages[deck[deckPos]], posx, posy, 20);
                    } else if (placed[cursorCol][cursorRow] != -1) {
                        g.drawImage(tileImages[placed[cursorCol][cursorRow]], posx, posy, 20);
                    }
                }
                break;

            case 2:
                g.setColor(SpriteResources.getPaletteColor(Game.boardColor + 3));
                // State 2 marks the empty cell with a rectangle one pixel outside it, in the
                // outline colour.
                g.drawRect(originX + cursorCol * tileW - 1, originY + cursorRow * tileH - 1, tileW + 1, tileH + 1);
                break;

            default:
                break;
        }

        // always draw sprite at the current cursor position
        posx = originX + cursorCol * tileW - SpriteResources.getSpriteWidth(0) + tileW / 4;
        posy = originY + cursorRow * tileH - SpriteResources.getSpriteHeight(0) + tileH / 4;
        SpriteResources.drawSprite(g, posx, posy, 0, Game.cursorFrame);

        g.setClip(0, 0, screenW, screenH);
    }
}
