/**
 * Runs one player actor as a state machine that advances once per update call. Each call reads the
 * current state from animState, and the matching switch branch picks nextState from key counts
 * returned by ImageRenderer.getKeyFrames, floor and edge checks and the finished flag; setState
 * then receives that choice. Positions and velocities are fixed point with 8 fraction bits, so
 * posX >> 8 is a pixel and 256 is one pixel per update. Jump and fall states call canReachTile,
 * which fills tileLeft, tileRight and tileRow before the ledge snap reads them. Firing spends
 * charges and pushes new Actor objects onto GameState.sprites, and drawOverlay draws the aim held
 * in aim.
 */
public class Player2 extends Actor {

    static byte timer;
    boolean landed = false;
    byte tapTimer;
    boolean releasedRight;
    boolean releasedLeft;
    /**
     * Set to 1 when jumping off a ledge and cleared on landing in state 5. While it is 1, the
     * ledge checks in states 2 and 5 are skipped, so that jump cannot grab a ledge before touching
     * floor.
     */
    byte jumpPhase;
    /**
     * Horizontal and vertical aim steps, each kept within 0 to 5 by state 10. They scale both the
     * aim dots in drawOverlay and the shot velocity in state 8.
     */
    int[] aim = new int[2];
    /**
     * Index 1 is spent by variant 1 shots, index 2 by variant 2 in state 9, and index 3 by each
     * aimed shot from state 10.
     */
    int[] charges = new int[4];
    /**
     * tileLeft, tileRight and tileRow are written by canReachTile and then read by the ledge snap
     * code in states 2 and 5.
     */
    int tileLeft = 0;
    int tileRight = 0;
    int tileRow = 0;

    public Player2(int id) {
        super(id);
    }

