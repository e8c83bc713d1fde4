/*
 * The first test watches the emulator's own game thread start with no lock held, since the loop
 * has to run by itself; the second feeds a hand-built stream to SpriteData.load and checks what it
 * reads and how an Actor steps through a long animation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest {

    @Test
    public void gameStartsOnItsFirstMapWithThePlayerOnTheFloor() throws Exception {
        // Both waits below share a 10 second deadline, so a game that does not start or stalls
        // fails rather than hangs.
        long deadline = System.currentTimeMillis() + 10000;
        // fps only leaves 0 after tick has called updateFps, so this waits for real frames and not
        // only for load.
        while (GameState.player == null || ImageRenderer.fps == 0) {
            assertTrue("the game did not start", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        // The sheet for the first sprite data file was loaded into its image slot.
        assertNotNull(ImageRenderer.images[GameState.actorDefs[0].imageSlot]);
        assertEquals(0, GameState.mapIndex);
        Player2 player = GameState.player;
        int feetRow = ((player.posY >> 8) - GameState.topOffset) / 16;
        // startMap places the player's feet on a row boundary: posY minus topOffset is a multiple
        // of 16.
        assertEquals(0, ((player.posY >> 8) - GameState.topOffset) % 16);
        // feetRow is then the cell just below the feet, which must have collision type 2.
        assertEquals(2, ImageRenderer.getCollisionType((player.posX >> 8) / 16, feetRow));
        long time = GameState.timeMillis;
        // timeMillis is written at the start of each tick, so a change proves frames keep coming.
        while (GameState.timeMillis == time) {
            assertTrue("frames stopped", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    /**
     * One frame with a command and both box blocks, then one animation with 130 steps, the last one
     * frame 0 for 7 ticks, read from a stream that gives one byte a call.
     */
    @Test
    public void spriteDataReadsAStreamThatGivesOneByteAtATimeAndLongAnimations() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0, 0, 1, 0, 0, 0, 0, 0, 8, 0, 8, 0, 1, 1, 3});
        out.write(new byte[] {0, 1, 2, 3, 1, 2, 3, 4, 5, 6, 7, 8});
        // 130 does not fit a signed byte, so the cast stores it as negative and the count has to
        // be read back unsigned to give 130 steps.
        out.write(new byte[] {0, 1, (byte) 130});
        for (int i = 0; i < 129; i++) {
            out.write(new byte[] {0, 1});
        }
        out.write(new byte[] {0, 7, 1, 0, 9});
        SpriteData data = new SpriteData();
        data.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray()) {
            public int read(byte[] buffer, int offset, int length) {
                // Each read returns at most one byte, so load must keep reading until every field
                // is filled and must not take one read as a whole block.
                return super.read(buffer, offset, Math.min(length, 1));
            }
        }));
        assertEquals(3, data.frameCommands[0][3]);
        assertEquals(8, data.frameBoxes[7]);
        // Step 129, the last one, is frame 0 lasting 7 ticks, read correctly even though its index
        // is over 127.
        assertEquals(0, data.getFrame(0, 129));
        assertEquals(7, data.getDuration(0, 129));
        assertEquals(9, data.motionValues[0]);
        Actor actor = new Actor();
        actor.spriteDef = data;
        actor.setState(0, false);
        actor.advanceFrame(129);
        // advanceFrame reaches the last step with subFrame 129 and does not end the animation
        // there.
        assertEquals(129, actor.subFrame);
        assertFalse(actor.finished);
    }
}
