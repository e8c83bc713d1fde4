/*
 * The helpers at the top are shared checks: framesUntilDead waits for the dying state 12 and then
 * runs enough frames for the map to start again, and assertMapStartedAgain compares the game with
 * a fresh start of map 1. Each test holds the canvas's lock and drives frames through Play, so the
 * game thread does not interfere.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Death, the training world 22 on map 0, and the boss at the end of map 1.
 */
@RunWith(EmulatorRunner.class)
public class LevelTest {

    /**
     * A fresh map 1 is world 1 with the player standing in state 7 at full health on x 40 (start
     * column 2, 2 * 16 + 8) and y 172. sprites must hold as many actors as right after startMap,
     * since startMap empties the list before adding the map's own.
     */
    static void assertMapStartedAgain(int sprites) {
        assertEquals(1, GameState.worldId);
        assertEquals(7, GameState.player.animState);
        assertEquals(100, GameState.player.health);
        assertEquals(40, Play.x());
        assertEquals(172, Play.y());
        assertEquals(sprites, GameState.sprites.size());
    }

    static void framesUntilDead() throws IOException {
        // At most 100 frames are waited for state 12, so a death that never comes fails the next
        // assert.
        for (int i = 0; i < 100 && GameState.player.animState != 12; i++) {
            Play.frames(1);
        }
        assertEquals(12, GameState.player.animState);
        // 22 frames after state 12 begins, the map has started again.
        Play.frames(22);
    }

    @Test
    public void noHealthOrAFallIntoTheGapStartsTheMapAgain() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            int sprites = GameState.sprites.size();
            Play.walkTo(Canvas.RIGHT, 100);
            // Health set to 0 by hand is enough to start the death.
            GameState.player.health = 0;
            framesUntilDead();
            assertMapStartedAgain(sprites);
            // From x 330, holding right walks the player off into the gap, and the fall kills it
            // like empty health.
            GameState.player.setPosition(330, 172);
            Play.press(Canvas.RIGHT);
            framesUntilDead();
            // The key is released only after the restart, so a held key must not keep the new
            // map's player from standing still.
            Play.release(Canvas.RIGHT);
            assertMapStartedAgain(sprites);
        }
    }

    @Test
    public void worldTwentyTwoOpensEachActionInItsTurn() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(0);
            assertEquals(22, GameState.worldId);
            // startMap sets powerLevel back to 1, so HINTS[0] is the hint shown.
            assertEquals(1, GameState.powerLevel);
            Play.press(Canvas.LEFT);
            Play.frames(5);
            Play.release(Canvas.LEFT);
            // Step 1 has opened only walking right, so holding left leaves x at 40 and powerLevel
            // unchanged.
            assertEquals(40, Play.x());
            assertEquals(1, GameState.powerLevel);
            Play.press(Canvas.RIGHT);
            Play.frames(5);
            Play.release(Canvas.RIGHT);
            assertTrue(Play.x() > 40);
            // stepDone case 1 wants animState 0 facing right (flags[0] false), so walking right
            // moves on to step 2.
            assertEquals(2, GameState.powerLevel);
            Play.frames(2);
            Play.tap(Canvas.UP);
            // At step 2 the jump is not open yet, so UP leaves the player standing in state 7.
            assertEquals(7, GameState.player.animState);
            GameState.powerLevel = 10;
            GameState.player.variant = 3;
            GameState.player.setState(10, true);
            // Step 10 is done when variant is back at 0; from aiming in state 10, # clears it,
            // powerLevel reaches 11 and tick calls startMap(1).
            Play.tap(Canvas.KEY_POUND);
            assertEquals(1, GameState.mapIndex);
            assertEquals(1, GameState.worldId);
        }
    }

    @Test
    public void theBossComesTalksFightsWalksOffAndTheLevelEnds() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            Actor boss = EnemiesTest.find(1, 21);
            // Only the boss is left in sprites, so no other enemy can take a shot or hurt the
            // player.
            GameState.sprites.removeAllElements();
            GameState.sprites.addElement(boss);
            GameState.player.setPosition(1360, 172);
            Play.press(Canvas.RIGHT);
            for (int i = 0; i < 40 && GameState.dialogState == 0; i++) {
                Play.frames(1);
            }
            Play.release(Canvas.RIGHT);
            // tick sets dialogState 6 once the boss's left edge, posX plus bounds[0], comes to
            // within screen width of cameraX.
            assertEquals(6, GameState.dialogState);
            int x = boss.posX;
            Play.frames(10);
            assertEquals(3, GameState.dialogState);
            // During state 6 the boss walks left toward the player and stops within 88 px, and
            // dialogState turns to 3, the line that waits for FIRE.
            assertTrue(boss.posX < x);
            assertTrue((boss.posX - GameState.player.posX) >> 8 < 88);
            Play.tap(Canvas.FIRE);
            // In state 3 the first frame with FIRE down sets dialogState 1, the fight, and the
            // boss moves to state 18.
            assertEquals(1, GameState.dialogState);
            assertEquals(18, boss.animState);
            Play.frames(10);
            boss.health = 10;
            // With health set to 10, one hit takes it to 0; applyHit in dialogState 1 moves to 2
            // and sends the boss off in state 21.
            Play.tap(Canvas.FIRE);
            assertEquals(2, GameState.dialogState);
            assertEquals(21, boss.animState);
            Play.frames(60);
            // Within 60 frames the walk-off ends in dialogState 4, "LEVEL CLEAR", while map 1
            // stays loaded.
            assertEquals(4, GameState.dialogState);
            assertEquals(1, GameState.mapIndex);
            Play.frames(15);
            assertFalse(GameState.sprites.contains(boss));
            GameState.stageTimer = 1;
            // lastSecond 0 makes the next frame see a new second, and stageTimer 1 then falls to
            // 0, so tick returns to map 0, world 22.
            GameState.lastSecond = 0;
            Play.frames(1);
            assertEquals(0, GameState.mapIndex);
            assertEquals(22, GameState.worldId);
        }
    }
}