    @Override
    public void update() {
        super.update();
        // state and nextState both start from animState on each call, so a branch that assigns
        // nothing keeps the current state.
        state = nextState = animState;
        updateFloorCheck(false, 0);
        // A positive hurt counts up by one per update to 13 and is cleared on the next update, and
        // zero or negative values become 0. Example: hurt 11 reads 12, then 13, then 0.
        if (hurt > 0 && hurt <= 12) {
            hurt++;
        } else {
            hurt = 0;
        }
        timers[0][1] = System.currentTimeMillis();
        // For the first 6000 ms after timers[0][0], any velX of 4 px per update or more is halved
        // on each update while it stays that fast. Example: 2048 becomes 1024, which is still 4
        // px, and then 512.
        if (timers[0][1] - timers[0][0] <= 6000 && Math.abs(velX >> 8) >= 4) {
            velX = velX / 2;
        }
        // This is the double-tap window. A first press in idle sets tapTimer to 1, then it counts
        // up each frame and closes at 5. A key counts as released once its flag reads 0 or less
        // while the window is open.
        if (tapTimer <= 0 || tapTimer >= 5) {
            tapTimer = 0;
            releasedRight = false;
            releasedLeft = false;
        } else {
            tapTimer++;
            if (ImageRenderer.getKeyFrames((byte) 6) <= 0) {
                releasedRight = true;
            }
            if (ImageRenderer.getKeyFrames((byte) 4) <= 0) {
                releasedLeft = true;
            }
        }
        // Example: with levelTiles 10 this picks state 12 once posY passes (10 + 1) * 16 = 176 px.
        // It is set before the switch, so a branch below that assigns nextState in the same update
        // replaces it.
        if (health <= 0 || (posY >> 8) > (GameState.levelTiles + 1) * 16) {
            nextState = 12;
        }
        switch (state) {
            case 0:
                // Walking stays in state 0 while key 4 or 6 is held and turns toward that key.
                // Releasing both keys returns to idle 7.
                if (ImageRenderer.getKeyFrames((byte) 4) >= 1)
                {
                    setFlipX(true);
                    nextState = 0;
                } else if (ImageRenderer.getKeyFrames((byte) 6) >= 1)
                {
                    setFlipX(false);
                    nextState = 0;
                } else {
                    nextState = 7;
                }
                {
                    // Horizontal steps along velX throughout this class are made only while
                    // edgeAhead is 0.
                    if (edgeAhead == 0) {
                        posX += velX;
                    }
                }
                // hasFloorBelow() false means there is nothing underfoot, so the actor falls in
                // state 5.
                if (!hasFloorBelow()) {
                    nextState = 5;
                    {
                        // This second step means the update in which the actor walks off floor
                        // moves it by velX twice.
                        if (edgeAhead == 0) {
                            posX += velX;
                        }
                    }
                }
                break;
            case 1:
                // State 1 is entered from idle by a double tap. It moves by velX on each update
                // until its animation sets finished.
                if (finished) {
                    nextState = 7;
                }
                {
                    if (edgeAhead == 0) {
                        posX += velX;
                    }
                }
                if (!hasFloorBelow()) {
                    nextState = 5;
                }
                break;
            case 2: // up
                // While rising, keys 4 and 6 only turn and step the actor. They cannot leave the
                // jump state.
                if (ImageRenderer.getKeyFrames((byte) 4) >= 1)
                {
                    setFlipX(true);
                    if (edgeAhead == 0) {
                        posX += velX;
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 6) >= 1)
                {
                    setFlipX(false);
                    if (edgeAhead == 0) {
                        posX += velX;
                    }
                }
                // The rise ends once velY is in 0 to 255, under one pixel per update. The actor
                // still moves up by velY on that update before falling.
                if ((velY >> 8) == 0) {
                    nextState = 5;
                }
                posY -= velY;
                if (jumpPhase == 0) {
                    if (flags[0] && canReachTile(0)) {
                        nextState = 6;
                        // Snap below the ledge row. Example: tileRow 3, bounds[3] 20 and topOffset
                        // 0 give 48 + 20 + 10 + 8 = 86 px.
                        posY = (tileRow * 16 + bounds[3] + 10 + 8 + GameState.topOffset) << 8;
                        // With dir 0 the solid column is on the left, so x is its right edge,
                        // (tileLeft + 1) * 16 plus bounds[0]. With dir 1, tileLeft holds the
                        // right-hand solid column and its left edge tileLeft * 16 is used.
                        // Example: tileLeft 4 gives 80 or 64 plus bounds[0].
                        posX = (((tileLeft + 1) * 16) + bounds[0]) << 8;
                    } else if (!flags[0] && canReachTile(1)) {
                        nextState = 6;
                        posY = (tileRow * 16 + bounds[3] + 10 + 8 + GameState.topOffset) << 8;
                        posX = ((tileLeft * 16) + bounds[0]) << 8;
                    }
                }
                break;
            case 3: // shoot1
                // stage 1 is set by idle when firing. Clearing it here makes the spawn happen once
                // per entry into state 3, not on every update of the animation.
                if (stage == 1) {
                    switch (variant) {
                        case 0:
                            spawnDust(3);
                            break;
                        case 1:
                            // Variant 1 spawns ten actors in pairs. spawnShots puts the second of
                            // each pair 8 px lower for offset 1 and 8 px higher for -1, and id 26
                            // takes the moving path with its own velocity.
                            spawnShots(25, 2, -1);
                            spawnShots(24, 2, 1);
                            spawnShots(23, 2, -1);
                            spawnShots(22, 2, 1);
                            spawnShots(26, 2, 1);
                            spawnSprite(3, 0, 0);
                            spawnSprite(28, 0, 0);
                            break;
                        case 2:
                            break;
                    }
                    stage = 0;
                }
                if (finished) {
                    nextState = 7;
                }
                break;
            case 4: // shoot2
                if (finished) {
                    nextState = 7;
                }
                break;
            case 5: // mid air
                if (ImageRenderer.getKeyFrames((byte) 4) >= 1)
                {
                    // With variant 3, the aiming mode, keys 4 and 6 do nothing in the air.
                    if (variant != 3) {
                        setFlipX(true);
                        if (edgeAhead == 0) {
                            posX += velX;
                        }
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 6) >= 1)
                {
                    if (variant != 3) {
                        setFlipX(false);
                        if (edgeAhead == 0) {
                            posX += velX;
                        }
                    }
                }
                if (!hasFloorBelow()) {
                    // Falling adds velY, the opposite sign to the rise in state 2, which subtracts
                    // it.
                    posY += velY;
                } else {
                    // Landing snaps posY by tileAlignOffset and clears vertical speed and
                    // acceleration. Variant 3 lands straight into aiming state 10.
                    posY += tileAlignOffset(posY >> 8);
                    velY = 0;
                    accelY = 0;
                    if (variant == 3) {
                        nextState = 10;
                    } else {
                        nextState = 7;
                    }
                    if (jumpPhase != 0) {
                        jumpPhase = 0;
                    }
                }
                // This check also runs on the landing update, so a reachable ledge replaces the
                // landing state chosen above.
                if (jumpPhase == 0) {
                    if (flags[0] && canReachTile(0)) {
                        nextState = 6;
                        posY = (tileRow * 16 + bounds[3] + 10 + 8 + GameState.topOffset) << 8;
                        posX = (((tileLeft + 1) * 16) + bounds[0]) << 8;
                    } else if (!flags[0] && canReachTile(1)) {
                        nextState = 6;
                        posY = (tileRow * 16 + bounds[3] + 10 + 8 + GameState.topOffset) << 8;
                        posX = ((tileLeft * 16) + bounds[0]) << 8;
                    }
                }
                break;
            case 6: // hanging
                // In world 22 hanging offers only letting go, and only from powerLevel 5. The
                // jump, dust and variant keys are not read there.
                if (GameState.worldId == 22) {
                    if (GameState.powerLevel >= 5) {
                        if ((flags[0] && ImageRenderer.getKeyFrames((byte) 6) == 1) || (!flags[0] && ImageRenderer.getKeyFrames((byte) 4) == 1)) {
                            nextState = 5;
                            if (edgeAhead == 0) {
                                posX -= velX;
                            }
                        }
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 2) == 1) {
                    nextState = 2;
                    // velY 256 << 3 = 2048 rises 8 px per update, and velX is 1024, 4 px per
                    // update, toward negative x when flags[0] is set. The first step of both is
                    // applied at once here.
                    velY = 256 << 3;
                    jumpPhase = 1;
                    if (flags[0]) {
                        velX = -512 << 1;
                    } else {
                        velX = 512 << 1;
                    }
                    posY -= velY;
                    posX += velX;
                } else if ((flags[0] && ImageRenderer.getKeyFrames((byte) 6) == 1) || (!flags[0] && ImageRenderer.getKeyFrames((byte) 4) == 1)) {
                    // Pressing away from the held side (key 6 with flags[0], key 4 without) drops
                    // into the fall. It steps by -velX, the reverse of the current velX.
                    nextState = 5;
                    if (edgeAhead == 0) {
                        posX -= velX;
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 5) >= 1) {
                    // Holding key 5 while hanging plays state 15, which returns to hanging once
                    // finished.
                    spawnDust(16);
                    nextState = 15;
                } else {
                    if (ImageRenderer.getKeyFrames((byte) 11) == 1) {
                        // Each press whose count reads exactly 1 cycles variant through 0, 1, 2, 3
                        // and back to 0.
                        variant++;
                        if (variant > 3) {
                            variant = 0;
                        }
                    }
                }
                // isAirborne is checked last, so a probed tile whose flag is not 1 overrides every
                // choice made above in this branch.
                if (isAirborne())
                {
                    nextState = 5;
                }
                break;
            case 7: // idle
                if (velY != 0) {
                    // Idle clears both velocities, so the walk step taken from idle on the same
                    // update adds 0.
                    velY = 0;
                }
                if (velX != 0) {
                    velX = 0;
                }
                if (ImageRenderer.getKeyFrames((byte) 2) == 1) {
                    // In world 22 each move needs a powerLevel: walk right 1, walk left 2, double
                    // tap 3, jump 4, ledge grab 5, key 10 attack 6 or 9 and up, firing 7 or 9 and
                    // up, and cycling variant 8 and up. Other worlds allow all of them.
                    if ((GameState.worldId == 22 && GameState.powerLevel >= 4)
                            || GameState.worldId != 22) {
                        nextState = 2;
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 6) >= 1) {
                    if ((GameState.worldId == 22 && GameState.powerLevel >= 1)
                            || GameState.worldId != 22) {
                        setFlipX(false);
                        // Example: a first press at update N sets tapTimer to 1. It reads 2 to 5
                        // on updates N+1 to N+4 and is cleared on N+5, so the second press, with
                        // count 1, must come by N+4 after an update that saw the key up.
                        if (tapTimer != 0 && releasedRight && ImageRenderer.getKeyFrames((byte) 6) == 1) {
                            if ((GameState.worldId == 22 && GameState.powerLevel >= 3)
                                    || GameState.worldId != 22) {
                                nextState = 1;
                            }
                        } else {
                            nextState = 0;
                            {
                                if (edgeAhead == 0) {
                                    posX += velX;
                                }
                            }
                            // Only a press whose count reads exactly 1 opens the window, so
                            // holding the key keeps walking without restarting it.
                            if (tapTimer == 0 && ImageRenderer.getKeyFrames((byte) 6) == 1) {
                                tapTimer++;
                            }
                        }
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 4) >= 1) {
                    if ((GameState.worldId == 22 && GameState.powerLevel >= 2)
                            || GameState.worldId != 22) {
                        setFlipX(true);
                        if (tapTimer != 0 && releasedLeft && ImageRenderer.getKeyFrames((byte) 4) == 1) {
                            if ((GameState.worldId == 22 && GameState.powerLevel >= 3)
                                    || GameState.worldId != 22) {
                                nextState = 1;
                            }
                        } else {
                            nextState = 0;
                            {
                                if (edgeAhead == 0) {
                                    posX += velX;
                                }
                            }
                            if (tapTimer == 0 && ImageRenderer.getKeyFrames((byte) 4) == 1) {
                                tapTimer++;
                            }
                        }
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 10) >= 1) {
                    // The attack costs 50 health and needs more than 50, so health stays at 1 or
                    // above after it.
                    if (((GameState.worldId == 22
                            && (GameState.powerLevel >= 9 || GameState.powerLevel == 6))
                            || GameState.worldId != 22) && health > 50) {
                        nextState = 4;
                        health -= 50;
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 5) >= 1)
                {
                    if ((GameState.worldId == 22 && (GameState.powerLevel == 7 || GameState.powerLevel >= 9))
                            || GameState.worldId != 22) {
                        switch (variant)
                        {
                            case 0:
                                nextState = 3;
                                break;
                            case 1:
                                // Each press uses one of charges[1]. With none left, variant
                                // falls back to 0.
                                if (charges[1] > 0)
                                {
                                    charges[1]--;
                                } else {
                                    variant = 0;
                                }
                                nextState = 3;
                                break;
                            case 2:
                                if (charges[2] > 0)
                                {
                                    charges[2]--;
                                    // Variant 2 goes to state 9, which spawns its burst once and
                                    // pushes the actor back.
                                    nextState = 9;
                                } else {
                                    nextState = 3;
                                    variant = 0;
                                }
                                break;
                        }
                        // stage 1 arms the one-time spawn that states 3 and 9 run on entry.
                        stage = 1;
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 11) == 1) {
                    if ((GameState.worldId == 22 && (GameState.powerLevel >= 8)) || GameState.worldId != 22) {
                        variant++;
                        if (variant > 3) {
                            variant = 0;
                        }
                    }
                    // This test sits outside the power check, so a variant already at 3 enters
                    // aiming even in world 22 below powerLevel 8.
                    if (variant == 3)
                    {
                        nextState = 10;
                        aim[0] = aim[1] = 5;
                        // stage is left at 1 during aiming, so entering state 8 fires exactly one
                        // shot. State 8 sets it back to 1 when it returns here.
                        stage = 1;
                    }
                }
                if (!hasFloorBelow()) {
                    nextState = 5;
                }
                break;
            case 8:
                if (stage == 1) {
                    // Shot velocity is given in pixels per frame, e.g. aim 5 and 5 with flags[0]
                    // false gives 10 and -10.
                    int dir = flags[0] ? -1 : 1;
                    spawnSprite(2, 2 * aim[0] * dir, -2 * aim[1]);
                    stage = 0;
                }
                if (finished) {
                    nextState = 10;
                    {
                        stage = 1;
                    }
                }
                break;
            case 9:
                if (ImageRenderer.getKeyFrames((byte) 4) >= 1)
                {
                    setFlipX(true);
                    if (edgeAhead == 0) {
                        posX += velX;
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 6) >= 1)
                {
                    setFlipX(false);
                    if (edgeAhead == 0) {
                        posX += velX;
                    }
                }
                // velX is set to 1024 along the facing, or to 0 when isBlockedBehind reports a
                // block.
                if (!isBlockedBehind()) {
                    if (flags[0]) {
                        velX = -512 << 1;
                    } else {
                        velX = 512 << 1;
                    }
                } else
                {
                    velX = 0;
                }
                if (stage == 1) {
                    if (variant == 2) {
                        spawnSprite(3, 0, 0);
                        spawnSprite(28, 0, 0);
                        spawnShots(10, 1, 1);
                        stage = 0;
                    }
                }
                // Subtracting a velX that points along the facing moves the actor 4 px per update
                // away from where it faces, as a push back, unless edgeAhead is set.
                if (edgeAhead == 0) {
                    posX -= velX;
                }
                if (!hasFloorBelow()) {
                    nextState = 5;
                }
                if (finished) {
                    // Variant 3 returns to aiming and the others return to idle.
                    if (variant == 3) {
                        nextState = 10;
                    } else {
                        nextState = 7;
                    }
                }
                break;
            case 10:
                // Keys 4 and 6 leave aiming for state 13, which moves without turning, so the aim
                // side stays the same.
                if (ImageRenderer.getKeyFrames((byte) 4) >= 1)
                {
                    {
                        nextState = 13;
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 6) >= 1)
                {
                    {
                        nextState = 13;
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 2) >= 1) {
                    {
                        // aim[0] only drops once aim[1] is at 5, so the aim turns through the
                        // corner. Flag 8 mirrors this, and both values stay within 0..5.
                        if (aim[0] > 0 && aim[1] == 5) {
                            aim[0]--;
                        }
                        if (aim[1] < 5) {
                            aim[1]++;
                        }
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 8) >= 1) {
                    {
                        // Example from 5,5: holding key 8 gives 5,4 down to 5,0, which is level.
                        // From 5,0, key 2 raises aim[1] back to 5,5 and then lowers aim[0] to 0,5,
                        // which is straight up in drawOverlay.
                        if (aim[0] < 5) {
                            aim[0]++;
                        }
                        if (aim[1] > 0 && aim[0] == 5) {
                            aim[1]--;
                        }
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 11) == 1) {
                    if ((GameState.worldId == 22
                            && (GameState.powerLevel == 8 || GameState.powerLevel == 10))
                            || GameState.worldId != 22) {
                        // Leaving aiming needs powerLevel 8 or 10 in world 22. It resets variant
                        // to 0, so the next key 11 press starts the cycle again.
                        nextState = 7;
                        variant = 0;
                        if (stage != 0) {
                            stage = 0;
                        }
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 5) == 1) {
                    if ((GameState.worldId == 22 && GameState.powerLevel >= 9)
                            || GameState.worldId != 22) {
                        // Each shot uses one of charges[3]. With none left, aiming ends in
                        // state 3 with variant 0.
                        if (charges[3] > 0)
                        {
                            charges[3]--;
                            nextState = 8;
                        } else {
                            nextState = 3;
                            variant = 0;
                        }
                    }
                }
                if (!hasFloorBelow()) {
                    nextState = 5;
                }
                break;
            case 11:
                // A block behind stops the move by zeroing velX, and the state ends in idle once
                // its animation finishes.
                if (isBlockedBehind()) {
                    velX = 0;
                }
                if (edgeAhead == 0) {
                    posX += velX;
                }
                if (finished) {
                    nextState = 7;
                }
                break;
            case 12:
                if (finished) {
                    // Once the state 12 animation finishes, GameState.worldId is set to 19, and no
                    // further step happens in this branch.
                    GameState.worldId = 19;
                }
                break;
            case 13:
                if (ImageRenderer.getKeyFrames((byte) 4) >= 1)
                {
                    // Facing is never changed here. A key pointing against the facing steps by
                    // -velX and checks isBlockedBehind, while a key along the facing steps by velX
                    // and checks edgeAhead.
                    if (!flags[0])
                    {
                        if (!isBlockedBehind()) {
                            posX -= velX;
                        }
                    } else {
                        if (edgeAhead == 0) {
                            posX += velX;
                        }
                    }
                } else if (ImageRenderer.getKeyFrames((byte) 6) >= 1)
                {
                    if (!flags[0])
                    {
                        if (edgeAhead == 0) {
                            posX += velX;
                        }
                    } else if (!isBlockedBehind()) {
                        posX -= velX;
                    }
                } else {
                    nextState = 10;
                }
                if (!hasFloorBelow()) {
                    nextState = 5;
                }
                break;
            case 15:
                // State 15 is the key 5 dust action from hanging, and it goes back to hanging when
                // finished.
                if (finished) {
                    nextState = 6;
                }
                break;
        }
        // A changed state calls setState with true. An unchanged state calls it with false only
        // when finished is set, so a state whose animation ends without a new choice is set again.
        if (state != nextState) {
            setState(nextState, true);
        } else if (finished) {
            setState(nextState, false);
        }
    }

