package com.slg.j2me.game;

import com.slg.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.FishingScreen;
import unnamed.Game;
import unnamed.MainMenuScreen;
import unnamed.Screen;
import unnamed.StringTable;

/**
 * The MIDlet: starts the menu, switches between the menu and the fishing game, and keeps progress in record stores.
 */
public class GameApp extends MIDlet implements Runnable {

    public static GameApp instance;

    /** 0 while the title shows, 1 after it. */
    public static int phase = 0;

    public static MainMenuScreen menu;
    public static FishingScreen fishing;

    private static Game nextScreen;
    private int level = 0;

    /** The last picture scaled by drawScaledImage, its source, and the pan position (16.16). */
    private Image scaledImage;
    private Image scaledSource;
    private int panX = 0;
    private int panStep = 0;

    public GameApp() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after every pauseApp, so the Application and its frame loop are only
        // built on the first call; later calls just clear the suspended flag.
        if (Application.canvas == null) {
            new Application(this, this).start();
        }
        Application.suspended = false;
    }

    protected void pauseApp() {
        Application.suspended = true;
    }

    protected void destroyApp(boolean unconditional) {
        saveProgress();
    }

    /** Start-up, on the frame loop's thread: the menu, its resources, the game, the settings, the title. */
    public void run() {
        // The menu must exist before loadSettings, which hands the saved bytes to menu.loadState.
        menu = new MainMenuScreen();
        Application.game = menu;
        loadSettings();
        menu.loadResources();
        fishing = new FishingScreen();
        menu.onHide();
        // The last start-up step: the flag is only set once the menu, its resources and the
        // fishing game are all built.
        Application.started = true;
    }

    /** 1 shows the menu; 2 starts the fishing game at the level from selectLevel. */
    public static final void setState(int state) {
        if (state == 2) {
            // The level comes from the last selectLevel call, and is 0 if there was none; it is
            // started before the switch so the game is ready when first shown.
            fishing.startLevel(instance.level);
            nextScreen = fishing;
        } else {
            nextScreen = menu;
        }
        changeScreen();
    }

    public final void selectLevel(int level) {
        this.level = level;
    }

    /** Back to the menu from the game. */
    public static final void resume() {
        setState(1);
    }

    public static final void setNextScreen(Game game) {
        nextScreen = game;
    }

    /** Shows the game set by setNextScreen: the menu gives way, or comes back. */
    public static final void changeScreen() {
        Game game = nextScreen;
        // Asking for the game already shown does nothing, so repeated setState(1) calls are
        // harmless.
        if (game == null || game == Application.game) {
            return;
        }
        if (game == menu) {
            // The fishing game's resources are let go before the menu comes back.
            fishing.releaseResources();
            Application.game = menu;
            menu.resetToMenu();
        } else {
            menu.onShow();
            Application.game = game;
            fishing.loadForState();
        }
        Game.refresh();
        // Switching may take long; without this reset that time would count as the next frame's
        // length, though the loop caps a frame at 200 ms.
        Application.resetFrameTimer();
    }

    /** Shows the menu with the given screen. */
    public static final void showScreen(Screen screen) {
        setState(1);
        menu.switchTo(screen);
    }

    /** Reads record store slot n into the game; a missing slot leaves it as it is. */
    public static final void loadSlot(int slot) {
        // Each slot is its own record store, named "slot" plus the number, such as "slot0".
        byte[] data = read("slot" + slot);
        if (data != null) {
            try {
                fishing.loadState(new DataInputStream(new ByteArrayInputStream(data)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Writes the game into record store slot n. */
    public static final void recordProgress(int slot) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        fishing.saveState(new DataOutputStream(bytes));
        write("slot" + slot, bytes.toByteArray());
    }

    /** Writes the settings: the language, then the menu's own. */
    public static final void saveProgress() {
        // Before run() has built the menu there is nothing to save, and the stored settings stay
        // as they are.
        if (menu == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // loadSettings reads in the same order: an int for the language, then the menu's data.
            out.writeInt(StringTable.language);
            menu.saveState(out);
            write("settings", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadSettings() {
        byte[] data = read("settings");
        try {
            DataInputStream in = data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
            // With no stored settings the language is 0 and the menu keeps its own defaults.
            StringTable.setLanguage(in == null ? 0 : in.readInt());
            if (in != null) {
                menu.loadState(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] read(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Each store holds one record, and the first record added to a store gets id 1.
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            // A store that does not exist yet fails to open with createIfNecessary false, and
            // reads as null.
            return null;
        }
    }

    private static void write(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // The first write adds record 1; later writes overwrite it, so the store never
                // grows.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a picture enlarged by scale (16.16), slowly panning across it by speed (16.16 pixels a frame) and back.
     */
    public final void drawScaledImage(Graphics g, Image image, int x, int y, int anchor, int scale, int speed) {
        if (image != scaledSource) {
            int w = image.getWidth();
            int h = image.getHeight();
            // The size is scaled in 16.16: a picture 100 wide at scale 0x18000 (1.5) becomes 150
            // wide.
            int sw = (int) ((long) w * scale >> 16);
            int sh = (int) ((long) h * scale >> 16);
            int[] src = new int[w * h];
            int[] dst = new int[sw * sh];
            image.getRGB(src, 0, w, 0, 0, w, h);
            for (int j = 0; j < sh; j++) {
                for (int i = 0; i < sw; i++) {
                    // Nearest-neighbour sampling: target column 149 of 150 reads source column 149
                    // * 100 / 150 = 99, always inside the source.
                    dst[j * sw + i] = src[(j * h / sh) * w + i * w / sw];
                }
            }
            scaledImage = Image.createRGBImage(dst, sw, sh, true);
            scaledSource = image;
            // A new picture starts its pan at the left edge, moving right by speed.
            panX = 0;
            panStep = speed;
        }
        // How many pixels the enlarged picture is wider than the window it is shown in.
        int room = scaledImage.getWidth() - image.getWidth();
        panX += panStep;
        // On passing either end the pan reverses and steps back twice, ending as far inside as it
        // overshot; for example old 0x10000 with step 0x8000 gives 0x18000, then 0x8000.
        if (panX < 0 || panX >> 16 > room) {
            panStep = -panStep;
            panX += panStep << 1;
        }
        // Only a window the size of the source picture shows; the clip is set back to the full
        // screen afterwards.
        g.setClip(x, y, image.getWidth(), image.getHeight());
        g.drawImage(scaledImage, x - (panX >> 16), y, anchor | Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /** Frees the pictures the game no longer shows. */
    public final void releaseResources() {
        Application.collectGarbage();
    }
}
