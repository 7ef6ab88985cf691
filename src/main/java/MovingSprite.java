import javax.microedition.lcdui.Graphics;

/**
 * A tile that moves from (tileX, tileY) toward its target (targetX, targetY). The two are equal
 * when at rest. advance() copies the target into tileX/tileY on arrival.
 */
abstract class MovingSprite extends Tile {
	/**
	 * Flag indicates if the sprite must be redrawn (it is updated, or created,
	 * or killed)
	 */
	protected boolean redraw = false;

	protected boolean active = true;

	/**
	 * Flag indicates the sprite is playing its move animation
	 */
	protected boolean moving = false;

	/**
	 * Reference to the animation sprite that represents each movable object
	 */
	private Animation animation;

	protected int cellSize;

	/**
	 * How long the sprite should use to move to the next position
	 */
	protected int duration = 0;

	/**
	 * How much time has passed since the current move started
	 */
	protected int progress = 0;

	/**
	 * Tile position before the last move
	 */
	int prevX = -1;
	/**
	 * Stays -1 until the first moveTo(). kill() spawns drops at this position.
	 */
	int prevY = -1;

	protected boolean pushed = false;

	/**
	 * Force this sprite passes on when pushing other sprites.
	 */
	protected int moveStrength = 1;

	/**
	 * Force needed to push this sprite
	 */
	protected int weight = 1;

	/**
	 * Value reported for the previous position when the sprite is killed
	 */
	protected int stepCost = 0;

	protected boolean visible = true;

	MovingSprite() {
	}

	MovingSprite(int x, int y) {
		super(x, y);
		cellSize = Game.blockSize;

		// Both modes have the death animation.
		animation = new Animation(Game.deathSheet, Game.blockSize / 2);
		animation.period = 1;
	}

	void update() {
		if (!active){
			return;
		}
		
		// Order matters. A running move animation comes first, then waiting for a pending repaint,
		// then a push in progress, then idle behaviour.
		if (tickAnimation()){
			this.advance();
			return;
		}
		
		if (redraw) {
			return;
		} 

		if (pushed) {
			// advance() returns false once the target is reached, so a pushed sprite is killed on
			// the update after it arrives.
			if (!this.advance()) {
				kill();
			}
			return;
		} 

		this.onIdle();
	}

	void onIdle() {
	}
	
	void kill() {
		Game.spawnDrops(prevX, prevY, stepCost);
		// Target and tile are both set, so hasMoved() is false. active=false makes isAt() and
		// isPositionSet() ignore the sprite.
		setPosition(-1000, tileY);
		moving = false;
		active = false;
		pushed = false;
	}

	final void markDirty() {
		redraw = true;
	}

	private boolean isAt(int x, int y) {
		if (active && tileX == x && tileY == y){
			return true;
		}
		return false;
	}
	/**
	 * Checks if this entity is at the given location and not moving away from it.
	 */
	final boolean isPositionSet(int x, int y) {
		if (active && tileX == x && tileY == y && targetX == x && targetY == y){
			return true;
		}
		return false;
	}

	/**
	 * Checks if moving to the designated tile would yield a collision
	 */
	final boolean wouldCollide(int x, int y) {
		// Leaving this tile and already past halfway: no collision
		if (isAt(x, y) && hasMoved() && isHalfway()) {
			return false;
		}

		// Collides if this sprite is on or heading to the tile
		if(active){
			boolean startLoc = false;
			if(targetX == x && targetY == y){
				startLoc = true;
			}
			if (startLoc || isAt(x, y)){
				return true;
			}
		}
	
		return false;
	}

	private boolean isHalfway(){
		// Example: cellSize 16 is halfway from progress 8.
		if (progress >= cellSize / 2){
			return true;

		}
		return false;
	}

	final int distanceToGround() {
		// Sprites in the first row report a large distance
		if (tileY <= 1){
			return 10000;
		}

		int distance = 0;
		// Counts free rows until a bomber, apple or actor. Other tiles and empty cells do not stop
		// the count. If nothing is found it returns mapHeight - tileY.
		while (tileY + distance < Game.rows){
			Tile tile = Game.getTile(tileX, tileY + distance + 1);
			if (tile != null && (tile.kind == Tile.BOMB || tile.kind == Tile.ROW || tile.kind ==  Tile.BLOCK) ){

				return distance;
			}
			distance++;
		}
		// No supporting tile found below
		return distance;
	}

	final boolean hasMoved() {
		if (targetX == tileX && targetY == tileY){
			return false;
		}
		return true;
	}

