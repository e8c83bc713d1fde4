/*
 * Keys go in through Play, and the tests assert pixel positions (posX >> 8, posY >> 8), animState,
 * camera and, once, a painted pixel. The animState numbers, as these tests use them, are 7 when
 * standing, 2 when rising, 5 when falling, 6 when hanging at the ledge, 1 when dashing, 3 when
 * attacking, 4 for the special, 10 when aiming and 8 when shooting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The player's jobs on map 1: the start is x 40 on the floor (y 172), the wall at column 15 (x 240,
 * top y 140) and the ledge tile at column 12, row 7.
 */
@RunWith(EmulatorRunner.class)
public class PlayerControlsTest {

    @Test
    public void walkFollowsTheKeysAndStopsAtTheWall() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            Play.press(Canvas.RIGHT);
            Play.frames(10);
            // 10 frames of walking right take x from 40 to 58, and flags[0] stays false while the
            // player faces right.
            assertEquals(58, Play.x());
            assertFalse(GameState.player.flags[0]);
            Play.release(Canvas.RIGHT);
            Play.press(Canvas.LEFT);
            Play.frames(5);
            assertTrue(GameState.player.flags[0]);
            // 5 frames to the left turn the player (flags[0] true) and take it back from 58 to 48.
            assertEquals(48, Play.x());
            Play.release(Canvas.LEFT);
            Play.press(Canvas.RIGHT);
            Play.frames(150);
            // 150 frames are more than enough to reach the wall at x 240; the player stops at 234.
            assertEquals(234, Play.x());
            // moveCamera puts the player 88 px from the left edge, so cameraX is 234 - 88 = 146,
            // which is under the map's right limit here.
            assertEquals(234 - 88, GameState.cameraX);
            Play.release(Canvas.RIGHT);
            Play.frames(1);
            // A single frame after the key is let go the player stands again.
            assertEquals(7, GameState.player.animState);
        }
    }

    @Test
    public void jumpRisesFallsAndLandsOnTheFloorOrOnTheWall() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            Play.tap(Canvas.UP);
            // tap gives two frames, so the jump has already begun rising.
            assertEquals(2, GameState.player.animState);
            Play.frames(18);
            assertEquals(5, GameState.player.animState);
            // Screen y grows downward, so y below 130 means the player rose more than 42 px above
            // the floor at 172.
            assertTrue(Play.y() < 130);
            Play.frames(22);
            assertEquals(7, GameState.player.animState);
            assertEquals(172, Play.y());
            Play.walkTo(Canvas.RIGHT, 234);
            Play.press(Canvas.RIGHT);
            Play.tap(Canvas.UP);
            Play.frames(12);
            Play.release(Canvas.RIGHT);
            Play.frames(30);
            assertEquals(7, GameState.player.animState);
            // Holding right during the jump carries the player over the wall, and it lands on the
            // wall's top y 140.
            assertEquals(140, Play.y());
            Play.walkTo(Canvas.RIGHT, 262);
            // Walking off the wall's far side at x 262 starts a fall with no jump.
            assertEquals(5, GameState.player.animState);
            Play.frames(15);
            assertEquals(172, Play.y());
        }
    }

    @Test
    public void aDoubleTapDashes() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            // A tap followed at once by a second press within a frame or two counts as the double
            // tap.
            Play.tap(Canvas.RIGHT);
            Play.press(Canvas.RIGHT);
            Play.frames(1);
            Play.release(Canvas.RIGHT);
            assertEquals(1, GameState.player.animState);
            int x = Play.x();
            Play.frames(8);
            // The dash covers 32 px in 8 frames and then ends standing.
            assertEquals(x + 32, Play.x());
            assertEquals(7, GameState.player.animState);
        }
    }

    @Test
    public void aJumpBesideTheLedgeHangsThenLetsGoOrWallJumps() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            // At x 186 the player stands just left of ledge column 12, which starts at x 192.
            Play.walkTo(Canvas.RIGHT, 186);
            Play.tap(Canvas.UP);
            Play.frames(3);
            assertEquals(6, GameState.player.animState);
            // Hanging holds the player at y 158, below the ledge's top.
            assertEquals(158, Play.y());
            Play.tap(Canvas.LEFT);
            // LEFT lets go of the ledge and the player falls back to 172.
            assertEquals(5, GameState.player.animState);
            Play.frames(10);
            assertEquals(172, Play.y());
            Play.tap(Canvas.UP);
            Play.frames(3);
            assertEquals(6, GameState.player.animState);
            Play.tap(Canvas.UP);
            // UP while hanging is the wall jump and starts a new rise.
            assertEquals(2, GameState.player.animState);
            Play.frames(40);
            assertEquals(7, GameState.player.animState);
            // It lands on the ledge top, topOffset 12 + row 7 * 16 = 124.
            assertEquals(124, Play.y());
        }
    }

    @Test
    public void attacksSpecialAndTheAimedShot() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            Player2 player = GameState.player;
            int count = GameState.sprites.size();
            Play.tap(Canvas.FIRE);
            assertEquals(3, player.animState);
            // The attack adds three actors, the last with spriteId 26.
            assertEquals(count + 3, GameState.sprites.size());
            assertEquals(26, ((Actor) GameState.sprites.lastElement()).spriteId);
            Play.frames(10);
            Play.tap(Canvas.KEY_POUND);
            // # moves to the next attack, variant 1.
            assertEquals(1, player.variant);
            Play.tap(Canvas.KEY_STAR);
            assertEquals(4, player.animState);
            // The special costs half of full health, 100 to 50.
            assertEquals(50, player.health);
            Play.frames(15);
            // One charge in charges[3] is what the aimed shot needs.
            player.charges[3] = 1;
            Play.tap(Canvas.KEY_POUND);
            Play.tap(Canvas.KEY_POUND);
            // The second # brings the player to aiming in state 10, which paint draws with
            // drawOverlay.
            assertEquals(10, player.animState);
            int[] dot = new int[1];
            // Reads the painted screen at 8 px right of and 16 px above the player's feet, shifted
            // by cameraX, where the aim overlay lies; getRGB returns ARGB, so the alpha byte is
            // masked off.
            Play.screen.getRGB(dot, 0, 1, (player.posX >> 8) + 8 - GameState.cameraX, (player.posY >> 8) - 16, 1, 1);
            assertEquals(0x00FFEA, dot[0] & 0xFFFFFF);
            Play.tap(Canvas.FIRE);
            assertEquals(8, player.animState);
            // The shot uses the charge up.
            assertEquals(0, player.charges[3]);
            Actor shot = (Actor) GameState.sprites.lastElement();
            assertEquals(2, shot.spriteId);
            // The aimed shot is the newest actor, spriteId 2, and flies upward since y grows
            // downward.
            assertTrue(shot.velY < 0);
        }
    }
}
