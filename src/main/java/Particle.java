/**
 * Simulates one effect particle whose x and y are pixel coordinates shifted left by shift (2), so
 * they and vx, vy are in quarter pixels. spawnFromSprite, spawnFromBlock or spawnAt sets position,
 * velocity and life scaled by tileSize/16, a color packed as red*65536 + green*256 + blue, and a
 * type; randomizeColor sets only type 1 and a color. update() then runs until life drops below
 * zero. Type 3 moves by a vy that is sometimes re-rolled, with sideways jitter, losing life only
 * when Game.random(3) returns 0; the others lose one life per call, and vy grows by 5 for types 1
 * and 4, by 2 for type 2.
 */
final class Particle {

    int x;
    int y;
    int vx;
    int vy;
    int color;
    int life = 0;
    int shift = 2;
    private int type = 1;

    final void spawnFromSprite(MovingSprite sprite) {
        x = ((sprite.tileX - 1) * Game.tileSize + (Game.tileSize / 2))<<shift;
        y = ((sprite.tileY - 1) * Game.tileSize + (Game.tileSize / 2))<<shift;
        vx = (Game.random(49) - 24) * Game.tileSize / 16;
        vy = (Game.random(49) - 32) * Game.tileSize / 16;
        life = (Game.random(70) + 20) * Game.tileSize / 16;
        color = 65536 * 255 + Game.random(255) * 256;
        type = 2;
    }

    final void spawnFromBlock(final Actor block) {
        x = (block.getPixelX() + Game.random(Game.tileSize))<<shift;
        y = (block.getPixelY() + Game.random(Game.tileSize))<<shift;
        vx = (Game.random(31) - 15) * Game.tileSize / 16;
        vy = (Game.random(29) - 29) * Game.tileSize / 16;
        life = (Game.random(60) + 20) * Game.tileSize / 16;
        type = 4;
        color = block.getColor();
    }

    final void randomizeColor(){
        type = 1;
        int gray = (int)Game.random(256);
        color = gray * 65536 + gray * 256 +
                Math.max(0x96, gray + Game.random(256 - gray));
    }


    final void spawnAt(int tileX, int tileY) {
        x = ((tileX - 1) * Game.tileSize + Game.random(Game.tileSize))<<shift;
        y = ((tileY - 1) * Game.tileSize + Game.random(Game.tileSize / 4))<<shift;
        vx = 0;
        vy = (Game.random(3) + 4) * Game.tileSize / 16;
        life = (Game.random(40) + 20) * Game.tileSize / 16;
        color = 0 + (Game.random(130) + 100) * 256;
        type = 3;
    }

    final void update() {
        if (life < 0) {
            return;
        }
        if (type == 3) {
            x = x + Game.random(5) - 2;
            y = y + vy;
            if (Game.random(20) == 0) {
                vy = Game.random(3) + 4;
            }
            if(Game.random(3) == 0) life--;
            return;
        }
        life--;

        if (type == 1 || type == 4) {
            vy = vy + 5;
        } else if (type == 2) {
            vy = vy + 2;
        }

        x = x + vx;
        y = y + vy;
    }
}
