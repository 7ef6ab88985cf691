/*
 * An enemy hanging on a thread from the top of the screen: on row 0 it wanders sideways at random,
 * and it drops down its column when the hero is below in its current or previous column, later
 * climbing back. onIdle picks the next step whenever advance() returns false, tryMove checks
 * bounds and occupancy before moving, and paint adds the thread line.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Nepriateľ, ktorý sa pohybuje po hornom okraji mapy a spúšťa sa na vlákne
 * nadol, keď je hráč pod ním.
 */
final class Walker extends Actor {
   /**
    * The thread ends 3 pixels below the walker's screen y.
    */
   private int lineEndOffset = 3;
   /**
    * The thread hangs at the middle of the tile.
    */
   private int lineOffsetX = Game.tileSize / 2;
   private Animation sprite;
   /**
    * 1 or -1, the sideways heading.
    */
   private int direction = 1;
   /**
    * 1 down, -1 up.
    */
   private int verticalDir = -1;
   private int animSpeed = 4;
   /**
    * Step duration set while climbing, half a block.
    */
   private int moveTicks;
   private boolean climbing = false;

   Walker(int x, int y) {
      super(x, y);
      kind = BLOCK;
      this.sprite = new Animation(Game.walkerFrames);
      stepCost = 300;
      moveSpeed = 5;
      setBaseDuration(Game.blockSize << 1);
      moveTicks = Game.blockSize / 2;
   }

   final int getColor() {
      return 0;
   }

   final Animation createSprite() {
      return sprite;
   }

   /**
    * Columns count from 1 and rows from 0. The target must be empty or a ROW tile. Returns
    * whether the walker moved.
    */
   final boolean tryMove(int dx, int dy) {

      // Columns are valid from 1 to gridWidth, rows from 0 to rows.
      if (tileX + dx > 0 && tileX + dx <= Game.gridWidth && tileY + dy >= 0 && tileY + dy <= Game.rows) {

         Tile tile;
         if ((tile = Game.getTile(tileX + dx, tileY + dy)) != null && tile.kind != ROW) {
            return false;
         } else {
            moveTo(dx, dy);
            return true;
         }
      } else {
         return false;
      }
   }

   final void onIdle() {
      if (climbing) {
         setDuration(moveTicks);
      }

      if (!advance()) {
         // Seeing the hero below in its column, or in the column the hero just left, starts a
         // descent.
         if ((Game.hero.tileX == tileX || Game.hero.prevX == tileX) && Game.hero.tileY > tileY) {
            verticalDir = 1;
            climbing = true;
         }

         // On the top row with no descent pending: a roll of 0 reverses direction, rolls up to 6
         // walk sideways and turn back when blocked, and higher rolls try to step down.
         if (tileY <= 0 && verticalDir != 1) {
            climbing = false;
            int roll;
            if ((roll = Game.random(8)) == 0) {
               direction = -direction;
            }

            if (roll <= 6) {
               if (!tryMove(direction, 0)) {
                  direction = -direction;
               }
            } else if (tryMove(0, 1)) {
               verticalDir = 1;
            }

         } else {
            // Descends onto the hero only if it can be pushed down to make room.
            if (Game.hasTile(tileX, tileY + 1) && Game.getTile(tileX, tileY + 1).kind == HERO && Game.hero.tryPush(0, 1, 3, moveTicks)) {
               // Reached only when hero.tryPush(0, 1, 3, moveTicks) returned true for the hero in
               // the tile below.
               moveTo(0, 1);
               climbing = false;
               return;
            }

            int roll;
            // Below the top row a roll of 0, or a blocked step, reverses the vertical direction.
            if ((roll = Game.random(10)) == 0) {
               verticalDir = -verticalDir;
            } else if (!tryMove(0, verticalDir)) {
               verticalDir = -verticalDir;
            }

            // Heading up ends climbing, so onIdle stops setting the moveTicks duration.
            if (verticalDir == -1) {
               climbing = false;
            }

         }
      }
   }

   final void paint(Graphics g) {
      super.paint(g);
      int lineX = this.getScreenX() + lineOffsetX;
      int lineEndX = this.getScreenX() + lineOffsetX;
      int lineEndY = this.getScreenY() + lineEndOffset;
      g.setColor(16777215);
      // Draws the thread from the top of the screen down to just below the walker.
      g.drawLine(lineX, 0, lineEndX, lineEndY);
   }
}
