import javax.microedition.lcdui.Graphics;

/*
 * The player.
 */
final class Hero extends MovingSprite
{        
    /*
     * Internal states
     */
    private boolean falling=false;
    boolean pushing=false;
    private int idleCounter=0;
    private int pushPower=3;
    // needed to grab a loose block
    private int grabPower=2;
        
    private Animation idleSprite, fallSprite, slideSprite, deadSprite, pullLeftSprite, pullRightSprite;
    Animation pushSprite;
        
    // animation for climbing the ladder
    private Animation climbSprite;
        
    /*
     * True if were are trying to grab (and haven't let go yet).
     * Jack only grabs if it is allowed, (Game.grabEnabled)
     */
    private boolean pulling=false;
        
    /*
     * Countdown. Above 0 means kick animation is shown.
     */
    private int cooldown=0;
    /**
     * Four times the block size; a block size of 8 gives a 32-pass kick window.
     */
    private int cooldownMax=Game.blockSize<<2;
        
    // Starts as false, set True when we are trying to push onto a bomb
    private boolean movingBlock=false;
    private int pushDir=0;
        
    /*
     * How long we have been trying to move in a direction, but
     * doesn't seem to work
     */
    private int stuckTimer=1000;
        
    /*
     * How many times we have been trying to bring ourselves above a brick row
     * Enough times trying to climb laddar, and we give up
     */
    private int climbCounter=0;
        
    private boolean waited=false;
        
    // movement states
    static final int GRABBING=2, NEUTRAL=3, DEAD=4;
    int state=NEUTRAL;
        
    // This enables moveTo() to do last minute things when a move is over
    final void moveTo(int xvekt, int yvekt)
    {
        super.moveTo(xvekt,yvekt);
        // Any horizontal move ends a pull.
        if(xvekt!=0) { pulling=false; }
        // The same condition picks slideSprite and halves the duration in onIdle; keep all three
        // alike.
        if(pulling && (climbCounter>2 || state==GRABBING))
        {
            setDuration(cellSize/2);
        }
    }
                
    /*
     * Constructor
     */
    Hero(int xpos, int ypos)
    {
        super(xpos, ypos);
        kind=HERO;
        idleSprite=new Animation(Game.idleFrames);
        deadSprite=new Animation(Game.deadFrames);
        pullLeftSprite=new Animation(Game.pullLeftFrames);
        pullRightSprite=new Animation(Game.pullRightFrames);
        // only Normal mode has animations for all these situations
        if(!JackAttack.isC64())
        {
            fallSprite=new Animation(Game.fallFrames,1,2);
            slideSprite=new Animation(Game.slideFrames);
            pushSprite=new Animation(Game.pushFrames);
            climbSprite=new Animation(Game.climbFrames);
            climbSprite.period=1;
        }
        // class MovingSprite data
        moveStrength=3;
        weight=1;
    } // Hero constructor
        
    private boolean isKicking()
    {
        // True while cooldown is above 0. onIdle lowers it every pass without a floor, so it may
        // go negative.
        if(cooldown>0) { return true; }
        return false;
    } // isKicking
        
    private void resetCooldown()
    {
        cooldown=cooldownMax;
    } // resetCooldown
        
    /*
     * Figure out if we are stucker then a pig on ice
     */
    private boolean isStuck()
    {
        if(JackAttack.isC64()) { return false; }
        // After a grab sets stuckTimer to 0, the next onIdle raises it to 1 and returns early, so
        // one pass shows the climb sprite.
        if(stuckTimer<2)
        {
            return true;
        }
        return false;
    }
        
    final void kill()
    {
        // Resets state to NEUTRAL, so the death branch in onIdle calls this only once per death.
        super.kill();
        Game.shakeTimer=0;
        Game.heroDead=true;
        JackAttack.vibrate();
        state=NEUTRAL;
        active=true;
        pulling=false;
    }
        