	/**
	 * Starts an animation
	 */
	void startMove() {
		// Sprites with weight 5 or more never start a move animation.
		if (weight >= 5){
			return;
		}
		// Sets our moving-flag to true
		moving = true;
		// Resets (re-inits) the animation
		animation.reset();
		// Throws debris from this sprite
		Game.spawnDebris(this);
	}	
	
	final boolean tickAnimation(){
		if(moving){
			if(animation.isFinished()){
				kill();
			}
			// Returns true on every tick while moving, including the one that kills the sprite, so
			// update() skips all other logic.
			return true;
		}
		return false;
	}
	/**
	 * Reverses the current move by swapping the current and target tiles
	 */
	void swapPosition(){
		int temp = tileX;
		int tempY = tileY;
		tileX = targetX;
		tileY = targetY;
		targetX = temp;
		targetY = tempY;
		// Mirror progress so the sprite keeps its on-screen position
		progress = this.getDuration() - progress;
	}

	/**
	 * Moves the sprite from previous {tileX, tileY} to {targetX, targetY}
	 * Returns false if there is no distance to move, so
	 * the sprite stays in place
	 */
	final boolean advance() {
	
		// If we have not moved, halt animation!
		if(targetX == tileX && targetY == tileY){
			return false;
		}
	
		// progress is not reset on arrival. The next moveTo() resets it.
		progress++;
		// Are we at our destination?
		if (progress >= this.getDuration()) {
			tileX = targetX;
			tileY = targetY;
			duration = cellSize;
		}
		return true;
	}
	

	final void setPosition(int x, int y) {
		targetX = x;
		targetY = y;
		tileX = x;
		tileY = y;
	}

	final void setDuration(int duration) {
		this.duration = duration;
	}

	final void setBaseDuration(int value) {
		cellSize = Math.max(1, value);
		duration = cellSize;
	}

	/**
	 * Returns the duration used to move to the next position, never below 1
	 */
	final int getDuration() {
		return Math.max(1, duration);
	}

	/**
	 * Moves to a new tile but with a specified time for the move
	 */
	final void moveWithDelay(int dx, int dy, int duration) {
		// moveTo() already stepped once using cellSize. The given duration applies from the next
		// step.
		moveTo(dx, dy);
		this.duration = duration;
	}

	boolean tryMoveInto(int dx, int dy, int pushForce, int duration) {
		// If our weight is below the force exerted, and that we're not moving yet
		if (pushForce > weight && !moving){
			// Then line up a push operation
			push(dx, dy, duration);

			return true;
		}
		return false;
	}

	void push(int dx, int dy, int duration) {
		if (moving) {
			return;
		}
		pushed = true;
		redraw = true;
		moveWithDelay(dx, dy, duration);
		if (kind != Tile.BOMB) {
			if (JackAttack.isC64()) {
				if (kind == Tile.HERO) {
					if (JackAttack.soundsOn) {
						AudioManager.play(10, false);
						return;
					}
				}
				if (JackAttack.soundsOn) {
					AudioManager.play(11, false);
					return;
				}
			} else {
				if(JackAttack.soundsOn)AudioManager.play(4, false);
			}
		}
	}

	boolean tryMove(int dx, int dy) {
		if (!Game.isBlocked(tileX + dx, tileY + dy) && !Game.isOccupied(tileX + dx, tileY + dy)) {
			moveTo(dx, dy);

			return true;
		}

		return false;
	}

	final boolean tryStep() {
		// Get the entity standing directly below us
		Tile tile = Game.getTile(tileX, tileY + 1);

		// Is there a tile directly below us?
		if (tile != null) {
			if (kind == Tile.BOMB && ((Bomber) this).type == Bomber.TYPE_SPECIAL && tile.kind == Tile.HERO && ((Hero) tile).pushing){
				return false;
			}

			if (tile.kind == Tile.ROW){
				return false;
			}

			int pushForce = moveStrength;
			// Hero cannot push a bomber it is not stronger than
			if (kind == Tile.HERO && tile.kind == Tile.BOMB && Game.hero.moveStrength <= ((Bomber) tile).weight){
				pushForce = 0;
			}
			// Then try and move into them
			if (((MovingSprite)tile).tryPush(0, 1, pushForce, duration)) {
				moveTo(0, 1);

				return true;
			}

		} else {
			moveTo(0, 1);

			return true;
		}
		return false;
	}

