/*
 * An on-screen game actor that keeps a fixed-point position and velocity, plays a sprite animation
 * from its SpriteData, tests tile collision through ImageRenderer, and runs one of two AI state
 * machines. Each update adds acceleration to velocity, then dispatches on typeIndex to updateAiOne
 * or updateAiTwo. Those routines read animState, pick nextState and pass it to setState, which
 * reloads the frame and body box and, on a real change, the motion values. draw renders the frame
 * and advances the animation, setting finished, which the next AI update reads to chain states.
 * Actors share GameState statics such as the player, the sprites list, the camera and topOffset,
 * and the spawn helpers add new type 2 actors to that list.
 */
import java.util.Random;

public class Actor {

    /**
     * Body box of the current frame as loaded by loadBounds. When facing is flipped, the x offset
     * and width hold negated values, so sums such as bounds[0] + bounds[2] point to the facing
     * side.
     */
    byte[] bounds;
    /**
     * Set to 1 by updateEdgeFlag when the probed tile has flag 1, else 0. It is refreshed only
     * when velX is nonzero, so a stationary actor keeps its last value.
     */
    byte edgeAhead;
    /**
     * Vertical speed in the same 1/256-pixel units as posY, added to it by the AI each tick.
     * update caps it at 0x1000, 16 pixels per tick, in the positive direction only.
     */
    int velY;
    int accelY;
    /**
     * Per-actor random source for the AI rolls. Results of nextInt() % n range from -(n-1) to n-1
     * unless wrapped in Math.abs.
     */
    Random prng;
    int velX;
    int accelX;
    /**
     * Home column in whole pixels, not fixed point. Patrol states compare posX >> 8 against it,
     * and state 16 resets it to the current pixel x when its animation finishes.
     */
    int anchorX;
    /**
     * Picks both the sprite definition in GameState.actorDefs and the AI routine in update. Actors
     * made by the spawn helpers always use 2.
     */
    int typeIndex;
    /**
     * Index into the current animation's subframe list. A value of -1, together with frame -1,
     * marks an actor with no animation.
     */
    int subFrame;
    /**
     * Fixed-point y stored when state 7 hands over to state 4, and written back when state 8
     * finishes.
     */
    int savedY;
    /**
     * Set by spawnSprite and spawnSpriteSubtype to the spawn id. Other actors compare it with 21
     * and 10 when choosing targets.
     */
    int spriteId;
    /**
     * Copy of animState taken at the start of each AI update. The player's value is compared with
     * 4 to skip damage, and with 4 again in state 18 to pause.
     */
    int state;
    /**
     * Counts floor bounces and edge hits in updateAiTwo state 2. Reaching 2 ends the bounce.
     */
    int hitCount;
    /**
     * Raised by advanceFrame when the last subframe runs out, and cleared by setState. The AI
     * reads it to chain states once an animation ends.
     */
    boolean finished;
    /**
     * Horizontal position with 8 fractional bits: pixel x is posX >> 8, so setPosition(10, 0)
     * stores 2560.
     */
    int posX;
    long[][] timers; // [][0] = start time, [][1] = current time
    byte subVariant;
    byte stage;// used to keep track of different stages of behavior within a single state
                // or mode
    byte mode; // used to switch between different sub-states
    byte variant; // types for different actors
    /**
     * Zero means the actor can take a hit. Damage code sets it to 1, and updateAiOne counts it up
     * before clearing it.
     */
    byte hurt;
    int posY;
    int health;
    /**
     * Target state chosen by the AI during one update. Comparing it with state at the end decides
     * whether setState reloads motion.
     */
    int nextState;
    int extraValue;
    int animState;
    /**
     * Animation, frame box and motion tables for this actor's type. Only the indexed constructor
     * assigns it.
     */
    SpriteData spriteDef;
    int scratch;
    /**
     * Ticks spent on the current subframe. A negative value stops advanceFrame's timed stepping.
     */
    byte frameTimer;
    boolean[] flags;
    int unusedInt;
    int frame; // current frame of sprite

    // typeIndex selects the update routine:
    // 1 - updateAiOne
    // 2 - updateAiTwo

    public Actor() {
        bounds = new byte[4]; // 0 - x, 1 - y, 2 - width, 3 - height
        prng = new Random();
        flags = new boolean[3]; // 0 - flip x, 1 - flip y, 2 - disabled
        timers = new long[5][2];
    }

    /**
     * index must be a valid slot of GameState.actorDefs. animState and frame both start at 0 until
     * setState is called.
     */
    public Actor(int index) {
        bounds = new byte[4];
        flags = new boolean[3];
        timers = new long[5][2];
        prng = new Random();
        typeIndex = index;
        spriteDef = GameState.actorDefs[typeIndex];
    }

    /**
     * reset only matters when the state has motion data. motionValues holds 4 entries per state
     * (velX, velY, accelX, accelY), and motionFlags bits 1, 2, 4 and 8 choose which of them
     * overwrite the current motion. Unselected values carry over from the previous state.
     */
    void setState(int state, boolean reset) {
        // Clearing finished first means a re-entered state starts unfinished. The AI loops rely on
        // this to see finished for a single update only.
        finished = false;

        animState = state;

        // State -1 blanks the actor: update and advanceFrame both stop on frame -1, and loadBounds
        // skips frame -1, so the previous box stays.
        if (animState == -1) {
            frame = -1;
            subFrame = -1;
            loadBounds();
        } else {
            subFrame = 0;
            frameTimer = 0;

            // Bounds are reloaded after the frame is chosen, so collision tests on this tick
            // already use the new frame's box.
            frame = spriteDef.getFrame(animState, subFrame);
            loadBounds();

            if (reset) {

                // Example: flags 0b0101 copy velX and accelX from entries 0 and 2 of the state's
                // block, leaving velY and accelY as they were.
                byte attr = spriteDef.motionFlags[animState];

                if ((attr & 1) != 0) {
                    velX = spriteDef.motionValues[animState * 4];

                    // Table values are stored for the unflipped direction, so a flipped actor gets
                    // them negated. setFlipX keeps this sign rule when facing changes later.
                    if (flags[0] == true) {
                        velX = -velX;
                    }
                }

                if ((attr & 2) != 0) {
                    velY = spriteDef.motionValues[animState * 4 + 1];

                    if (flags[1] == true) {
                        velY = -velY;
                    }
                }

                if ((attr & 4) != 0) {
                    accelX = spriteDef.motionValues[animState * 4 + 2];

                    if (flags[0] == true) {
                        accelX = -accelX;
                    }
                }

                if ((attr & 8) != 0) {
                    accelY = spriteDef.motionValues[animState * 4 + 3];

                    if (flags[1] == true) {
                        accelY = -accelY;
                    }
                }
            }
        }
    }

    /**
     * frameBoxes holds 8 bytes per frame: bytes 0 to 3 are the body box (x, y, w, h) and bytes 4 to
     * 7 the attack box. The body x offset and width are stored negated when flipped, so callers
     * must not negate them again.
     */
    void loadBounds() {
        // Only the body half of the frame's 8 bytes goes into bounds. getAttackBox reads the
        // attack half from the table on each call.
        byte[] boxes = spriteDef.frameBoxes;

        // With no frame or no box table, the old bounds stay, so the actor keeps its last body
        // box.
        if (frame != -1 && boxes != null) {
            bounds[1] = boxes[frame * 8 + 1]; // body offset (y)
            bounds[3] = boxes[frame * 8 + 3]; // body size (h)

            if (flags[0] == true) {
                // Example: stored x 2 and width 10 become -2 and -10, which getBodyBox turns into
                // the span -12 to -2 instead of 2 to 12.
                bounds[0] = (byte) (-boxes[frame * 8 + 0]); // body offset (x)
                bounds[2] = (byte) (-boxes[frame * 8 + 2]); // body size(w)
            } else {
                bounds[0] = boxes[frame * 8 + 0]; // body offset (x)
                bounds[2] = boxes[frame * 8 + 2]; // body size(w)
            }
        }
    }

    /**
     * cameraX and cameraY are in whole pixels, matching posX >> 8. Each draw call also advances
     * the animation by one timed tick, so animation speed follows the draw rate; update never
     * advances frames.
     */
    public void draw(int cameraX, int cameraY) {
        int cx = (posX >> 8) - cameraX;
        int cy = (posY >> 8) - cameraY;

        spriteDef.drawFrame(cx, cy, flags[0], flags[1], frame);

        advanceFrame(0);
    }

