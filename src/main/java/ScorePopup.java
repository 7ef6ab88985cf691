/**
 * Letiace skóre alebo minca, ktoré sa po dolete k okraju obrazovky pripočíta.
 */
final class ScorePopup {
   /**
    * Positions are fixed point, scaled by 2 to the power shift; with shift 7 one pixel is 128
    * units.
    */
   int posX;
   int posY;
   private int velY;
   private int velX;
   private int targetX;
   private int targetY;
   int shift = 7;
   int value;
   boolean active = false;
   int type = 1;

   /**
    * On the grid, col and row are 1-based tiles: the popup is centred as an 8-pixel item in its
    * column and placed one row above; otherwise they are pixel coordinates.
    */
   final void spawn(int col, int row, int amount, int kind, boolean onGrid) {
      this.type = kind;
      if (onGrid) {
         this.posX = (col - 1) * Game.tileSize + (Game.tileSize - 8) / 2 + Game.offsetX << this.shift;
         this.posY = (row - 2) * Game.tileSize + Game.offsetY << this.shift;
      } else {
         this.posX = col << this.shift;
         this.posY = row << this.shift;
      }

      this.value = amount;
      this.active = true;
      this.velY = 0;
      this.velX = 0;
      // Every popup flies toward a y just above the bottom edge; kind 1 aims so its text ends at
      // the right edge, other kinds aim at the left edge.
      this.targetY = GameScreen.screenHeight - 9 - 2 << this.shift;
      if (kind == 1) {
         int right = Game.rightEdge;
         BitmapFont font = Game.font;
         String text = new StringBuffer().append("").append(amount).toString();
         BitmapFont fontRef = font;
         this.targetX = right - font.measure(text)[0] + 1 << this.shift;
      } else {
         this.targetX = Game.leftEdge << this.shift;
      }

   }

   /**
    * Kind 1 adds value to the score, kind 2 adds one coin whatever value is; clearing active makes
    * repeat calls do nothing.
    */
   final void collect() {
      if (this.active) {
         if (this.type == 1) {
            JackAttack.score += this.value;
         } else if (this.type == 2) {
            ++JackAttack.coins;
         }

         this.active = false;
      }
   }

   final void update() {
      if (this.active) {
         // Each update adds a 200th of the remaining distance to the velocity, so the popup
         // accelerates toward the target.
         this.velY += (this.targetY - this.posY) / 200;
         this.velX += (this.targetX - this.posX) / 200;
         this.posY += this.velY;
         this.posX += this.velX;
         // Keeps the popup moving down when the pull rounds to zero.
         if (this.velY == 0) {
            this.velY = 1;
         }

         // Only the vertical crossing ends the flight, playing sound 9 when sounds are on.
         if (this.posY > this.targetY) {
            if (JackAttack.soundsOn) {
               AudioManager.play(9, false);
            }

            this.collect();
         }

      }
   }
}
