/*
 * Models a grid piece that can be a plain piece, a timed bomb, a short-lived special, a trap or a
 * fuse, each with its own strength, weight, step cost and animations set at construction. Each
 * game step runs onIdle, which removes dead or expired pieces and starts a bomb's move once its
 * armed countdown ends. Otherwise onIdle tries a downward step, moving the hero down too when it
 * stood on top. Before that step, measureForces sums tether forces and the load of the column
 * above into forceX, forceY and pushLimit. paint overlays the countdown or fuse animation on the
 * base sprite.
 */
import javax.microedition.lcdui.Graphics;

final class Bomber extends MovingSprite
{

    Bomber(int x, int y)
    {
        super(x, y);
        mode = STATE_IDLE;
        // Without a type argument, type takes the value 1, which matches none of the TYPE_
        // constants, so createSprite picks idle or alert.
        type = STATE_IDLE;
        tetherCount = 0;
        tethers = new Tether[5];
        kind = BOMB;
        idleAnimation = new Animation(Game.idleSheet);

        // Alert and dead animations exist only outside C64 mode; createSprite checks isC64 before
        // it would pick alertAnimation.
        if(!JackAttack.isC64())
        {
            alertAnimation = new Animation(Game.alertSheet);
            deadAnimation = new Animation(Game.deadSheet);
        }

        setBaseDuration(Game.blockSize);
        moveStrength = 3;
        weight = 3;
        stepCost = 5;
        Game.setCellSize(Game.blockSize);
    }

    final void addTether(Tether tether)
    {
        // At most five tethers; a sixth call overflows the array.
        tethers[tetherCount] = tether;
        tetherCount++;
    }

    Bomber(int x, int y, int type)
    {
        this(x, y);
        this.type = type;
        // A bomb starts primed and heavier than the default, with a step cost of 25; its armed
        // countdown runs at three times the base frame period.
        if(type == TYPE_BOMB)
        {
            moveStrength = 3;
            weight = 4;
            mode = MODE_PRIMED;
            stepCost = 25;
            primedAnimation = new Animation(Game.primedSheet);
            armedAnimation = new Animation(Game.armedSheet, 3);
        }
        else
        if(type == TYPE_SPECIAL)
        {
            makeSpecial();
        }
        else
        if(type == TYPE_TRAP)
        {
            this.type = TYPE_TRAP;
            moveStrength = 4;
            weight = 5;
            trapAnimation = new Animation(Game.trapSheet);
        }
        else
        if(type == TYPE_FUSE)
        {
            mode = TYPE_FUSE;
            moveStrength = 3;
            weight = 3;
            fuseAnimation = new Animation(Game.fuseSheet);
            armedAnimation = new Animation(Game.armedSheet, 3);
            stepCost = 0;
        }
    }

    final void makeSpecial()
    {
        type = TYPE_SPECIAL;
        moveStrength = 2;
        weight = 1;
        setBaseDuration(Game.blockSize / 2);
        specialAnimation = new Animation(Game.specialSheet, 4);
        // The period set by the multiplier 4 is overwritten here, so the special animation always
        // advances every second tick, whatever the block size.
        specialAnimation.period = 2;
        stepCost = 0;
    }

    /**
     * Special and trap types always show their own animation. Otherwise, in Normal mode, shows
     * alert when the hero stands at its position on either side and is blocked or forceMove is
     * set.
     */
    final Animation createSprite()
    {
        if(type == TYPE_SPECIAL)
        {
            return specialAnimation;
        }
        if(type == TYPE_TRAP)
        {
            return trapAnimation;
        }
        if(mode == STATE_DEAD)
        {
            return deadAnimation;
        }
        else
        {
            return !JackAttack.isC64()
                && (Game.hasTile(tileX - 1, tileY)
                    && Game.getTile(tileX - 1, tileY).kind == HERO
                    && ((Hero) Game.getTile(tileX - 1, tileY)).
                    isPositionSet(tileX - 1, tileY)
                    && (((Hero) Game.getTile(tileX - 1, tileY)).isBlocked(true)
                        || Game.forceMove)
                    || Game.hasTile(tileX + 1, tileY)
                    && Game.getTile(tileX + 1, tileY).kind == HERO
                    && ((Hero) Game.getTile(tileX + 1, tileY)).
                    isPositionSet(tileX + 1, tileY)
                    && (((Hero) Game.getTile(tileX + 1, tileY)).isBlocked(true)
                        || Game.forceMove)) ? alertAnimation
                : idleAnimation;
        }
    }