    /*
     * Select an image from those available - indicating to the user what
     * we are trying to do.
     */
    final Animation createSprite()
    {
        // if Jack is dull - indicate that Jack has been squished
        if(state==DEAD)
        {
            // The first matching case wins, in this order: dead, pushing, falling, sliding, stuck,
            // kick window, then idle.
            return deadSprite;
        }
        else if(pushing)
        {
            return pushSprite;
        }
        // no fall sprite in C64 mode
        else if(falling && !JackAttack.isC64())
        {
        return fallSprite;
        }
        else if(pulling && (climbCounter>2 || state==GRABBING))
        {
            return slideSprite;
        }
        else if(isStuck())
        {
            return climbSprite;
        }
        else if(isKicking())
        {
            if(movingBlock)
            {
                // pushDir points toward the bomb being moved, so the pull sprite faces it.
                if(pushDir==1) { return pullRightSprite; }
                else { return pullLeftSprite; }
            }
            // check if standing next to a bomb
            Tile t;
            if((t=Game.getTile(tileX-1, tileY))!=null && t.kind==BOMB)
            {
                return pullLeftSprite;
            }
            if((t=Game.getTile(tileX+1, tileY))!=null && t.kind==BOMB)
            {
                return pullRightSprite;
            }
        }
        return idleSprite;
    }
        
