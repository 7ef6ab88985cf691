/*
 * Base for drawn objects: a visibility flag plus empty update and paint hooks.
 */
import javax.microedition.lcdui.Graphics;

abstract class Drawable {
    boolean visible = false;

    void update() {
    }

    void paint(Graphics graphics) {
    }
}
