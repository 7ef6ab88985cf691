/**
 * An Actor that sleeps in place, counting idleTicks until they pass idleLimit, then wakes. Awake,
 * each onIdle drags any carried actor along with it. Once advance() returns false, the Hunter
 * either climbs through empty or ROW tiles and grabs the first occupant it meets through tryCarry,
 * or, once returning, steps down. Landing on a burrow tile puts it back to sleep with fresh random
 * limits, and a carried actor is released one tile above after more than carryLimit sleeping
 * calls. createSprite reads awake, carried, returning, fallTicks and the tile below to pick the
 * frames.
 */
final class Hunter extends Actor {
    private Animation idleAnim;
    private Animation runAnim;
    private Animation fallAnim;
    private Animation dieAnim;
    /**
     * Cleared again only on reaching a burrow tile while returning; while false, idle frames show
     * and onIdle runs its sleeping branch.
     */
    boolean awake = false;
    /**
     * Limits how far the climb goes: once tileY + delay drops below 12, returning is set. From row
     * 11 with delay 3, that happens at row 8.
     */
    private int delay = 5;
    private boolean returning = false;
    Actor carried;
    private int idleTicks = 0;
    /**
     * The 100 here is replaced in the constructor and again on each return to sleep.
     */
    private int idleLimit = 100;
    private int carryTicks = 0;
    private int carryLimit = 10;
    private int fallTicks = 0;
    private int fallLimit = 3;

    Hunter() {
    }

    Hunter(int column) {
        this(column, 11);
    }

    private Hunter(int column, int row) {
        super(column, 11);
        super.moveSpeed = 3;
        this.idleAnim = new Animation(Game.hunterIdleFrames);
        this.runAnim = new Animation(Game.hunterRunFrames);
        this.fallAnim = new Animation(Game.hunterFallFrames);
        this.dieAnim = new Animation(Game.hunterDieFrames);
        this.setBaseDuration(Game.blockSize / 2);
        this.moveStrength = 3;
        this.weight = 2;
        // Initial sleep length in steps of blockSize; later returns to sleep double this scale.
        this.idleLimit = Game.random(10) * Game.blockSize;
        this.stepCost = 500;
    }

    final int getColor() {
        int shade = Game.random(256);
        // Packs red and green as the same shade and blue as at least 150 into 0xRRGGBB order.
        return shade * 65536 + shade * 256 + Math.max(150, shade + Game.random(256 - shade));
    }

    final Animation createSprite() {
        // Asleep always shows idle frames, whatever is carried.
        if (!this.awake) {
            return this.idleAnim;
        } else {
            Tile below;
            // Falling frames show when the tile below is another tile, not a ROW, and fails
            // hasWeightBelow for this moveStrength, or when a burrow is below and its column is
            // closed.
            if (((below = Game.getTile(super.tileX, this.tileY + 1)) != null && !this.isSameTile(below) && below.kind != ROW && !((MovingSprite) below).hasWeightBelow(this.moveStrength)
                    || Game.isBurrow(super.tileX, this.tileY + 1) && !Game.isColumnOpen(super.tileX))) {
                return this.fallAnim;
            } else if (this.carried != null) {
                return this.dieAnim;
            } else {
                // The run animation shows only once returning is set and fallTicks reaches
                // fallLimit / 2, which is 1 for the default 3.
                return this.returning && this.fallTicks >= this.fallLimit / 2 ? this.runAnim : this.idleAnim;
            }
        }
    }

    /**
     * Grabs the tile when nothing is carried. BLOCK actors with a moveSpeed other than 3, the
     * value Hunters use, are carried and deactivated; speed 1 ones are alerted first. The hero
     * is killed and replaced by an off-grid placeholder so that carried is non-null.
     */
    private boolean tryCarry(Tile tile) {
        // Holds one actor at a time: a Hunter already carrying grabs nothing.
        if (this.carried != null) {
            return false;
        } else if (tile.kind == BLOCK && ((Actor) tile).moveSpeed != 3) {
            if (((Actor) tile).moveSpeed == 1) {
                ((Monster) tile).startAlert();
            }

            this.carried = (Actor) tile;
            ((MovingSprite) tile).active = false;
            return true;
        } else if (tile.kind == HERO) {
            this.carried = new Actor(-100, -100);
            this.carried.active = false;
            ((MovingSprite) tile).kill();
            return true;
        } else {
            return false;
        }
    }

