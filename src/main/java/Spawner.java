final class Spawner {
    int spawnX;
    int spawnY;
    int count;
    int shift = 4;
    int width = 0;
    Animation animation;

    Spawner() {
        respawn();
        // The subtraction binds before the shift: (random - width) << 4, stored in 1/16
        // units.
        spawnX = Game.random(GameScreen.screenWidth + width) - width << shift;
    }

    final void respawn() {
        if (Game.random(2) == 0) {
            animation = new Animation(Game.spawnSheetA);
        } else {
            animation = new Animation(Game.spawnSheetB);
        }

        width = animation.getFrameWidth();
        count = Game.random(10) + 1;
        // Starts width units left of the screen edge.
        spawnX = -width;
        spawnY = Game.random(Game.rowMax - Game.rowMin) + Game.rowMin;
        spawnX <<= shift;
    }
}
