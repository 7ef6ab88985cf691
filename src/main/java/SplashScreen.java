/*
 * Runs a start-up sequence as a state machine on phase, advanced by update, which sleeps 20 ms per
 * call, and drawn by paint. Phase 1 reveals the logo and subtitle by moving two cover rectangles
 * on a fixed frame schedule, phase 2 asks whether sound is on with the chosen answer pulsing,
 * phase 4 shows only the animated background as a short gap, and phase 3 shows one stage image.
 * The intro leads to the question, directly on a key press or through phase 4 when it runs out;
 * after that phases 4 and 3 alternate until stageIndex reaches the stage sheet's frame count, when
 * visible goes false. The constructor, then loadSplashData, must run before the first update or
 * paint.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's splash screen.
 */
public final class SplashScreen extends Drawable {
   private int bgColor = 0x3930A5;
   private int fgColor = 0x7A71DE;
   /**
    * Both margins are 7 percent of the screen height.
    */
   private int marginX;
   private int marginY;
   private static Tileset stageSheet;
   public static Tileset backgroundSheet;
   private static Tileset sheetHud;
   private static Image imageSubtitle;
   private static Image imageLogo;
   /**
    * Stage images for stageIndex 0 and 1.
    */
   private static Image[] splashImages = new Image[2];
   /**
    * 1 intro, 2 sound question, 3 stage image, 4 gap between them.
    */
   private static int phase = 1;
   /**
    * Counts update calls inside phases 3 and 4.
    */
   private static int phaseTimer = 0;
   /**
    * Two cover rectangles as x, y, width, height, filled with bgColor over the text: rects[0]
    * hides every line below the one being typed, rects[1] hides the typed line from the cursor
    * rightward.
    */
   private static int[][] rects = new int[2][4];
   /**
    * Counts every update call; paint also uses it to blink the cursor.
    */
   public static int frame = 0;
   /**
    * Pixel width uncovered per typed column, and the cursor's side length.
    */
   private static int cursorSize = 8;
   private static int[] cursorPos = new int[2];
   private static boolean blinking = false;
   /**
    * 0 sends the end of phase 4 to the question; any other value sends it to a stage image.
    */
   private static int nextPhase = 0;
   private static int stageIndex = 0;
   private static Font textFont;
   /**
    * One animation frame per 64-pixel background row; screenHeight / 64 + 1 rows cover a partial
    * last row, e.g. 6 rows for a height of 320.
    */
   public static int[] rowFrames;
   private static String titleText;
   private static String yesText;
   private static String noText;
   /**
    * Starts at grey 0x666666 and moves each channel by 17 per update, reaching white in 9 updates
    * (0x66 + 9 * 17 = 0xFF) before turning back.
    */
   private static int pulseColor;
   private static boolean pulsingUp;
   private static int[] pulseStep;
   private static boolean skipRequested;
   static {
      textFont = Font.getFont(32, 1, 8);
      pulseColor = 6710886;
      pulsingUp = true;
      pulseStep = new int[3];
      skipRequested = false;
   }

   /**
    * marginY is static yet set here by every new instance.
    */
   public SplashScreen() {
      this.marginX = GameScreen.screenHeight * 7 / 100;
      marginY = GameScreen.screenHeight * 7 / 100;
      rowFrames = new int[GameScreen.screenHeight / 64 + 1];
      titleText = ResourceLoader.translate("Sound");
      yesText = ResourceLoader.translate("Yes");
      noText = ResourceLoader.translate("No");
      pulseStep[0] = 17;
      pulseStep[1] = 17;
      pulseStep[2] = 17;

      try {
         // A failed load is swallowed and leaves that image null.
         splashImages[0] = Image.createImage("/s1.png");
         splashImages[1] = Image.createImage("/s2.png");
         imageLogo = Image.createImage("/l1.png");
         imageSubtitle = Image.createImage("/l2.png");
      } catch (Throwable e) {
      }

   }

