package com.slg.j2me.lib.sys;

import com.slg.j2me.game.GameApp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.MainMenuScreen;

/**
 * The frame loop: frame timing, keys into the game's key bits, drawing, pause and exit.
 * Each frame is drawn off screen on the loop's own thread, so the game is never touched by two threads.
 */
public final class Application implements Runnable {

    public static Object midlet;
    public static Display display;
    public static View canvas;

    /** The game shown now. */
    public static Game game;

    public static boolean started = false;
    public static boolean suspended = false;

    /** The last frame's length: in milliseconds, and in 16.16 seconds. */
    public static int frameTime;
    public static int frameMillis;
    public static int frameDelta;

    private static long lastTick;
    private static Image buffer;
    private static Thread loop;

    /** Key events waiting for the loop: key code, and 1 for a press or 0 for a release. */
    private static final int[] keyQueue = new int[64];
    private static int queued = 0;
    private static int releasedKeys = 0;

    private final Runnable startup;

    public Application(MIDlet m, Runnable startup) {
        midlet = m;
        display = Display.getDisplay(m);
        canvas = new View();
        this.startup = startup;
    }

    /** Shows the canvas and starts the frame loop. */
    public final void start() {
        display.setCurrent(canvas);
        loop = new Thread(this);
        loop.start();
    }

    public final void run() {
        Game.screenWidth = canvas.getWidth();
        Game.screenHeight = canvas.getHeight();
        Game.refreshLayout();
        buffer = Image.createImage(Game.screenWidth, Game.screenHeight);
        startup.run();
        resetFrameTimer();
        while (loop != null) {
            long now = System.currentTimeMillis();
            int ms = (int) (now - lastTick);
            // The frame length is kept to 0..200 ms, so a clock jump or a long stall never makes
            // one huge step.
            frameTime = frameMillis = ms < 0 ? 0 : ms > 200 ? 200 : ms;
            // 16.16 seconds: 50 ms gives (50 << 16) / 1000 = 3276.
            frameDelta = (frameTime << 16) / 1000;
            lastTick = now;
            if (!suspended && game != null) {
                step();
            }
            long spent = System.currentTimeMillis() - now;
            try {
                // Aims at 50 ms a frame; a frame that took 45 ms or more still sleeps 5 ms so the
                // UI thread can run.
                Thread.sleep(spent < 45 ? 50 - spent : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: the keys that came, the game's update, the picture. */
    public static final void step() {
        int[] events;
        // The queue is copied under the lock, so the key callbacks on the UI thread never wait for
        // a whole frame.
        synchronized (keyQueue) {
            events = new int[queued];
            System.arraycopy(keyQueue, 0, events, 0, queued);
            queued = 0;
        }
        // The queue holds pairs: key code, then 1 for a press or 0 for a release.
        for (int i = 0; i < events.length; i += 2) {
            int bits = keyBits(events[i]);
            if (events[i + 1] == 1) {
                Game.actionKey = bits;
                Game.inputState |= bits;
                // A press cancels a release of the same keys seen earlier in this frame.
                releasedKeys &= ~bits;
                game.handleKey(events[i]);
            } else {
                // Releases are applied only after the update, so a key pressed and released within
                // one frame is still held for that update.
                releasedKeys |= bits;
            }
        }
        if (GameApp.phase == 0) {
            MainMenuScreen.instance.updateTitleTimer();
        } else {
            game.update();
        }
        // Clearing lastInputState too keeps a released key from counting as newly pressed on the
        // next frame.
        Game.inputState &= ~releasedKeys;
        Game.lastInputState &= ~releasedKeys;
        releasedKeys = 0;
        serviceRepaints();
    }

    /** The game's key bits of a key code. */
    public static final int keyBits(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2: return 1;
            case Canvas.KEY_NUM4: return 2;
            case Canvas.KEY_NUM6: return 4;
            case Canvas.KEY_NUM8: return 8;
            case Canvas.KEY_NUM5: return 0x200;
            case Canvas.KEY_NUM0: return 0x1000;
            case -6: return 0x8000;
            case -7: return 0x10000;
        }
        // Number keys are matched first, so 2, 4, 6 and 8 never reach the game-action mapping;
        // codes with no game action throw and map to 0.
        int action = 0;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case Canvas.UP: return 1;
            case Canvas.LEFT: return 2;
            case Canvas.RIGHT: return 4;
            case Canvas.DOWN: return 8;
            case Canvas.FIRE: return 0x10;
        }
        return 0;
    }

    /** Hands a key press (1) or release (0) to the next frame. */
    public static final void queueKey(int keyCode, int pressed) {
        synchronized (keyQueue) {
            // With the queue full (32 events) further keys are dropped until the next frame
            // empties it.
            if (queued < keyQueue.length) {
                keyQueue[queued++] = keyCode;
                keyQueue[queued++] = pressed;
            }
        }
    }

    /** Draws the game now and puts the frame on the screen. */
    public static final void serviceRepaints() {
        if (buffer == null || game == null) {
            return;
        }
        Graphics g = buffer.getGraphics();
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        game.paint(g);
        canvas.repaint();
        // Waits until the canvas has shown the buffer, so the next frame never draws into it while
        // it is on screen.
        canvas.serviceRepaints();
    }

    /** The next frame counts its time from now. */
    public static final void resetFrameTimer() {
        lastTick = System.currentTimeMillis();
    }

    /** Loading starts: the title waits until it is done. */
    public static final void startLoading() {
        started = false;
        serviceRepaints();
    }

    /** Saves the settings and leaves the application. */
    public static final void exit() {
        // The loop stops after the frame it is in; the settings are saved before the MIDlet ends.
        loop = null;
        GameApp.saveProgress();
        ((MIDlet) midlet).notifyDestroyed();
    }

    /** Frees memory no longer referenced. */
    public static final void collectGarbage() {
        System.gc();
    }

    /** The full-screen canvas: it passes keys on and shows the last frame. */
    public static final class View extends Canvas {

        View() {
            // Full screen is set before the loop reads the canvas size for the screen and the
            // off-screen buffer.
            setFullScreenMode(true);
        }

        protected final void keyPressed(int keyCode) {
            queueKey(keyCode, 1);
        }

        protected final void keyReleased(int keyCode) {
            queueKey(keyCode, 0);
        }

        protected final void paint(Graphics g) {
            if (buffer != null) {
                g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
        }

        protected final void hideNotify() {
            Game.paused = true;
        }

        protected final void showNotify() {
            Game.paused = false;
            Game.refresh();
        }
    }
}
