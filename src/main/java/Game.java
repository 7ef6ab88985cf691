/*
 * Runs the game scene: it loads a level from a text resource and a sprite pack, steps a small
 * state machine on each update, moves sprites over a tile grid, and draws the board, effects, HUD
 * and message box. All state is static and shared between the scene, its sprites and the menu.
 * loadLevel must run before play or paint use the collections, and it ends by building the map. In
 * play, the map is rebuilt from brickRows and sprites before the sprites update and again whenever
 * an update sets dirty. Tethers are applied only after every sprite has moved.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game scene, with all state in statics like MenuScreen. Game.state: 1 loads the level
 * JackAttack.level, 3 shows a message until fire, 2 plays, 9 shows a tip until fire, 7 shows a
 * lost life or the game over until fire, 8 ends the scene. Cells are 1-based; row 0 above the
 * board is the walkers' ledge.
 */
final class Game extends Drawable {
    /**
     * Starts at 1, so the first update loads the level before anything else runs.
     */
    static int state = 1;
    /**
     * Pixel size of a cell. The board layout is derived from it in loadLevel, so a change made
     * through setCellSize shows only after the next load.
     */
    static int tileSize = 16;
    static int blockSize = 16;
    static int gridWidth = 11;
    /**
     * With row 0 for the ledge, the map has rows + 1 = 12 rows, one for each string of a level.
     */
    static int rows = 11;
    /**
     * Computed in loadLevel. offsetX centres the board horizontally, and offsetY sits the board
     * above the floor strip and the 12-pixel HUD band.
     */
    static int offsetX;
    static int offsetY;
    /**
     * Height in pixels of the floor strip under the bottom row. Open columns are painted black
     * inside it.
     */
    static int panelY = 8;
    /**
     * Board edges inset by 2 pixels. The HUD left-aligns the lives at leftEdge and right-aligns
     * the score at rightEdge.
     */
    static int leftEdge;
    static int rightEdge;
    /**
     * Clouds are drawn from rowMin + 4 downward, 12 pixels apart.
     */
    static int rowMin;
    static int rowMax;
    static Hero hero;
    static BitmapFont font;
    static boolean fallEnabled;
    static boolean grabEnabled;
    static boolean idleHintEnabled;
    static boolean pushAllowed = true;
    static boolean waitEnabled = true;
    /**
     * Evaluated once at class initialisation, after blockSize is set, so it is 64. Later changes
     * to blockSize do not change it.
     */
    static int idleLimit = blockSize * 4;
    /**
     * Refreshed on every play tick from the fire and up keys being held.
     */
    static boolean forceMove;
    static boolean actionHeld;
    /**
     * Set to 99 on each load and lowered about once a second. When the level ends, what is left
     * becomes a bonus popup of timeLeft * 10.
     */
    static int timeLeft;
    /**
     * Set to 10 when a brick row turns lit. While it is above zero, getHighlightHeight returns
     * half a tile instead of a quarter.
     */
    static int flashTimer;
    /**
     * Set to 10 by explodeAround. While it is above zero, paint offsets the board by a random -2
     * to 2 pixels vertically.
     */
    static int shakeTimer;
    /**
     * Cleared only by rebuildMap. When it is true between two sprite updates, play rebuilds the
     * map before the next sprite moves.
     */
    static boolean dirty;
    /**
     * Consumed once by play, which costs one life and switches to state 7.
     */
    static boolean heroDead;
    static String tipText;
    static boolean tipShown;
    /**
     * Set to 4 by startGame and lowered each time a tip in state 9 is dismissed.
     */
    static int tipsLeft;
    static boolean firstMonsterTipShown;
    static boolean shieldTipShown;
    static boolean shieldUsed;
    static String approvalText;
    /**
     * Becomes the message after a finished level has been saved. timeText prefixes the time shown
     * in the HUD.
     */
    static String saveProgressText;
    static String timeText;
    /**
     * Filled by loadSheets from pack indices 0 to 28, in the order of this declaration.
     */
    static SpriteSheet deathSheet, idleSheet, alertSheet, deadSheet, primedSheet, armedSheet, specialSheet,
            trapSheet, fuseSheet, idleFrames, deadFrames, pullLeftFrames, pullRightFrames, fallFrames,
            slideFrames, pushFrames, climbFrames, monsterSheetA, monsterSheetB, monsterSheetC,
            hunterIdleFrames, hunterRunFrames, hunterFallFrames, hunterDieFrames, patrollerFrames,
            walkerFrames, cloudSheet, spawnSheetA, spawnSheetB;
    /**
     * Wrap pack indices 29 to 31. The frame count of darkTileSprite drives getCurrentFrame.
     */
    static Animation darkTileSprite, litTileSprite, shownTileSprite;

