/*
 * Every test holds the canvas's lock, so the emulator's game loop waits and only Play.frames moves
 * the game, and each one calls startMap(1) first because sprites and the player are statics shared
 * with the other tests. find is the lookup the tests use to get hold of the map's enemies and
 * pickups.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Enemies, shots and pickups on map 1, which places one enemy of each kind and the pickups 13, 11
 * and 12 above x 88, 120 and 152.
 */
@RunWith(EmulatorRunner.class)
public class EnemiesTest {

    /**
     * Scans GameState.sprites in order and returns the first actor matching both typeIndex and
     * spriteId, or null; for an enemy, spriteId is the state byte that startMap read from the map.
     */
    static Actor find(int typeIndex, int spriteId) {
        for (int i = 0; i < GameState.sprites.size(); i++) {
            Actor actor = (Actor) GameState.sprites.elementAt(i);
            if (actor.typeIndex == typeIndex && actor.spriteId == spriteId) {
                return actor;
            }
        }
        return null;
    }

    @Test
    public void shotsHurtTheNearestEnemyUntilItDiesAndLeaves() throws Exception {
        // Holding this lock keeps the game thread out of tick and paint, so the frames below are
        // the only ones run.
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            Actor charger = find(1, 10);
            // Walks backwards so that removing index i does not shift the next actor to be
            // checked; pickups (typeIndex 2) are kept.
            for (int i = GameState.sprites.size() - 1; i >= 0; i--) {
                Actor actor = (Actor) GameState.sprites.elementAt(i);
                if (actor.typeIndex == 1 && actor != charger) {
                    GameState.sprites.removeElementAt(i);
                }
            }
            // Puts the player at x 1100, keeping its floor y, which the test takes as near the
            // charger.
            GameState.player.setPosition(1100, Play.y());
            Play.tap(Canvas.FIRE);
            Play.frames(10);
            // One shot, given 10 frames to fly and land, leaves the charger at 30 health.
            assertEquals(30, charger.health);
            Play.tap(Canvas.FIRE);
            // tap runs two frames, so the second shot has already emptied its health and applyHit
            // has set the death state 17.
            assertEquals(17, charger.animState);
            Play.frames(20);
            // Within 20 frames the dead charger has taken itself out of sprites.
            assertFalse(GameState.sprites.contains(charger));
        }
    }

    @Test
    public void theFlyerTouchingThePlayerTakesHealth() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            Actor flyer = find(1, 0);
            // Bounded at 600 frames so that a flyer that never reaches the player fails the assert
            // instead of hanging the run.
            for (int i = 0; i < 600 && GameState.player.health == 100; i++) {
                Play.frames(1);
            }
            // A single touch takes 50, leaves hurt running and puts the flyer in state 20.
            assertEquals(50, GameState.player.health);
            assertTrue(GameState.player.hurt > 0);
            assertEquals(20, flyer.animState);
        }
    }

    @Test
    public void pickupsFallAndRaiseTheirChargesUpToTheCap() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            Play.frames(45);
            // After 45 frames pickup 13 has fallen to y 172, the floor line the player stands on.
            assertEquals(172, find(2, 13).posY >> 8);
            Player2 player = GameState.player;
            // charges[1] starts at 25 so that its raise is cut at 30; the other two start at 0 to
            // show the full raises of 3 and 5.
            player.charges[1] = 25;
            player.charges[2] = 0;
            player.charges[3] = 0;
            // Walking right past x 160 runs through all three pickups at x 88, 120 and 152.
            Play.walkTo(Canvas.RIGHT, 160);
            assertEquals(30, player.charges[1]);
            assertEquals(3, player.charges[2]);
            assertEquals(5, player.charges[3]);
            Play.frames(10);
            // The collected pickup 11 leaves sprites within 10 frames.
            assertEquals(null, find(2, 11));
        }
    }

    @Test
    public void onlyTheNearestEnemyIsFoundAndOnlyAnEnemyWithoutHealthDies() throws Exception {
        synchronized (Play.canvas()) {
            GameState.startMap(1);
            Actor item = find(2, 13);
            Actor flyer = find(1, 0);
            // Only enemies count as targets, and the flyer is the one closest to pickup 13.
            assertSame(flyer, GameState.findNearestActor(item));
            flyer.health = 10;
            GameState.applyHit(flyer);
            // applyHit returns early while health is above 0, so the flyer keeps state 0.
            assertEquals(0, flyer.animState);
            flyer.health = 0;
            GameState.applyHit(flyer);
            assertEquals(17, flyer.animState);
            Play.frames(3);
            GameState.applyHit(flyer);
            // applyHit skips an enemy already in state 17, so the ticks counted in frameTimer
            // since the death began stay.
            assertTrue("a second hit restarted the death", flyer.frameTimer > 0);
            for (int i = GameState.sprites.size() - 1; i >= 0; i--) {
                if (((Actor) GameState.sprites.elementAt(i)).typeIndex == 1) {
                    GameState.sprites.removeElementAt(i);
                }
            }
            // With every enemy gone, findNearestActor returns null, because the remaining pickups
            // never qualify.
            assertNull(GameState.findNearestActor(item));
        }
    }
}
