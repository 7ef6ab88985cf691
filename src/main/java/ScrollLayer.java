final class ScrollLayer {
    int posX;
    int speed;
    Animation sprite;
    
    ScrollLayer(){
    	sprite = new Animation(Game.sprites_cloud);
		// reset() also sets speed, and the next line replaces it.
		reset();
		speed = -Game.random(200);
    }
    
    final void reset(){
    	int spriteWidth = sprite.getCurrentImage();
        posX = Game.random(GameScreen.screenWidth - spriteWidth);
        speed = -Game.random(50);
        sprite.reset();
    }
}
