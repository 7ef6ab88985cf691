/**
 * Tracks one cloud sprite's x and speed; reset() picks an x leaving room for the frame width, then
 * the constructor overrides reset's speed.
 */
final class ScrollLayer {
    int posX;
    int speed;
    Animation sprite;
    
    ScrollLayer(){
    	sprite = new Animation(Game.cloudSheet);
		reset();
		speed = -Game.random(200);
    }
    
    final void reset(){
    	int spriteWidth = sprite.getFrameWidth();
        posX = Game.random(GameScreen.screenWidth - spriteWidth);
        speed = -Game.random(50);
        sprite.reset();
    }
}