    final void moveTo(int dx, int dy) {
        // Stepping down into a burrow tile opens that column first, so createSprite's
        // closed-column test no longer shows falling frames there.
        if (dy == 1 && Game.isBurrow(super.tileX, super.tileY + dy)) {
            Game.openColumn(super.tileX);
        }

        super.moveTo(dx, dy);
    }

    final void swapPosition() {
        // Any swap ends the climb; fallTicks is left as it is.
        super.swapPosition();
        this.returning = true;
    }

    final void onIdle() {
        if (!this.awake) {
            // While asleep and holding an actor, idleTicks does not advance, so the Hunter cannot
            // wake until it lets go. With carryLimit 10 the release comes on the eleventh call.
            if (this.carried != null) {
                ++this.carryTicks;
                if (this.carryTicks > this.carryLimit) {
                    this.carried.active = true;
                    this.carried.setPosition(super.tileX, super.tileY - 1);
                    this.carried = null;
                }
            } else {
                ++this.idleTicks;
                if (this.idleTicks > this.idleLimit) {
                    this.awake = true;
                    // Waking rerolls delay and resets returning and fallTicks, so both the climb
                    // and the descent pacing start over.
                    this.delay = Game.random(10);
                    this.returning = false;
                    this.fallTicks = 0;
                }
            }

        } else {
            if (this.carried != null) {
                // The carried actor copies the Hunter's position and move timing on each call so
                // it travels with it.
                this.carried.progress = super.progress;
                this.carried.duration = super.duration;
                this.carried.tileX = super.tileX;
                this.carried.tileY = super.tileY;
                this.carried.targetX = super.targetX;
                this.carried.targetY = super.targetY;
            }

            int index;
            Particle[] particles;
            int count;
            if (!this.returning) {
                // Particles spawn only while climbing. Velocities and life are scaled by tileSize
                // / 16, so at tileSize 32 each value doubles.
                particles = Game.obtainParticles(count = Game.random(3));

                for (index = 0; index < count; ++index) {
                    Particle particle;
                    (particle = particles[index]).x = this.getScreenX() << particle.shift;
                    particle.y = this.getScreenY() - Game.offsetY << particle.shift;
                    particle.vx = (Game.random(5) - 2) * Game.tileSize / 16;
                    particle.vy = (Game.random(9) - 9) * Game.tileSize / 16;
                    particle.life = (Game.random(60) + 20) * Game.tileSize / 16;
                    particle.randomizeColor();
                }
            }

            // Decisions are taken only when advance() returns false.
            if (!this.advance()) {
                Tile below;
                if (!this.returning) {
                    // A burrow straight above ends the climb without moving.
                    if (Game.isBurrow(super.tileX, super.tileY - 1)) {
                        this.returning = true;
                        return;
                    }

                    // Reaching the delay limit still allows this call's upward move; the descent
                    // starts on the next decision.
                    if (super.tileY + this.delay < 12) {
                        this.returning = true;
                    }

                    Tile above;
                    if ((above = Game.getTile(super.tileX, super.tileY - 1)) == null || above.kind == ROW) {
                        this.moveTo(0, -1);
                        return;
                    }

                    // An occupied tile above ends the climb either way; a successful grab also
                    // steps up onto its tile.
                    if (this.tryCarry(above)) {
                        this.moveTo(0, -1);
                    }

                    this.returning = true;
                } else {
                    // Acts only every fallLimit ticks once returning is set.
                    ++this.fallTicks;
                    // fallTicks is never reset here, so after the first fallLimit calls the Hunter
                    // acts on every later decision until it wakes again.
                    if (this.fallTicks >= this.fallLimit) {
                        if (Game.isBurrow(super.tileX, super.tileY)) {
                            this.carryTicks = 0;
                            this.carryLimit = Game.random(3) * Game.blockSize;
                            this.idleTicks = 0;
                            // * binds before <<, so random 3 with blockSize 8 gives (3 * 8) << 1 =
                            // 48.
                            this.idleLimit = Game.random(10) * Game.blockSize << 1;
                            this.awake = false;
                        } else if ((below = Game.getTile(super.tileX, super.tileY + 1)) != null && below.kind != ROW) {
                            // A tile below that cannot be carried makes the Hunter start a regular
                            // move; a grab steps down onto it instead.
                            if (!this.tryCarry(below)) {
                                this.startMove();
                            } else {
                                this.moveTo(0, 1);
                            }
                        } else if (super.tileY + 1 <= Game.rows || Game.isColumnOpen(super.tileX)) {
                            this.moveTo(0, 1);
                        }

                    }
                }
            }
        }
    }
}
