/*
 * Runs the game's menus as one Drawable whose state lives entirely in static fields. update
 * advances the per-frame animations, reads key bits and changes the current menu. paint draws the
 * animated tiled background, the menu body, the glowing caption bar with its title strip, and the
 * softkey icons. Switching menus takes two steps: gotoMenu only records a target and starts a
 * curtain, and update swaps menu, texts and captions once the curtain covers the screen, then lets
 * it rise. loadAssets must run before the first update or paint, because both read the tilesets
 * and backgroundFrames it creates.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class MenuScreen extends Drawable {
   /**
    * Counts update calls; it drives the background tick and the icon animations in paint.
    */
   private static int frame = 0;
   /**
    * Id of the menu on screen; it also indexes menuFlags, whose 22 rows cover ids 0 to 21.
    */
   private static int menu = 0;
   /**
    * Caption index last confirmed on the main menu; initCaptions restores it, so returning to menu
    * 0 centers the same entry.
    */
   private static int mainSelection = 0;
   /**
    * Highlighted row or letter in the current menu; reset to 0 on every menu swap.
    */
   private static int selection = 0;
   /**
    * Menu the name entry screen leaves to after saving; set to 7 on each update of menu 5.
    */
   private static int nameMenuExit = 0;
   /**
    * Name typed on menu 5, kept to at most 8 characters.
    */
   private static String playerName = "";
   /**
    * pulse and pulseSpeed are the position and velocity of the caption bar glow spring in paint.
    */
   private static int pulse = 0;
   private static int pulseSpeed = 0;
   /**
    * MIDP constants: face 32 is proportional, style 0 plain, size 8 small; boldFont differs only
    * in style 1, bold.
    */
   private static Font font = Font.getFont(32, 0, 8);
   private static Font boldFont = Font.getFont(32, 1, 8);
   /**
    * Gray level stepped between 13421772 and 16777215 while no transition runs, and forced to
    * 16777215 during transitions.
    */
   private static int blinkColor = 16777215;
   private static boolean blinkUp = false;
   /**
    * Per-letter velocity and vertical offset of the name entry alphabet in 8.8, sized in
    * loadMenuText; a speed of -9999 marks a letter at rest.
    */
   private static int[] letterSpeed;
   private static int[] letterOffset;
   /**
    * Options menu labels: the two option names, then the On and Off words.
    */
   private static String[] optionTexts = new String[4];
   // Per menu; the first value holds the softkey flags (1 = left, 2 = right, 4 = alternative right).
   private static int[][] menuFlags = {{5, 0, 0, 2}, {3, 2, 1, 2}, {2, 9999, 0, 2}, {2, 9999, 0, 2}, {2, 9999, 0, 2},
         {3, 3, 1, 2}, {3, 2, 1, 2}, {2, 9999, 0, 2}, {2, 9999, 0, 2}, {3, 2, 1, 2}, {3, 2, 1, 2}, {3, 4, 1, 2},
         {0, 0, 0, 2}, {0, 0, 0, 2}, {0, 0, 0, 2}, {1, 2, 1, 2}, {2, 9999, 0, 2}, {3, 3, 1, 2}, {0, 0, 0, 2},
         {2, 9999, 0, 2}, {3, 2, 1, 2}, {5, 2, 1, 2}};
   private static Tileset menuImage;
   private static Tileset titleImage;
   private static Tileset rightSoftkey;
   private static Tileset rightSoftkeyAlt;
   private static Tileset leftSoftkey;
   private static Tileset arrowUp;
   private static Tileset arrowDown;
   private static Tileset optionIcons;
   private static Tileset ladybird;
   private static Tileset c64Ladybird;
   private static Tileset background;
   /**
    * Animation frame for each 64-pixel background row, kept in 0..frameCount-1; paint passes it
    * plus one to draw.
    */
   private static int[] backgroundFrames;
   /**
    * Titles in the caption bar strip; null for menus that have none.
    */
   private static String[] captions = null;
   /**
    * Body lines of the current menu from loadMenuText; null for menus without any.
    */
   private static String[] texts = null;
   // Positions below are 8.8 fixed point values.
   private static int captionX = 0;
   private static int captionTargetX = 0;
   private static int alphabetX = 0;
   private static int alphabetTargetX = 0;
   /**
    * Index of the highlighted caption within captions.
    */
   private static int captionIndex = 0;
   /**
    * 0 when idle, 1 while the curtain falls, 2 while it rises.
    */
   private static int transitionState = 0;
   /**
    * Curtain edge in 8.8 pixels; 0 when no transition runs.
    */
   private static int curtainY = 0;
   /**
    * Vertical offset of scrolling lists in 8.8, kept negative; scrollSpeed is in 8.8 pixels per
    * frame with magnitude at most 1024.
    */
   private static int scrollY = 0;
   private static int scrollSpeed = 0;
   /**
    * Menu to show once the curtain covers the screen; -1 until the first gotoMenu.
    */
   private static int targetMenu = -1;
   /**
    * Score shown on the name entry screen, counting up toward JackAttack.score.
    */
   private static int displayedScore = 0;
   // Two highlight boxes: x, y, width, height for the current and the target rectangle.
   private static int[] boxes = new int[8];
   /**
    * Auto-repeat state for held left and right on menu 5; left and right share the counter.
    */
   private static int repeatDelay = 0;
   private static int repeatCounter = 0;
   /**
    * Advanced by 6 on each paint that draws the scroll arrows.
    */
   private static int arrowPhase = 0;
   /**
    * Icon pak size of 12, 16 or 24, picked from the screen size in loadAssets and also used for
    * the row layout in paint.
    */
   private static int iconSize;
   /**
    * Spring for the main menu image. bobCenter is (H/50) << 5; for example, a 208-pixel screen
    * gives 4 << 5 = 128.
    */
   private static int bobOffset = 0;
   private static int bobSpeed = 0;
   private static int bobCenter = GameScreen.screenHeight / 50 << 5;

   /**
    * Loads the screen-sized menu graphics, builds the background row table, places the first
    * captions, seeds the box slots and fetches the labels used here and by Game. Loading errors
    * are printed and caught, so the code after the try still runs.
    */
   static void loadAssets() {
      GameScreen.startProgress(5);

      try {
         // Both sides at least 240 give 24, both at least 160 give 16, and anything smaller gives
         // 12; for example, 240x200 gives 16.
         if (GameScreen.screenWidth >= 160) {
            if (GameScreen.screenHeight >= 160) {
               if (GameScreen.screenWidth >= 240) {
                  if (GameScreen.screenHeight >= 240) {
                     iconSize = 24;
                  } else {
                     iconSize = 16;
                  }
               } else {
                  iconSize = 16;
               }
            } else {
               iconSize = 12;
            }
         } else {
            iconSize = 12;
         }

         GameScreen.pakLoader.load("/" + iconSize + "_menu.pak", true);
         new Tileset(GameScreen.pakLoader.getSprite(0));
         menuImage = new Tileset(GameScreen.pakLoader.getSprite(2));
         titleImage = new Tileset(GameScreen.pakLoader.getSprite(3));
         optionIcons = new Tileset(GameScreen.pakLoader.getSprite(5));
         System.out.println("Efter");
         // Each pak is unloaded before the next one is loaded, so every sprite is taken while its
         // own pak is loaded.
         GameScreen.pakLoader.unload();
         GameScreen.pakLoader.load("/softkeys.pak", true);
         rightSoftkey = new Tileset(GameScreen.pakLoader.getSprite(0));
         rightSoftkeyAlt = new Tileset(GameScreen.pakLoader.getSprite(1));
         leftSoftkey = new Tileset(GameScreen.pakLoader.getSprite(2));
         arrowUp = new Tileset(GameScreen.pakLoader.getSprite(3));
         arrowDown = new Tileset(GameScreen.pakLoader.getSprite(4));
         GameScreen.pakLoader.unload();
         // The ladybird paks always load at size 24, matching the fixed 24-pixel square that paint
         // draws behind the C64 icon.
         GameScreen.pakLoader.load("/24_ladybird.pak", true);
         ladybird = new Tileset(GameScreen.pakLoader.getSprite(0));
         GameScreen.pakLoader.unload();
         GameScreen.pakLoader.load("/24_C64_ladybird.pak", true);
         c64Ladybird = new Tileset(GameScreen.pakLoader.getSprite(0));
         GameScreen.pakLoader.unload();
         GameScreen.pakLoader.load("/splash.pak", true);
         background = new Tileset(GameScreen.pakLoader.getSprite(1));
      } catch (Exception e) {
         System.out.println("ERROR IN LOADING::MENU");
         e.printStackTrace();
      }

      GameScreen.resetProgress();
      // One entry per full 64-pixel row plus one for the partial row; for example, a height of 208
      // gives 208/64+1 = 4 rows.
      backgroundFrames = new int[GameScreen.screenHeight / 64 + 1];

      for (int i = 0; i < backgroundFrames.length; i++) {
         // Starting each row on a different frame keeps the rows out of step; with 3 frames, four
         // rows start at 0, 1, 2, 0.
         backgroundFrames[i] = i % background.sheet.frameCount;
      }

      initCaptions();
      // (W - width) >> 1 centers the caption and << 8 turns it into 8.8; with captionIndex 0 this
      // equals what initCaptions just set.
      captionTargetX = captionX = GameScreen.screenWidth - font.stringWidth(captions[captionIndex]) >> 1 << 8;
      // All eight slots become -1, which the box menus read as a request to seed the box on their
      // next update.
      resetBoxes();
      optionTexts[0] = ResourceLoader.translate("Sounds");
      optionTexts[1] = ResourceLoader.translate("Vibrations");
      optionTexts[2] = ResourceLoader.translate("On");
      optionTexts[3] = ResourceLoader.translate("Off");
      Game.approvalText = ResourceLoader.translate("Approval");
      Game.saveProgressText = ResourceLoader.translate("Save_prg");
      Game.timeText = ResourceLoader.translate("Time");
   }

   /**
    * Rebuilds captions for the current menu and places the strip so the chosen caption is
    * centered. Any menu without a case, such as 2 or 13, leaves captions null, so paint draws no
    * titles.
    */
   private static void initCaptions() {
      captions = null;
      switch(menu) {
      case 0:
         captionIndex = mainSelection;
         captions = new String[5];
         captions[0] = ResourceLoader.translate("capNewGame");
         captions[1] = ResourceLoader.translate("capHighscore");
         captions[2] = ResourceLoader.translate("capOptions");
         captions[3] = ResourceLoader.translate("capInstructions");
         captions[4] = ResourceLoader.translate("capAbout");
         break;
      case 1:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capOptions");
         break;
      case 3:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capInstructions");
         break;
      case 4:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capAbout");
         break;
      case 5:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capEnterName");
         break;
      case 7:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capLocalHighscore");
         break;
      case 9:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capChooseGFX");
         break;
      case 11:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capPause");
         break;
      case 19:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capRegError");
         break;
      case 20:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capResumeGame");
         break;
      case 21:
         captionIndex = 0;
         captions = new String[1];
         captions[0] = ResourceLoader.translate("capAreYouSure");
         break;
      default:
         break;
      }

      if (captions != null) {
         int offset = 0;

         // offset is the 8.8 distance from the strip start to the chosen caption: each earlier
         // caption's width plus 8960, a 35-pixel gap. For example, with widths 60 and 50, index 1
         // and a 176-wide screen, offset is 95 px and the centered x is 63, so captionX is -32 px
         // and caption 1 lands at -32+95 = 63.
         for (int i = 0; i < captionIndex; i++) {
            offset += (font.stringWidth(captions[i]) << 8) + 8960;
         }

         // Setting both the current and the target position makes the strip jump into place
         // instead of sliding.
         captionX = (GameScreen.screenWidth - font.stringWidth(captions[captionIndex]) >> 1 << 8) - offset;
         captionTargetX = (GameScreen.screenWidth - font.stringWidth(captions[captionIndex]) >> 1 << 8) - offset;
      }
   }

   /**
    * Advances one frame: background animation, the curtain transition, then the current menu's
    * input and animations. Input handlers only call gotoMenu, so a menu change takes effect on
    * later frames, once the curtain covers the screen.
    */
   final void update() {
      // Background rows advance every third frame and wrap at frameCount.
      if (frame % 3 == 0) {
         for (int i = 0; i < backgroundFrames.length; i++) {
            backgroundFrames[i] = ++backgroundFrames[i] % background.sheet.frameCount;
         }
      }

      // While idle, blinkColor moves by 5 on each of red, green and blue per step (5 + 1280 +
      // 327680) and turns around at either bound.
      if (transitionState == 0) {
         if (blinkUp) {
            if ((blinkColor += 5 + 1280 + 327680) > 16777215) {
               blinkColor = 16777215;
               blinkUp = false;
            }
         } else if ((blinkColor -= 5 + 1280 + 327680) < 13421772) {
            blinkUp = true;
            blinkColor = 13421772;
         }
      } else if (transitionState == 1) {
         blinkColor = 16777215;
         blinkUp = false;
         // The fall eases toward twice the screen height, by 1/32 of the gap per frame; because
         // that target lies beyond the screen, curtainY passes H << 8 in finitely many frames and
         // the swap fires.
         if ((curtainY += (GameScreen.screenHeight << 1 << 8) - curtainY >> 5) > GameScreen.screenHeight << 8) {
            curtainY = (GameScreen.screenHeight << 8) + 1;
            transitionState = 2;
            // The swap happens under a full curtain. selection and scroll are reset, and menu is
            // set before loadMenuText and initCaptions, because both read it.
            selection = 0;
            scrollY = 0;
            scrollSpeed = 0;
            System.out.println("gotoMenu: " + targetMenu);
            menu = targetMenu;
            texts = loadMenuText();
            initCaptions();
            // Menu 13 hides this screen; menu 14 also ends the main loop by clearing
            // JackAttack.looping.
            if (menu == 13) {
               visible = false;
               System.out.println("g?r ud af menuen");
            }

            if (menu == 14) {
               visible = false;
               JackAttack.looping = false;
               System.out.println("g?r helt ud af spillet!");
            }
         }
      } else {
         blinkColor = 16777215;
         blinkUp = false;
         // The rise subtracts (curtainY + H << 8) >> 5, easing toward -H, so curtainY drops
         // through 0 and is clamped there, which ends the transition.
         if ((curtainY -= curtainY - (-GameScreen.screenHeight << 8) >> 5) <= 0) {
            curtainY = 0;
            transitionState = 0;
         }
      }

      switch(menu) {
      case 0:
         // The strip slides a quarter of the remaining distance per frame toward captionTargetX.
         if (captionX != captionTargetX) {
            captionX -= captionX - captionTargetX >> 2;
         }

         // Bit 4 steps to the previous caption, wrapping from the first to the last; bit 32 below
         // steps forward and wraps to the first. Only the target changes, so the strip slides.
         if ((GameScreen.getInstance().getPressed() & 4) != 0) {
            if (--captionIndex < 0) {
               captionIndex = captions.length - 1;
            }

            int offset = 0;

            for (int i = 0; i < captionIndex; i++) {
               offset += (font.stringWidth(captions[i]) << 8) + 8960;
            }

            captionTargetX = (GameScreen.screenWidth - font.stringWidth(captions[captionIndex]) >> 1 << 8) - offset;
         }

         if ((GameScreen.getInstance().getPressed() & 32) != 0) {
            if (++captionIndex > captions.length - 1) {
               captionIndex = 0;
            }

            int offset = 0;

            for (int i = 0; i < captionIndex; i++) {
               offset += (font.stringWidth(captions[i]) << 8) + 8960;
            }

            captionTargetX = (GameScreen.screenWidth - font.stringWidth(captions[captionIndex]) >> 1 << 8) - offset;
         }

         // Bit 256 or 512 confirms; mainSelection is stored so the same caption is centered on
         // return.
         if ((GameScreen.getInstance().getPressed() & 256) != 0 || (GameScreen.getInstance().getPressed() & 512) != 0) {
            switch(captionIndex) {
            case 0:
               // New game loads the save first, so menu 9 can read JackAttack.level when deciding
               // whether to offer a resume.
               SaveData.loadGame();
               Game.log("Loaded level: " + JackAttack.level);
               gotoMenu(9);
               mainSelection = 0;
               break;
            case 1:
               SaveData.unpackHighScores();
               gotoMenu(7);
               mainSelection = 1;
               break;
            case 2:
               gotoMenu(1);
               mainSelection = 2;
               break;
            case 3:
               gotoMenu(3);
               mainSelection = 3;
               break;
            case 4:
               gotoMenu(4);
               mainSelection = 4;
               break;
            default:
               break;
            }
         }

         // Bit 1024 on the main menu asks for confirmation on menu 21.
         if ((GameScreen.getInstance().getPressed() & 1024) != 0) {
            gotoMenu(21);
         }
         break;
      case 1:
         // boxes[3] == -1 marks an unseeded box. The current box starts flat at the top, and the
         // target is the first row.
         if (boxes[3] == -1) {
            boxes[0] = GameScreen.screenWidth / 18 << 8;
            boxes[1] = 0;
            boxes[2] = GameScreen.screenWidth - (GameScreen.screenWidth / 18 << 1) << 8;
            boxes[3] = 0;
            boxes[4] = GameScreen.screenWidth / 18 << 8;
            boxes[5] = (GameScreen.screenHeight - (optionIcons.getFrameWidth(2) << 1) >> 1) - (optionIcons.getFrameWidth(2) >> 1) << 8;
            boxes[6] = GameScreen.screenWidth - (GameScreen.screenWidth / 18 << 1) << 8;
            boxes[7] = optionIcons.getFrameWidth(2) << 1 << 8;
         }

         // Up and down clamp selection to 0..1 instead of wrapping, and move the box target to the
         // chosen row.
         if ((GameScreen.getInstance().getPressed() & 2) != 0) {
            if (--selection < 0) {
               selection = 0;
            }

            boxes[5] = (GameScreen.screenHeight - (optionIcons.getFrameWidth(2) << 1) >> 1) - (optionIcons.getFrameWidth(2) >> 1) << 8;
            boxes[7] = optionIcons.getFrameWidth(2) << 1 << 8;
         } else if ((GameScreen.getInstance().getPressed() & 64) != 0) {
            if (++selection > 1) {
               selection = 1;
            }

            boxes[5] = GameScreen.screenHeight - optionIcons.getFrameWidth(1) * 3 - (optionIcons.getFrameWidth(2) >> 1) << 8;
            boxes[7] = optionIcons.getFrameWidth(2) << 1 << 8;
         }

         if ((GameScreen.getInstance().getPressed() & 256) != 0 || (GameScreen.getInstance().getPressed() & 512) != 0) {
            switch(selection) {
            case 0:
               // Selection 0 toggles sound: off stops playback, on calls AudioManager.play(3,
               // true).
               if (JackAttack.soundsOn) {
                  JackAttack.soundsOn = false;
                  System.out.println("SLOG LYDEN FRA (i menu)!");
                  AudioManager.stopPlayback();
               } else {
                  JackAttack.soundsOn = true;
                  AudioManager.play(3, true);
               }
               break;
            // Selection 1 toggles vibration, vibrates once when switched on, then saves the
            // options.
            case 1:
               if (JackAttack.vibrateOn) {
                  JackAttack.vibrateOn = false;
               } else {
                  JackAttack.vibrateOn = true;
                  JackAttack.vibrate();
               }

               SaveData.saveOptions();
               break;
            default:
               break;
            }
         }

         // Back parks the box target far above the screen with height -1, the value that marks an
         // unseeded box.
         if ((GameScreen.getInstance().getPressed() & 1024) != 0) {
            gotoMenu(0);
            boxes[5] = -50000;
            boxes[7] = -1;
         }

         // Each box value closes 1/8 of the gap to its target per frame; with the arithmetic
         // shift, a positive gap under 8 gives a zero step, while a negative gap always moves by
         // at least 1.
         if (boxes[0] != boxes[4]) {
            boxes[0] += boxes[4] - boxes[0] >> 3;
         }

         if (boxes[1] != boxes[5]) {
            boxes[1] += boxes[5] - boxes[1] >> 3;
         }

         if (boxes[2] != boxes[6]) {
            boxes[2] += boxes[6] - boxes[2] >> 3;
         }

         if (boxes[3] != boxes[7]) {
            boxes[3] += boxes[7] - boxes[3] >> 3;
         }
         break;
      case 3:
      case 4:
      case 19:
         // Scrolling runs only when the wrapped text plus a 50-pixel margin is taller than the
         // screen.
         if (texts.length * font.getHeight() + 50 > GameScreen.screenHeight) {
            // Holding bit 2 changes speed by 34 per frame toward -1024, holding bit 64 changes it
            // toward +1024, and with neither held the speed decays to 15/16 each frame.
            if ((GameScreen.getInstance().getHeld() & 2) != 0) {
               if (Math.abs(scrollSpeed -= 34) > 1024) {
                  scrollSpeed = -1024;
               }
            } else if ((GameScreen.getInstance().getHeld() & 64) != 0) {
               if (Math.abs(scrollSpeed += 34) > 1024) {
                  scrollSpeed = 1024;
               }
            } else {
               scrollSpeed = scrollSpeed * 15 / 16;
            }

            // scrollY stays between -1 and a bottom limit one pixel above H - lines*fontHeight -
            // 50. For example, H 208 with 20 lines of 12 px gives a range of -81 px to just under
            // 0.
            if ((scrollY -= scrollSpeed) >> 8 <= GameScreen.screenHeight - texts.length * font.getHeight() - 50) {
               scrollSpeed = 0;
               scrollY = GameScreen.screenHeight - texts.length * font.getHeight() - 49 << 8;
            } else if (scrollY >= 0) {
               scrollSpeed = 0;
               scrollY = -1;
            }
         }

         if ((GameScreen.getInstance().getPressed() & 1024) != 0) {
            gotoMenu(0);
         }
         break;
      case 5:
         // Name entry: left and right walk an alphabet strip with auto-repeat, confirm appends a
         // letter or, on the last entry, saves the score, and back deletes a letter.
         nameMenuExit = 7;
         int moveLeft = 0;
         int moveRight = 0;
         if ((GameScreen.getInstance().getPressed() & 4) != 0) {
            repeatDelay = 4;
            repeatCounter = 0;
            moveLeft = 1;
         }

         // Holding a direction repeats the move with a shrinking delay.
         if ((GameScreen.getInstance().getHeld() & 4) != 0 && ++repeatCounter > repeatDelay) {
            // The press frame leaves the counter at 1, so the first repeat comes 4 frames later;
            // the gaps then run 4, 3 and finally 2 frames once repeatDelay reaches 1.
            moveLeft = 1;
            repeatDelay = Math.max(repeatDelay - 1, 1);
            repeatCounter = 0;
         }

         if ((GameScreen.getInstance().getPressed() & 32) != 0) {
            repeatDelay = 4;
            repeatCounter = 0;
            moveRight = 1;
         }

         if ((GameScreen.getInstance().getHeld() & 32) != 0 && ++repeatCounter > repeatDelay) {
            moveRight = 1;
            repeatDelay = Math.max(repeatDelay - 1, 1);
            repeatCounter = 0;
         }

         if (moveLeft != 0) {
            // Movement wraps across every entry of texts[0], and the newly selected letter is
            // kicked upward with speed -511.
            if (--selection < 0) {
               selection = texts[0].length() - 1;
            }

            letterSpeed[selection] = -511;
         }

         if (moveRight != 0) {
            if (++selection > texts[0].length() - 1) {
               selection = 0;
            }

            letterSpeed[selection] = -511;
         }

         // Ignored while the curtain falls after the name was saved.
         if (transitionState != 1 && ((GameScreen.getInstance().getPressed() & 256) != 0 || (GameScreen.getInstance().getPressed() & 512) != 0)) {
            // The last entry of texts[0] is the end slot. Confirming there with a non-empty name
            // records the score and leaves to nameMenuExit, while any other entry appends its
            // character if the name has fewer than 8. An empty name on the end slot does nothing.
            if (playerName.length() > 0 && selection == texts[0].length() - 1) {
               SaveData.unpackHighScores();
               SaveData.addHighScore(playerName, JackAttack.score);
               gotoMenu(nameMenuExit);
            } else if (playerName.length() < 8 && selection != texts[0].length() - 1) {
               playerName = playerName + "" + texts[0].charAt(selection);
            }
         }

         // Bit 1024 removes the last character; nothing happens when the name is empty.
         if ((GameScreen.getInstance().getPressed() & 1024) != 0 && playerName.length() > 0) {
            playerName = playerName.substring(0, playerName.length() - 1);
         }

         // Letters sit 20 pixels apart, so the target is -20 px per index in 8.8; for example,
         // selection 3 gives -60 px. alphabetX slides a quarter of the gap per frame.
         alphabetTargetX = selection * -20 << 8;
         if (alphabetX != alphabetTargetX) {
            alphabetX -= alphabetX - alphabetTargetX >> 2;
         }

         // Wakes the selected letter if it had come to rest.
         if (letterSpeed[selection] == -9999) {
            letterSpeed[selection] = -511;
         }

         // Bounce the letters; -9999 marks a letter at rest.
         for (int i = 0; i < letterOffset.length; i++) {
            if (letterSpeed[i] != -9999) {
               // Gravity adds 51 per frame. The selected letter is relaunched at -511 on each
               // landing, while the others rebound with 7/8 of their speed (a landing at 400
               // leaves at -350) and come to rest once the rebound is weaker than -100.
               letterSpeed[i] += 51;
               letterOffset[i] += letterSpeed[i];
               if (letterOffset[i] > 0 && i == selection) {
                  letterSpeed[selection] = -511;
                  letterOffset[i] = 0;
               }

               if (letterOffset[i] > 0) {
                  letterOffset[i] = 0;
                  letterSpeed[i] = -letterSpeed[i];
                  letterSpeed[i] = letterSpeed[i] * 7 / 8;
                  if (letterSpeed[i] > -100) {
                     letterOffset[i] = 0;
                     letterSpeed[i] = -9999;
                  }
               }
            }
         }

         // Adds 1/32 of the gap per frame, plus 1 while still below, so small gaps close too; a
         // gap of 20 shifts to 0 and then climbs by 1 each frame.
         if ((displayedScore += JackAttack.score - displayedScore >> 5) < JackAttack.score) {
            displayedScore++;
         }
         break;
      case 7:
         // Uses the same scroll physics as the text menus, with two font heights per score row and
         // no check that the list overflows the screen.
         if ((GameScreen.getInstance().getHeld() & 2) != 0) {
            if (Math.abs(scrollSpeed -= 34) > 1024) {
               scrollSpeed = -1024;
            }
         } else if ((GameScreen.getInstance().getHeld() & 64) != 0) {
            if (Math.abs(scrollSpeed += 34) > 1024) {
               scrollSpeed = 1024;
            }
         } else {
            scrollSpeed = scrollSpeed * 15 / 16;
         }

         if ((scrollY -= scrollSpeed) >> 8 <= GameScreen.screenHeight - SaveData.highScores.length * (font.getHeight() << 1) - 50) {
            scrollSpeed = 0;
            scrollY = GameScreen.screenHeight - SaveData.highScores.length * (font.getHeight() << 1) - 49 << 8;
         } else if (scrollY >= 0) {
            scrollSpeed = 0;
            scrollY = -1;
         }

         if ((GameScreen.getInstance().getPressed() & 1024) != 0) {
            gotoMenu(0);
         }
         break;
      case 9:
      case 20:
      case 21:
         // Menus 9, 20 and 21 share the options menu's box seeding, clamped two-row selection and
         // easing.
         if (boxes[3] == -1) {
            boxes[0] = GameScreen.screenWidth / 18 << 8;
            boxes[1] = 0;
            boxes[2] = GameScreen.screenWidth - (GameScreen.screenWidth / 18 << 1) << 8;
            boxes[3] = 0;
            boxes[4] = GameScreen.screenWidth / 18 << 8;
            boxes[5] = (GameScreen.screenHeight - (optionIcons.getFrameWidth(2) << 1) >> 1) - (optionIcons.getFrameWidth(2) >> 1) << 8;
            boxes[6] = GameScreen.screenWidth - (GameScreen.screenWidth / 18 << 1) << 8;
            boxes[7] = optionIcons.getFrameWidth(2) << 1 << 8;
         }

         if ((GameScreen.getInstance().getPressed() & 2) != 0) {
            if (--selection < 0) {
               selection = 0;
            }

            boxes[5] = (GameScreen.screenHeight - (optionIcons.getFrameWidth(2) << 1) >> 1) - (optionIcons.getFrameWidth(2) >> 1) << 8;
            boxes[7] = optionIcons.getFrameWidth(2) << 1 << 8;
         } else if ((GameScreen.getInstance().getPressed() & 64) != 0) {
            if (++selection > 1) {
               selection = 1;
            }

            boxes[5] = GameScreen.screenHeight - optionIcons.getFrameWidth(1) * 3 - (optionIcons.getFrameWidth(2) >> 1) << 8;
            boxes[7] = optionIcons.getFrameWidth(2) << 1 << 8;
         }

         if ((GameScreen.getInstance().getPressed() & 256) != 0 || (GameScreen.getInstance().getPressed() & 512) != 0) {
            switch(menu) {
            case 9:
               switch(selection) {
               case 0:
                  // Normal graphics offers the resume menu 20 when the save is past level 1; the
                  // C64 choice always starts on menu 13.
                  JackAttack.gfxMode = 1;
                  if (JackAttack.level > 1) {
                     gotoMenu(20);
                  } else {
                     Game.startGame();
                     gotoMenu(13);
                  }
                  break;
               case 1:
                  JackAttack.gfxMode = 2;
                  Game.startGame();
                  gotoMenu(13);
                  break;
               default:
                  break;
               }
               break;
            case 20:
               // Game.startGame runs first, then selection 0 loads the saved game over it.
               Game.startGame();
               switch(selection) {
               case 0:
                  SaveData.loadGame();
                  break;
               default:
                  break;
               }

               gotoMenu(13);
               break;
            case 21:
               // Game.startGame runs for both answers, before Yes leads to menu 14 or No back to
               // menu 0.
               Game.startGame();
               switch(selection) {
               case 0:
                  gotoMenu(14);
                  break;
               case 1:
                  gotoMenu(0);
                  break;
               default:
                  break;
               }
               break;
            default:
               break;
            }

            // After any confirm, the box target is parked the same way gotoMenu does it.
            boxes[5] = -50000;
            boxes[7] = -1;
         }

         if ((GameScreen.getInstance().getPressed() & 1024) != 0) {
            gotoMenu(0);
            boxes[5] = -50000;
            boxes[7] = -1;
         }

         if (boxes[0] != boxes[4]) {
            boxes[0] += boxes[4] - boxes[0] >> 3;
         }

         if (boxes[1] != boxes[5]) {
            boxes[1] += boxes[5] - boxes[1] >> 3;
         }

         if (boxes[2] != boxes[6]) {
            boxes[2] += boxes[6] - boxes[2] >> 3;
         }

         if (boxes[3] != boxes[7]) {
            boxes[3] += boxes[7] - boxes[3] >> 3;
         }
         break;
      case 11:
         if ((GameScreen.getInstance().getPressed() & 1024) != 0) {
            // The pause menu only reacts to bit 1024, which returns to the main menu.
            gotoMenu(0);
         }
         break;
      default:
         break;
      }

      frame++;
   }

   /**
    * Draws one frame in layers: background, clipped menu body, caption bar with its glow and
    * strip, the curtain while transitioning, then the softkeys. It also advances the bob, arrow
    * and glow animations, so their speed follows the paint rate, not update.
    */
   final void paint(Graphics graphics) {
      graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      graphics.setFont(font);

      for (int row = 0; row < backgroundFrames.length; row++) {
         for (int x = 0; x < GameScreen.screenWidth; x += 64) {
            // Tiles are 64 pixels apart in both directions; the frame indices passed to draw are
            // one-based here.
            background.draw(graphics, x, row << 6, backgroundFrames[row] + 1, false);
         }
      }

      // barHeight is H/50+2, never below 2, so the divisor barHeight - 1 in the gradient loop is
      // never zero. Screens taller than 220 pad the caption bar by (H-220)/50 above and below; for
      // example, H 320 gives barHeight 8 and padding 2.
      int barHeight = GameScreen.screenHeight / 50 + 2;
      int captionPadding = Math.max(0, (GameScreen.screenHeight - 220) / 50);
      int captionBarHeight = font.getHeight() + (captionPadding << 1);
      int curtain = curtainY >> 8;
      // The body clip starts below the top bar and the caption bar; menus 3, 4 and 7 stop 16
      // pixels short to keep the scroll arrows' strip free.
      if (menu != 4 && menu != 7 && menu != 3) {
         graphics.setClip(0, (barHeight << 1) + captionBarHeight + 1, GameScreen.screenWidth, GameScreen.screenHeight - (barHeight << 1) - captionBarHeight);
      } else {
         graphics.setClip(0, (barHeight << 1) + captionBarHeight + 1, GameScreen.screenWidth, GameScreen.screenHeight - (barHeight << 1) - captionBarHeight - 16);
      }

      // Two equal rows share the height left after 2*iconSize; H 208 with iconSize 12 leaves 184,
      // giving rows at y 61 and 122, each 61 high. The outline is drawn three times, one pixel
      // apart, to thicken it.
      if (menu == 1 || menu == 9 || menu == 20) {
         int boxX = GameScreen.screenWidth / 12;
         int boxWidth = GameScreen.screenWidth - (boxX << 1);
         int margin = iconSize << 1;
         int area = GameScreen.screenHeight - margin;
         int firstY = area / 3;
         int secondY = (area << 1) / 3;
         int boxHeight = area / 3;
         int boxY;
         if (selection == 0) {
            boxY = firstY;
         } else {
            boxY = secondY;
         }

         int iconX = boxX << 1;
         graphics.setFont(boldFont);
         graphics.setColor(16777215);
         graphics.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 15, 15);
         graphics.drawRoundRect(boxX - 1, boxY, boxWidth, boxHeight, 15, 15);
         graphics.drawRoundRect(boxX - 1, boxY - 1, boxWidth, boxHeight, 15, 15);
         switch(menu) {
         case 1: {
            int textOffset = (boxHeight - boldFont.getHeight()) / 3;
            int iconOffset = (boxHeight - 32) / 2;
            // Both labels start at one x, set in from the right edge by the width of the literal
            // "Vibrations" plus boxX and W/25.
            int textRight = boldFont.stringWidth("Vibrations") + boxX + GameScreen.screenWidth / 25;
            graphics.drawString(optionTexts[0], GameScreen.screenWidth - textRight, firstY + textOffset, 0);
            graphics.drawString(JackAttack.soundsOn ? optionTexts[2] : optionTexts[3], GameScreen.screenWidth - textRight, firstY + textOffset + boldFont.getHeight() + 2, 0);
            graphics.drawString(optionTexts[1], GameScreen.screenWidth - textRight, secondY + textOffset, 0);
            graphics.drawString(JackAttack.vibrateOn ? optionTexts[2] : optionTexts[3], GameScreen.screenWidth - textRight, secondY + textOffset + boldFont.getHeight() + 2, 0);
            // The selected sound icon cycles frames 3, 4 and 5 for four frames each (3 +
            // frame%12/4), and the selected vibration icon shifts 3 pixels right on odd frames.
            // Frame 2 is drawn on top of an icon whose option is off.
            if (selection == 0) {
               optionIcons.draw(graphics, iconX, firstY + iconOffset, 3 + frame % 12 / 4, false);
               optionIcons.draw(graphics, iconX, secondY + iconOffset, 1, false);
            } else {
               optionIcons.draw(graphics, iconX, firstY + iconOffset, 3, false);
               optionIcons.draw(graphics, iconX + frame % 2 * 3, secondY + iconOffset, 1, false);
            }

            if (!JackAttack.soundsOn) {
               optionIcons.draw(graphics, iconX, firstY + iconOffset, 2, false);
            }

            if (!JackAttack.vibrateOn) {
               optionIcons.draw(graphics, iconX, secondY + iconOffset, 2, false);
            }
            break;
         }
         case 9: {
            int textOffset = (boxHeight - boldFont.getHeight()) / 2;
            int textRight = boldFont.stringWidth(texts[1]) + boxX + GameScreen.screenWidth / 25;
            int iconOffset = (boxHeight - 24) / 2;
            graphics.drawString(texts[0], GameScreen.screenWidth - textRight, firstY + textOffset, 0);
            graphics.drawString(texts[1], GameScreen.screenWidth - textRight, secondY + textOffset, 0);
            ladybird.draw(graphics, iconX, firstY + iconOffset, 1, false);
            // The C64 icon gets a black 24-pixel square behind it.
            graphics.setColor(0);
            graphics.fillRect(iconX, secondY + iconOffset, 24, 24);
            c64Ladybird.draw(graphics, iconX, secondY + iconOffset, 1, false);
            break;
         }
         case 20: {
            int textOffset = (boxHeight - boldFont.getHeight()) / 2;
            // Below 180 pixels wide, the resume label and its level go on two lines, placed half a
            // line above and below the row's text line.
            if (GameScreen.screenWidth < 180) {
               graphics.drawString(texts[0], iconX, firstY + textOffset - (font.getHeight() + 2 >> 1), 0);
               graphics.drawString("(level " + JackAttack.level + ")", iconX, firstY + textOffset + (font.getHeight() + 2 >> 1), 0);
            } else {
               graphics.drawString(texts[0] + " (level " + JackAttack.level + ")", iconX, firstY + textOffset, 0);
            }

            graphics.drawString(texts[1], iconX, secondY + textOffset, 0);
            break;
         }
         default:
            break;
         }
      }

      switch(menu) {
      case 0: {
         // Undamped spring: bobSpeed changes by 1 toward bobCenter on each paint, so bobOffset
         // swings around it without settling, and 1/32 of it moves the menu image up and down.
         if ((bobOffset += bobSpeed) > bobCenter) {
            bobSpeed--;
         } else {
            bobSpeed++;
         }

         int menuX = GameScreen.screenWidth - menuImage.getFrameWidth(1) >> 1;
         // The image is centered horizontally and sits near the bottom, raised by (H-140)/10.
         int menuY = GameScreen.screenHeight - menuImage.getFrameHeight(1) - (GameScreen.screenHeight - 140) / 10 + (bobOffset - bobCenter / 2 >> 5);
         menuImage.draw(graphics, menuX, menuY, 1, false);
         int titleX = GameScreen.screenWidth - titleImage.getFrameWidth(1) >> 1;
         int titleY = (barHeight << 1) + captionBarHeight + (GameScreen.screenHeight - 100) / 10;
         titleImage.draw(graphics, titleX, titleY, 1, false);
         break;
      }
      case 7:
         graphics.setColor(16777215);
         graphics.setFont(font);
         // For menu 7, loadMenuText returned null, so falling through into drawText draws nothing
         // more.
         drawHighscores(graphics);
         // falls through
      case 3:
      case 4:
      case 19:
         graphics.setColor(16777215);
         graphics.setFont(font);
         drawText(graphics);
         break;
      case 5: {
         graphics.setColor(16777215);
         graphics.setFont(boldFont);

         // The last slot of texts[0] is drawn as texts[1], not as its own character. Each letter
         // is placed at the center plus 20 px per index plus alphabetX, raised by its bounce
         // offset.
         for (int i = 0; i < texts[0].length(); i++) {
            if (i == selection) {
               graphics.setColor(14496563);
            } else {
               graphics.setColor(16777215);
            }

            if (i < texts[0].length() - 1) {
               graphics.drawString("" + texts[0].charAt(i), (GameScreen.screenWidth - 6 >> 1) + i * 20 + (alphabetX >> 8), GameScreen.screenHeight - 36 + (letterOffset[i] >> 8), 0);
            } else {
               graphics.drawString(texts[1], (GameScreen.screenWidth - 6 >> 1) + i * 20 + (alphabetX >> 8), GameScreen.screenHeight - 36 + (letterOffset[i] >> 8), 0);
            }
         }

         graphics.setColor(16777215);
         int scoreY = GameScreen.screenHeight / 3;
         int nameY = GameScreen.screenHeight / 2;
         // The name line sits at half height; the score label sits at a third, with the counting
         // score right-aligned 5 px from the edge.
         graphics.drawString(texts[2] + playerName, GameScreen.screenWidth >> 4, nameY, 0);
         graphics.drawString(texts[3], GameScreen.screenWidth >> 4, scoreY, 0);
         graphics.drawString("" + displayedScore, GameScreen.screenWidth - (boldFont.stringWidth("" + displayedScore) + 5), scoreY, 0);
         break;
      }
      case 21: {
         // The confirmation screen shows only Game.approvalText, centered at a third of the
         // height, and logs its x and y on each paint.
         String approval = Game.approvalText;
         int textX = (GameScreen.screenWidth - font.stringWidth(approval)) / 2;
         int textY = GameScreen.screenHeight / 3;
         Game.log("x", textX);
         Game.log("y", textY);
         graphics.setColor(16777215);
         graphics.setFont(font);
         graphics.drawString(approval, textX, textY, 0);
         break;
      }
      default:
         break;
      }

      // The arrows use the bottom 16-pixel strip kept free by the body clip and move in opposite
      // directions with Game.sine; arrowX centers a 22-pixel span with the arrows 12 pixels apart.
      if (menu == 4 || menu == 7 || menu == 3) {
         graphics.setClip(0, GameScreen.screenHeight - 16, GameScreen.screenWidth, 16);
         int arrowX = (GameScreen.screenWidth - 20 - 2) / 2;
         int bounce = Game.sine((long) ((arrowPhase += 6) * 3)) / 128;
         arrowUp.draw(graphics, arrowX, GameScreen.screenHeight - 3 - arrowUp.getFrameHeight(1) + bounce, 1, false);
         arrowDown.draw(graphics, arrowX + 10 + 2, GameScreen.screenHeight - 3 - arrowDown.getFrameHeight(1) - bounce, 1, false);
      }

      // Same undamped spring for the caption bar glow, pulled toward 880 with
      // JackAttack.pulseAcceleration. glow is pulse >> 5.
      if ((pulse += pulseSpeed) < 880) {
         pulseSpeed += JackAttack.pulseAcceleration;
      } else {
         pulseSpeed -= JackAttack.pulseAcceleration;
      }

      int glow = pulse >> 5;
      graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      // The caption bar brightens with glow: red and green are 227 + glow/2, and blue is 218 +
      // 2*glow/3.
      int red = 227 + glow / 2;
      int green = red;
      graphics.setColor(red << 16 | green << 8 | 218 + (glow << 1) / 3);
      graphics.fillRect(1, barHeight, GameScreen.screenWidth, captionBarHeight);
      // The top bar is a gradient from 70 at its top line up toward glow+199 beside the caption
      // bar, in green with half as much red. It is mirrored below the caption bar under
      // max(curtain, bar end), so the lower copy follows the curtain down during a transition.
      int topShade = glow + 199;

      for (int y = 1; y <= barHeight - 1; y++) {
         int shade = 70 + y * (topShade - 70) / (barHeight - 1);
         graphics.setColor(shade / 2 << 16 | shade << 8);
         graphics.drawLine(1, y, GameScreen.screenWidth, y);
         int lowerY = barHeight - y + Math.max(curtain, barHeight + captionBarHeight);
         graphics.drawLine(1, lowerY, GameScreen.screenWidth, lowerY);
      }

      graphics.setColor(16777215);
      graphics.drawLine(1, barHeight, GameScreen.screenWidth, barHeight);
      int bottomLine = Math.max(curtain, barHeight + captionBarHeight);
      graphics.drawLine(1, bottomLine, GameScreen.screenWidth, bottomLine);
      // Captions use the same offset sum as initCaptions, so their positions match its centering
      // math; the selected one gets its own color.
      if (captions != null) {
         int offset = 0;
         graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         graphics.setFont(boldFont);

         for (int i = 0; i < captions.length; i++) {
            if (captions[i] != null) {
               if (i == captionIndex) {
                  graphics.setColor(1590016);
               } else {
                  graphics.setColor(8435488);
               }

               graphics.drawString(captions[i], captionX + offset >> 8, barHeight + captionPadding, 0);
               offset += (font.stringWidth(captions[i]) << 8) + 8960;
            }
         }
      }

      // The curtain is a stack of background rows whose lower edge is at curtain; the rows span
      // backgroundFrames.length*64, which exceeds H, so the screen is covered when curtain reaches
      // H.
      if (transitionState != 0) {
         for (int row = 0; row < backgroundFrames.length; row++) {
            for (int x = 0; x < GameScreen.screenWidth; x += 64) {
               background.draw(graphics, x, 64 * (row - backgroundFrames.length) + curtain, backgroundFrames[row] + 1, false);
            }
         }
      }

      // Softkey icons follow the bit flags in menuFlags[menu][0].
      if ((menuFlags[menu][0] & 1) != 0) {
         leftSoftkey.draw(graphics, 2, GameScreen.screenHeight - 3 - leftSoftkey.getFrameHeight(1), 1, false);
      }

      if ((menuFlags[menu][0] & 2) != 0) {
         rightSoftkey.draw(graphics, GameScreen.screenWidth - 2 - rightSoftkey.getFrameWidth(1), GameScreen.screenHeight - 3 - rightSoftkey.getFrameHeight(1), 1, false);
      }

      if ((menuFlags[menu][0] & 4) != 0) {
         rightSoftkeyAlt.draw(graphics, GameScreen.screenWidth - 2 - rightSoftkeyAlt.getFrameWidth(1), GameScreen.screenHeight - 3 - rightSoftkeyAlt.getFrameHeight(1), 1, false);
      }
   }

   /**
    * Starts a transition to newMenu: it parks the box target, records the target and begins the
    * fall, and update performs the switch later. A second call before the curtain covers the
    * screen replaces the target.
    */
   static void gotoMenu(int newMenu) {
      boxes[5] = -50000;
      boxes[7] = -1;
      targetMenu = newMenu;
      transitionState = 1;
   }

   /**
    * Marks every box slot as unseeded with -1; in this class only loadAssets calls it.
    */
   private static void resetBoxes() {
      for (int i = 0; i < boxes.length; i++) {
         boxes[i] = -1;
      }
   }

   /**
    * Draws each non-null line at x 10, one font height apart, starting 42 pixels down and shifted
    * by scrollY.
    */
   private static void drawText(Graphics graphics) {
      if (texts != null) {
         for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
               graphics.drawString(texts[i], 10, 35 + (scrollY >> 8) + font.getHeight() * i + 7, 0);
            }
         }
      }
   }

   /**
    * For each non-null name, draws the rank, the name at x 26 and the right-aligned score, with
    * rows two font heights apart. A scrollY above 5000, about 19 px, is reset to -1 first.
    */
   private static void drawHighscores(Graphics graphics) {
      for (int i = 0; i < SaveData.highNames.length; i++) {
         if (SaveData.highNames[i] != null) {
            if (scrollY > 5000) {
               scrollY = -1;
            }

            graphics.drawString("" + SaveData.highRanks[i], 6, 35 + (scrollY >> 8) + (font.getHeight() << 1) * i + 7, 0);
            graphics.drawString(SaveData.highNames[i], 26, 35 + (scrollY >> 8) + (font.getHeight() << 1) * i + 7, 0);
            graphics.drawString("" + SaveData.highScores[i], GameScreen.screenWidth - (font.stringWidth("" + SaveData.highScores[i]) + 5), 35 + (scrollY >> 8) + (font.getHeight() << 1) * i + 7, 0);
         }
      }
   }

   /**
    * Builds the body lines for the menu being entered and returns null for menus without any. Long
    * texts are wrapped to W-20, matching drawText's 10-pixel left margin, and those cases also
    * reset scrollY.
    */
   private static String[] loadMenuText() {
      String[] lines;
      switch(menu) {
      case 3:
         System.out.println("load instructions");
         lines = GameScreen.getInstance().wrapText(ResourceLoader.translate("Instructions"), font, GameScreen.screenWidth - 20);
         scrollY = 0;
         return lines;
      case 4:
         System.out.println("load credits");
         lines = GameScreen.getInstance().wrapText(ResourceLoader.translate("Credits"), font, GameScreen.screenWidth - 20);
         scrollY = 0;
         return lines;
      case 5:
         System.out.println("load ENTER_NAME_MENU");
         lines = new String[4];
         // The appended "e" gives texts[0] one extra slot, the end entry that paint labels with
         // texts[1]. The letter arrays are sized to match, and every letter starts at rest.
         lines[0] = ResourceLoader.translate("MenuHighscore_ABC") + "e";
         lines[1] = ResourceLoader.translate("MenuHighscore_END");
         lines[2] = ResourceLoader.translate("Name");
         lines[3] = ResourceLoader.translate("GameScore");
         letterSpeed = new int[lines[0].length()];
         letterOffset = new int[lines[0].length()];

         for (int i = 0; i < letterOffset.length; i++) {
            letterSpeed[i] = -9999;
            letterOffset[i] = 0;
         }

         displayedScore = 0;
         return lines;
      case 9:
         System.out.println("load CHOOSE_GFX_MENU");
         lines = new String[2];
         lines[0] = ResourceLoader.translate("Normal");
         lines[1] = ResourceLoader.translate("C64");
         return lines;
      case 19:
         System.out.println("load registration error");
         lines = GameScreen.getInstance().wrapText(ResourceLoader.translate("RegError"), font, GameScreen.screenWidth - 20);
         scrollY = 0;
         return lines;
      case 20:
         System.out.println("load RESUME_GAME_MENU");
         lines = new String[2];
         lines[0] = ResourceLoader.translate("capResumeGame");
         lines[1] = ResourceLoader.translate("capNewGame");
         return lines;
      case 21:
         System.out.println("load ARE_YOU_SURE_MENU");
         lines = new String[2];
         // Yes and No are fixed strings and are not passed through translate.
         lines[0] = "Yes";
         lines[1] = "No";
         return lines;
      default:
         return null;
      }
   }
}
