package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator, headless with record stores in memory, as its Headless launcher does,
 * and presses keys on it. Each test class runs in a JVM of its own.
 */
public abstract class Phone {

    /**
     * Negative codes for the arrow, fire and soft keys; digit keys are queued as their characters,
     * as Play.KEY_0 is.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static void start() throws Exception {
        // Only the first call boots the emulator. Later tests in the same JVM reuse the running
        // MIDlet and whatever state earlier tests left.
        if (GameApp.instance == null) {
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
                    "--propertiesjad", "fishing.jad", "com.slg.j2me.game.GameApp" });
        }
        until(new Check() { public boolean ok() { return Application.started; } });
    }

    /** Presses and releases a key once the menu's slide-in is over, then lets a few frames pass. */
    public static void press(int keyCode) throws Exception {
        // While a Fonts game runs, this waits for screenMode 1; any other game gets the key at
        // once.
        until(new Check() { public boolean ok() { return !(Application.game instanceof Fonts) || Fonts.screenMode == 1; } });
        Application.queueKey(keyCode, 1);
        Application.queueKey(keyCode, 0);
        settle();
        frames(4);
    }

    /** Waits until the frame loop (if it runs) has taken the queued keys and ended that frame, which may stall on sound. */
    public static void settle() throws Exception {
        final java.lang.reflect.Field queued = Application.class.getDeclaredField("queued");
        final java.lang.reflect.Field loop = Application.class.getDeclaredField("loop");
        queued.setAccessible(true);
        loop.setAccessible(true);
        until(new Check() { public boolean ok() {
            try {
                Thread t = (Thread) loop.get(null);
                // A null loop means the frame loop was stopped, as Play.takeOver does, so there is
                // nothing to wait for. Otherwise an empty queue and a timed wait are taken to mean
                // the loop is sleeping between frames.
                return t == null || queued.getInt(null) == 0 && t.getState() == Thread.State.TIMED_WAITING;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        } });
    }

    public static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Holds a key down for the given time. */
    public static void hold(int keyCode, int millis) throws Exception {
        Application.queueKey(keyCode, 1);
        Thread.sleep(millis);
        Application.queueKey(keyCode, 0);
        frames(2);
    }

    public static void frames(int n) throws Exception {
        // A plain sleep of 45 ms a frame; nothing checks that the frames ran.
        Thread.sleep(45L * n);
    }

    public interface Check {
        boolean ok();
    }

    /** Waits up to ten seconds for a check to pass. */
    public static void until(Check check) throws Exception {
        // Polls every 20 ms. An exception thrown by the check ends the wait at once.
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The text given to a page (Cursor keeps it private, so it is read by reflection). */
    public static String text(Cursor page) throws Exception {
        java.lang.reflect.Field runs = Cursor.class.getDeclaredField("runTexts");
        runs.setAccessible(true);
        return runs.get(page).toString();
    }

    /** From the title to the main menu, answering the sound prompt. */
    public static void toMainMenu(boolean sound) throws Exception {
        start();
        press(FIRE);
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        until(new Check() { public boolean ok() { return MainMenuScreen.instance.currentScreen == MainMenuScreen.mainMenu; } });
    }
}
