/*
 * Thin wrapper around a non-null SpriteSheet that forwards drawing and frame-size queries to it.
 */
import javax.microedition.lcdui.Graphics;

final class Tileset extends Marker {
   private byte[] data = null;
   SpriteSheet sheet;

   Tileset() {
   }

   Tileset(SpriteSheet source) {

      if (source == null) {
         throw new NullPointerException();
      } else {
         this.sheet = source;
         this.data = null;
      }
   }

   /**
    * The flag is ignored and false is always passed on.
    */
   final void draw(Graphics g, int x, int y, int frame, boolean flag) {
      this.sheet.draw(g, x, y, frame, false);
   }

   final int getFrameWidth(int frame) {
      return this.sheet.getFrameRect(frame)[2];
   }

   /**
    * The frame argument is ignored: every call returns the height of frame 1.
    */
   final int getFrameHeight(int frame) {
      return this.sheet.getFrameRect(1)[3];
   }

   public final String toString() {
      return new StringBuffer().append(super.toString()).append("\n").append(this.sheet).toString();
   }
}
