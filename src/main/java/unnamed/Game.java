package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the games the application shows: screen size and scaling, key bits and pause state.
 */
public abstract class Game {

    /** Screen size and its halves, in pixels. */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int halfWidth = 120;
    public static int halfHeight = 160;

    /** The view rectangle. */
    public static Bounds viewOffset = new Bounds();

    /** Key bits down now, at the last sync, and of the key just pressed. */
    public static int inputState;
    public static int lastInputState;
    public static int actionKey;

    /** True while the application is hidden. */
    public static boolean paused = false;

    /** Scrolling speed factor, 16.16. */
    public static int scrollSpeed = 65536;

    /** Ready to be shown. */
    public boolean ready = false;

    public Game(boolean ready) {
        this.ready = ready;
    }

    /** Scales a length laid out for a 320 pixel high screen. */
    public static final int scale(int v) {
        return v * screenHeight / 320;
    }

    /** Scales a length laid out for a 240 pixel wide screen. */
    public static final int scaleX(int v) {
        return v * screenWidth / 240;
    }

    /** Scales a bar size by the smaller of both scales. */
    public static final int scaleBar(int v) {
        return scaleX(v) < scale(v) ? scaleX(v) : scale(v);
    }

    /** The next frame is drawn anew from a full clip, with no key held over. */
    public static final void refresh() {
        SpriteSheet.clipPending = true;
        consumeInput();
    }

    /** Reads the screen size and lays out the view rectangle again. */
    public static final void refreshLayout() {
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        viewOffset.x = 0;
        viewOffset.y = 0;
        viewOffset.width = (short) screenWidth;
        viewOffset.height = (short) screenHeight;
        refresh();
    }

    /** A fish bites: the phone vibrates when vibration is on. */
    public static final void onBite() {
        if (MainMenuScreen.vibrateOn && Application.display != null) {
            Application.display.vibrate(300);
        }
    }

    /** Keys down now are no longer new. */
    public static final void consumeInput() {
        lastInputState = inputState;
    }

    /** Shows the given game. */
    public static final void setRenderer(Drawable drawable) {
        GameApp.setNextScreen((Game) drawable);
        GameApp.changeScreen();
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void handleKey(int keyCode) {
    }

    public void handlePointer(int n) {
    }

    public void saveState(DataOutputStream out) {
    }

    public void loadState(DataInputStream in) throws IOException {
    }

    /** An item of a menu this game owns was chosen. */
    public void onItemSelected(Screen screen, Item item) {
    }

    /** A screen of this game was shown. */
    public void onScreenChanged(Screen screen) {
    }
}