	/**
	 * Tries to push this sprite by (dx, dy) with the given force
	 */
	boolean tryPush(int dx, int dy, int pushForce, int duration) {
		// A sprite already being pushed cannot take a second push.
		if (pushed) {
			return false;
		}

		// Not falling, too weak, and resting on something
		if (dy != 1 && pushForce < moveStrength && (Game.isBlocked(tileX, tileY + 1) || Game.isOccupied(tileX, tileY + 1))) {
			return false;
		}

		if (pushForce <= 0){
			return false;
		}

		// Are we moving?
		if (this.hasMoved()) {
			int diffX = targetX - tileX;
			int diffY = targetY - tileY;

			if (diffX == -dx && diffY == -dy){
				swapPosition();
			}

			if (kind == Tile.BLOCK && !isHalfway()){
				swapPosition();
			}

			return false;
		}


		if (Game.isOccupied(tileX + dx, tileY + dy)) {
			return this.tryMoveInto(dx, dy, pushForce, duration);
		}

		Tile tile = Game.getTile(tileX + dx, tileY + dy);

		if (tile != null) {
			if (kind == Tile.BOMB && ((Bomber) this).type == Bomber.TYPE_SPECIAL && tile.kind == Tile.HERO && ((Hero) tile).pushing){
				return false;
			}

			if (tile.kind == Tile.ROW) {
				if (kind == Tile.BLOCK && ((Actor) this).moveSpeed == 3){
					return false;
				}

				return this.tryMoveInto(dx, dy, pushForce, duration);
			}

			if (!this.isSameTile(tile)) {
				// The force passed down a chain is capped by this sprite's own strength.
				int force = Math.min(pushForce, moveStrength);
				if (((MovingSprite)tile).tryPush(dx, dy, force, duration)) {
					this.moveWithDelay(dx, dy, duration);
					if (kind == Tile.BOMB){
						((Bomber) this).ignite();
					}
					return true;
				}

			}

			return this.tryMoveInto(dx, dy, pushForce, duration);
		} else {
			this.moveWithDelay(dx, dy, duration);
			if (kind == Tile.BOMB){
				((Bomber) this).ignite();
			}
			this.redraw = true;
			return true;
		}
	}

	final boolean hasWeightBelow(int f) {
		if (weight < f){
			return true;
		}
		return false;
	}

	final boolean canPushWeight(int f) {
		if (moveStrength <= f){
			return true;
		}
		return false;
	}

	/**
	 * Updates this movable tile to move to <the current tile + (dx, dy)>
	 */
	void moveTo(int dx, int dy) {
		
		// Begins the animation
		duration = cellSize;
		// progress 0 followed by advance() means the move starts at progress 1.
		progress = 0;

		targetX = tileX + dx;
		targetY = tileY + dy;

		// And makes the sprite render it
		advance();
	
		redraw = true;


		// Record previous position
		prevX = tileX;
		prevY = tileY;
	}

	int getScreenX() {
		return Game.offsetX + getPixelX();
	}

	final int getScreenY() {
		return Game.offsetY + getPixelY();
	}

	final int getPixelX() {
		// Tiles are 1-based. Example with tileSize 16: tileX 3, targetX 4, progress 8 of 16 gives
		// 2*16 + 16*8/16 = 40.
		return (tileX - 1 ) * Game.tileSize + (targetX - tileX) * Game.tileSize * progress / this.getDuration();
	}

	final int getPixelY() {
		return (tileY - 1 ) * Game.tileSize + (targetY - tileY) * Game.tileSize * progress / this.getDuration();
	}

	void paint(Graphics g) {
		if (!active) {
			return;
		}
		// Clearing redraw lets update() continue with the next step.
		redraw = false;

		Animation sprite;

		if (moving) {
			sprite = animation;
		} else {
			sprite = createSprite();
		}		

		// Tick while moving; otherwise only when not pushed, not a pushing hero whose
		// push animation has finished, and not a special bomber unless it rests in place
		if(Game.isRunning() && (moving || 		
			(!pushed && (!(kind == Tile.HERO && ((Hero) this).pushing) || !((Hero)this).pushSprite.isFinished())) && 
			(kind != Tile.BOMB || ((Bomber) this).type != Bomber.TYPE_SPECIAL || !hasMoved() && (Game.isBlocked(tileX, tileY + 1) || Game.isOccupied(tileX, tileY + 1)))))
		{
		
			sprite.tick();
		}

		if (pushed && visible) {
			if(targetX == tileX && targetY == tileY){
				return;
			}
			
			// While pushed, drawing is clipped to the current tile's cell. The next clip call
			// restores the full screen.
			g.setClip(Game.offsetX + (tileX - 1 ) * Game.tileSize, Game.offsetY + (tileY - 1 ) * Game.tileSize, Game.tileSize, Game.tileSize);
		}

		sprite.draw(g, this.getScreenX(), this.getScreenY());
		if (pushed && visible) {
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
	}

	Animation createSprite(){
		return null;
	}
}