    final boolean isBlocked(boolean extremes)
    {
        // trying to move through a floor?
        Tile below;
        // The cell at tileY+1 is the one a fall moves into. Any bomb there is ignited on every
        // call, so calling this has a side effect.
        if((below=Game.getTile(tileX, tileY+1))!=null && below.kind==BOMB)
        {
            ((Bomber)below).ignite();
        }
        // If that cell or the column is free, only a tile in that cell blocks, and a BLOCK does
        // not when extremes is set or its moveSpeed is 3.
        if(Game.isOccupied(tileX, tileY+1)==false || Game.isColumnOpen(tileX))
        {
            if(below!=null)
            {
                if(below.kind==BLOCK && (extremes || ((Actor)below).moveSpeed==3))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
        
    /*
     * Does not start a move while Jack is dead.
     */
    final void startMove()
    {
        // if Jack is dull - do not walk around
        if(state==DEAD) { return; }
        super.startMove();
    }
        
    /*
     * Action has been performed that has mad us fall/not fall.
     */
    private void updateFalling()
    {
        if(!isBlocked(false))
        {
            if(Game.fallEnabled)
            {
                falling=true;
                fallSprite.reset();
            }
        }
        else
        {
            falling=false;
        }
    }

    final void onIdle()
    {
        // count down the kick animation
        cooldown--;
        // fire toggles the kick
        if(GameScreen.isFirePressed())
        {
            if(isKicking())
            {
                cooldown=0;
            }
            else
            {
                cooldown=cooldownMax;
            }
        }
        // shorter move duration while sliding
        if(pulling && (climbCounter>2 || state==GRABBING))
        {
            setDuration(cellSize/2);
        }
        // if Jack is dull - do nothing but play death animation
        if(state==DEAD)
        {
            // While dead, only the death animation runs, and kill() follows once it finishes.
            if(deadSprite.isFinished())
            {
                kill();
            }
            return;
        }
        if(GameScreen.isUpPressed() && Game.grabEnabled)
        {
            pulling=true;
        }
        // first see if we are walking in a direction
        if(!advance())
        {
        // check if we are threatened in our current position
        boolean gotSquished=false;
        // Jack is squished when that cell is occupied in a free column and holds either no tile or
        // a BLOCK at moveSpeed 3.
        if(Game.isOccupied(tileX, tileY+1) && Game.isColumnOpen(tileX))
            {
                Tile tile=Game.getTile(tileX, tileY+1);
                if(tile!=null && (tile.kind!=BLOCK || ((Actor)tile).moveSpeed!=3))
                {
                    
                }
                else
                {
                    state=DEAD;
                    Game.clearColumn(tileX);
                    markDirty();
                    deadSprite.reset();
                    gotSquished=true;
                }
            }
            if(!gotSquished)
            {
            movingBlock=false;
            // Counts idle passes since the last grab. A new grab needs it above 2, so two passes
            // lie between grabs.
            stuckTimer++;
            if(isStuck()) { return; }
            // not moving - but allow two cycles to get into motion first
            boolean blocked=isBlocked(false);
            boolean extremes=isBlocked(true);
            boolean didSomething=false;
            if(blocked && stuckTimer>2)
            {
                falling=false;
                if(GameScreen.isUpHeld())
                {
                    // we now attempt to climb
                    state=GRABBING;
                    // Starts a fresh climb: at most three steps up, plus one wait pass before
                    // falling.
                    stuckTimer=0;
                    climbCounter=0;
                    pulling=false;
                    waited=false;
                    return;
                }
            }
            // if we can move left or right?
            if((extremes || state==GRABBING || Game.fallEnabled) && (GameScreen.isRightHeld() || GameScreen.isLeftHeld()))
            {
                int dir;
                // Right wins when both directions are held.
                if(GameScreen.isRightHeld()) { dir=1; }
                else { dir=-1; }
                Tile t;
                // look for square to walk into
                if((t=Game.getTile(tileX+dir,tileY))!=null)
                {
                    // A bomb in front is pushed only during the kick window, and Jack follows it
                    // one cell.
                    if(t.kind==BOMB && isKicking() && (extremes || Game.pushAllowed))
                    {
                        if(((Bomber)t).tryPush(dir, 0, pushPower, cellSize))
                        {
                            moveWithDelay(dir, 0, cellSize);
                            didSomething=true;
                            pulling=false;
                            updateFalling();
                            resetCooldown();
                            movingBlock=true;
                            pushDir=dir;
                        }
                    }
                    if(t.kind==BLOCK && ((Actor)t).tryPush(dir, 0, grabPower, cellSize))
                    {
                        moveTo(dir, 0);
                        pulling=false;
                        didSomething=true;
                        cooldown=0;
                        updateFalling();
                        state=NEUTRAL;
                    }
                    if(t.kind==ROW)
                    {
                        ((BrickRow)t).hidden=false;
                    }
                }
                // if nothing to walk into move as normal
                else if(!Game.isOccupied(tileX+dir, tileY))
                {
                    moveTo(dir, 0);
                    pulling=false;
                    didSomething=true;
                    updateFalling();
                    // Pulls the bomb at tileX-dir along when the kick window is open and that bomb
                    // has not moved yet.
                    if(isKicking() && (extremes || Game.pushAllowed) && (t=Game.getTile(tileX-dir,tileY))!=null &&
                        t.kind==BOMB && ((MovingSprite)t).canPushWeight(pushPower) && (!((MovingSprite)t).hasMoved()))
                    {
                        ((Bomber)t).moveWithDelay(dir, 0, cellSize);
                        ((Bomber)t).ignite();
                        resetCooldown();
                        movingBlock=true;
                        // Negated so that pushDir still points at the bomb.
                        pushDir=-dir;
                    }
                    // Ends the kick window unless a bomb is being moved.
                    if(!movingBlock)
                    {
                        cooldown=0;
                    }
                    state=NEUTRAL;
                }
            }
            // not walking left/right - but maybe climbing up?
            if(!didSomething && state==GRABBING)
            {
                // Counts passes in GRABBING: at most three upward steps, and pulling without up
                // held carries only two.
                climbCounter++;
                if(climbCounter<=3 && 
                    (GameScreen.isUpHeld() || (pulling && climbCounter<=2)) &&
                    !Game.isBlocked(tileX,tileY-1) &&
                    !Game.isOccupied(tileX,tileY-1))
                {
                    moveTo(0,-1);
                    didSomething=true;
                    falling=false;
                }
                // at the top now - climb no further
                else
                {
                    Tile t;
                    if((t=Game.getTile(tileX,tileY-1))!=null &&
                            t.kind==ROW)
                    {
                        ((BrickRow)t).hidden=false;
                    }
                    state=NEUTRAL;
                    didSomething=true;
                }
            }
            /*
             * This is the fallback option
             * If (and only is) we can't do anything else
             * try falling down
             */
            if(!didSomething && state==NEUTRAL)
            {
                // wait one pass before falling while action is held
                if(!waited && Game.actionHeld)
                {
                    // This wait happens once per grab, because waited is cleared only when a grab
                    // starts.
                    waited=true;
                }
                else
                {
                    Tile t2;
                    // Sliding means pulling after more than two climb passes; only then can a bomb
                    // below be detonated.
                    if((t2=Game.getTile(tileX,tileY+1))!=null)
                    {
                        // sliding down onto a bomb
                        if(t2.kind==BOMB && climbCounter>2 && pulling && ((Bomber)t2).hasWeightBelow(4))
                        {
                            // detonate
                            ((Bomber)t2).detonate();
                        }
                        else if(t2.kind==ROW)
                        {
                            ((BrickRow)t2).lit=true;
                            // The tip is shown once, and only while tips remain and are on.
                            if(!Game.tipShown && Game.tipsLeft>0 && JackAttack.tipsOn)
                            {
                                Game.tipText=ResourceLoader.translate("platformTip");
                                Game.state=9;
                                Game.tipShown=true;
                            }
                        }
                        else if(tryStep())
                        {
                            moveTo(0, 1);
                            falling=false;
                            didSomething=true;
                        }
                        else
                        {
                            // A failed step down clears climbCounter, which ends the slide.
                            climbCounter=0;
                        }
                        // Any tile below ends a pull.
                        pulling=false;
                    }
                    else if(!Game.isOccupied(tileX, tileY+1))
                    {
                        moveTo(0, 1);
                        falling=false;
                        didSomething=true;
                    }
                }
            }
            // if the player can't or doesn't want to move
            // show an indication that he can/wants to push/kick
            if(!didSomething && GameScreen.isFireHeld() && Game.idleHintEnabled)
            {
                // The push hint shows for idleLimit passes while fire is held, then stays off
                // until Jack acts or fire is released.
                idleCounter++;
                if(idleCounter<Game.idleLimit)
                {
                pushing=true;
                }
                else
                {
                    pushing=false;
                }
            }
            else
            {
                pushing=false;
                idleCounter=0;
            }
            if(extremes)
            {
                pulling=false;
            }
            } // else
        }
    }
        
    /*
     * Tries to move Jack into a cell. Used by other objects that
     * do not see keyboard input.
     */
    final boolean tryMoveInto(int xvekt, int yvekt, int pushForce, int duration)
    {
        if(state==DEAD)
        {
            return false;
        }
        return super.tryMoveInto(xvekt, yvekt, pushForce, duration);
    }
        
    /*
     * Trying to push Jack - like other objects
     * try to do.
     */
    final boolean tryPush(int xvekt, int yvekt, int pushForce, int duration)
    {
        // A dead Jack cannot be pushed, and a successful push cancels a grab.
        if(state==DEAD) { return false; }
        if(super.tryPush(xvekt, yvekt, pushForce, duration))
        {
            state=NEUTRAL;
            return true;
        }
        return false;
    }
        
    final void paint(Graphics g)
    {
        if(state==DEAD)
        {
            // The usual sprite is hidden while the death animation plays, and that animation
            // advances once per paint call.
            this.visible=false;
            redraw=false;
            deadSprite.tick();
            deadSprite.draw(g, getScreenX(), getScreenY()+Game.panelY+6);
        }
        else
        {
            super.paint(g);
        }
    }
}