    private static Random rnd = new Random();
    /**
     * Filled only through putSetting.
     */
    private static Hashtable settings = new Hashtable();
    /**
     * Each level is 12 strings of 11 characters, rows 0 to 11.
     */
    private static Vector levels = null;
    /**
     * The graphics mode whose sheets are loaded. Sheets are reloaded whenever JackAttack.gfxMode
     * differs from it.
     */
    private static int loadedMode = -1;
    /**
     * Every board sprite, in level order, which is also the order of update and paint. Inactive
     * sprites parked at tileX -1000 are removed, except the hero.
     */
    private static Vector sprites = new Vector();
    /**
     * The level is finished once every entry here has tileX -1000. An empty list ends the level on
     * the first play tick.
     */
    private static Vector monsters = new Vector();
    private static Vector brickRows = new Vector();
    private static Vector tethers = new Vector();
    /**
     * The lit flag of each brick row at the previous tick, by the same index as brickRows, used to
     * catch a row that has just turned lit.
     */
    private static boolean[] lit;
    /**
     * Indexed [x][y]. Column 0 is allocated but getTile never returns it.
     */
    private static Tile[][] map = new Tile[gridWidth + 1][rows + 1];
    /**
     * Both arrays are indexed by column, 1 to gridWidth. Index 0 is only cleared, never set.
     */
    private static boolean[] burrows = new boolean[gridWidth + 1];
    private static boolean[] openColumns = new boolean[gridWidth + 1];
    /**
     * A fixed pool handed out round-robin by obtainParticles. life -1 marks a particle that paint
     * skips.
     */
    private static Particle[] particles = new Particle[96];
    private static int nextParticle = 0;
    /**
     * Eight slots. A popup asked for while all eight are active is dropped.
     */
    private static ScorePopup[] popups = new ScorePopup[8];
    private static ScrollLayer[] clouds;
    private static int[] cloudFraction;
    private static Spawner[] flyers;
    private static String message;
    private static boolean levelDone;
    private static int ticks;
    /**
     * The MIDP constants select the monospace face, plain style, small size. The font is used for
     * the message and tip box.
     */
    private static Font textFont = Font.getFont(32, 0, 8);