   /**
    * Must run after the constructor, which allocates rowFrames, and before update or paint,
    * which read the sheets. The pak is unloaded once the three sprites are taken from it.
    */
   public final void loadSplashData() {
      try {
         GameScreen.pakLoader.load("/splash.pak", false);
         backgroundSheet = new Tileset(GameScreen.pakLoader.getSprite(1));
         sheetHud = new Tileset(GameScreen.pakLoader.getSprite(2));
         stageSheet = new Tileset(GameScreen.pakLoader.getSprite(3));
         GameScreen.pakLoader.unload();

         for(int i = 0; i < rowFrames.length; ++i) {
            // Staggers the rows so row i starts at frame i mod frameCount and neighbouring rows
            // animate out of step.
            rowFrames[i] = i % backgroundSheet.sheet.frameCount;
         }
      } catch (Exception e) {
         System.out.println("ERROR: IN SPLASH LOADING!!");
         e.printStackTrace();
      }
      // Both covers start just under the logo, at a ninth of the height plus two HUD frame
      // heights, span the inner width and reach below the screen; paint clips them to the inner
      // box.
      rects[0][0] = this.marginX;
      rects[1][0] = this.marginX;
      rects[0][1] = GameScreen.screenHeight / 9 + (sheetHud.getFrameHeight(1) << 1);
      rects[1][1] = GameScreen.screenHeight / 9 + (sheetHud.getFrameHeight(1) << 1);
      cursorPos[0] = rects[1][0];
      cursorPos[1] = rects[1][1];
      rects[0][2] = GameScreen.screenWidth - (this.marginX << 1);
      rects[1][2] = GameScreen.screenWidth - (this.marginX << 1);
      rects[0][3] = GameScreen.screenHeight - GameScreen.screenHeight / 9 + (sheetHud.getFrameHeight(1) << 1);
      rects[1][3] = GameScreen.screenHeight - GameScreen.screenHeight / 9 + (sheetHud.getFrameHeight(1) << 1);
   }

