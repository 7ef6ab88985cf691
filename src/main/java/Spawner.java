final class Spawner {
    int spawnX;
    int spawnY;
    int count;
    int shift = 4;
    int frameCount = 0;
    Animation animation;

    Spawner() {
        respawn();
        // The subtraction binds before the shift: (random - frameCount) << 4, stored in 1/16
        // units.
        spawnX = Game.random(GameScreen.screenWidth + frameCount) - frameCount << shift;
    }

    final void respawn() {
        if (Game.random(2) == 0) {
            animation = new Animation(Game.spawnSheetA);
        } else {
            animation = new Animation(Game.spawnSheetB);
        }

        frameCount = animation.getCurrentImage();
        count = Game.random(10) + 1;
        // Starts frameCount units left of the screen edge.
        spawnX = -frameCount;
        spawnY = Game.random(Game.rowMax - Game.rowMin) + Game.rowMin;
        spawnX <<= shift;
    }
}