    static {
        // The pools are filled up front, so obtainParticles and spawnPopup never meet a null slot.
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
            particles[i].life = -1;
        }
        for (int i = 0; i < popups.length; i++) {
            popups[i] = new ScorePopup();
        }
    }

    /**
     * Called by the menu before a new or a resumed game.
     */
    static void startGame() {
        // Resets a run. coins holds the lives left: a death lowers it, and the game ends when it
        // falls below 0. With lives = 3 that is on the fourth death.
        JackAttack.level = 1;
        JackAttack.score = 0;
        JackAttack.coins = JackAttack.lives;
        JackAttack.extraLives = 0;
        tipsLeft = 4;
        tipShown = false;
        firstMonsterTipShown = false;
        shieldTipShown = false;
        shieldUsed = false;
    }

    /**
     * Random.nextInt throws for a bound of zero or less, so such n yields 0.
     */
    static int random(int n) {
        return n <= 0 ? 0 : rnd.nextInt(n);
    }

    static int sqrt(int n) {
        // Truncates toward zero. Zero or negative input gives 0.
        return n <= 0 ? 0 : (int) Math.sqrt(n);
    }

    /**
     * Sine scaled by 1024.
     */
    static int sine(long degrees) {
        // The cast truncates, so sine(90) is 1024 and sine(270) is -1024. The % 360 keeps the sign
        // of a negative angle, which sin accepts.
        return (int) (Math.sin(Math.toRadians(degrees % 360)) * 1024);
    }

    static void log(String text) {
        if (JackAttack.debugMode) {
            System.out.println(text);
        }
    }

    static void log(String name, Object value) {
        log(name + ": " + value);
    }

    /**
     * Boxed because a Hashtable holds only objects.
     */
    static void putSetting(String key, int value) {
        settings.put(key, new Integer(value));
    }

    static void setCellSize(int size) {
        tileSize = size;
    }

    static boolean isRunning() {
        return state == 2;
    }

    static int getCurrentFrame() {
        // A 1-based frame that advances every 4 ticks. With 3 frames at tick 13: 13 / 4 = 3, 3 % 3
        // = 0, giving frame 1.
        return ticks / 4 % darkTileSprite.frames + 1;
    }

    static int getHighlightHeight() {
        return flashTimer > 0 ? tileSize / 2 : tileSize / 4;
    }

    // ---------- board queries ----------

    static Tile getTile(int x, int y) {
        // Row 0, the ledge, is readable here, but column 0 and anything past the board return
        // null.
        if (x < 1 || x > gridWidth || y < 0 || y > rows) {
            return null;
        }
        return map[x][y];
    }

    static boolean hasTile(int x, int y) {
        return getTile(x, y) != null;
    }

    static boolean hasBomberAt(int x, int y) {
        Tile tile = getTile(x, y);
        return tile != null && tile.kind == Tile.BOMB;
    }

    static void clearTile(int x, int y) {
        // The cleared cell stays empty only until the next rebuildMap, which refills the map from
        // brickRows and sprites.
        if (getTile(x, y) != null) {
            map[x][y] = null;
        }
    }

    static boolean isBlocked(int x, int y) {
        // Unlike getTile, row 0 counts as blocked, so getTile(5, 0) may return a sprite while
        // isBlocked(5, 0) is true.
        return x < 1 || x > gridWidth || y < 1 || y > rows;
    }

    static boolean isOccupied(int x, int y) {
        if (isBlocked(x, y)) {
            return true;
        }
        // Asks each sprite through wouldCollide instead of reading the map, so a brick row cell
        // alone is not occupied.
        for (int i = 0; i < sprites.size(); i++) {
            if (((MovingSprite) sprites.elementAt(i)).wouldCollide(x, y)) {
                return true;
            }
        }
        return false;
    }

    static boolean isBurrow(int x, int y) {
        // Only the bottom row can hold a burrow, in a column marked when an 'H' was loaded.
        return y == rows && x >= 1 && x <= gridWidth && burrows[x];
    }

    static boolean isColumnOpen(int x) {
        return x >= 1 && x <= gridWidth && openColumns[x];
    }

    static void openColumn(int x) {
        if (x >= 1 && x <= gridWidth) {
            openColumns[x] = true;
        }
    }

    static void clearColumn(int x) {
        if (x >= 1 && x <= gridWidth) {
            openColumns[x] = false;
        }
    }

    private static void rebuildMap() {
        // Clears every cell, column 0 included, before writing brick rows and then sprites. A
        // resting sprite therefore overwrites a row sharing its cell, and moving or inactive
        // sprites are left out.
        for (int x = 0; x <= gridWidth; x++) {
            for (int y = 0; y <= rows; y++) {
                map[x][y] = null;
            }
        }
        for (int i = 0; i < brickRows.size(); i++) {
            BrickRow row = (BrickRow) brickRows.elementAt(i);
            // A row covers startCol to startCol + length - 1, clipped to the board. For example,
            // "..===" at x = 3 with length 3 covers columns 3, 4 and 5.
            for (int x = row.startCol; x < row.startCol + row.length; x++) {
                if (x >= 1 && x <= gridWidth) {
                    map[x][row.row] = row;
                }
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            MovingSprite sprite = (MovingSprite) sprites.elementAt(i);
            if (sprite.active && !sprite.moving && sprite.tileX >= 1 && sprite.tileX <= gridWidth && sprite.tileY >= 0 && sprite.tileY <= rows) {
                map[sprite.tileX][sprite.tileY] = sprite;
            }
        }
        dirty = false;
    }

    // ---------- sprites and effects ----------

    static Bomber nextBomber() {
        // Starts at cell (0, 0), which is in column 0, so rebuildMap leaves it out of the map
        // until its tile changes.
        Bomber bomber = new Bomber(0, 0);
        sprites.addElement(bomber);
        return bomber;
    }

    static Particle[] obtainParticles(int n) {
        // Hands out the next n slots whether or not they are alive, overwriting the oldest. With
        // nextParticle 94 and n = 4, it returns 94, 95, 0 and 1 and leaves nextParticle at 2. The
        // cap keeps one call from returning the same slot twice.
        Particle[] out = new Particle[Math.min(n, particles.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = particles[nextParticle];
            nextParticle = (nextParticle + 1) % particles.length;
        }
        return out;
    }

    static void spawnDebris(MovingSprite sprite) {
        Particle[] debris = obtainParticles(8);
        for (int i = 0; i < debris.length; i++) {
            debris[i].spawnFromSprite(sprite);
        }
    }

    static void onPushed(Actor actor) {
        obtainParticles(1)[0].spawnFromBlock(actor);
    }

    static void spawnDrops(int x, int y, int value) {
        // Cells outside the board, row 0 included as valid, give no drops. The count is capped at
        // 16, so a value of 40 spawns 16 particles and 0 spawns none.
        if (x < 1 || x > gridWidth || y < 0 || y > rows) {
            return;
        }
        Particle[] drops = obtainParticles(Math.min(value, 16));
        for (int i = 0; i < drops.length; i++) {
            drops[i].spawnAt(x, y);
        }
    }

    /**
     * The blast of a bomb: its eight neighbours start their death animation.
     */
    static void explodeAround(Bomber bomb) {
        // Visits the 3x3 block minus the centre. Cells off the board come back from getTile as
        // null and are skipped.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    explodeAt(bomb.tileX + dx, bomb.tileY + dy);
                }
            }
        }
        shakeTimer = 10;
    }

    static void explodeAt(int x, int y) {
        Tile tile = getTile(x, y);
        // Brick rows and sprites already moving are left alone, so a second blast does not restart
        // a death that is under way.
        if (tile != null && tile.kind != Tile.ROW && !((MovingSprite) tile).moving) {
            ((MovingSprite) tile).startMove();
        }
    }

    static void addScore(int points) {
        JackAttack.score += points;
    }

    private static void spawnPopup(int amount, int type) {
        // Uses the first free slot at the hero's cell. With all eight busy, the popup is dropped.
        for (int i = 0; i < popups.length; i++) {
            if (!popups[i].active) {
                popups[i].spawn(hero.tileX, hero.tileY, amount, type, true);
                return;
            }
        }
    }

    private static void playSound(int normal, int c64) {
        if (JackAttack.soundsOn) {
            // The id for the C64 mode is used when that mode is on.
            AudioManager.play(JackAttack.isC64() ? c64 : normal, false);
        }
    }

    // ---------- levels ----------

    private static void readLevels() throws Exception {
        // Splits the resource into levels at blank lines. Each line is trimmed, carriage returns
        // are dropped, and end of file closes the last level. Repeated blank lines add no empty
        // level because of the size check. Each byte becomes one char, so "A\r\nB\n\nC" gives two
        // levels, {"A", "B"} and {"C"}.
        String filename = "/levels.txt";
        InputStream in = filename.getClass().getResourceAsStream(filename);
        if (in == null) {
            throw new Exception(filename + " not found");
        }
        levels = new Vector();
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        do {
            c = in.read();
            if (c == '\n' || c == -1) {
                String text = line.toString().trim();
                line.setLength(0);
                if (text.length() > 0) {
                    lines.addElement(text);
                }
                // A blank line or end of file closes the level collected so far.
                if ((text.length() == 0 || c == -1) && lines.size() > 0) {
                    String[] level = new String[lines.size()];
                    lines.copyInto(level);
                    levels.addElement(level);
                    lines.removeAllElements();
                }
            } else if (c != '\r') {
                line.append((char) c);
            }
        } while (c != -1);
        in.close();
    }

    private static void loadSheets() throws Exception {
        // The progress bar wraps the pack load, and the pack is unloaded once every sheet has been
        // taken. Recording loadedMode last means a failed load is retried on the next level.
        ResourceLoader pak = GameScreen.pakLoader;
        GameScreen.startProgress(1);
        pak.load(JackAttack.isC64() ? "/c64.pak" : "/game.pak", true);
        deathSheet = pak.getSprite(0);
        idleSheet = pak.getSprite(1);
        alertSheet = pak.getSprite(2);
        deadSheet = pak.getSprite(3);
        primedSheet = pak.getSprite(4);
        armedSheet = pak.getSprite(5);
        specialSheet = pak.getSprite(6);
        trapSheet = pak.getSprite(7);
        fuseSheet = pak.getSprite(8);
        idleFrames = pak.getSprite(9);
        deadFrames = pak.getSprite(10);
        pullLeftFrames = pak.getSprite(11);
        pullRightFrames = pak.getSprite(12);
        fallFrames = pak.getSprite(13);
        slideFrames = pak.getSprite(14);
        pushFrames = pak.getSprite(15);
        climbFrames = pak.getSprite(16);
        monsterSheetA = pak.getSprite(17);
        monsterSheetB = pak.getSprite(18);
        monsterSheetC = pak.getSprite(19);
        hunterIdleFrames = pak.getSprite(20);
        hunterRunFrames = pak.getSprite(21);
        hunterFallFrames = pak.getSprite(22);
        hunterDieFrames = pak.getSprite(23);
        patrollerFrames = pak.getSprite(24);
        walkerFrames = pak.getSprite(25);
        cloudSheet = pak.getSprite(26);
        spawnSheetA = pak.getSprite(27);
        spawnSheetB = pak.getSprite(28);
        darkTileSprite = new Animation(pak.getSprite(29));
        litTileSprite = new Animation(pak.getSprite(30));
        shownTileSprite = new Animation(pak.getSprite(31));
        pak.unload();
        GameScreen.resetProgress();
        loadedMode = JackAttack.gfxMode;
    }

    private static void loadLevel() throws Exception {
        // Sheets, font and level text are each loaded only when missing or stale, so later levels
        // reuse them.
        if (loadedMode != JackAttack.gfxMode) {
            loadSheets();
        }
        if (font == null) {
            font = new BitmapFont("/font.png");
        }
        if (levels == null) {
            readLevels();
        }
        boolean c64 = JackAttack.isC64();
        fallEnabled = !c64;
        grabEnabled = !c64;
        idleHintEnabled = !c64;
        // A 176-pixel screen with 11 cells of 16 gives offsetX 0, and 240 gives 32. On a
        // 208-pixel-high screen, offsetY = 208 - 12 - 8 - 176 = 12.
        offsetX = (GameScreen.screenWidth - gridWidth * tileSize) / 2;
        offsetY = GameScreen.screenHeight - 12 - panelY - rows * tileSize;
        leftEdge = offsetX + 2;
        rightEdge = offsetX + gridWidth * tileSize - 2;
        rowMin = 0;
        rowMax = offsetY + tileSize * 2;
        // Everything from the previous level is discarded, including live particles and popups.
        sprites.removeAllElements();
        monsters.removeAllElements();
        brickRows.removeAllElements();
        tethers.removeAllElements();
        for (int x = 0; x <= gridWidth; x++) {
            burrows[x] = false;
            openColumns[x] = false;
        }
        for (int i = 0; i < particles.length; i++) {
            particles[i].life = -1;
        }
        for (int i = 0; i < popups.length; i++) {
            popups[i].active = false;
        }
        hero = null;
        // Level 0 is treated as 1, and numbers past the list wrap. With 5 levels, level 7 uses
        // index (7 - 1) % 5 = 1, the second level.
        String[] level = (String[]) levels.elementAt((Math.max(1, JackAttack.level) - 1) % levels.size());
        // The last bomber seen for each tether letter.
        Bomber[] tied = new Bomber[26];
        // At most rows + 1 = 12 lines are read. Shorter or missing lines simply leave cells empty.
        for (int y = 0; y < level.length && y <= rows; y++) {
            String line = level[y];
            for (int x = 1; x <= line.length() && x <= gridWidth; x++) {
                char c = line.charAt(x - 1);
                // A run of the same '=', '-' or '#' becomes one BrickRow with flags for '-' and
                // '#'. For example, "..===" at x = 3 has length 3; x jumps to 5, and the loop's
                // increment moves on to 6.
                if (c == '=' || c == '-' || c == '#') {
                    int length = 1;
                    while (x + length <= line.length() && line.charAt(x + length - 1) == c) {
                        length++;
                    }
                    brickRows.addElement(new BrickRow(x, y, length, c == '-', c == '#'));
                    x += length - 1;
                    continue;
                }
                MovingSprite sprite = null;
                if (c == 'J') {
                    // A later 'J' replaces the hero reference, but the earlier sprite stays in the
                    // list.
                    sprite = hero = new Hero(x, y);
                } else if (c == 'B') {
                    sprite = new Bomber(x, y);
                } else if (c == 'O') {
                    sprite = new Bomber(x, y, Bomber.TYPE_BOMB);
                } else if (c == 'S') {
                    sprite = new Bomber(x, y, Bomber.TYPE_SPECIAL);
                } else if (c == 'T') {
                    sprite = new Bomber(x, y, Bomber.TYPE_TRAP);
                } else if (c == 'F') {
                    sprite = new Bomber(x, y, Bomber.TYPE_FUSE);
                } else if (c >= 'a' && c <= 'z') {
                    Bomber bomber = new Bomber(x, y);
                    if (tied[c - 'a'] != null) {
                        tethers.addElement(new Tether(tied[c - 'a'], bomber));
                    }
                    tied[c - 'a'] = bomber;
                    sprite = bomber;
                } else if (c >= '1' && c <= '3') {
                    Monster monster = new Monster(x, y);
                    monster.setKind(c - '0');
                    monsters.addElement(monster);
                    sprite = monster;
                } else if (c == 'H') {
                    burrows[x] = true;
                    sprite = new Hunter(x);
                } else if (c == 'P') {
                    sprite = new Patroller(x, y);
                } else if (c == 'W') {
                    sprite = new Walker(x, y);
                }
                if (sprite != null) {
                    sprites.addElement(sprite);
                }
            }
        }
        // Sized to the new brickRows, all false, so a row that starts lit flashes on the first
        // tick.
        lit = new boolean[brickRows.size()];
        clouds = new ScrollLayer[3];
        cloudFraction = new int[clouds.length];
        for (int i = 0; i < clouds.length; i++) {
            clouds[i] = new ScrollLayer();
        }
        flyers = new Spawner[2];
        for (int i = 0; i < flyers.length; i++) {
            flyers[i] = new Spawner();
        }
        timeLeft = 99;
        flashTimer = 0;
        shakeTimer = 0;
        heroDead = false;
        levelDone = false;
        ticks = 0;
        // Builds the map now, so getTile answers while the level message is still shown.
        rebuildMap();
    }

    // ---------- scene ----------

    private void endGame() {
        state = 8;
        // State 8 falls to the default branch of update, which keeps calling endGame.
        visible = false;
    }

    final void update() {
        switch (state) {
            case 1:
                try {
                    loadLevel();
                } catch (Exception e) {
                    e.printStackTrace();
                    GameScreen.showError(e.toString());
                    endGame();
                    return;
                }
                message = "Level " + JackAttack.level;
                state = 3;
                playSound(0, 13);
                break;
            case 3:
                if (GameScreen.isFirePressed()) {
                    // After a finished level, JackAttack.level has already moved on, so 1 loads
                    // the next level. Otherwise play resumes.
                    state = levelDone ? 1 : 2;
                }
                break;
            case 9:
                if (GameScreen.isFirePressed()) {
                    tipsLeft--;
                    state = 2;
                }
                break;
            case 7:
                if (GameScreen.isFirePressed()) {
                    // A life lost with coins still at 0 or above reloads the same level, since the
                    // level number is unchanged.
                    if (JackAttack.coins < 0) {
                        endGame();
                    } else {
                        state = 1;
                    }
                }
                break;
            case 2:
                play();
                break;
            default:
                endGame();
                break;
        }
    }

    private void play() {
        // The right soft key quits the scene at once.
        if (GameScreen.isRightSoftKeyPressed()) {
            endGame();
            return;
        }
        ticks++;
        updateEffects();
        // Effects keep running so the popups can finish. The level advances only when no popup is
        // active.
        if (levelDone) {
            // The bonus flies to the score first; then the progress is saved.
            for (int i = 0; i < popups.length; i++) {
                if (popups[i].active) {
                    return;
                }
            }
            // Wraps after the last level. With 5 levels, level 5 becomes 5 % 5 + 1 = 1.
            JackAttack.level = JackAttack.level % levels.size() + 1;
            SaveData.saveGame();
            message = saveProgressText;
            state = 3;
            return;
        }
        forceMove = GameScreen.isFireHeld();
        actionHeld = GameScreen.isUpHeld();
        // Fires once per second of ticks. With frameTime 50, that is every 1000 / 50 = 20 ticks.
        // Each second also wakes the first idle active monster, at most one per second.
        if (ticks % (1000 / Math.max(1, JackAttack.frameTime)) == 0) {
            if (timeLeft > 0) {
                timeLeft--;
            }
            for (int i = 0; i < monsters.size(); i++) {
                Monster monster = (Monster) monsters.elementAt(i);
                if (monster.active && monster.isIdle()) {
                    monster.startAlert();
                    break;
                }
            }
        }
        // Sprites update in list order. A sprite that changes the board sets dirty, so the next
        // sprite sees a fresh map.
        rebuildMap();
        for (int i = 0; i < sprites.size(); i++) {
            if (dirty) {
                rebuildMap();
            }
            ((MovingSprite) sprites.elementAt(i)).update();
        }
        // Applied after all sprites have moved, so each tether corrects the final positions of
        // this tick.
        for (int i = 0; i < tethers.size(); i++) {
            ((Tether) tethers.elementAt(i)).applyConstraint();
        }
        // Walks backward so removeElementAt does not skip the next sprite.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            MovingSprite sprite = (MovingSprite) sprites.elementAt(i);
            // Dropped through an open hole in the floor.
            if (sprite.active && !sprite.pushed && sprite.tileY > rows) {
                sprite.kill();
                playSound(6, 12);
            }
            // Only sprites parked at tileX -1000 are dropped. The hero is kept, so the hero
            // reference stays valid for popups and paint.
            if (!sprite.active && sprite.tileX == -1000 && sprite != hero) {
                sprites.removeElementAt(i);
            }
        }
        for (int i = 0; i < brickRows.size(); i++) {
            BrickRow row = (BrickRow) brickRows.elementAt(i);
            // flashTimer restarts only on the tick a row changes from unlit to lit.
            if (row.lit && !lit[i]) {
                flashTimer = 10;
            }
            lit[i] = row.lit;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        if (shakeTimer > 0) {
            shakeTimer--;
        }
        // One threshold per tick. A score of 25000 with extraLives 0 reaches 1 on the first tick
        // and 2 on the next, then stops because 30000 is above 25000.
        if (JackAttack.score >= (JackAttack.extraLives + 1) * 10000) {
            JackAttack.extraLives++;
            spawnPopup(1, 2);
        }
        if (heroDead) {
            heroDead = false;
            JackAttack.coins--;
            // Lives are lowered before the check, so the death that takes coins from 0 to -1 ends
            // the game.
            message = JackAttack.coins < 0 ? "Game over" : "Life lost";
            state = 7;
            playSound(2, 10);
            return;
        }
        for (int i = 0; i < monsters.size(); i++) {
            // Any monster not parked at -1000 keeps the level going.
            if (((Monster) monsters.elementAt(i)).tileX != -1000) {
                return;
            }
        }
        levelDone = true;
        // Turns the remaining seconds into a popup; 42 seconds left gives 420.
        if (timeLeft > 0) {
            spawnPopup(timeLeft * 10, 1);
        }
        playSound(1, 14);
    }

    private static void updateEffects() {
        for (int i = 0; i < particles.length; i++) {
            particles[i].update();
        }
        for (int i = 0; i < popups.length; i++) {
            popups[i].update();
        }
        for (int i = 0; i < clouds.length; i++) {
            ScrollLayer cloud = clouds[i];
            // speed is negative, in 64ths of a pixel a frame.
            cloudFraction[i] -= cloud.speed;
            cloud.posX -= cloudFraction[i] >> 6;
            cloudFraction[i] &= 63;
            // A cloud fully past the left edge is reset and re-enters from the right edge.
            if (cloud.posX + cloud.sprite.getFrameWidth() < 0) {
                cloud.reset();
                cloud.posX = GameScreen.screenWidth;
            }
        }
        for (int i = 0; i < flyers.length; i++) {
            Spawner flyer = flyers[i];
            // spawnX is fixed point with shift fractional bits, so adding 1 << shift moves the
            // flyer one pixel right per frame.
            flyer.spawnX += 1 << flyer.shift;
            flyer.animation.tick();
            if (flyer.spawnX >> flyer.shift > GameScreen.screenWidth) {
                flyer.respawn();
            }
        }
    }

    final void paint(Graphics g) {
        int width = GameScreen.screenWidth;
        int height = GameScreen.screenHeight;
        boolean c64 = JackAttack.isC64();
        g.setClip(0, 0, width, height);
        g.setColor(c64 ? 0 : 6329596);
        g.fillRect(0, 0, width, height);
        // Until a level is loaded, or while it is loading, only the background is cleared.
        if (hero == null || state == 1) {
            return;
        }
        // The shake covers everything up to the translate back, so the HUD and message box stay
        // still.
        int shake = shakeTimer > 0 ? random(5) - 2 : 0;
        g.translate(0, shake);
        for (int i = 0; i < clouds.length; i++) {
            clouds[i].sprite.draw(g, clouds[i].posX, rowMin + 4 + i * 12);
        }
        for (int i = 0; i < flyers.length; i++) {
            flyers[i].animation.draw(g, flyers[i].spawnX >> flyers[i].shift, flyers[i].spawnY);
        }
        int floorY = offsetY + rows * tileSize;
        g.setColor(c64 ? 7101109 : 9132587);
        g.fillRect(offsetX, floorY, gridWidth * tileSize, panelY);
        g.setColor(0);
        // Open columns are drawn as black gaps in the floor strip.
        for (int x = 1; x <= gridWidth; x++) {
            if (openColumns[x]) {
                g.fillRect(offsetX + (x - 1) * tileSize, floorY, tileSize, panelY);
            }
        }
        // Tethers, then rows, then sprites, so sprites are drawn over the lines and platforms.
        for (int i = 0; i < tethers.size(); i++) {
            ((Tether) tethers.elementAt(i)).draw(g);
        }
        for (int i = 0; i < brickRows.size(); i++) {
            ((BrickRow) brickRows.elementAt(i)).paint(g);
        }
        for (int i = 0; i < sprites.size(); i++) {
            ((MovingSprite) sprites.elementAt(i)).paint(g);
        }
        // The clip is set to the full screen again before the particles and popups.
        g.setClip(0, 0, width, height);
        for (int i = 0; i < particles.length; i++) {
            Particle p = particles[i];
            if (p.life > 0) {
                g.setColor(p.color);
                // Particle coordinates are fixed point, relative to the board's origin.
                g.fillRect(offsetX + (p.x >> p.shift), offsetY + (p.y >> p.shift), 2, 2);
            }
        }
        for (int i = 0; i < popups.length; i++) {
            ScorePopup popup = popups[i];
            if (popup.active) {
                // Type 1 draws its value as text. Any other type is an 8-pixel filled circle.
                if (popup.type == 1) {
                    font.drawString(g, "" + popup.value, popup.posX >> popup.shift, popup.posY >> popup.shift);
                } else {
                    g.setColor(16766720);
                    g.fillArc(popup.posX >> popup.shift, popup.posY >> popup.shift, 8, 8, 0, 360);
                }
            }
        }
        g.translate(0, -shake);
        // HUD: lives left, time in the middle, score right-aligned at rightEdge.
        int hudY = height - 11;
        g.setColor(0);
        // Clears the band below the floor strip so the HUD text is drawn on a blank band.
        g.fillRect(0, floorY + panelY, width, height - floorY - panelY);
        font.drawString(g, "" + Math.max(0, JackAttack.coins), leftEdge, hudY);
        String time = timeText + " " + timeLeft;
        // The first element of measure is used as the text width, both to centre the time and to
        // right-align the score.
        font.drawString(g, time, (width - font.measure(time)[0]) / 2, hudY);
        String score = "" + JackAttack.score;
        font.drawString(g, score, rightEdge - font.measure(score)[0] + 1, hudY);
        // States 3, 7 and 9 wait for fire, so they show a box with the tip text in state 9 and the
        // message otherwise.
        if (state == 3 || state == 7 || state == 9) {
            String[] lines = GameScreen.getInstance().wrapText(state == 9 ? tipText : message, textFont, width - 30);
            int boxHeight = lines.length * textFont.getHeight() + 10;
            int boxY = (height - boxHeight) / 2;
            g.setColor(1590016);
            g.fillRect(10, boxY, width - 20, boxHeight);
            g.setColor(16777215);
            g.drawRect(10, boxY, width - 20, boxHeight);
            g.setFont(textFont);
            for (int i = 0; i < lines.length; i++) {
                // Anchor 17 is the MIDP HCENTER | TOP, so each line is centred on the screen and
                // stacked one font height below the last.
                g.drawString(lines[i], width / 2, boxY + 5 + i * textFont.getHeight(), 17);
            }
        }
    }
}
