/*
 * Starts the game from the constructor: it keeps this MIDlet in instance, makes a full-screen
 * GameState the current display and runs it on a new thread. exitGame ends the MIDlet and clears
 * instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet {

    public static GMIDlet instance;
    public static GameState canvas = null;

    public GMIDlet() {
        instance = this;
        canvas = new GameState();
        canvas.setFullScreenMode(true);
        Display.getDisplay(instance).setCurrent(canvas);
        new Thread(canvas).start();
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
