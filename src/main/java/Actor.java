/**
 * Sprite of kind BLOCK; built from a position, it has fall speed, weight and move strength of 2.
 * Killing it adds its stepCost to the score, each update after a push notifies Game, and its
 * colour is white (0xFFFFFF).
 */
class Actor extends MovingSprite {
    int moveSpeed = 1;
    int fallSpeed;

    Actor() {
    }

    Actor(int x, int y) {
        super(x, y);
        kind = BLOCK;
        fallSpeed = 2;
        weight = 2;
        moveStrength = 2;
    }

    void kill() {
        Game.addScore(stepCost);
        super.kill();
    }

    final void push(int dx, int dy, int duration) {
        super.push(dx, dy, duration);
    }

    final void update() {
        super.update();
        // Reported only in Normal mode.
        if (active && pushed && !JackAttack.isC64()) {
            Game.onPushed(this);
        }
    }

    int getColor() {
        return 16777215;
    }
}
