package unnamed;

import com.slg.j2me.lib.sys.Application;

import java.lang.reflect.Field;

/**
 * Runs the game's frames on the test's thread: the frame loop is stopped once the MIDlet has started, and each
 * step() is one frame of Application.step() lasting one logic step of the game (3072 = 47 ms), so key taps and
 * timers do not depend on the machine's speed. The random numbers are seeded.
 */
public abstract class Play extends Phone {

    /**
     * Digit keys are queued as their character codes, so '0' is 48.
     */
    public static final int KEY_0 = '0';

    public static void takeOver() throws Exception {
        start();
        Field loop = Application.class.getDeclaredField("loop");
        loop.setAccessible(true);
        Thread thread = (Thread) loop.get(null);
        if (thread != null) {
            // The field is cleared first and the join then waits for the thread to end, so step()
            // never runs alongside the loop. If the thread does not end, this hangs.
            loop.set(null, null);
            thread.join();
        }
        // Seeded only once the loop has stopped, so no frame draws a number between the seeding
        // and the test's first step.
        GameScreen.random.setSeed(7);
    }

    public static void step(int n) {
        for (int i = 0; i < n; i++) {
            // The same fixed time is forced on every frame, so a step never depends on the wall
            // clock.
            Application.frameTime = Application.frameMillis = 47;
            Application.frameDelta = 3072;
            Application.step();
        }
    }

    /** Runs frames until the check passes; fails after max frames. */
    public static void stepUntil(Check check, int max) {
        for (int i = 0; !check.ok(); i++) {
            // The check is made before each frame, so a check already true costs no frame; max
            // frames run before the failure.
            if (i == max) {
                throw new AssertionError("not reached in " + max + " frames");
            }
            step(1);
        }
    }

    public static void down(int key) {
        Application.queueKey(key, 1);
    }

    public static void up(int key) {
        Application.queueKey(key, 0);
    }

    /** A key held down through n frames. */
    public static void keep(int key, int n) {
        down(key);
        // The key is down through n - 1 frames and seen released in the nth, so n is at least 1.
        step(n - 1);
        up(key);
        step(1);
    }

    /** A key pressed and released within a frame, once the menu's slide-in is over; then an idle frame. */
    public static void tap(int key) {
        stepUntil(new Check() { public boolean ok() { return !(Application.game instanceof Fonts) || Fonts.screenMode == 1; } }, 200);
        // Both are queued before the frame, so one step sees both the press and the release.
        down(key);
        up(key);
        step(2);
    }

    public static void tap(int key, int times) {
        for (int i = 0; i < times; i++) {
            tap(key);
        }
    }

    /** From the title to the main menu with sound off. */
    public static void menu() throws Exception {
        takeOver();
        tap(FIRE);
        tap(SOFT_RIGHT);
        stepUntil(new Check() { public boolean ok() { return MainMenuScreen.instance.currentScreen == MainMenuScreen.mainMenu; } }, 100);
    }

    /** From the main menu: PLAY, then FREE FISHING (0) or TOURNAMENT (1), then the page about it. */
    public static void play(int mode) {
        tap(FIRE);
        // Gives up after three downs, so a mode the menu lacks does not loop for ever.
        for (int i = 0; i < 3 && MainMenuScreen.optionsMenu.selectedIndex != 1 + mode; i++) {
            tap(DOWN);
        }
        tap(FIRE);
        tap(FIRE);
    }

    /** On the map from the start: straight up to the spot at (160, 148), letting the boat coast to a stop. */
    public static void toSpot() {
        down(UP);
        // Positions are shifted left by 16, so this is y 165. The key is let go short of the spot
        // so that the coasting carries the boat on.
        stepUntil(new Check() { public boolean ok() { return GameScreen.cursorY <= 165 << 16; } }, 400);
        up(UP);
        step(150);
    }

    /** At a spot: casts, brings the fish to the lure (a bite would otherwise take its time) and strikes when one bites. */
    public static void hook() {
        bite();
        tap(DOWN);
    }

    /** At a spot: casts and brings the fish to the lure until one bites. */
    public static void bite() {
        tap(FIRE);
        stepUntil(new Check() { public boolean ok() { return GameScreen.state == 2; } }, 100);
        EnemyManager fish = GameScreen.instance.fish;
        // Every fish is put still on the lure, so that one bites within the 50 frames allowed
        // below.
        for (int i = 0; i < fish.states.length; i++) {
            fish.kinds[i] = 2; // a small fish, the kind that takes a worm
            fish.weights[i] = EnemyManager.randomWeight(2);
            fish.positions[i][0] = GameScreen.position[0];
            fish.positions[i][1] = GameScreen.position[1];
            fish.velocities[i][0] = fish.velocities[i][1] = 0;
        }
        stepUntil(new Check() { public boolean ok() { return EnemyManager.engaged; } }, 50);
    }
}
