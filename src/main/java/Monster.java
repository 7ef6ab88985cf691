/**
 * Monster actor driven by a state machine. It stays idle until startAlert makes it alerted; while
 * alerted its screen x jitters and each onIdle adds 48/blockSize to a timer, and it starts moving
 * once that passes 150. When moving, it returns while advance() is true; with moveDir 1 it drops
 * into a free cell below or pushes a hero under it, and with moveDir -1 it waits waitLimit ticks
 * and may climb. In other cases it walks sideways, turning at blocked or occupied cells.
 * Aggression from 1 to 5 limits climbing and sways bomb and row choices; setKind sets sheet, score
 * and size.
 */
final class Monster extends Actor {
    private int direction;
    private int moveDir;
    private int aggression;
    private int waitTicks = 10;
    private int waitLimit = Game.blockSize / 2;
    int stateIdle = 1;
    private int stateAlert = 2;
    int stateMoving = 3;
    int monsterKind = 1;
    int state = stateIdle;
    private int alertTimer = 0;
    private Animation sprite;

    final void setKind(int kind) {
        monsterKind = kind;
        if (monsterKind == 2) {
            sprite = new Animation(Game.monsterSheetB);
            stepCost = 200;
        } else if (monsterKind == 3) {
            sprite = new Animation(Game.monsterSheetC);
            cellSize = Game.blockSize / 2;
            stepCost = 300;
            waitLimit = 0;
        } else if (monsterKind == 1) {
            sprite = new Animation(Game.monsterSheetA);
            stepCost = 100;
        }
    }

    Monster(int x, int y) {
        super(x, y);
        if (!Game.waitEnabled) {
            waitLimit = -1;
        }
        direction = 1;
        moveDir = 1;
        chooseAggression();
        fallSpeed = 2;
        sprite = new Animation(Game.monsterSheetA);
        stepCost = 100;
        moveSpeed = 1;
        moveStrength = 2;
        weight = 2;
    }

    public final Animation createSprite() {
        return sprite;
    }

    final void startAlert() {
        if (state == stateIdle) {
            state = stateAlert;
            alertTimer = 0;
        }
    }

    final boolean isMoving() {
        if (state == stateMoving) {
            return true;
        }

        return false;
    }

    final boolean isIdle() {
        if (state == stateIdle) {
            return true;
        }

        return false;
    }

    private void chooseAggression() {
        int r = Game.random(10);
        aggression = 5;
        if (r < 9) {
            aggression = 4;
        }

        if (r < 8) {
            aggression = 3;
        }

        if (r < 6) {
            aggression = 2;
        }

        if (r < 2) {
            aggression = 1;
        }
    }

    private void resetWait() {
        moveDir = -1;
        waitTicks = 0;
    }

    final int getColor() {
        int red = 0;
        int green = 0;
        int blue = 0;
        if (monsterKind == 1) {
            red = 0;
            green = 50 + Game.random(150);
            blue = 0;
        } else if (monsterKind == 2) {
            red = green = 100 + Game.random(100);
            blue = 0;
        } else if (monsterKind == 3) {
           red = Game.random(120);
           green = 0;
           blue = red + 120;
        }
        // packed as 0xRRGGBB
        return red * 65536 + green * 256 + blue;
    }

    final void kill() {
        // The tip is shown once, only in Normal mode on levels 1 and 2.
        if (!Game.firstMonsterTipShown && !JackAttack.isC64() && JackAttack.tipsOn && JackAttack.level <= 2) {
            Game.tipText = ResourceLoader.translate("firstMonsterSmashedTip");
            Game.state = 9;
            Game.firstMonsterTipShown = true;
        }

        super.kill();
    }

    final void onIdle() {
        if (state == stateAlert) {
            alertTimer += 48 / Game.blockSize;
            if (alertTimer > 150) {
                state = stateMoving;
            }

        }

        if (state == stateMoving) {
            if (advance()) {
                return;
            }

            boolean moved = false;
            if (moveDir < 0) {
                waitTicks++;
                if (waitTicks < waitLimit) {
                    return;
                }
            }

            if (moveDir > 0) {
                if (Game.isBlocked(tileX, tileY + 1)) {
                    resetWait();
                } else {
                    Tile tile;
                    if ((tile = Game.getTile(tileX, tileY + 1)) != null) {
                        if (tile.kind == HERO) {
                            if (((Hero) tile).pushing && monsterKind == 1 || (
                                ((Hero) tile).state == Hero.DEAD)
                            ) {
                                if (!Game.shieldTipShown && !JackAttack.isC64() && JackAttack.tipsOn && JackAttack.level <= 7) {
                                    Game.tipText = ResourceLoader.translate("shieldUsedTip");
                                    Game.state = 9;
                                    Game.shieldTipShown = true;
                                    Game.shieldUsed = true;
                                }

                                resetWait();
                            } else if (!((Hero) tile).tryPush(0, 1, moveStrength, cellSize)) {
                                int dx = tile.targetX - tile.tileX;
                                int dy = tile.targetY - tile.tileY;
                                if (dx == 0) {
                                    if (dy == -1) {
                                        ((Hero) tile).swapPosition();
                                    }
                                } else {
                                    resetWait();
                                }

                                ((Hero) tile).state = Hero.NEUTRAL;
                            } else {
                                moveTo(0, 1);
                            }
                        } else if (tile.kind != BOMB
                                && tile.kind != ROW
                                || aggression > 2
                                || Game.isOccupied(tileX + direction, tileY + 1)
                                || Game.random(10) >= 8 - (aggression << 1)) {
                            resetWait();
                        } else {
                            moved = true;
                        }
                    } else {
                        moveTo(0, 1);
                    }
                }
            }

            if (moveDir < 0) {
                waitTicks++;
                if (waitTicks < waitLimit) {
                    return;
                }

                Tile tile;
                if ((tile = Game.getTile(tileX, tileY - 1)) == null && !Game.isBlocked(tileX, tileY - 1)) {
                    if (distanceToGround() < aggression
                            || Game.isOccupied(tileX + direction, tileY)
                            ) {
                        moveTo(0, -1);
                    } else {
                        moved = true;
                    }
                } else if (tile == null || tile.kind != HERO) {
                    moved = true;
                }
            }

            if (moved) {
                if (monsterKind != 1
                        && Game.random(3) == 0) {
                    chooseAggression();
                }

                if (monsterKind != 1
                        && Game.random(5) == 0) {
                    direction = -direction;
                }

                moveDir = 1;
                if (Game.random(10) > 8) {
                    direction = -direction;
                }

                int dx = 0;
                boolean retry = true;
                while (retry) {
                    retry = false;
                    if (Game.isBlocked(tileX + direction, tileY)) {
                        direction = -direction;
                        chooseAggression();
                    }

                    if (Game.isOccupied(tileX + direction, tileY)) {
                        if (dx == 0) {
                            direction = -direction;
                            dx = 1;
                            retry = true;
                        } else {
                            chooseAggression();
                        }
                    } else {
                        moveTo(direction, 0);
                    }
                }
            }
        }
    }

    final int getScreenX() {
        // jitter while alerted
        if (state == stateAlert) {
            return super.getScreenX() + (Game.random(3) - 1);
        }
        return super.getScreenX();
    }

    final boolean tryPush(int x, int y, int strength, int duration) {
        if (state != stateMoving) {
            return false;
        } else {
            if (super.tryPush(x, y, strength, duration)) {
                if (y != 0) {
                    moveDir = y;
                }

                return true;
            }

            return false;
        }
    }
}