    /**
     * subStep 0 means one timed tick: frameTimer counts up to the current subframe's duration from
     * getDuration before moving on. Any other subStep jumps that many subframes at once. A negative
     * frameTimer pauses the animation and returns -1.
     */
    int advanceFrame(int subStep) {
        // Frame -1 means no animation, so nothing advances and the caller gets -1.
        if (frame < 0) {
            return -1;
        } else {

            if (subStep == 0) {
                if (frameTimer < 0) {
                    return -1;
                }

                // Example: with a duration of 3, the first two ticks return the same frame, and
                // the third resets the counter and steps one subframe.
                frameTimer++;

                if (frameTimer < spriteDef.getDuration(animState, subFrame)) {
                    return frame;
                }

                subStep = 1;
            }

            subFrame += subStep;

            // Lengths are read as unsigned bytes, so up to 255 subframes. Stepping one past the
            // end moves subFrame back by one and marks the animation finished, leaving it on the
            // last subframe.
            if (subFrame >= (spriteDef.animationLengths[animState] & 0xFF)) {
                subFrame--;
                finished = true;
            }

            frame = spriteDef.getFrame(animState, subFrame);

            loadBounds();

            // The timer restarts on every step, including explicit jumps, so the new subframe gets
            // its full duration.
            frameTimer = 0;

            return frame;
        }
    }

    /**
     * Returning early when facing is unchanged keeps velocity and acceleration from being negated
     * twice. Otherwise both horizontal terms flip sign so motion mirrors with the sprite, and
     * bounds reload with the mirrored box.
     */
    void setFlipX(boolean value) {
        if (flags[0] == value) {
            return;
        }

        flags[0] = value;
        velX = -velX;
        accelX = -accelX;

        loadBounds();
    }

    /**
     * Same as setFlipX for the vertical axis, using flags[1], velY and accelY.
     */
    void setFlipY(boolean value) {
        if (flags[1] == value) {
            return;
        }

        flags[1] = value;
        velY = -velY;
        accelY = -accelY;

        loadBounds();
    }

    /**
     * Runs once per game tick. Disabled actors and actors with no frame are skipped, then
     * acceleration is added to velocity before the AI routine reads and applies it.
     */
    public void update() {
        if (flags[2]) {
            return;
        }

        if (frame == -1) {
            return;
        }

        velX += accelX;
        velY += accelY;

        // Example: velY 0xF80 with accelY 0x100 gives 0x1080, which is cut to 0x1000. Negative
        // speeds are not limited.
        if (velY > 0x1000) // cap vertical speed
        {
            velY = 0x1000;
        }

        // Only types 1 and 2 run AI. Position changes happen inside the AI routines, so other
        // types only integrate velocity and never move.
        switch (typeIndex) {
            case 1:
                updateAiOne();
                return;
            case 2:
                updateAiTwo();
                break;
            default:
        }
    }

    /**
     * Returns left, top, right and bottom in pixels relative to the pixel origin. Example: y 4 and
     * height 12 give top 4 and bottom 16. Flipped bounds hold negated x and width, so x -2 and
     * width -10 give left -12 and right -2.
     */
    byte[] getBodyBox() {
        if (bounds == null) {
            loadBounds();
        }

        byte[] box = new byte[4];

        box[1] = bounds[1];
        box[3] = (byte) (bounds[3] + bounds[1]);

        if (flags[0]) {
            box[0] = (byte) (bounds[0] + bounds[2]);
            box[2] = bounds[0];
        } else {
            box[0] = (bounds[0]);
            box[2] = (byte) (bounds[0] + bounds[2]);
        }

        return box;
    }

    /**
     * Built the same way from bytes 4 to 7 of the frame's entry, mirrored about the origin when
     * flipped. Example: x 4 and width 6 give 4 to 10 unflipped, and -10 to -4 flipped. With no
     * frame or no table it stays all zeros, which intersects treats as no box.
     */
    byte[] getAttackBox() {
        byte[] boxes = spriteDef.frameBoxes;

        byte[] box = new byte[4];

        if (frame != -1 && boxes != null) {
            box[1] = boxes[frame * 8 + 4 + 1]; // top
            box[3] = (byte) (boxes[frame * 8 + 4 + 1] + boxes[frame * 8 + 4 + 3]); // bottom

            if (flags[0] == true) {
                box[0] = (byte) (-(boxes[frame * 8 + 4 + 0] + boxes[frame * 8 + 4 + 2])); // left
                box[2] = (byte) (-boxes[frame * 8 + 4 + 0]); // right
            } else {
                box[0] = boxes[frame * 8 + 4 + 0]; // left
                box[2] = (byte) (boxes[frame * 8 + 4 + 0] + boxes[frame * 8 + 4 + 2]); // right
            }
        }

        return box;
    }

    /**
     * True when the other actor's attack box, placed at that actor's position, overlaps this
     * actor's body box.
     */
    boolean isHitBy(Actor actor) {
        return intersects(actor.posX, actor.posY, actor.getAttackBox());
    }

    /**
     * Body-to-body overlap. The AI uses it for contact damage and pickups with the player.
     */
    boolean overlapsBody(Actor actor) {
        return intersects(actor.posX, actor.posY, actor.getBodyBox());
    }

    /**
     * box is given relative to the fixed-point point (x, y). The test shifts it into this actor's
     * frame and compares the spans on both axes.
     */
    boolean intersects(int x, int y, byte[] box) {
        // A zero-width box, such as the empty attack box, never hits.
        if (box[0] == box[2]) {
            return false;
        }

        byte[] body = getBodyBox();

        // align bounding boxes

        int offsetX = x - posX >> 8;
        int offsetY = y - posY >> 8;

        // Strict comparisons mean boxes that only share an edge still count as overlapping.
        // Example: box 0 to 4 at offset 8 spans 8 to 12 and hits a body spanning 2 to 8.
        if (offsetX + box[0] > body[2] || offsetY + box[1] > body[3]) {
            return false;
        }

        if (offsetX + box[2] < body[0] || offsetY + box[3] < body[1]) {
            return false;
        }

        return true;
    }

    public void setPosition(int x, int y) {
        // Takes whole pixels, so any fractional part of the old position is dropped.
        posX = x << 8;
        posY = y << 8;
    }

    /*
     * @param direction selects the probe point used by updateEdgeFlag
     * 0 - bounds[0] + bounds[2] side, one pixel above the next vertical position
     * 1 - bounds[0] side
     * 2 - bounds[0] + bounds[2] side
     */
    public void updateFloorCheck(boolean force, int direction) {
        // With no motion and no force, the edge flag is left as it was. Even with force, the probe
        // only runs when velX is nonzero.
        if (velX == 0 && velY == 0 && !force) {
            return;
        }

        if (velX != 0) {
            updateEdgeFlag(direction);
        }
    }

    /**
     * Probes one tile at the next x position and stores in edgeAhead whether its flag is 1. Rows
     * are measured from GameState.topOffset and taken one pixel above the origin, so an origin
     * lying exactly on a row boundary probes the row above that boundary.
     */
    public void updateEdgeFlag(int direction) {
        int x = 0;
        int y = 0;

        // x and y depend on direction
        switch (direction) {
            case 0:
                y = ((posY + velY >> 8) - 1 - GameState.topOffset) / ImageRenderer.tileHeight;
                x = ((posX + velX >> 8) + bounds[0] + bounds[2]);
                break;
            case 1:
                x = ((posX + velX >> 8) + bounds[0]);
                y = (((posY >> 8) - 1 - GameState.topOffset) / ImageRenderer.tileHeight);
                break;
            case 2:
                x = ((posX + velX >> 8) + bounds[0] + bounds[2]);
                y = (((posY >> 8) - 1 - GameState.topOffset) / ImageRenderer.tileHeight);
                break;
        }

        // nullify negative cells
        if (x < 0) {
            // Java division truncates toward zero, so pixel -5 divided by the tile width would
            // give column 0. Forcing -1 keeps probes left of the map out of the first column.
            x = -1;
        } else {
            x /= ImageRenderer.tileWidth;
        }

        // Only flag 1 sets edgeAhead; any other flag clears it.
        int tile = ImageRenderer.getTileFlag(x, y);

        if (tile == 1) {
            edgeAhead = 1;
        } else {
            edgeAhead = 0;
        }
    }

