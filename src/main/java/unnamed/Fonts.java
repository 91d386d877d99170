package unnamed;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu framework: the shown screen and a back stack, key handling, yes/no prompts,
 * soft-key hints, the slide-in of menu items and the background.
 */
public abstract class Fonts extends Game {

    /** The two fonts (loaded by the menu) and the menu's shared pictures. */
    public static BitmapFont displayFont;
    public static BitmapFont gameFont;
    public static SpriteSheet buttonImage;
    public static SpriteSheet buttonIconImage;

    /** Soft-key icons 0/1 (2 back), in-game icons 4/5, up/down arrows 7/8. */
    public static SpriteSheet sprites;

    public static boolean hasTouch = false;

    /** The prompt page, and its right soft-key command (-1: a single answer). */
    public static Cursor promptScreen;
    public static int promptResult = -1;

    /** 1 when no transition runs, 0 while the items slide. */
    public static int screenMode = 1;

    /** The screen to show when the menu starts again (restartGame). */
    public static Screen nextScreen;

    public int buttonHeight = 0;

    /** Fill colour behind everything, -1 for none. */
    public int backgroundColor = 0;
    public Image backgroundImage;

    /** Soft keys offered: 1 back (right), 2 select (left), 4 any key. */
    public int softKeyMask = 0;

    public Screen currentScreen;

    private Vector backStack = new Vector();

    /** The prompt's left soft-key command, whether it closes before its command runs, and a count of prompts shown. */
    private int promptYes;
    private boolean promptClosesFirst;
    private int promptCount;

    /** The key pressed since the last frame, passed to the screen on the next update (MIN_VALUE: none). */
    private int pendingKey = Integer.MIN_VALUE;

    /** Items sliding in or out: home x, flags (1 from the left, 32 out), delay and duration in ms. */
    private Vector placed = new Vector();
    private int[] placeX = new int[16];
    private int[] placeFlags = new int[16];
    private int[] placeDelay = new int[16];
    private int[] placeTime = new int[16];
    private int transitionTime, transitionEnd, transitionMode = 1;

    public Fonts() {
        super(false);
    }

    public void handleKey(int keyCode) {
        super.handleKey(keyCode);
        handleKeyPress(keyCode);
    }

    public void update() {
        updateScreen();
    }

    public void paint(Graphics g) {
        paintScreen(g);
    }

    /** Opens a menu as the root: the back stack is emptied. */
    public final void openMenu(Screen screen) {
        backStack.removeAllElements();
        currentScreen = null;
        switchTo(screen);
    }

    /** Shows a screen; the one shown before (unless a prompt) goes on the back stack. */
    public final void switchTo(Screen screen) {
        if (currentScreen != null && currentScreen != promptScreen && currentScreen != screen) {
            backStack.addElement(currentScreen);
        }

        show(screen);
    }

    /** Back to the previous screen, keeping the settings; at the bottom of the stack nothing happens. */
    public final void goBack() {
        GameApp.saveProgress();
        if (!backStack.isEmpty()) {
            Screen screen = (Screen) backStack.lastElement();
            backStack.removeElementAt(backStack.size() - 1);
            show(screen);
        }
    }

    private void show(Screen screen) {
        if (screen instanceof FocusMenu && ( (FocusMenu) screen ).owner == null) {
            ( (FocusMenu) screen ).owner = this;
        }

        currentScreen = screen;
        screen.onShow();
        onScreenChanged(screen);
        screen.refresh();
        layoutList(0);
    }

    /** The menu starts again from its root, then shows nextScreen if set. */
    public final void restartGame() {
        Screen root = backStack.isEmpty() ? currentScreen : (Screen) backStack.firstElement();

        if (root != null) {
            openMenu(root);
        }

        if (nextScreen != null) {
            switchTo(nextScreen);
            nextScreen = null;
        }
    }

    /**
     * Shows a prompt: fire or the left soft key raises onCommand(yesCommand), the right soft key
     * onCommand(noCommand) unless it is -1. With closeFirst the prompt goes back to the screen
     * beneath before the command runs; without, the command runs with the prompt still shown (so
     * it can chain another prompt) and the prompt goes back afterwards if nothing replaced it.
     */
    public final void showDialog(String text, int yesCommand, int noCommand, boolean closeFirst) {
        if (promptScreen == null) {
            promptScreen = new Cursor();
            promptScreen.bounds.x = 8;
            promptScreen.bounds.width = (short) ( screenWidth - 16 );
            promptScreen.bounds.y = (short) ( screenHeight / 3 );
            promptScreen.bounds.height = (short) ( screenHeight / 2 );
        }

        promptYes = yesCommand;
        promptResult = noCommand;
        promptClosesFirst = closeFirst;
        promptCount++;
        promptScreen.clearText();
        promptScreen.appendText(gameFont, text);
        switchTo(promptScreen);
    }

