/**
 * An Actor with moveSpeed 2, a single animation and a yellow colour (red and green equal, blue 0).
 * On each onIdle where advance() returns false, it rolls a random action: step sideways, place a
 * Bomber below, or drift one row toward homeRow.
 */
final class Patroller extends Actor {
    private Animation anim;
    private int homeRow;

    Patroller() {
    }

    Patroller(int column, int row) {
        super(column, row);
        super.moveSpeed = 2;
        this.anim = new Animation(Game.patrollerFrames);
        // blockSize << 1 gives a base duration of 16 at blockSize 8, four times a Hunter's
        // blockSize / 2.
        this.setBaseDuration(Game.blockSize << 1);
        // homeRow is the row the Patroller drifts back to; the three-argument constructor overrides
        // it.
        this.homeRow = row;
        this.stepCost = 300;
    }

    Patroller(int column, int row, int home) {
        this(column, row);
        this.homeRow = home;
    }

    final Animation createSprite() {
        return this.anim;
    }

    final int getColor() {
        int shade = 106 + Game.random(150);
        return shade * 65536 + shade * 256;
    }

    /**
     * random(10) picks the move: 0 left, 1 right, 2 a Bomber below unless one is already there, 3
     * or 4 one step toward homeRow, 5 to 9 nothing.
     */
    final void onIdle() {
        if (!this.advance()) {
            int choice;
            if ((choice = Game.random(10)) == 0) {
                this.tryMove(-1, 0);
            } else {
                if (choice == 1) {
                    this.tryMove(1, 0);
                    return;
                }

                if (choice == 2) {
                    if (!Game.hasBomberAt(super.tileX, this.tileY + 1)) {
                        Bomber bomber;
                        (bomber = Game.nextBomber()).setPosition(super.tileX, this.tileY + 1);
                        bomber.makeSpecial();
                    }
                } else if (choice <= 4) {
                    // At homeRow neither step applies, so choices 3 and 4 then do nothing.
                    if (super.tileY < this.homeRow) {
                        this.tryMove(0, 1);
                        return;
                    }

                    if (super.tileY > this.homeRow) {
                        this.tryMove(0, -1);
                        return;
                    }
                }
            }

        }
    }
}
