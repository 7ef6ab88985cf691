/*
 * Elastic link between two Bombers, drawn as a white line. The end with more moveStrength becomes
 * firstEnd, and only secondEnd is ever pushed. Lengths are tile distances times stiffness, and
 * restLength is the length at creation. applyConstraint breaks the link outside half to three
 * times the rest length; otherwise, while the link is stretched, it steps secondEnd one tile
 * toward firstEnd. computeForce gives a tension vector that is zero when the link is slack.
 */
import javax.microedition.lcdui.Graphics;

final class Tether {
    private Bomber firstEnd;
    private Bomber secondEnd;
    private int restLength;
    /**
     * Scale of 100 on tile distances, so lengths are in hundredths of a tile.
     */
    private int stiffness = 100;
    boolean active = true;
    int forceX;
    int forceY;

    final void computeForce() {
        int dx = firstEnd.tileX - secondEnd.tileX;
        int dy = firstEnd.tileY - secondEnd.tileY;
        int dist = Game.sqrt(dx * dx + dy * dy);
        // Example: a rest length of 300 (3 tiles) and a current length of 500 give (500 - 300) *
        // 20 / 300 = 13; at or under the rest length no force results.
        int tension = (currentLength() - restLength) * 20 / restLength;
        if (tension < 0) {
            forceX = 0;
            forceY = 0;
            return;
        }

        // Math.max(1, dist) avoids dividing by zero when both ends share a tile.
        forceX = tension * dx / Math.max(1, dist);
        forceY = tension * dy / Math.max(1, dist);
    }

    Tether(Bomber a, Bomber b) {
        firstEnd = a;
        secondEnd = b;
        // The stronger end becomes the anchor and the weaker one the end that gets pushed; on a
        // tie, a stays first.
        if (a.moveStrength < b.moveStrength) {
            firstEnd = b;
            secondEnd = a;
        }

        // b is given the tether whichever end it becomes.
        b.addTether(this);
        // Measured at creation; Math.max(1, …) keeps later divisions by restLength nonzero when
        // both ends start on one tile.
        restLength = Math.max(1, currentLength());
    }

    private int currentLength() {
        return Game.sqrt((firstEnd.tileX - secondEnd.tileX) * (firstEnd.tileX - secondEnd.tileX)
            + (firstEnd.tileY - secondEnd.tileY) * (firstEnd.tileY - secondEnd.tileY)) * stiffness;
    }

    final void applyConstraint() {
        if (active && !secondEnd.hasMoved()) {
            // the tether breaks when squeezed below half or stretched beyond three times its rest length
            if (currentLength() < restLength * 50 / 100
                    || currentLength() > restLength * 300 / 100) {
                // Example: with a rest length of 200 the link breaks below 100 or above 600.
                active = false;
            } else if (currentLength() > restLength) {
                int dx = firstEnd.tileX - secondEnd.tileX;
                int dy = firstEnd.tileY - secondEnd.tileY;
                int origDx = dx;
                int origDy = dy;
                // Reduces each axis to a unit step of -1, 0 or 1 toward firstEnd.
                if (dx != 0) {
                    dx /= Math.abs(dx);
                }

                if (dy != 0) {
                    dy /= Math.abs(dy);
                }

                secondEnd.measureForces(dx, 0);
                // An axis is dropped when secondEnd's measured force along it points against the
                // step.
                if (dx != 0 && secondEnd.forceX / dx < 0) {
                    dx = 0;
                }

                secondEnd.measureForces(0,dy);
                if (dy != 0 && secondEnd.forceY / dy < 0) {
                    dy = 0;
                }

                boolean moved = false;
                // The longer axis of the separation is tried first and the other only if that push
                // fails; on a tie, y goes first.
                if (Math.abs(origDx) > Math.abs(origDy)) {
                    if (dx != 0) {
                        // The push duration is blockSize * 4 / pushLimit, for example 16 * 4 / 2 =
                        // 32; Math.max(1, …) guards against a zero pushLimit.
                        moved = secondEnd.tryPush(dx, 0, secondEnd.moveStrength, (Game.blockSize << 2) / Math.max(1, secondEnd.pushLimit));
                    }

                    if (dy != 0 && !moved) {
                        moved = secondEnd.tryPush(0, dy, secondEnd.moveStrength, (Game.blockSize << 2) / Math.max(1, secondEnd.pushLimit));
                    }
                } else {
                    if (dy != 0) {
                        moved = secondEnd.tryPush(0, dy, secondEnd.moveStrength, (Game.blockSize << 2) / Math.max(1, secondEnd.pushLimit));
                    }

                    if (dx != 0 && !moved) {
                        moved = secondEnd.tryPush(dx, 0, secondEnd.moveStrength, (Game.blockSize << 2) / Math.max(1, secondEnd.pushLimit));
                    }
                }
            }
        }
    }

    final void draw(Graphics graphics) {
        if (!active) {
            return;
        }

        // Drawn from tile centre to tile centre only while both ends are active.
        if (firstEnd.active && secondEnd.active) {
            int x1 = firstEnd.getScreenX() + Game.tileSize / 2;
            int y1 = firstEnd.getScreenY() + Game.tileSize / 2;
            int x2 = secondEnd.getScreenX() + Game.tileSize / 2;
            int y2 = secondEnd.getScreenY() + Game.tileSize / 2;
            graphics.setColor(16777215);
            graphics.drawLine(x1, y1, x2, y2);
        } else {
            return;
        }
    }
}