    private void answer(int command) {
        int count = promptCount;

        if (promptClosesFirst) {
            goBack();
        }

        onCommand(command);

        if (!promptClosesFirst && currentScreen == promptScreen && count == promptCount) {
            goBack();
        }
    }

    /** Takes a key press; the current screen gets it on the next update. */
    public void handleKeyPress(int keyCode) {
        pendingKey = keyCode;
    }

    /** A command raised by a prompt. */
    public void onCommand(int command) {
    }

    /** Starts laying out the current screen's items; subclasses place them (placeItem, setScrollRange). */
    public void layoutList(int command) {
        placed.removeAllElements();
        transitionTime = transitionEnd = 0;
        screenMode = transitionMode = 1;
    }

    /** Lets an item slide in (or out with flag 32) from the right (or left with flag 1). */
    public final void placeItem(Item item, int flags, int delay, int duration) {
        int n = placed.size();

        if (n < placeX.length) {
            placed.addElement(item);
            placeX[n] = item.bounds.x;
            placeFlags[n] = flags;
            placeDelay[n] = delay;
            placeTime[n] = duration;
        }
    }

    /** Starts the transition: it lasts duration ms, then screenMode becomes mode. */
    public final void setScrollRange(int mode, int duration) {
        transitionMode = mode;
        transitionTime = 0;
        transitionEnd = duration;
        screenMode = duration > 0 ? 0 : mode;
        placeItems();
    }

    private void placeItems() {
        for (int i = 0; i < placed.size(); i++) {
            int t = transitionTime - placeDelay[i];
            int p = t <= 0 ? 0 : t >= placeTime[i] ? 65536 : (int) ( ( (long) t << 16 ) / placeTime[i] );

            if (( placeFlags[i] & 32 ) != 0) {
                p = 65536 - p;
            }

            // eased: the distance left shrinks with its square
            int left = 65536 - p;
            int offset = (int) ( (long) screenWidth * left * left >> 32 );
            ( (Item) placed.elementAt(i) ).bounds.x = (short) ( placeX[i] + ( ( placeFlags[i] & 1 ) != 0 ? -offset : offset ) );
        }
    }

    /** Passes the pending key on and advances the transition. */
    public void updateScreen() {
        if (pendingKey != Integer.MIN_VALUE) {
            int key = pendingKey;
            pendingKey = Integer.MIN_VALUE;

            if (currentScreen != null && currentScreen == promptScreen) {
                if (( actionKey & 0x8210 ) != 0) {
                    answer(promptYes);
                } else if (( actionKey & 0x10000 ) != 0 && promptResult != -1) {
                    answer(promptResult);
                }
            } else if (( actionKey & 0x10000 ) != 0 && ( softKeyMask & 1 ) != 0) {
                goBack();
            } else if (currentScreen != null) {
                currentScreen.handleInput(actionKey, key >= '0' && key <= '9' ? key - '0' : -1);
            }
        }

        Game.consumeInput();

        if (transitionTime < transitionEnd) {
            transitionTime += Application.frameTime;
            placeItems();

            if (transitionTime >= transitionEnd) {
                screenMode = transitionMode;
            }
        }
    }

    /** The background (only while the subclass does not draw its own: not ready) and the current screen. */
    public void paintScreen(Graphics g) {
        if (!ready) {
            if (SpriteSheet.clipPending) {
                g.setClip(0, 0, screenWidth << 1, screenHeight << 1);
                SpriteSheet.clipPending = false;
            }

            if (backgroundColor != -1) {
                g.setColor(backgroundColor);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }

            if (backgroundImage != null) {
                g.drawImage(backgroundImage, halfWidth, halfHeight, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        if (currentScreen != null) {
            currentScreen.paint(g);
        }
    }

    /** A soft-key label at the bottom, side 0 left or 1 right, with an icon of sprites at the outer edge. */
    public final void drawOverlayText(Graphics g, int side, String text, int y, int inset, int iconFrame) {
        int w = displayFont.getTextWidth(text);
        int iw = sprites != null ? sprites.getRegionWidth(iconFrame) + 2 : 0;
        int x = side == 0 ? 2 + inset : screenWidth - 2 - inset - w - iw;

        if (sprites != null) {
            sprites.drawFrame(g, iconFrame, side == 0 ? x : x + w + 2, y);
        }

        displayFont.drawText(g, text, side == 0 ? x + iw : x, y, viewOffset);
    }

    /** Loads the background picture (null when absent). */
    public final void loadBackgroundImage(String path) {
        backgroundImage = AnimSet.loadImage(path);
    }
}