    /**
     * Looks twice the body's far-edge offset ahead of the pixel origin, on the row just above the
     * origin. Flipped bounds are negative, so the probe lands on the facing side. Example: x 2 and
     * width 10 put the probe 24 pixels right, or 24 left when flipped.
     */
    public boolean hasWallAhead() {
        int x = 0;
        int y = 0;

        x = (((posX >> 8) + (2 * (bounds[2] + bounds[0]))));
        y = (((posY >> 8) - 1 - GameState.topOffset) / ImageRenderer.tileHeight);

        // nullify negative cells
        if (x < 0) {
            x = -1;
        } else {
            x /= ImageRenderer.tileWidth;
        }

        int tile = ImageRenderer.getTileFlag(x, y);

        if (tile == 1) {
            return true;
        } else {
            return false;
        }
    }

    // checks if actor is intersecting a wall
    public boolean isBlockedForward() {
        int x = 0;
        int y = 0;

        // Unlike the other forward probes, this one tests the near edge bounds[0] at the current
        // position rather than the next one.
        y = (((posY >> 8) - 1 - GameState.topOffset) / ImageRenderer.tileHeight);
        x = (((posX >> 8) + bounds[0]));

        // nullify negative cells
        if (x < 0) {
            x = -1;
        } else {
            x /= ImageRenderer.tileWidth;
        }

        int tile = ImageRenderer.getTileFlag(x, y);

        if (tile == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans every tile column between the near body edge and the origin, on the row reached by the
     * next vertical step. It reports floor when any column has collision type 2.
     */
    public boolean hasFloorBelow() {
        int ax = 0;
        int ay = 0;

        int bx = 0;

        int collision = 0;

        ax = (((posX >> 8) + bounds[0]));
        // The row uses posY + velY before shifting, so the check looks where the actor will be
        // after this tick's vertical move, with no one-pixel lift.
        ay = (((posY + velY >> 8) - GameState.topOffset));

        bx = (((posX >> 8)));

        ax /= ImageRenderer.tileWidth;
        bx /= ImageRenderer.tileWidth;

        // Swapping the ends lets the loop run upward for either facing, since the near edge can
        // lie on either side of the origin. Example with 16-pixel tiles: edge 35 and origin 20
        // give columns 2 and 1, scanned as 1 then 2.
        if (ax > bx) {
            int temp = bx;
            bx = ax;
            ax = temp;
        }

        ay /= ImageRenderer.tileHeight;

        for (int i = ax; i <= bx; i++) {
            collision = ImageRenderer.getCollisionType(i, ay);

            if (collision == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Probes three times the far-edge offset on the side opposite the facing. Example: x 2 and
     * width 10 put it 36 pixels behind the origin.
     */
    public boolean isBlockedBehind() {
        int x = 0;
        int y = 0;

        y = (((posY >> 8) - 1 - GameState.topOffset) / ImageRenderer.tileHeight);
        x = (((posX >> 8) - (3 * (bounds[0] + bounds[2]))));

        if (x < 0) {
            x = -1;
        } else {
            x /= ImageRenderer.tileWidth;
        }

        int tile = ImageRenderer.getTileFlag(x, y);

        if (tile == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same probe point as updateEdgeFlag direction 2, but the result is returned instead of being
     * stored in edgeAhead.
     */
    public boolean isObstacleAhead() {
        int x = 0;
        int y = 0;

        y = (((posY >> 8) - 1 - GameState.topOffset) / ImageRenderer.tileHeight);
        x = (((posX + velX >> 8) + (bounds[0] + bounds[2])));

        if (x < 0) {
            x = -1;
        } else {
            x /= ImageRenderer.tileWidth;
        }

        int tile = ImageRenderer.getTileFlag(x, y);

        if (tile == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks down one pixel at a time from (x, y), both in pixels relative to topOffset, and
     * returns the first y whose cell has collision type 2. The loop has no limit, so callers must
     * start above such a cell in the same column. Callers add topOffset back before using the
     * result.
     */
    public int findFloorY(int x, int y) {
        int tile = -1;

        while (true) {
            tile = ImageRenderer.getCollisionType(x / ImageRenderer.tileWidth, y / ImageRenderer.tileHeight);

            if (tile != 2) {
                y++;
            } else {
                break;
            }
        }

        return y;
    }

    /**
     * The probe row is the bottom edge of the body box (y offset plus height). Probe 1 uses the
     * front edge column at the next x, probe 2 the origin column. True means tile flag 0 below.
     */
    boolean isFreeBelow(int probe) {
        int x = 0;
        int y = 0;

        // Probe 0 and unknown probes leave x at 0, so they test column 0.
        switch (probe) {
            case 0:

                break;
            case 1:
                x = (((posX + velX >> 8) + (bounds[0])) / ImageRenderer.tileWidth);
                break;
            case 2:
                x = ((posX + velX >> 8) / ImageRenderer.tileWidth);
                break;
            default:
                break;
        }

        // Example: origin y 100, topOffset 8, box y 4, height 12 and 16-pixel tiles give (100 + 4
        // + 12 - 8) / 16 = row 6.
        y = (((posY >> 8) + bounds[1] + bounds[3] - GameState.topOffset) / ImageRenderer.tileHeight);

        int collision = ImageRenderer.getTileFlag(x, y);

        if (collision == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests the cell at the next position, which must have flag 0, against one neighbour chosen by
     * the state number. Each climbing state shares its test with a second number. Example: when
     * unflipped, w is 1, so state 6 checks column x + 1.
     */
    boolean isAtLedge(int state) {
        boolean can = false;
        int x = 0;
        int y = 0;
        int w = 0;

        // horizontal step toward the facing direction
        w = flags[0] ? -1 : 1;

        y = (((posY + velY >> 8) - GameState.topOffset) / ImageRenderer.tileHeight);
        x = (((posX + velX >> 8)) / ImageRenderer.tileWidth);

        switch (state) {
            case 4:
            case 22: // free cell with solid tile above
                if (ImageRenderer.getTileFlag(x, y) == 0 && ImageRenderer.getTileFlag(x, y - 1) == 1) {
                    can = true;
                }
                break;
            case 5:
            case 23: // free cell with solid tile below
                if (ImageRenderer.getTileFlag(x, y) == 0 && ImageRenderer.getTileFlag(x, y + 1) == 1) {
                    can = true;
                }
                break;
            case 6:
            case 24: // free cell with solid tile ahead
                if (ImageRenderer.getTileFlag(x, y) == 0 && ImageRenderer.getTileFlag(x + w, y) == 1) {
                    can = true;
                }
                break;
            case 7:
            case 25: // free cell with solid tile behind
                if (ImageRenderer.getTileFlag(x, y) == 0 && ImageRenderer.getTileFlag(x - w, y) == 1) {
                    can = true;
                }
                break;
        }

        return can;
    }

    /**
     * For 6 and 24, it checks the tile under the near edge at the next x on the body's top row. It
     * also accepts a goal cell at the origin, but only when isFreeBelow(1) also holds. For 7 and
     * 25, it checks the far edge at the next x on the row bounds[3] below the origin.
     */
    public boolean canStepOff(int state) {
        boolean result = false;

        int tileX = 0;
        int goalX = 0;
        int tileY = 0;
        int goalY = 0;

        switch (state) {
            case 6:
            case 24:
                tileX = ((posX + velX >> 8) + bounds[0]) / ImageRenderer.tileWidth;
                tileY = ((posY >> 8) + bounds[1] - GameState.topOffset) / ImageRenderer.tileHeight;
                goalX = (posX >> 8) / ImageRenderer.tileWidth;
                goalY = ((posY >> 8) - GameState.topOffset) / ImageRenderer.tileHeight;
                break;
            case 7:
            case 25:
                tileX = ((posX + velX >> 8) + bounds[0] + bounds[2]) / ImageRenderer.tileWidth;
                tileY = ((posY >> 8) + bounds[3] - GameState.topOffset) / ImageRenderer.tileHeight;
                break;
        }

        if (ImageRenderer.getTileFlag(tileX, tileY) == 1 || (ImageRenderer.isGoalTile(goalX, goalY) && isFreeBelow(1))) {
            result = true;
        }

        return result;
    }

    /**
     * Runs for type 2 actors, which the spawn helpers create. Each tick it records the current
     * state, refreshes edgeAhead from the far-edge probe, stops horizontal motion at an edge,
     * applies that state's behaviour, and then switches state. Any path that sets nextState to
     * 0x1B leads to state 27, which removes the actor from GameState.sprites once its animation
     * has finished.
     */
    private void updateAiTwo() {
        state = nextState = animState;

        updateFloorCheck(false, 2);

        // Zeroing velX here also makes the velX == 0 exits in states 10 and 22 to 26 fire right
        // after an edge is found.
        if (edgeAhead == 1) {
            velX = 0;
        }

        Actor candidate = null;

        switch (state) {
            case 0:
                // With stage 1, every tick of state 0 strikes the nearest actor for 0x32 health.
                // The hurt check lets each target take the blow only while its hurt flag is clear.
                if (stage == 1) { // attacking

                    candidate = GameState.findNearestActor(this);

                    boolean ignore = true;

                    if (candidate != null) {
                        // sprite 21 is only hit outside variant 5 and within 192 pixels of the camera
                        if (candidate.spriteId == 21 && (candidate.variant == 5 || Math.abs((candidate.posX >> 8) - GameState.cameraX) > 192)) {
                            ignore = true;
                        } else {
                            ignore = false;
                        }

                        if (!ignore && candidate.hurt == 0) {
                            candidate.health -= 0x32;
                            candidate.hurt = 1;
                            GameState.applyHit(candidate);
                        }
                    }
                }

                // When the animation ends, the actor raises GameState.nextPhase and schedules its
                // removal.
                if (finished) {
                    stage = 0;

                    GameState.nextPhase = 1;
                    nextState = 0x1B;
                }
                break;
            case 1:
                if (finished) {
                    nextState = 0x1B;
                }
                break;
            case 2:
                // Short-circuit order matters: once hitCount reaches 2, attackNearby is not
                // called, so no damage is dealt on that tick.
                if (hitCount >= 2 || attackNearby(0x32)) {
                    nextState = 1;
                    hitCount = 0;
                }

                // A floor contact snaps posY to the tile grid, reduces velY by 0x200 and reverses
                // it. Example: velY 0x800 becomes 0x600 and then -0x600, so each bounce comes back
                // 2 pixels per tick slower.
                if (hasFloorBelow()) {
                    posY += tileAlignOffset(posY >> 8);
                    velY -= 0x200;
                    velY = -velY;

                    hitCount++;
                } else {
                    if (velY == 0) {
                        velY = -velY;
                    }

                    posY += velY;
                }

                // At an edge, velX gets a 4-pixel-per-tick push, toward positive x when flipped,
                // while the actor is more than 6 pixels inside the map. Near either map end it is
                // removed instead. The right limit is (mapWidth - 2) * 16 pixels.
                if (edgeAhead == 1) {
                    if ((posX >> 8) - 6 > 0 && ((posX >> 8) + 6) < (GameState.mapWidth - 2) * 16) {
                        if (flags[0]) {
                            velX += 0x400;
                        } else {
                            velX -= 0x400;
                        }
                    } else {
                        nextState = 0x1B;
                    }
                    hitCount++;
                }

                if (isFarFromPlayer()) {
                    nextState = 0x1B;
                }

                // Horizontal motion is applied last, after all checks on this tick have used the
                // old position.
                posX += velX;
                break;
            case 3:
                if (finished) {
                    nextState = 0x1B;
                }
                break;
            case 4:
                posY += velY;

                // Once the pixel y reaches 93 past topOffset, the actor is pinned at 95, stops,
                // and plays state 8.
                if (posY >> 8 >= 93 + GameState.topOffset) {
                    velY = 0;
                    posY = (95 + GameState.topOffset) << 8;
                    nextState = 8;
                }
                break;
            case 6:
                posY += velY;

                // Passing 0x60 (96) pixels past topOffset in the negative direction wraps the
                // actor to 0x96 (150), so it cycles over that band.
                if (posY >> 8 <= (0x60 + GameState.topOffset)) {
                    posY = (0x96 + GameState.topOffset) << 8;
                }
                break;
            case 7:
                // States 7, 4 and 8 form a loop: 7 stores y before moving in 4, 4 lands and enters
                // 8, and 8 restores the stored y before 7 plays again.
                if (finished) {
                    nextState = 4;
                    savedY = posY;
                }
                break;
            case 8:
                if (finished) {
                    posY = savedY;
                    nextState = 7;
                }
                break;
            case 9:
                // Moves with its velocity until floor is found, then snaps to the tile, spawns
                // sprites 15 and 16 at its pixel position, and ends.
                if (!hasFloorBelow()) {
                    posY += velY;
                    posX += velX;
                } else {
                    posY += tileAlignOffset(posY >> 8);
                    nextState = 0x1B;
                    spawnSprite(15, posX >> 8, posY >> 8);
                    spawnSprite(16, posX >> 8, posY >> 8);
                }
                break;
            case 10:
                posX += velX;

                // A true attackNearby(0x64) means the nearest on-screen actor was found, and
                // normally hit for 100. The actor then switches to state 0 with stage 1, which
                // keeps striking.
                if (attackNearby(0x64)) {
                    nextState = 0;
                    stage = 1;
                } else {
                    if (velX == 0 || isFarFromPlayer()) {
                        nextState = 0;
                    }
                }
                break;
            case 11:
                // States 11 to 13 settle onto the floor. On body contact with the player at
                // exactly the same posY, they raise one of the player's charges by an amount
                // chosen by variant and end. Variants with no case still end. Example: variant 1
                // in state 11 adds 5 to charge 3, up to 25.
                if (!hasFloorBelow()) {
                    posY += velY;
                } else {
                    posY += tileAlignOffset(posY >> 8);
                    velY = 0;
                }

                if (overlapsBody(GameState.player) && GameState.player.posY == posY) {
                    switch (variant) {
                        case 1:
                            adjustPlayerStat(0x3, 0x5, 0x19);
                            break;
                        case 2:
                            adjustPlayerStat(0x3, 0x5, 0x19);
                            break;
                        case 4:
                            adjustPlayerStat(0x3, 0x8, 0x19);
                            break;
                        default:
                            break;
                    }

                    nextState = 0x1B;
                }

                break;
            case 12:
                if (!hasFloorBelow()) {
                    posY += velY;
                } else {
                    posY += tileAlignOffset(posY >> 8);
                    velY = 0;
                }

                if (overlapsBody(GameState.player) && GameState.player.posY == posY) {
                    switch (variant) {
                        case 3:
                            adjustPlayerStat(0x2, 0x3, 0xA);
                            break;
                        case 4:
                            adjustPlayerStat(0x2, 0x5, 0xA);
                            break;
                        default:
                            break;
                    }

                    nextState = 0x1B;
                }

                break;
            case 13:
                if (!hasFloorBelow()) {
                    posY += velY;
                } else {
                    posY += tileAlignOffset(posY >> 8);
                    velY = 0;
                }

                if (overlapsBody(GameState.player) && GameState.player.posY == posY) {
                    switch (variant) {
                        case 0:
                        case 1:
                        case 4:
                            adjustPlayerStat(0x1, 0xA, 0x1E);
                            break;
                        default:
                            break;
                    }

                    nextState = 0x1B;
                }

                break;
            case 15:
                // States 15 and 16 walk until blocked, too far from the player, or landing a hit.
                // The hit turns the player to false or true respectively and puts it into state 9.
                // Walking off a ledge sends them to 19 or 20, which drop to the floor and continue
                // in 17 or 18; each of those returns to 15 or 16 when its animation ends.
                if (isBlockedForward() || isFarFromPlayer() || attackPlayer(false, 0x0F)) {
                    nextState = 0x1B;
                } else {
                    posX += velX;

                    if (isFreeBelow(2))
                    {
                        nextState = 0x13;
                    }
                }

                break;
            case 16:
                if (edgeAhead == 1 || isFarFromPlayer() || attackPlayer(true, 0x0F)) {
                    nextState = 0x1B;
                } else {
                    posX += velX;

                    if (isFreeBelow(2))
                    {
                        nextState = 0x14;
                    }
                }

                break;
            case 17:
                if (isFarFromPlayer() || attackPlayer(false, 0x0F)) {
                    nextState = 0x1B;
                } else {
                    if (finished) {
                        nextState = 15;
                    }
                }
                break;
            case 18:
                if (isFarFromPlayer() || attackPlayer(true, 15)) {
                    nextState = 0x1B;
                } else {
                    if (finished) {
                        nextState = 0x10;
                    }
                }
                break;
            case 19:
                if (isFarFromPlayer() || attackPlayer(false, 0xF)) {
                    nextState = 0x1B;
                } else {
                    // snap down onto the floor below the bottom edge
                    int tempX = posX + velX >> 8;
                    int tempY = (posY >> 8) + (bounds[3]) - GameState.topOffset;

                    // The shift binds after the addition, so this is (topOffset + floor pixel) <<
                    // 8, which converts back to fixed point with topOffset restored.
                    posY = GameState.topOffset + findFloorY(tempX, tempY) << 8;

                    nextState = 17;
                }
                break;
            case 20:
                if (edgeAhead == 1 || isFarFromPlayer() || attackPlayer(true, 15)) {
                    nextState = 0x1B;
                } else {
                    // snap down onto the floor below the bottom edge
                    int tempX = posX + velX >> 8;
                    int tempY = (posY >> 8) + bounds[3] - GameState.topOffset;

                    posY = GameState.topOffset + findFloorY(tempX, tempY) << 8;
                    nextState = 18;
                }
                break;
            case 22:
            case 24:
                // States 22 and 24 subtract velY while 23 and 25 add it, so the same table speed
                // drives opposite vertical directions. All four end when horizontal motion stops,
                // the player is far, or attackNearby finds an on-screen target.
                posX += velX;
                posY -= velY;

                if (velX == 0 || isFarFromPlayer() || attackNearby(20)) {
                    nextState = 0x1B;
                }

                break;
            case 23:
            case 25:
                posX += velX;
                posY += velY;

                if (velX == 0 || isFarFromPlayer() || attackNearby(20)) {
                    nextState = 0x1B;
                }
                break;
            case 26:
                // The checks come before the move, so the actor ends without stepping past a wall
                // tile found two far-edge offsets ahead.
                if (velX == 0 || hasWallAhead() || isFarFromPlayer() || attackNearby(10)) {
                    nextState = 0x1B;
                } else {
                    posX += velX;
                }
                break;
            case 27:
                if (finished) {
                    // The actor leaves the shared sprite list only after its animation completes.
                    // The rest of this tick, including setState below, still runs on it.
                    GameState.sprites.removeElement(this);
                }
                break;
            case 28:
                if (finished) {
                    nextState = 0x1B;
                }
                break;
            case 29:
                if (finished) {
                    nextState = 0x1B;
                }
                break;
            case 30:
                if (finished) {
                    // Spawns sprite 29 at its position, then moves by -0x3200, which is 50 pixels,
                    // before state 31 deals contact damage.
                    spawnSprite(29, posX >> 8, posY >> 8);
                    nextState = 31;
                    posY -= 0x3200;
                }
                break;
            case 31:
                // Hits the player for 25 on every tick of contact while the player's hurt flag is
                // clear.
                if (overlapsBody(GameState.player) && GameState.player.hurt == 0) {
                    hitPlayer(0x19);
                }

                if (finished) {
                    nextState = 0x1B;
                }
                break;
            case 32:
                if (finished) {
                    nextState = 0x1B;
                }
                break;
        }

        // if state updated
        if (state != nextState) {
            // A new state reloads motion from the table. Repeating the same finished state only
            // restarts its animation and clears finished, keeping the current velocity.
            setState(nextState, true);
        } else if (finished) {
            setState(nextState, false);
        }
    }

    /**
     * Runs for type 1 actors, which patrol around anchorX and react to GameState.player. Timed
     * states keep start and current times in one timers row each: row 0 for 10 to 13, row 1 for 1
     * to 3, row 2 for 8 and 9, row 3 for 14 to 16, and row 4 for 18 and 19 together with waitFor
     * and maybeAmbush.
     */
    private void updateAiOne() {
        int roll = 0;

        state = nextState = animState;

        updateFloorCheck(false, 1);

        // hurt counts updates after a hit: a value set to 1 climbs to 10 over nine updates and
        // drops to 0 on the tenth.
        if (hurt > 0 && hurt < 10) {
            hurt++;
        } else {
            hurt = 0;
        }

        switch (state) {
            case 0:
                // inverted direction
                if ((posX >> 8) - GameState.cameraX < 0) {
                    // Facing is chosen by screen position: left of the camera sets the flip, more
                    // than 160 pixels right clears it, and in between the facing is kept.
                    setFlipX(true);
                } else if ((posX >> 8) - GameState.cameraX > 160) {
                    setFlipX(false);
                }

                // apply velocity
                posX += velX;

                // follow player based on position relative to player
                if (Math.abs(GameState.player.posY - ((GameState.player.bounds[3] / 2) << 8) - posY >> 8) <= 0x20) {
                    if ((posX - GameState.player.posX) >> 8 <= 0x30) {
                        if (GameState.player.posY - ((GameState.player.bounds[3] / 2) << 8) >= posY) {
                            posY += velY;
                        } else {
                            posY -= velY;
                        }
                    }
                }

                // Contact costs the player 50 health, spawns sprite 0, and sends the actor to
                // state 20, which spawns 0x1c and removes it when its animation finishes.
                if (overlapsBody(GameState.player) && GameState.player.hurt == 0) {
                    hitPlayer(0x32);
                    spawnSprite(0, posX >> 8, posY >> 8);
                    nextState = 0x14;
                }
                break;
            case 1:
                // States 1 and 3 wait on timers row 1, for 1 and 5 seconds respectively, before
                // returning to the patrol in state 2.
                timers[1][1] = System.currentTimeMillis();

                if (timers[1][1] - timers[1][0] >= 1000) {
                    nextState = 2;
                }
                break;
            case 2:
                // Without Math.abs the roll ranges from -2 to 2, so roll >= 1 holds about one time
                // in three.
                roll = prng.nextInt() % 3;

                if ((!overlapsBody(GameState.player) || posY != GameState.player.posY)) {
                    if (Math.abs((GameState.player.posX - posX) >> 8) <= 48 && Math.abs((GameState.player.posY - posY) >> 8) <= 0x30 && roll >= 1) {
                        timers[1][0] = System.currentTimeMillis();
                        timers[1][1] = timers[1][0];

                        // Places sprite 0x1e on the floor under the player and sprite 32 above
                        // this actor's origin, then waits in state 3.
                        spawnSprite(0x1e, GameState.player.posX >> 8,
                                GameState.topOffset + findFloorY(GameState.player.posX >> 8, (GameState.player.posY >> 8) - GameState.topOffset));

                        spawnSprite(32, posX >> 8, (posY >> 8) - bounds[3]);
                        nextState = 3;
                    } else {
                        // Within 32 pixels of anchorX the actor turns only at edges; beyond that
                        // it faces back toward the anchor.
                        if (Math.abs((posX >> 8) - anchorX) < 32) {
                            if (edgeAhead == 1) {
                                setFlipX(!flags[0]);
                            }
                        } else {
                            if (posX >> 8 > anchorX) {
                                setFlipX(false);
                            } else {
                                setFlipX(true);
                            }
                        }

                        posX += velX;
                    }
                } else {
                    // When the bodies touch at the same posY, the player is turned by relative
                    // position and forced into state 9. This actor stops and waits a second in
                    // state 1.
                    if (posX < GameState.player.posX) {
                        GameState.player.setFlipX(true);
                    } else {
                        GameState.player.setFlipX(false);
                    }

                    velX = 0;
                    GameState.player.setState(9, true);

                    timers[1][1] = timers[1][0] = System.currentTimeMillis();

                    nextState = 1;
                }

                // This runs after either branch, so a missing floor ahead reverses the actor even
                // on a tick when it moved.
                if (isFreeBelow(1)) {
                    setFlipX(!flags[0]);
                }
                break;
            case 3:
                timers[1][1] = System.currentTimeMillis();

                if (timers[1][1] - timers[1][0] >= 5000) {
                    nextState = 2;
                }
                break;
            case 4:
            case 22:
                // States 4, 7, 5 and 6 chain into one loop through isAtLedge, and 22, 25, 23 and
                // 24 form a second loop. In 4, 5 and 7, contact with the player stops that tick's
                // move and deals 10 while this actor's hurt is clear.
                if (!overlapsBody(GameState.player)) {
                    posY += velY;
                } else {
                    if (hurt == 0) {
                        if (GameState.player.hurt == 0) {
                            hitPlayer(0xA);
                        }

                        hurt = 1;
                    }
                }

                if (state == 4) {
                    if (isAtLedge(4)) {
                        nextState = 7;
                    }
                } else if (isAtLedge(22)) {
                    nextState = 25;
                }
                break;
            case 5:
            case 23:
                if (!overlapsBody(GameState.player)) {
                    posY += velY;
                } else {
                    if (hurt == 0) {
                        if (GameState.player.hurt == 0) {
                            hitPlayer(0xA);
                        }

                        hurt = 1;
                    }
                }

                if (state == 5) {
                    if (isAtLedge(5)) {
                        nextState = 6;
                    }
                } else if (isAtLedge(23)) {
                    nextState = 24;
                }

                break;
            case 6:
            case 24:
                posX += velX;

                // Here the move is undone on contact. The first contact only sets hurt; a later
                // contact while hurt is still counting takes 10 from the player's health directly,
                // without the state 4 check that hitPlayer makes.
                if (overlapsBody(GameState.player)) {
                    if (hurt == 0) {
                        hurt = 1;
                        posX -= velX;
                    } else {
                        posX -= velX;

                        if (GameState.player.hurt == 0) {
                            GameState.player.health -= 10;
                            GameState.player.hurt = 1;
                        }
                    }
                }

                if (state == 6) {
                    // canStepOff is checked first, so a blocking tile reverses the actor before
                    // any ledge transition is tried.
                    if (canStepOff(6)) {
                        setFlipX(!flags[0]);
                    } else if (isAtLedge(6)) {
                        nextState = 4;
                    }
                } else if (canStepOff(24)) {
                    setFlipX(!flags[0]);
                } else if (isAtLedge(24)) {
                    nextState = 22;
                }

                break;

            case 7:
            case 25:
                if (!overlapsBody(GameState.player)) {
                    posX += velX;
                } else {
                    if (hurt == 0) {
                        if (GameState.player.hurt == 0) {
                            hitPlayer(0xA);
                        }

                        hurt = 1;
                    }
                }

                if (state == 7) {
                    if (canStepOff(7)) {
                        setFlipX(!flags[0]);
                    } else if (isAtLedge(7)) {
                        nextState = 5;
                    }
                } else if (canStepOff(25)) {
                    setFlipX(!flags[0]);
                } else if (isAtLedge(25)) {
                    nextState = 23;
                }
                break;
            case 8:
                roll = prng.nextInt() % 3;

                // Drops sprite 9 when the player is within 48 pixels horizontally and lies 1 to 48
                // pixels further along y, and roll is exactly 1, about one tick in six. It then
                // waits 3 seconds in state 9. The break skips the patrol move on that tick.
                if (Math.abs(GameState.player.posX - posX >> 8) <= 48 && (GameState.player.posY - posY) >> 8 <= 48 && GameState.player.posY > posY) {
                    if (roll == 1) {
                        timers[2][1] = timers[2][0] = System.currentTimeMillis();
                        spawnSprite(9, posX >> 8, posY >> 8);
                        nextState = 9;
                        break;
                    }
                }

                // turn back when too far from the anchor
                if (Math.abs((posX >> 8) - anchorX) > 96) {
                    // After the flip velX points back, so moving twice its length brings the actor
                    // back inside the 96-pixel range.
                    setFlipX(!flags[0]);
                    posX += 2 * velX;
                } else {
                    posX += velX;

                    if (edgeAhead == 1) {
                        setFlipX(!flags[0]);
                    }
                }
                break;
            case 9:
                timers[2][1] = System.currentTimeMillis();

                if (timers[2][1] - timers[2][0] >= 3000) {
                    nextState = 8;
                }
                break;
            case 10:
                // When the player is at the same posY and within 32 pixels, the actor faces it and
                // starts the attack in 12 and 13. Otherwise it stays within 48 pixels of anchorX,
                // snapping to the limit and turning back when it strays.
                if (isPlayerAligned(posX, posY, 32)) {
                    faceTowardPlayer(posX);

                    nextState = 12;
                } else {
                    // stay within 48 pixels of the anchor
                    if (Math.abs((posX >> 8) - anchorX) < 48) {
                        if (edgeAhead == 1) {
                            setFlipX(!flags[0]);
                        }
                    } else {
                        if (posX >> 8 > anchorX) {
                            // The shift binds after the addition: (anchorX + 48) << 8 puts posX
                            // exactly on the limit in fixed point.
                            posX = anchorX + 48 << 8;
                            setFlipX(false);
                        } else {
                            posX = anchorX - 48 << 8;
                            setFlipX(true);
                        }
                    }

                    posX += velX;
                }

                // A missing floor ahead reverses the actor and parks it in state 11 for one second
                // on timers row 0.
                if (isFreeBelow(1)) {
                    setFlipX(!flags[0]);
                    timers[0][1] = timers[0][0] = System.currentTimeMillis();
                    nextState = 11;
                }
                break;
            case 11:
                timers[0][1] = System.currentTimeMillis();

                if (timers[0][1] - timers[0][0] >= 1000) {
                    nextState = 10;
                }
                break;
            case 12:
                if (finished) {
                    nextState = 13;
                }
                break;
            case 13:
                if (edgeAhead == 1) {
                    velX = 0;
                }

                // Lands a 20-point hit when canReach passes and the player's posY is not greater
                // than this actor's. It then turns the player by relative position and holds it in
                // state 9.
                if (canReach(GameState.player) && GameState.player.posY <= posY && GameState.player.hurt == 0) {
                    if (posX < GameState.player.posX) {
                        GameState.player.setFlipX(true);
                    } else {
                        GameState.player.setFlipX(false);
                    }

                    hitPlayer(0x14);

                    velX = 0;
                    GameState.player.setState(9, true);
                }

                posX += velX;

                // Either the end of the animation or a drop ahead ends the charge with a
                // one-second pause in state 11.
                if (finished || isFreeBelow(1))
                {
                    timers[0][1] = timers[0][0] = System.currentTimeMillis();
                    nextState = 11;
                }

                break;
            case 14:
                // Patrols between anchorX and 48 pixels from it. The distances are compared
                // exactly, so the turn and the stop happen only on ticks where the pixel distance
                // is exactly 48 or 0.
                if ((edgeAhead == 1 || isFreeBelow(1))) {
                    setFlipX(!flags[0]);
                } else {
                    posX += velX;
                }

                if (Math.abs((posX >> 8) - anchorX) == 0x30) {
                    setFlipX(!flags[0]);
                    posX += velX;
                } else if (Math.abs((posX >> 8) - anchorX) == 0) {
                    timers[3][1] = timers[3][0] = System.currentTimeMillis();
                    nextState = 15;
                }

                // Seeing the player aligned overrides the choices above and switches straight to
                // the attack in state 16.
                if (isPlayerAligned(posX, posY, 32)) {
                    faceTowardPlayer(posX);
                    nextState = 16;
                }
                break;
            case 15:
                timers[3][1] = System.currentTimeMillis();

                // After each second of idling, the actor either attacks an aligned player or
                // reverses. There is a 30 percent chance of returning to patrol, with facing then
                // set by a coin flip on the player's row, or otherwise by which side of the player
                // it is on.
                if (timers[3][1] - timers[3][0] >= 1000) {
                    if (isPlayerAligned(posX, posY, 32)) {
                        faceTowardPlayer(posX);

                        nextState = 16;
                        break;
                    } else {
                        timers[3][1] = timers[3][0] = System.currentTimeMillis();

                        setFlipX(!flags[0]);

                        roll = Math.abs(prng.nextInt() % 10);
                        if (roll < 3) {
                            if (posY == GameState.player.posY) {
                                if (Math.abs(prng.nextInt() % 2) == 1) {
                                    setFlipX(true);
                                } else {
                                    setFlipX(false);
                                }
                            } else {
                                if (posX > GameState.player.posX) {
                                    setFlipX(true);
                                } else {
                                    setFlipX(false);
                                }
                            }

                            nextState = 14;
                        }
                    }
                }
                break;
            case 16:
                // The 25-point hit needs exactly the player's posY. Motion stops at edges, but the
                // animation still runs to its end, and that end makes the current pixel x the new
                // anchor.
                if (canReach(GameState.player) && posY == GameState.player.posY && GameState.player.hurt == 0) {
                    hitPlayer(0x19);
                }

                if (isFreeBelow(1) || edgeAhead == 1) {
                    velX = 0;
                }

                posX += velX;

                if (finished) {
                    timers[3][0] = timers[3][1] = System.currentTimeMillis();
                    anchorX = posX >> 8;
                    nextState = 15;
                }
                break;
            case 17:
                if (finished) {
                    GameState.sprites.removeElement(this);
                }
                break;
            case 18:
                // While the player is in state 4, this returns before the hand-over at the end of
                // the method, so the actor stays put and keeps its state.
                if (GameState.player.state == 4) {
                    velX = 0;
                    return;
                }

                // Contact at the same posY takes 15 from the player directly and forces it into
                // state 9.
                if (overlapsBody(GameState.player) && GameState.player.posY == posY && GameState.player.hurt == 0) {
                    GameState.player.setState(0x9, true);
                    GameState.player.hurt = 1;
                    GameState.player.health -= 0xF;
                }
                if (isObstacleAhead() || isFreeBelow(1)) {
                    velX = -velX;
                }

                posX += velX;

                // Math.abs is applied to the pixel x before cameraX is subtracted. The first
                // branch runs when that value is more than 0xC0 (192) past cameraX; the second
                // branch runs otherwise.
                if (Math.abs(posX >> 8) - GameState.cameraX > 0xC0)
                {
                    // Mode 0 only starts the timer on row 4; mode 1 then rolls once every 4
                    // seconds. When findTarget returns an actor, roll < 8 picks variant 5 (80
                    // percent), and the rest splits evenly between variant 3 and staying in 18.
                    // Without a target the split is 40, 30 and 30 percent.
                    switch (mode) {
                        case 0:
                            timers[4][0] = timers[4][1] = System.currentTimeMillis();
                            mode = 1;
                            break;
                        case 1:
                            timers[4][1] = System.currentTimeMillis();

                            if (timers[4][1] - timers[4][0] >= 4000) {
                                roll = Math.abs(prng.nextInt() % 10);

                                if (GameState.findTarget() != null) {
                                    if (roll < 8) {
                                        variant = 5;
                                        stage = 1;
                                        nextState = 0x13;
                                    } else if (Math.abs(prng.nextInt() % 2) == 1) {
                                        variant = 3;
                                        stage = 1;
                                        nextState = 0x13;
                                    } else {
                                        stage = 0;
                                        nextState = 0x12;
                                    }
                                } else {
                                    if (roll < 4) {
                                        variant = 5;
                                        stage = 1;
                                        nextState = 0x13;
                                    } else if (Math.abs(prng.nextInt() % 2) == 1) {
                                        variant = 3;
                                        stage = 1;
                                        nextState = 0x13;
                                    } else {
                                        stage = 0;
                                        nextState = 0x12;
                                    }

                                }
                                timers[4][0] = timers[4][1] = System.currentTimeMillis();
                            }
                            break;
                    }

                } else {
                    switch (mode) {
                        case 0:
                            timers[4][0] = timers[4][1] = System.currentTimeMillis();
                            mode = 1;
                            break;
                        case 1:
                            timers[4][1] = System.currentTimeMillis();
                            // Any target from findTarget ends this tick early. Only a target with
                            // spriteId 10 and a roll under 5, a 5 percent chance per tick,
                            // switches to variant 5, so the 4-second timer is not checked while a
                            // target exists.
                            roll = Math.abs(prng.nextInt() % 100);

                            if (GameState.findTarget() != null) {
                                if (GameState.findTarget().spriteId == 10 && roll < 5) {
                                    variant = 5;
                                    stage = 1;
                                    timers[4][0] = timers[4][1] = System.currentTimeMillis();
                                    nextState = 0x13;
                                }
                                break;
                            }

                            if (timers[4][1] - timers[4][0] >= 4000) {
                                timers[4][0] = timers[4][1] = System.currentTimeMillis();

                                // Every 4 seconds, on the player's row with a roll under 7,
                                // subVariant is drawn from 1 to 3; otherwise variant is drawn from
                                // 1 to 5. A nonzero subVariant then maps to variant 3 for 1, or
                                // variant 2 for 2 and 3, even when it was set on an earlier round.
                                if (GameState.player.posY == posY && roll < 7) {
                                    subVariant = (byte) (1 + Math.abs(prng.nextInt() % 3));
                                } else {
                                    variant = (byte) (1 + Math.abs(prng.nextInt() % 5));
                                }

                                switch (subVariant)
                                {
                                    case 1:
                                        variant = 3;
                                        break;
                                    case 2:
                                    case 3:
                                        variant = 2;
                                        break;
                                    default:
                                        break;
                                }

                                stage = 1;
                                // On map 1, variant 2 is cancelled: mode and stage reset and the
                                // actor stays in 18.
                                if (GameState.mapIndex == 1 && variant == 2) {
                                    variant = 0;
                                    mode = 0;
                                    stage = 0;
                                    break;
                                }
                                nextState = 0x13;
                            }
                            break;
                    }

                }
                break;
            case 19:
                // Variant picks the behaviour while in state 19. Every variant except 4 ends
                // through waitFor, whose variant 0 sends the actor back to 18 on the next tick;
                // variant 4 instead resets variant once stage passes 30.
                switch (variant) {
                    case 0:
                        mode = 0;
                        nextState = 0x12;
                        break;
                    case 1:
                        if (stage == 1) {
                            // The comparison uses the current time stored by the previous tick's
                            // waitFor call on row 4.
                            if (timers[4][1] - timers[4][0] >= 1000) {
                                spawnSprite(28, (posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);
                                spawnSprite(3, (posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);
                                GameState.drawDialog((posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);

                                stage = 0;
                            }
                        }

                        waitFor(3000);
                        maybeAmbush(posX);
                        break;
                    case 2:
                        // stage counts ticks while mode is 1: sprite 1 spawns at 2 and 6, and at
                        // 13 the hit flash shows and stage and mode reset.
                        if (stage < 13 && mode == 1) {
                            stage++;
                        }

                        if (stage == 2 || stage == 6) {
                            spawnSprite(1, (posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);
                        } else if (stage == 13) {
                            GameState.showHitFlash((posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);

                            stage = 0;
                            mode = 0;
                        }

                        // subVariant 3 chains to variant 3 after 2 seconds, and in variant 3,
                        // subVariant 1 chains to variant 1 after 1.8 seconds. Each chain restarts
                        // the row 4 timer.
                        if (subVariant == 3 && timers[4][1] - timers[4][0] >= 2000) {
                            timers[4][0] = timers[4][1] = System.currentTimeMillis();

                            variant = 3;
                            stage = 1;
                        } else {
                            waitFor(3000);
                        }

                        maybeAmbush(posX);
                        break;
                    case 3:
                        // stage cycles from 0 to 20, firing at 8 and 15, so there are two shots
                        // every 21 ticks.
                        if (stage < 20) {
                            stage++;
                        } else {
                            stage = 0;
                        }

                        if (stage == 8 || stage == 15) {
                            spawnProjectile(9, (posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);
                        }

                        if (subVariant == 1 && timers[4][1] - timers[4][0] >= 1800) {
                            timers[4][0] = timers[4][1] = System.currentTimeMillis();
                            stage = 1;
                            variant = 1;
                        } else {
                            waitFor(2000);
                        }

                        maybeAmbush(posX);
                        break;
                    case 4:
                        // While stage is below 7 and the actor is at pixel 432 or beyond, with
                        // tile flag not 0 under its near edge, it moves back 8 pixels per tick.
                        // Once stage passes 30, variant resets to 0.
                        if (stage < 7)
                        {
                            if (posX >> 8 >= 432) {
                                if (!isFreeBelow(1)) {
                                    posX -= 0x800;
                                }

                            }
                        } else if (stage > 30) {
                            variant = 0;
                            stage = 0;
                        }

                        stage++;

                        break;
                    case 5:
                        // stage is a byte, so this counter wraps from 127 to -128 and keeps
                        // counting. The spawn fires whenever stage is a multiple of 25 while
                        // statusLevels[2] is 5.
                        if (stage == 1) {
                            GameState.spawnAlert((posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);

                            stage = 2;
                        } else if (GameState.statusLevels != null) {
                            if (GameState.statusLevels[2] == 5) {
                                stage++;

                                if (stage % 25 == 0) {
                                    spawnSprite(28, (posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);
                                    spawnSprite(3, (posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);
                                    GameState.drawDialog((posX >> 8) + bounds[0], (posY >> 8) + bounds[1] / 2);
                                }
                            }
                        }

                        waitFor(5000);
                        break;
                }

                // Any contact at the same posY during state 19 forces the player into state 9,
                // with no damage.
                if (overlapsBody(GameState.player) && GameState.player.posY == posY) {
                    GameState.player.setState(0x9, true);
                }

                break;
            case 20:
                if (finished) {
                    spawnSprite(0x1c, posX >> 8, posY >> 8);
                    GameState.sprites.removeElement(this);
                }
                break;
            case 21:
                // State 21 follows GameState.dialogState. Value 1 returns to 18 unless stageTimer
                // is 20. Value 2 on map 1 walks right 4 pixels per tick until the map end, then
                // switches to 20 and sets stageTimer 5 and dialogState 4. Value 6 walks left until
                // within 88 pixels of the player.
                if (GameState.dialogState == 1 && GameState.stageTimer != 20) {
                    nextState = 0x12;
                } else if (GameState.dialogState == 2) {
                    switch (GameState.mapIndex) {
                        case 1:
                            posX += 0x400;

                            if (posX >> 8 >= (GameState.mapWidth - 2) * 16) {
                                nextState = 0x14;
                                GameState.stageTimer = 5;
                                GameState.dialogState = 4;
                            }
                            break;
                    }
                } else if (GameState.dialogState == 6) {
                    posX -= 0x400;

                    if (posX - GameState.player.posX >> 8 < 88) {
                        GameState.dialogState = 3;
                    }
                }

                break;
        }

        // if state updated
        if (state != nextState) {
            setState(nextState, true);
        } else if (finished) {
            setState(nextState, false);
        }
    }

    public void drawOverlay(int cameraX, int cameraY) {
    }

    /**
     * Rolls 0 to 999 once per call. The last clause accepts any roll under 10 within 88 pixels,
     * which covers the three tighter clauses, so the outcome is a 1 percent chance per call inside
     * 88 pixels of originX and none beyond. A success switches to variant 5 with stage 1, restarts
     * the row 4 timer, and clears GameState.pendingSprite.
     */
    void maybeAmbush(int originX)
    {
        int odds = Math.abs(prng.nextInt() % 1000);

        if ((Math.abs(GameState.player.posX - originX >> 8) < 22 && odds < 1) || (Math.abs(GameState.player.posX - originX >> 8) < 44 && odds < 4)
                || (Math.abs(GameState.player.posX - originX >> 8) < 66 && odds < 7)
                || (Math.abs(GameState.player.posX - originX >> 8) < 88 && odds < 10)) {
            variant = 5;
            stage = 1;
            timers[4][0] = timers[4][1] = System.currentTimeMillis();

            if (GameState.pendingSprite != null) {
                GameState.pendingSprite = null;
            }
        }
    }

    /**
     * Uses whole-pixel distances: more than 80 vertically or 176 horizontally counts as far.
     */
    boolean isFarFromPlayer() {
        if ((Math.abs(posY - GameState.player.posY) >> 8) > 80 || (Math.abs(posX - GameState.player.posX) >> 8) > 176)
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the fixed-point distance to the next 16-pixel boundary counted from topOffset, or 0
     * when already on one. Example: topOffset 8 and py 45 give align 37, counted up to 48, and (48
     * + 8) - 45 = 11 pixels, returned as 11 << 8.
     */
    int tileAlignOffset(int py) {
        int align = py - GameState.topOffset;

        // Finds vertical alignment with nearest tile to Y position
        while (align % 16 != 0) {
            align++;
        }

        align = (align + GameState.topOffset) - py;

        return align << 8;
    }

    /**
     * Requires the player within size pixels horizontally and at exactly the same fixed-point y.
     */
    boolean isPlayerAligned(int spriteX, int spriteY, int size) {
        if (Math.abs(GameState.player.posX - spriteX >> 8) <= size && GameState.player.posY == spriteY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The posX parameter shadows the field, and callers pass the actor's own posX. A change of
     * facing through setFlipX also reverses velX and accelX.
     */
    void faceTowardPlayer(int posX) {
        if (GameState.player.posX < posX) {
            setFlipX(false);
        } else {
            setFlipX(true);
        }
    }

    /**
     * Creates a type 2 actor whose state number equals id, then places it so the bottom of its
     * body box sits on y. Example: box y 4 and height 12 with y 100 put the origin at 84, and 84 +
     * 4 + 12 = 100. setState runs first because the placement uses the bounds it loads.
     */
    public void spawnSprite(int id, int x, int y) {
        Actor sprite = new Actor(2);
        sprite.spriteId = id;
        sprite.setState(id, true);
        sprite.setPosition(x, y - sprite.bounds[1] - sprite.bounds[3]);
        GameState.sprites.addElement(sprite);
    }

    /**
     * Same as spawnSprite, but variant is set before setState, so it is in place when the new
     * actor first updates.
     */
    public void spawnSpriteSubtype(int id, int x, int y, int type) {
        Actor sprite = new Actor(2);
        sprite.spriteId = id;
        sprite.variant = (byte) type;
        sprite.setState(id, true);
        sprite.setPosition(x, y - sprite.bounds[1] - sprite.bounds[3]);
        GameState.sprites.addElement(sprite);
    }

    /**
     * Unlike spawnSprite, spriteId stays 0. velX is set after setState, so it replaces the table
     * value: -0x400 moves the sprite 4 pixels per tick toward smaller x, whatever its facing.
     */
    public void spawnProjectile(int state, int x, int y)
    {
        Actor sprite = new Actor(2);

        sprite.setState(state, true);

        sprite.velX = -0x400;

        sprite.setPosition(x, y - sprite.bounds[1] - sprite.bounds[3]);
        GameState.sprites.addElement(sprite);
    }

    /**
     * millis is measured from the timers[4] start. Once elapsed, variant and subVariant drop to 0
     * and state 19 returns to 18.
     */
    void waitFor(int millis) {
        // The current time on row 4 is refreshed on each call, and other variant code in state 19
        // reads that value on the next tick.
        timers[4][1] = System.currentTimeMillis();

        if (timers[4][1] - timers[4][0] >= millis) {
            variant = 0;
            subVariant = 0;
            if (stage != 0) {
                stage = 0;
            }
        }
    }

    /**
     * Tests the target's body box, with its origin moved by minus this actor's near-edge offset
     * bounds[0], against this actor's body. With flipped bounds the offset is negative, so the
     * shift goes the other way.
     */
    boolean canReach(Actor target) {
        byte[] box = target.getBodyBox();

        int x = target.posX - (bounds[0] << 8);
        int y = target.posY;

        return intersects(x, y, box);
    }

    /**
     * Damage is skipped entirely while the player is in state 4. Otherwise health drops and hurt
     * is set even if it was already nonzero.
     */
    void hitPlayer(int healthDrop) {
        if (GameState.player.state != 0x4) {
            GameState.player.health -= healthDrop;
            GameState.player.hurt = 1;
        }
    }

    /**
     * Lands only when the player is not in state 4, touches this actor's body, and is not already
     * hurt. The player is then turned to invert unless its variant is 3, and put into state 9. The
     * return value tells the caller the attack landed.
     */
    boolean attackPlayer(boolean invert, int healthDrop) {
        if (GameState.player.state != 0x4 && overlapsBody(GameState.player) && GameState.player.hurt == 0) {
            hitPlayer(healthDrop);

            if (GameState.player.variant != 3) {
                GameState.player.setFlipX(invert);
            }

            GameState.player.setState(0x9, true);

            return true;
        } else {
            return false;
        }
    }

    // raises one of the player's charges, capped at limit
    void adjustPlayerStat(int channel, int change, int limit) {
        // Example: charge 22 with change 5 and limit 25 rises to 27, then is clamped to 25. A
        // charge already at or above the limit ends at the limit.
        if (GameState.player.charges[channel] < limit) {
            GameState.player.charges[channel] += change;
        }

        if (GameState.player.charges[channel] > limit) {
            GameState.player.charges[channel] = limit;
        }
    }

    /**
     * Considers only the actor returned by GameState.findNearestActor, and only when its pixel x
     * satisfies 0 < x - cameraX <= SCREEN_W. The result is true for any such target, even when the
     * spriteId 21 rule skips the damage, so callers end their state either way.
     */
    boolean attackNearby(int healthDecrease) {
        Actor target = GameState.findNearestActor(this);

        if (target != null && (target.posX >> 8) - GameState.cameraX <= GameConstants.SCREEN_W && (target.posX >> 8) - GameState.cameraX > 0) {
            boolean act = true;

            if (target.spriteId == 21 && (target.variant == 5 || Math.abs((target.posX >> 8) - GameState.cameraX) > 192)) {
                act = false;
            } else {
                act = true;
            }

            if (act) {
                // Health drops on every qualifying call, not only when hurt is clear, and applyHit
                // follows each time.
                target.health -= healthDecrease;

                if (target.hurt == 0) {
                    target.hurt = 1;
                }

                GameState.applyHit(target);
            }

            return true;
        } else {
            return false;
        }
    }
}
