/*
 * A floor run of length cells starting at column startCol on one row; paint draws it as flat bars
 * in C64 mode or as one sprite per cell otherwise. lit selects the lit look, hidden runs appear
 * only while lit, and alwaysShown runs keep drawing after time runs out with a fixed frame.
 */
import javax.microedition.lcdui.Graphics;

final class BrickRow extends Tile {
   int startCol;
   int row;
   int length;
   /**
    * In sprite mode selects tileLit; in C64 mode turns the bar white only while Game.flashTimer is
    * above 0.
    */
   boolean lit = false;
   private Animation tileDark;
   private Animation tileLit;
   /**
    * Hidden rows are skipped in sprite mode unless lit; C64 mode draws them regardless.
    */
   boolean hidden = false;
   boolean alwaysShown = false;

   BrickRow(int startCol, int row, int length) {
      this.startCol = startCol;
      this.row = row;
      this.length = length;
      // Walkers may move through ROW tiles.
      kind = ROW;
      tileDark = Game.darkTileSprite;
      tileLit = Game.litTileSprite;
   }

   /**
    * alwaysShown swaps in the shown sprite as the dark tile and, in paint, makes lit irrelevant in
    * sprite mode.
    */
   BrickRow(int startCol, int row, int length, boolean isHidden, boolean isAlwaysShown) {
      this(startCol, row, length);
      hidden = isHidden;
      alwaysShown = isAlwaysShown;
      if (isAlwaysShown) {
         tileDark = Game.shownTileSprite;
      }

   }


   BrickRow() {
      this(5, 5, 3);
   }

   private static int columnX(int col) {
      // Columns and rows are 1-based, so column 1 starts at offsetX.
      return Game.offsetX + (col - 1) * Game.tileSize;
   }

   /**
    * With tileSize 16, row 3 starts at offsetY + 32.
    */
   private static int rowY(int row) {
      return Game.offsetY + (row - 1) * Game.tileSize;
   }

   final void paint(Graphics g) {
      // Nothing is drawn once timeLeft reaches 0 unless the run is always shown.
      if (Game.timeLeft > 0 || alwaysShown) {
         int frame;
         // C64 mode draws flat bars: a black half-cell base, then a highlight bar that
         // turns white while lit during a flash.
         if (JackAttack.isC64()) {
            g.setColor(0);
            g.fillRect(Game.offsetX + (this.startCol - 1) * Game.tileSize, Game.offsetY + (this.row - 1) * Game.tileSize, Game.tileSize * this.length, Game.tileSize / 2);
            if (lit && Game.flashTimer > 0) {
               g.setColor(16777215);
            } else {
               g.setColor(4010402);
            }

            g.fillRect(Game.offsetX + (this.startCol - 1) * Game.tileSize, Game.offsetY + (this.row - 1) * Game.tileSize, Game.tileSize * this.length, Game.getHighlightHeight());
         } else if (!hidden || lit) {
            for(int col = this.startCol; col < this.startCol + this.length; ++col) {
               frame = 1;
               if (!alwaysShown) {
                  // Animated runs share the game's current frame; always-shown runs stay on frame
                  // 1.
                  frame = Game.getCurrentFrame();
               }

               if (!alwaysShown && lit) {
                  tileLit.draw(g, columnX(col), rowY(this.row), frame);
               } else {
                  tileDark.draw(g, columnX(col), rowY(this.row), frame);
               }
            }
         }
      }
   }
}