   public final void update() {
      try {
         // Paces the sequence: each update is one scripted frame.
         Thread.sleep(20L);
      } catch (Exception e) {
      }

      switch(phase) {
      case 1:
         // Fixed frame numbers script the typing. Each move of rects[1] by cursorSize uncovers one
         // column, and moving a y down by a frame height plus a gap uncovers a line. The script
         // assumes frame counts up from 0 during phase 1.
         if (frame == 4) {
            // Frame 4 uncovers the whole first line at once and starts the cursor blinking.
            rects[0][1] += sheetHud.getFrameHeight(1) + 1;
            rects[1][1] += sheetHud.getFrameHeight(1) + 1;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
            blinking = true;
         }

         // From frame 22 to 50 rects[1] steps right seven times, typing the second line while
         // rects[0] already sits one line lower; frame 55 drops both covers so the second line
         // shows whole and the cursor returns to the left margin.
         if (frame == 22) {
            rects[0][1] += sheetHud.getFrameHeight(1) + 1;
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 28) {
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 33) {
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 36) {
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 40) {
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 47) {
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 50) {
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 55) {
            rects[0][1] += sheetHud.getFrameHeight(1) + 2;
            rects[1][1] += sheetHud.getFrameHeight(1) + 2;
            blinking = false;
            rects[1][0] = this.marginX;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         // Frame 68 uncovers three lines at once, then frames 74, 80 and 86 type three columns of
         // the next line before frame 100 ends the intro.
         if (frame == 68) {
            rects[0][1] += sheetHud.getFrameHeight(1) + 2;
            rects[1][1] += sheetHud.getFrameHeight(1) + 2;
            rects[0][1] += sheetHud.getFrameHeight(1) + 2;
            rects[1][1] += sheetHud.getFrameHeight(1) + 2;
            rects[0][1] += sheetHud.getFrameHeight(1) + 2;
            rects[1][1] += sheetHud.getFrameHeight(1) + 2;
            blinking = true;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 74) {
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 80) {
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 86) {
            rects[1][0] += cursorSize;
            cursorPos[0] = rects[1][0];
            cursorPos[1] = rects[1][1];
         }

         if (frame == 100) {
            phase = 4;
         }

         // The key skips straight to the question without the phase 4 gap; clearing input keeps
         // the same press from being read again in phase 2.
         if (GameScreen.isFireOrLeftSoftKeyPressed()) {
            phase = 2;
            phaseTimer = 0;
            GameScreen.getInstance().clearInput();
         }
         break;
      case 2:
         // Either held bit confirms the answer and leads through phase 4 to the first stage image;
         // bits 2 and 64 of the pressed keys pick yes and no.
         if ((GameScreen.getInstance().getHeld() & 256) != 0 || (GameScreen.getInstance().getHeld() & 512) != 0) {
            phase = 4;
            nextPhase = 1;
         }

         if ((GameScreen.getInstance().getPressed() & 2) != 0) {
            JackAttack.soundsOn = true;
         }

         if ((GameScreen.getInstance().getPressed() & 64) != 0) {
            JackAttack.soundsOn = false;
         }

         // Adds or subtracts the step in all three channels at once; since each channel moves
         // equally, no carry crosses channels within the 0x666666 to 0xFFFFFF range.
         if (pulsingUp) {
            pulseColor += pulseStep[2];
            pulseColor += pulseStep[1] << 8;
            pulseColor += pulseStep[0] << 16;
            if (pulseColor >= 16777215) {
               pulseColor = 16777215;
               pulsingUp = false;
            }
         } else {
            pulseColor -= pulseStep[2];
            pulseColor -= pulseStep[1] << 8;
            pulseColor -= pulseStep[0] << 16;
            if (pulseColor <= 6710886) {
               pulseColor = 6710886;
               pulsingUp = true;
            }
         }

         // Background rows step every second update; the pre-increment followed by the modulo
         // wraps, e.g. with 4 frames 3 becomes 0.
         if (frame % 2 == 0) {
            for(int i = 0; i < rowFrames.length; ++i) {
               rowFrames[i] = ++rowFrames[i] % backgroundSheet.sheet.frameCount;
            }
         }
         break;
      case 3:
         // The post-increment makes the timeout fire on the 51st update in this phase.
         if (phaseTimer++ >= 50 || GameScreen.isFireOrLeftSoftKeyPressed()) {
            phase = 4;
            phaseTimer = 0;
            ++stageIndex;
            // Remembers the press so phase 4 also ends on its first update.
            if (GameScreen.isFireOrLeftSoftKeyPressed()) {
               skipRequested = true;
            }
         }

         if (frame % 2 == 0) {
            for(int i = 0; i < rowFrames.length; ++i) {
               rowFrames[i] = ++rowFrames[i] % backgroundSheet.sheet.frameCount;
            }
         }
         break;
      case 4:
         if (nextPhase == 0) {
            // Here the gap times out on the 11th update.
            if (phaseTimer++ >= 10 || GameScreen.isFireOrLeftSoftKeyPressed() || skipRequested) {
               phase = 2;
               phaseTimer = 0;
               skipRequested = false;
            }
         } else if (phaseTimer++ >= 10 || GameScreen.isFireOrLeftSoftKeyPressed() || skipRequested) {
            phase = 3;
            skipRequested = false;
            phaseTimer = 0;
            // Past the last stage frame the splash hides itself; phase still becomes 3.
            if (stageIndex >= stageSheet.sheet.frameCount) {
               visible = false;
            }
         }

         if (frame % 2 == 0) {
            for(int i = 0; i < rowFrames.length; ++i) {
               rowFrames[i] = ++rowFrames[i] % backgroundSheet.sheet.frameCount;
            }
         }
      }

      ++frame;
   }

   public final void paint(Graphics g) {
      int i;
      int j;
      switch(phase) {
      case 1:
         g.setColor(this.fgColor);
         g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         g.setColor(this.bgColor);
         g.fillRect(this.marginX, this.marginY, GameScreen.screenWidth - (this.marginX << 1), GameScreen.screenHeight - (this.marginY << 1));
         // The logo is centred using the width of HUD frame 1, not the image's own width.
         i = GameScreen.screenWidth - sheetHud.getFrameWidth(1) >> 1;
         j = GameScreen.screenHeight / 9;
         if (imageLogo != null) {
            g.drawImage(imageLogo, i, j, 0);
            // Prints a line on every paint of the intro.
            System.out.println("obraztok");
         } else {
            System.out.println("neni obraztok");
         }

         i = this.marginX + 1;
         j += sheetHud.getFrameHeight(1) << 1;
         if (imageSubtitle != null) {
            g.drawImage(imageSubtitle, i, j, 0);
         }

         // The clip keeps the covers inside the inner box.
         g.setClip(this.marginX, this.marginY, GameScreen.screenWidth - (this.marginX << 1), GameScreen.screenHeight - (this.marginY << 1));
         g.setColor(this.bgColor);
         g.fillRect(rects[0][0], rects[0][1], rects[0][2], rects[0][3]);
         g.fillRect(rects[1][0], rects[1][1], rects[1][2], rects[1][3]);
         // The cursor is drawn on 3 of every 6 frames.
         if (blinking && (frame % 6 == 0 || frame % 6 == 1 || frame % 6 == 2)) {
            g.setColor(this.fgColor);
            g.fillRect(cursorPos[0], cursorPos[1], cursorSize, cursorSize);
         }
         break;
      case 2:
         for(i = 0; i < rowFrames.length; ++i) {
            for(j = 0; j < GameScreen.screenWidth; j += 64) {
               // Background tiles are 64 pixels square and sheet frames are drawn from 1, hence
               // the +1 on rowFrames values.
               backgroundSheet.draw(g, j, i << 6, rowFrames[i] + 1, false);
            }
         }

         g.setColor(1590016);
         g.fillRect(this.marginX, this.marginY, GameScreen.screenWidth - (this.marginX << 1), GameScreen.screenHeight - (this.marginY << 1));
         g.setFont(textFont);
         g.setColor(16777215);
         g.drawString(titleText, GameScreen.screenWidth - textFont.stringWidth(titleText) >> 1, this.marginY << 1, 0);
         // The chosen answer is drawn in pulseColor and the other in white; yes sits above the
         // centre and no below it, each one font height plus 3 pixels away.
         if (JackAttack.soundsOn) {
            g.setColor(pulseColor);
            g.drawString(yesText, GameScreen.screenWidth - textFont.stringWidth(yesText) >> 1, (GameScreen.screenHeight >> 1) - (textFont.getHeight() + 3), 0);
            g.setColor(16777215);
            g.drawString(noText, GameScreen.screenWidth - textFont.stringWidth(noText) >> 1, (GameScreen.screenHeight >> 1) + (textFont.getHeight() + 3), 0);
         } else {
            g.setColor(16777215);
            g.drawString(yesText, GameScreen.screenWidth - textFont.stringWidth(yesText) >> 1, (GameScreen.screenHeight >> 1) - (textFont.getHeight() + 3), 0);
            g.setColor(pulseColor);
            g.drawString(noText, GameScreen.screenWidth - textFont.stringWidth(noText) >> 1, (GameScreen.screenHeight >> 1) + (textFont.getHeight() + 3), 0);
         }
         break;
      case 3:
         for(i = 0; i < rowFrames.length; ++i) {
            for(j = 0; j < GameScreen.screenWidth; j += 64) {
               backgroundSheet.draw(g, j, i << 6, rowFrames[i] + 1, false);
            }
         }

         // Only stages 0 and 1 have images; later stages show just the background.
         if (stageIndex + 1 < 3) {
            g.setColor(1590016);
            g.fillRect(this.marginX, this.marginY, GameScreen.screenWidth - (this.marginX << 1), GameScreen.screenHeight - (this.marginY << 1));
            i = GameScreen.screenHeight - splashImages[stageIndex].getHeight() >> 1;
            g.drawImage(splashImages[stageIndex], GameScreen.screenWidth - splashImages[stageIndex].getWidth() >> 1, i, 0);
         }
         break;
      case 4:
         for(i = 0; i < rowFrames.length; ++i) {
            for(j = 0; j < GameScreen.screenWidth; j += 64) {
               backgroundSheet.draw(g, j, i << 6, rowFrames[i] + 1, false);
            }
         }
      }

   }
}
