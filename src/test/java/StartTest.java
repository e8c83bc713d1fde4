import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest {

    @Test
    public void gameStartsOnItsFirstMapWithThePlayerOnTheFloor() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (GameState.player == null || ImageRenderer.fps == 0) {
            assertTrue("the game did not start", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
        assertNotNull(ImageRenderer.images[GameState.actorDefs[0].state]);
        assertEquals(0, GameState.mapIndex);
        Player2 player = GameState.player;
        int feetRow = ((player.posY >> 8) - GameState.topOffset) / 16;
        assertEquals(0, ((player.posY >> 8) - GameState.topOffset) % 16);
        assertEquals(2, ImageRenderer.getCollisionType((player.posX >> 8) / 16, feetRow));
        long time = GameState.timeMillis;
        Thread.sleep(200);
        assertTrue("frames stopped", GameState.timeMillis > time);
    }
}
