/*
 * Full-screen MIDP canvas that runs one scene at a time and turns keys and taps into bit masks.
 * runScene loops on the calling thread. Each pass copies the keys gathered by the synchronized key
 * callbacks into lastHeld and lastPressed, calls the scene's update, requests a repaint, waits for
 * paint to run, and paces the loop to JackAttack.frameTime. paint centres the view on the canvas,
 * draws the scene, and draws a loading bar over an animated or solid background while
 * progressPercent is above zero. The static is…Held and is…Pressed helpers read those snapshots
 * through getInstance, which builds the canvas once and reads the screen size after it is shown.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas {
    /**
     * View rectangle as x, y, width and height; getInstance sets it to the whole screen, and paint
     * both centres the view by its width and height and clips every frame to it.
     */
    private int[] clipRect = new int[] { 0, 0, 0, 0};
    static final short[] emptyRect = new short[] { 0, 0, 0, 0};
    static int screenWidth;
    static int screenHeight;
    private int centerX = 0;
    private int scrollOffset = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Progress within the current loading step, from 0 to 100; paint draws the bar only while it
     * is above zero, so both the initial -1 and 0 hide it.
     */
    static int progressPercent = -1;
    /**
     * Current loading step, counted from 1, out of progressMax steps; each finished step fills one
     * progressMax-th of the bar.
     */
    static int progressStep = 0;
    private static int progressMax = 1;
    private String loadingText = null;
    private static boolean stopped = false;
    private static GameScreen instance = null;
    private Drawable currentScene = null;
    /**
     * Key bits gathered by the synchronized key callbacks between frames; runScene copies them
     * into lastHeld and lastPressed, which scenes then read for the whole frame.
     */
    private int heldKeys = 0;
    private int releasedKeys = 0;
    private int pressedKeys = 0;
    private int lastHeld = 0;
    private int lastPressed = 0;
    /**
     * Handshake with paint: runScene sets it before repaint and yields until paint clears it, so
     * update never runs ahead of the drawing.
     */
    private boolean frameRequested = false;
    /**
     * When set, the next paint blacks out the whole canvas once, which matters only when the view
     * is smaller than the canvas and leaves a border; showNotify sets it again.
     */
    boolean needsClear = true;
    /**
     * MIDP Font constants: proportional face (32), plain and bold styles (0 and 1), small size
     * (8); paint uses the plain one for the loading text.
     */
    private Font[] fonts = new Font[] {
            Font.getFont(32, 0, 8),
            Font.getFont(32, 1, 8)
    };
    static ResourceLoader pakLoader = new ResourceLoader();
    private static long lastFrameTime = System.currentTimeMillis();
    /**
     * Starts at 640, which on its scale of 32 is a 20 ms frame.
     */
    private static long smoothedFrameTime = 640L;


    /**
     * Starts a loading sequence of max steps; the bar stays hidden until progressPercent is raised
     * above 0.
     */
    static void startProgress(int max) {
        progressPercent = 0;
        progressStep = 0;
        progressMax = max;
    }

    /**
     * Zeroes only the percentage, which hides the bar but keeps the step count.
     */
    static void resetProgress() {
        progressPercent = 0;
    }

    GameScreen() {
        // false keeps ordinary key events flowing to keyPressed and keyReleased rather than
        // suppressing the game keys.
        super(false);
    }
 
    /**
     * Builds the canvas on first use and shows it full screen. It then blocks until the display
     * reports it as current, plus one more second, before taking getWidth and getHeight as the
     * screen size; later calls return the same instance untouched.
     */
    static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
            Display display = Display.getDisplay(JackAttack.instance);
            display.setCurrent(instance);
            instance.setFullScreenMode(true);
            // wait until the canvas is really shown before reading its size
            while (display.getCurrent() != instance) {
                Thread.yield();
            }try {
                Thread.sleep(1000L);
            } catch (Exception e) {}
            screenWidth = instance.getWidth();
            screenHeight = instance.getHeight();
            System.out.println(new StringBuffer().append("W: ").append(screenWidth).append(" H: ").append(screenHeight).toString());
            instance.scrollOffset = 0;
            instance.clipRect[0] = 0;
            instance.clipRect[1] = 0;
            instance.viewWidth = screenWidth;
            instance.clipRect[2] = screenWidth;
            instance.viewHeight = screenHeight;
            instance.clipRect[3] = screenHeight;
            // Horizontal centre of the view, used as the anchor x for the loading text.
            instance.centerX = instance.viewWidth / 2;
            instance.needsClear = true;
            instance.heldKeys = 0;
            instance.releasedKeys = 0;
            instance.lastHeld = 0;
            instance.lastPressed = 0;
        }

        return instance;
    }

    protected final void hideNotify() {
        super.hideNotify();
    }

    protected final void showNotify() {
        needsClear = true;
        super.showNotify();
    }

    /**
     * Blocks the caller, running scene until its visible flag turns false, then restores whichever
     * scene was running before, so a scene's update can run another scene and get the screen back
     * afterwards. Any exception in the loop ends the scene early after its stack trace is printed.
     */
    final void runScene(Drawable scene) {
        Drawable previous = currentScene;
        try {
            currentScene = scene;
            scene.visible = true;
            while (scene.visible) {
                synchronized (this) {
                    // Example: fire pressed and released within one frame leaves 256 in heldKeys,
                    // pressedKeys and releasedKeys; the snapshot gives lastHeld and lastPressed
                    // 256, then heldKeys drops to 0, so a short tap is still seen for one frame.
                    lastHeld = heldKeys;
                    lastPressed = pressedKeys;
                    heldKeys = heldKeys & ~releasedKeys;
                    releasedKeys = 0;
                    pressedKeys = 0;
                }
                scene.update();
                frameRequested = true;
                repaint();
                Thread.sleep(1L);
                long elapsed = System.currentTimeMillis() - lastFrameTime;
                // running average of the frame time, kept scaled by 32
                smoothedFrameTime = (29L * smoothedFrameTime + (elapsed << 5)) / 30L;
                try {
                    // The elapsed time covers update, repaint and the 1 ms sleep. The rest of
                    // frameTime is slept, never less than 10 ms.
                    Thread.sleep(Math.max(10L, JackAttack.frameTime - elapsed));
                } catch (InterruptedException e) {}
                // Taken after the sleep, so the next elapsed measures only update, repaint and the
                // 1 ms sleep.
                lastFrameTime = System.currentTimeMillis();
                // Holds the next update until paint has cleared frameRequested.
                while (frameRequested) {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentScene = previous;
    }

    /**
     * Returns one bit per control: up 2, left 4, right 32, down 64, fire 256, left soft key 512,
     * right soft key 1024, and 0 for anything else. The MIDP game-action codes and the number keys
     * 2, 4, 5, 6 and 8 (codes 50 to 56) reach the same bits.
     */
    private static int keyToMask(int keyCode) {
        // soft keys are kept as raw key codes
        if (keyCode != -6 && keyCode != -7) {
            int gameAction = instance.getGameAction(keyCode);
            // A result of 0 or the code itself means there is no usable game action, so the raw
            // code is kept and a number key still matches its digit case; for example, code 50
            // becomes 1 (UP) where the device maps it and stays 50 otherwise, and both give 2.
            if (gameAction != keyCode && gameAction != 0) {
                keyCode = gameAction;
            }
        }

        switch (keyCode) {
            case 1:
            case 50:
                return 2;
            case 6:
            case 56:
                return 64;
            case 2:
            case 52:
                return 4;
            case 5:
            case 54:
                return 32;
            case -6:
                return 512;
            case 8:
            case 53:
                return 256;
            case -7:
                return 1024;
            default:
                return 0;
        }
    }

    /**
     * Only records the release; heldKeys keeps the bit until the next frame snapshot, so a tap
     * shorter than a frame is still held for one frame.
     */
    protected final synchronized void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        releasedKeys |= mask;
    }

    protected final synchronized void keyPressed(int keyCode) {
        int mask = keyToMask(keyCode);
        heldKeys |= mask;
        // A press that follows a release in the same frame cancels that release, so the key stays
        // held.
        if ((releasedKeys & mask) != 0) {
            releasedKeys &= ~mask;
        }

        pressedKeys |= mask;
    }

    /**
     * In Game.state 2 a tap is read relative to the hero's tile: inside it counts as fire, and a
     * tap above, left of, below or right of it presses that direction. A diagonal tap therefore
     * presses two directions at once, such as up and left. In states 7 and 3 any tap counts as a
     * fire press.
     */
    protected final synchronized void pointerPressed(int x, int y) {
        if (Game.state == 2) {
            if (x >= Game.hero.getScreenX()
                    && x <= Game.hero.getScreenX()
                            + Game.tileSize
                    && y >= Game.hero.getScreenY()
                    && y <= Game.hero.getScreenY()
                            + Game.tileSize) {
                keyPressed(8);
            }if (y < Game.hero.getScreenY()) {
                keyPressed(1);
            }if (x < Game.hero.getScreenX()) {
                keyPressed(2);
            }if (y > Game.hero.getScreenY()
                    + Game.tileSize) {
                keyPressed(6);
            }if (x > Game.hero.getScreenX()
                    + Game.tileSize) {
                keyPressed(5);
            }
        }

        if (Game.state == 7) {
            keyReleased(8);
            keyPressed(8);
        }

        if (Game.state == 3) {
            keyReleased(8);
            keyPressed(8);
        }
    }

    /**
     * Lifting the pointer wipes every key bit and the current snapshot, so a held tap stops at
     * once rather than at the next frame.
     */
    protected final synchronized void pointerReleased(int x, int y) {
        clearInput();
    }

    /**
     * Bits held during the current frame, as copied by runScene.
     */
    final int getHeld() {
        return lastHeld;
    }

    final int getPressed() {
        return lastPressed;
    }

    final void clearInput() {
        pressedKeys = 0;
        heldKeys = 0;
        releasedKeys = 0;
        lastPressed = 0;
        lastHeld = 0;
    }

    /**
     * Draws the view centred on the canvas. Example: a 240 x 320 canvas with a 176 x 208 view
     * gives offsetX (241 - 176) / 2 = 32 and offsetY (321 - 208) / 2 = 56; the +1 rounds odd
     * margins up.
     */
    public final void paint(Graphics graphics) {
        try {
            // Resets any leftover translation to the canvas origin before the centring offset is
            // applied.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            int canvasHeight = getHeight() + 1;
            int canvasWidth = getWidth() + 1;
            int offsetY = (canvasHeight - clipRect[3]) / 2;
            int offsetX = (canvasWidth - clipRect[2]) / 2;
            if (needsClear && (offsetY > 0 || offsetX > 0)) {
                graphics.setColor(0);
                graphics.setClip(0, 0, canvasWidth, canvasHeight);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                needsClear = false;
            }

            graphics.translate(offsetX, offsetY);
            graphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
            // The scene draws only on repaints that runScene requested; other repaints leave it
            // undrawn and only show the loading bar when it is active.
            if (frameRequested) {
                if (currentScene != null) {
                    currentScene.paint(graphics);
                } else {
                    graphics.setColor(8421504);
                }
            }

            // Example: screenWidth 240 gives barWidth 118 and, with progressMax 4, stepSize 118 *
            // 256 / 4 = 7552 in 8.8 fixed point; at step 2 and 50 percent, filled = (7552 + 3776)
            // / 256 = 44 pixels.
            if (progressPercent > 0) {
                int barWidth = screenWidth / 2 - 2;
                int stepSize = (barWidth << 8) / progressMax;
                int filled = ((progressStep - 1) * stepSize + progressPercent * stepSize / 100) / 256;
                if (SplashScreen.backgroundSheet != null) {
                    // Every second paint advances each row's frame, wrapping at the sheet's
                    // frameCount; rows and columns are tiled 64 pixels apart, and draw receives
                    // the frame plus one.
                    ++SplashScreen.frame;
                    if (SplashScreen.frame % 2 == 0) {
                        for (int i = 0; i < SplashScreen.rowFrames.length; ++i) {
                            int value = SplashScreen.rowFrames[i];
                            SplashScreen.rowFrames[i] = ++value % SplashScreen.backgroundSheet.sheet.frameCount;
                        }
                    }
                    for (int row = 0; row < SplashScreen.rowFrames.length; ++row) {
                        for (int col = 0; col < screenWidth; col += 64) {
                            SplashScreen.backgroundSheet.draw(graphics, col, row << 6, SplashScreen.rowFrames[row] + 1, false);
                        }
                    }
                } else {
                    graphics.setColor(1590016);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                // Puts the view clip back before the bar and text are drawn.
                graphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
                graphics.setColor(6263808);
                // The outline starts a quarter of the screen in from the left at mid-height and is
                // half the screen wide and 12 high; the fill sits 2 pixels inside it and is 9
                // high.
                graphics.drawRect(screenWidth / 4, screenHeight >> 1, screenWidth / 2, 12);
                graphics.setColor(14625322);
                graphics.fillRect(screenWidth / 4 + 2, (screenHeight >> 1) + 2, filled, 9);
                loadingText = ResourceLoader.translate("PleaseWait");
                if (loadingText != null) {
                    graphics.setColor(16777215);
                    graphics.setFont(fonts[0]);
                    // Anchor 17 is HCENTER | TOP, so the text is centred on centerX just above the
                    // bar.
                    graphics.drawString(
                        loadingText,
                        centerX,
                        (screenHeight >> 1) - fonts[0].getHeight() - 2,
                        17
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while painting go to showError, which holds this thread for ten seconds.
            showError(e.toString());
        }
        // Cleared even after an error, so runScene's wait can end.
        frameRequested = false;
    }


    /**
     * Returns the end of the longest run from offset that fits maxWidth, cutting back one space at
     * a time from end. If no space lies after offset, it returns the last end tried even though
     * that run is still too wide, so a long word stays on one line. Example: "aa bb cc" with room
     * for five characters is cut at 5, "aa bb" fits, and 5 is returned.
     */
    private static int findLineBreak(String s, int offset, int end, int maxWidth, Font font) {
        int lastSpace;
        for (int len = end - offset;
                font.substringWidth(s, offset, len) > maxWidth;
                end = lastSpace) {
            lastSpace = s.lastIndexOf(32, end - 1);
            if (lastSpace <= offset) {
                break;
            }
            len = lastSpace - offset;
        }
        return end;
    }

    /**
     * Splits s into lines no wider than width, ending a line at each newline and at breaks chosen
     * by findLineBreak; the space at a break is dropped. The first pass only counts lines so the
     * array can be sized, and the second pass must split identically. Example: "aa bb cc" at five
     * characters' width gives "aa bb" and "cc"; an empty string gives one empty line, and a
     * trailing newline adds an empty last line.
     */
    final String[] wrapText(String s, Font font, int width) {
        // first pass counts the lines, second pass fills them
        int lineCount = 0;
        int pos = -1;
        do {
            int start = pos + 1;
            pos = s.indexOf(10, start);
            if (pos == -1) {
                pos = s.length();
            }
            int lineBreak;
            while ((lineBreak = findLineBreak(s, start, pos, width, font)) < pos) {
                start = lineBreak + 1;
                lineCount++;
            }
            lineCount++;
        }
        while (pos < s.length());
        String[] lines = new String[lineCount];
        pos = -1;
        int lineIdx = 0;
        do {
            int start = pos + 1;
            pos = s.indexOf(10, start);
            if (pos == -1) {
                pos = s.length();
            }
            int lineBreak;
            while ((lineBreak = findLineBreak(s, start, pos, width, font)) < pos) {
                lines[lineIdx++] = s.substring(start, lineBreak);
                start = lineBreak + 1;
            }
            lines[lineIdx++] = s.substring(start, pos);
        }
        while (pos < s.length());
        return lines;
    }

    /**
     * Shows message in an error Alert that stays until dismissed (timeout -2 is Alert.FOREVER) and
     * then returns to the current screen; the calling thread sleeps ten seconds afterwards.
     */
    static void showError(String message) {
        Alert alert = new Alert(null, message, null, AlertType.ERROR);
        alert.setTimeout(-2);
        Display.getDisplay(JackAttack.instance).setCurrent(alert, Display.getDisplay(JackAttack.instance).getCurrent());
        try {
            Thread.sleep(10000L);
        } catch (InterruptedException e) {}
    }

    /**
     * Each of these helpers tests one bit of the frame snapshot, creating the canvas through
     * getInstance if it does not exist yet.
     */
    static boolean isRightHeld() {
        return (getInstance().lastHeld & 32) != 0;
    }

    static boolean isLeftHeld() {
        return (getInstance().lastHeld & 4) != 0;
    }

    static boolean isUpHeld() {
        return (getInstance().lastHeld & 2) != 0;
    }

    static boolean isUpPressed() {
        return (getInstance().lastPressed & 2) != 0;
    }

    static boolean isDownHeld() {
        return (getInstance().lastHeld & 64) != 0;
    }

    static boolean isFireHeld() {
        return (getInstance().lastHeld & 0x100) != 0;
    }

    static boolean isFirePressed() {
        return (getInstance().lastPressed & 0x100) != 0;
    }

    static boolean isSpecialPressed() {
        return (getInstance().lastPressed & 0x1000) != 0;
    }

    static boolean isSpecial2Pressed() {
        return (getInstance().lastPressed & 0x4000) != 0;
    }

    /**
     * Fire or the left soft key (code -6).
     */
    static boolean isFireOrLeftSoftKeyPressed() {
        return (getInstance().lastPressed & 0x100) != 0 || (getInstance().lastPressed & 0x200) != 0;
    }

    /**
     * The right soft key (code -7).
     */
    static boolean isRightSoftKeyPressed() {
        return (getInstance().lastPressed & 0x400) != 0;
    }
}