    final void paint(Graphics g)
    {
        super.paint(g);
        // The overlay is drawn only while the piece is active and at rest, and only for an armed
        // or primed mode or a fuse type.
        if(active && !moving && (mode == MODE_ARMED || mode == MODE_PRIMED
                                 || type == TYPE_FUSE))
        {
            Animation anim;
            if(mode == MODE_ARMED)
            {
                anim = armedAnimation;
            }
            else
            if(type == TYPE_FUSE)
            {
                anim = fuseAnimation;
            }
            else
            {
                anim = primedAnimation;
            }
            // The countdown advances only when the piece is not being pushed and the game is
            // running, so pushing a bomb pauses its timer.
            if(!pushed && Game.isRunning())
            {
                anim.tick();
            }
            if(pushed && visible)
            {
                // A pushed piece whose target is its own cell skips the overlay entirely.
                if(targetX == tileX && targetY == tileY)
                {
                    return;
                }
                // Clips to the single cell at the piece's tile, which is 1-based: tile 3 with a
                // 16-pixel tile starts at offsetX + 32.
                g.setClip(Game.offsetX + (tileX - 1) * Game.tileSize,
                          Game.offsetY + (tileY - 1) * Game.tileSize,
                          Game.tileSize, Game.tileSize);
            }
            anim.draw(g, getScreenX(), getScreenY());
            if(pushed && visible)
            {
                // Restores the full-screen clip so later drawing is not confined to this cell.
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }
        }
    }

