import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Plays the running game frame by frame. A test holds the canvas's lock, so the game's own loop
 * waits; each frame here is the loop's tick and a paint, which moves the animations on.
 */
class Play {

    static Image screen;

    /** Waits for the game to start and returns its canvas. */
    static GameState canvas() throws InterruptedException {
        while (GameState.player == null) {
            Thread.sleep(20);
        }
        if (screen == null) {
            screen = Image.createImage(176, 220);
        }
        return GMIDlet.canvas;
    }

    static void frames(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            GMIDlet.canvas.tick();
            GMIDlet.canvas.paint(screen.getGraphics());
        }
    }

    /** Presses a game action (Canvas.UP, LEFT, ...) or, for other values, that key code. */
    static void press(int key) {
        GMIDlet.canvas.keyPressed(key < Canvas.KEY_POUND ? GMIDlet.canvas.getKeyCode(key) : key);
    }

    static void release(int key) {
        GMIDlet.canvas.keyReleased(key < Canvas.KEY_POUND ? GMIDlet.canvas.getKeyCode(key) : key);
    }

    static void tap(int key) throws IOException {
        press(key);
        frames(1);
        release(key);
        frames(1);
    }

    /** Holds a key until the player's x passes x. */
    static void walkTo(int key, int x) throws IOException {
        press(key);
        while (key == Canvas.RIGHT ? x() < x : x() > x) {
            frames(1);
        }
        release(key);
        frames(1);
    }

    static int x() {
        return GameState.player.posX >> 8;
    }

    static int y() {
        return GameState.player.posY >> 8;
    }
}