    /**
     * Returns true when the solid column at tileRow is a ledge tile and the other column is clear
     * in tileRow and the row below. dir 0 takes the solid column 8 px left of the probe point, dir
     * 1 takes it 8 px right. As a side effect it sets tileLeft, tileRight and tileRow.
     */
    private boolean canReachTile(int dir) {
        // Example: pixel y 100, bounds[3] 20, topOffset 16 and tileHeight 16 give (100 - 20 - 16)
        // / 16 = row 4.
        tileRow = ((posY >> 8) - bounds[3] - GameState.topOffset) / ImageRenderer.tileHeight;
        switch (dir) {
            case 0:
                tileLeft = (posX >> 8) + bounds[0] + bounds[2] - 8;
                tileRight = (posX >> 8) + bounds[0] + bounds[2] + 8;
                break;
            case 1:
                tileLeft = (posX >> 8) + bounds[0] + bounds[2] + 8;
                tileRight = (posX >> 8) + bounds[0] + bounds[2] - 8;
                break;
        }
        // Java integer division truncates toward zero, so -5 / 16 would give column 0. Mapping any
        // negative x to -1 keeps it out of column 0.
        if (tileLeft < 0) {
            tileLeft = -1;
        } else {
            tileLeft /= ImageRenderer.tileWidth;
        }
        if (tileRight < 0) {
            tileRight = -1;
        } else {
            tileRight /= ImageRenderer.tileWidth;
        }
        if (ImageRenderer.isLedgeTile(tileLeft, tileRow) == 1
                && ImageRenderer.isLedgeTile(tileRight, tileRow) == 0
                && ImageRenderer.isLedgeTile(tileRight, tileRow + 1) == 0
                && ((GameState.worldId == 22 && GameState.powerLevel >= 5)
                || GameState.worldId != 22)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * timer is static, so this clears it for every Player2. aim must be assigned a new array
     * before update or drawOverlay reads it again.
     */
    public void reset() {
        timer = 0;
        jumpPhase = 0;
        tapTimer = 0;
        releasedLeft = false;
        releasedRight = false;
        aim = null;
    }

    /**
     * Id 26 spawns moving actors and ignores offset. Other ids only get a position, with copy i
     * shifted 3 * bounds[0] px in x and offset * i * 8 px in y.
     */
    private void spawnShots(int id, int repeat, int offset) {
        if (id == 26) {
            for (int i = 0; i < repeat; i++) {
                Actor sprite = new Actor(2);
                sprite.posX = posX + ((3 * bounds[2] + i * 3 * (bounds[0])) << 8);
                sprite.posY = posY - (((bounds[3] + 3) / 2) << 8);
                sprite.spriteId = id;
                sprite.setState(id, true);
                // 1792 is 7 px per update, and accelX of -256 takes 1 px off that each update if
                // Actor applies it.
                sprite.velX = 1792;
                sprite.accelX = -128 << 1;
                // Facing here comes from the sign of bounds[0], not from flags[0].
                if (bounds[0] > 0) {
                    sprite.setFlipX(true);
                } else {
                    sprite.setFlipX(false);
                }
                GameState.sprites.addElement(sprite);
            }
        } else {
            for (int i = 0; i < repeat; i++) {
                Actor sprite = new Actor(2);
                sprite.posX = posX + ((3 * bounds[2] + i * 3 * (bounds[0])) << 8);
                // Example: bounds[3] 20 puts copy 0 at 10 px above posY. With offset 1, copy 1
                // sits 2 px above, and with offset -1 it sits 18 px above.
                sprite.posY = posY - (((bounds[3] / 2) - (offset * i * 8)) << 8);
                sprite.spriteId = id;
                sprite.setState(id, true);
                if (bounds[0] > 0) {
                    sprite.setFlipX(true);
                } else {
                    sprite.setFlipX(false);
                }
                GameState.sprites.addElement(sprite);
            }
        }
    }

    /**
     * The parameters velX and velY are in pixels and shadow the fields, so this method reads them
     * and not the actor's own velocity.
     */
    public void spawnSprite(int type, int velX, int velY) {
        Actor sprite = new Actor(2);
        if (bounds[0] > 0) {
            sprite.setFlipX(true);
        } else {
            sprite.setFlipX(false);
        }
        sprite.velX = velX << 8;
        sprite.velY = velY << 8;
        sprite.accelY = 256;
        // The spawn point sits one velocity step ahead of the muzzle. Example: spawnSprite(2, 10,
        // -10) gives velocities 2560 and -2560 and starts 10 px further in x and 10 px higher than
        // the muzzle point.
        sprite.posX = posX + sprite.velX + ((3 * bounds[2] + 3 * (bounds[0])) << 8);
        sprite.posY = posY + sprite.velY - (((bounds[3] + 3) / 2) << 8);
        sprite.spriteId = type;
        sprite.setState(type, false);
        GameState.sprites.addElement(sprite);
    }

    /**
     * Three actors with sprite 26 are spaced 2 * bounds[0] px apart. Example: bounds[3] 20 with
     * offset 16 puts them (20 + 16) / 2 = 18 px above posY, and offset 3 puts them 11 px above.
     */
    public void spawnDust(int offset) {
        for (int i = 0; i < 3; i++) {
            Actor sprite = new Actor(2);
            sprite.posX = posX + ((bounds[2] + i * 2 * (bounds[0])) << 8);
            sprite.posY = posY - (((bounds[3] + offset) / 2) << 8);
            sprite.spriteId = 26;
            sprite.setState(26, true);

            if (bounds[0] > 0) {
                sprite.setFlipX(true);
            } else {
                sprite.setFlipX(false);
            }
            GameState.sprites.addElement(sprite);
        }
    }

    public void updateFloorCheck(boolean force, int direction) {
        super.updateFloorCheck(force, direction);
    }

    /**
     * Probes one tile 20 px above posY, ahead by 3 * (bounds[0] + bounds[2]) px, with the same
     * negative column mapping as canReachTile. Only a tile flag of 1 counts as held.
     */
    private boolean isAirborne() {
        int tileY = ((posY >> 8) - 20 - GameState.topOffset) / ImageRenderer.tileHeight;
        int tileX = (posX >> 8) + 3 * (bounds[0] + bounds[2]);
        if (tileX < 0) {
            tileX = -1;
        } else {
            tileX = tileX / ImageRenderer.tileWidth;
        }
        if (ImageRenderer.getTileFlag(tileX, tileY) == 1) {
            return false;
        }
        return true;
    }

    @Override
    public void drawOverlay(int cameraX, int cameraY) {
        // This draws five 2x2 aim dots from the actor out along aim, mirrored by flags[0]. At
        // aim 5 and 5 they sit 0 to 20 px out on each axis.
        ImageRenderer.graphics.setClip(0, 0, GameConstants.SCREEN_W, GameConstants.SCREEN_H);
        // The clip is widened to the whole screen first, so a clip left by earlier drawing cannot
        // hide the dots.
        ImageRenderer.graphics.setColor(0, 255, 234);
        for (int i = 0; i < 5; i++) {
            // flags[0] mirrors only x, and y always moves up by aim[1] per dot. Example: aim 5,0
            // without flags[0] puts dots at x offsets 0, 5, 10, 15 and 20 with y fixed.
            if (flags[0]) {
                ImageRenderer.graphics.fillRect((posX >> 8) + bounds[2] - aim[0] * i -cameraX,
                        (posY >> 8) - bounds[3] - aim[1] * i -cameraY, 2, 2);
            } else {
                ImageRenderer.graphics.fillRect((posX >> 8) + bounds[2] + aim[0] * i -cameraX,
                        (posY >> 8) - bounds[3] - aim[1] * i -cameraY, 2, 2);
            }
        }
    }
}
