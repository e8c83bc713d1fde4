import java.io.File;

import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator: the emulator starts GMIDlet without a window and loads
 * the game's classes and the tests' itself, as it does for the game, so the test class shares the
 * running game's statics. A test that holds the canvas's lock has the game loop wait for it.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

    public EmulatorRunner(Class<?> test) throws Exception {
        super(load(test));
    }

    static synchronized Class<?> load(Class<?> test) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclasspath",
                    "target/classes" + File.pathSeparator + "target/test-classes", "GMIDlet"});
        }
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // JUnit finds tests by its own @Test class, so the emulator must not load a copy.
        loader.disableClassPreporcessing(Test.class);
        return loader.loadClass(test.getName());
    }
}