    final boolean isBomb()
    {
        if(type == TYPE_BOMB)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    final void ignite()
    {
        // Ignition applies only to a bomb that is not yet armed or dead and whose tickAnimation
        // returns false.
        if(type == TYPE_BOMB && mode != MODE_ARMED && !tickAnimation()
                && mode != STATE_DEAD)
        {
            mode = MODE_ARMED;
            armedAnimation.reset();
            // The tip is shown once per game, in Normal mode, up to level 5.
            if(!Game.tipShown && !JackAttack.isC64() && JackAttack.tipsOn
                    && JackAttack.level <= 5)
            {
                Game.tipText = ResourceLoader.translate("bombActivationTip");
                Game.state = 9;
                Game.tipShown = true;
            }
        }
    }

    final void startMove()
    {
        super.startMove();
        if(type == TYPE_BOMB)
        {
            // A moving bomb leaves the grid, and its blast hits the eight cells around it.
            Game.clearTile(tileX, tileY);
            Game.explodeAround(this);
            if(JackAttack.soundsOn)
            {
                AudioManager.play(8, false);
            }
            JackAttack.vibrate();
        }
        // The previous position is recorded for every type after the base move starts.
        prevX = tileX;
        prevY = tileY;
    }

    final void detonate()
    {
        prevX = tileX;
        prevY = tileY;
        // Setting the dead mode makes createSprite pick the dead animation and makes a later
        // onIdle remove the piece.
        mode = STATE_DEAD;
        markDirty();
        if(JackAttack.soundsOn)
        {
            AudioManager.play(7, false);
        }
        if(type == TYPE_FUSE)
        {
            // A fuse's blast targets the cell directly above it.
            Game.explodeAt(tileX, tileY - 1);
            Game.dirty = true;
        }
    }

    final void onIdle()
    {
        // While a redraw is pending, no game logic runs for this piece.
        if(redraw)
        {
            return;
        }
        if(type == TYPE_SPECIAL && specialAnimation.isFinished())
        {
            kill();
            return;
        }
        if(mode == STATE_DEAD)
        {
            kill();
            return;
        }
        // No return follows startMove, so the same call still goes on to advance().
        if(mode == MODE_ARMED && armedAnimation.isFinished())
        {
            startMove();
        }
        if(advance())
        {
            return;
        }
        // Falling is considered only above the last row, or on the last row when Game reports its
        // column open.
        if(tileY < Game.rows || tileY == Game.rows && Game.isColumnOpen(tileX))
        {
            // tetherCount is never negative, so this always runs; measureForces returns at once
            // when there are no tethers, leaving forceY as it was.
            if(tetherCount >= 0)
            {
                measureForces(0, 1);
            }
            // When the step succeeds and the hero stood directly above without moving this turn,
            // the hero is moved down with the piece.
            if(forceY >= 0 && tryStep() && Game.hero.tileX == tileX
                    && Game.hero.tileY == tileY - 1 && !Game.hero.hasMoved())
            {
                Game.hero.moveTo(0, 1);
            }
        }
    }

    /**
     * Evaluates forces as if this piece and any hero or bomb above it were shifted by (xPos,
     * yPos), then undoes the shift. The coordinates are moved temporarily so that
     * tether.computeForce reads the trial position. The shift and its reversal must stay paired,
     * or the pieces end up displaced.
     */
    final void measureForces(int xPos, int yPos)
    {
        if(tetherCount == 0)
        {
            return;
        }
        Tile above;
        // The tile above is looked up before any shift, and the same reference is shifted back at
        // the end.
        if((above = Game.getTile(tileX, tileY - 1)) != null
                && (above.kind == HERO || above.kind == BOMB))
        {
            above.tileY += yPos;
            above.targetY += yPos;
        }
        tileX += xPos;
        tileY += yPos;
        targetX += xPos;
        targetY += yPos;
        if(tetherCount != 0)
        {
            int sumX = 0;
            int sumY = 0;
            // Only active tethers add their computed force; inactive ones are skipped.
            for(int idx = 0; idx < tetherCount; idx++)
            {
                Tether tether;
                if((tether = tethers[idx]).active)
                {
                    tether.computeForce();
                    sumX += tether.forceX;
                    sumY += tether.forceY;
                }
            }
            // add the load of every hero or bomber stacked above
            boolean searching = true;
            // The walk starts one row above the shifted position and climbs while each cell holds
            // a bomb or hero that has not moved this turn.
            int row = tileY;
            while(searching)
            {
                searching = false;
                row--;
                Tile stacked;
                if((stacked = Game.getTile(tileX, row)) != null
                        && (stacked.kind == BOMB || stacked.kind == HERO)
                        && !((MovingSprite) stacked).hasMoved())
                {
                    if(type == TYPE_SPECIAL && stacked.kind == HERO)
                    {
                        System.out.println((new StringBuffer()).append("Fandt noget nemlig: ").append(stacked.kind).toString());
                    }
                    if(stacked.kind == BOMB)
                    {
                        // A stacked bomb weighs three times its moveStrength; the hero adds its
                        // own moveStrength, plus three times that again while down is held.
                        sumY += ((MovingSprite) stacked).moveStrength * 3;
                    }
                    else
                    {
                        sumY += Game.hero.moveStrength;
                    }
                    searching = true;
                    if(stacked.kind == HERO && GameScreen.isDownHeld())
                    {
                        sumY += Game.hero.moveStrength * 3;
                    }
                }
            }
            int totalY = sumY + moveStrength;
            // Worked case: a tether sum of (0, -3), one stacked bomb of strength 3 adding 9, and
            // an own strength of 3 give forceY 9, and pushLimit is the smaller of Game.sqrt(81)
            // and 3.
            int limit = Math.min(Game.sqrt(sumX * sumX + totalY * totalY), moveStrength);
            forceX = sumX;
            forceY = totalY;
            pushLimit = limit;
        }
        tileX -= xPos;
        tileY -= yPos;
        targetX -= xPos;
        targetY -= yPos;
        if(above != null
                && (above.kind == HERO || above.kind == BOMB))
        {
            above.tileY -= yPos;
            above.targetY -= yPos;
        }
    }

    final boolean tryPush(int dx, int dy, int pushForce, int duration)
    {
        // A downward push first refreshes forceX, forceY and pushLimit for the cell below, before
        // the base class decides.
        if(dy == 1)
        {
            measureForces(0, 1);
        }
        return super.tryPush(dx, dy, pushForce, duration);
    }

    private static int STATE_IDLE = 1;
    private static int STATE_DEAD = 2;
    private static int MODE_PRIMED = 3;
    private static int MODE_ARMED = 4;
    private int mode;
    private Animation idleAnimation;
    private Animation primedAnimation;
    private Animation armedAnimation;
    private Animation alertAnimation;
    private Animation deadAnimation;
    private Animation specialAnimation;
    private Animation trapAnimation;
    private Animation fuseAnimation;
    static int TYPE_BOMB = 2;
    static int TYPE_SPECIAL = 3;
    static int TYPE_TRAP = 4;
    static int TYPE_FUSE = 5;
    int type;
    private int tetherCount;
    private Tether tethers[];
    /**
     * Results of the last measureForces run with tethers present.
     */
    int forceX;
    int forceY;
    int pushLimit;
}
