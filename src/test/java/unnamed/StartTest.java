/*
 * Starts the app on the emulated phone and follows its opening. The title is phase 0 with
 * MainMenuScreen as the running game. FIRE moves to phase 1 and the sound prompt, and SOFT_LEFT
 * answers it with sound on, leading to the main menu with PLAY selected. skyColours checks that
 * the title draws both of its sky pictures side by side.
 */
package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest extends Phone {

    @Test
    public void titleGivesWayToTheSoundPromptAndTheMainMenu() throws Exception {
        start();
        assertEquals(0, GameApp.phase);
        assertSame(MainMenuScreen.instance, Application.game);
        assertEquals("the title's sky alternates its two pictures", 3, skyColours());
        press(FIRE);
        assertEquals(1, GameApp.phase);
        assertSame(Fonts.promptScreen, MainMenuScreen.instance.currentScreen);
        press(SOFT_LEFT);
        assertSame(MainMenuScreen.mainMenu, MainMenuScreen.instance.currentScreen);
        assertTrue(MainMenuScreen.soundOn);
        assertEquals("PLAY", ((TextLabel) MainMenuScreen.mainMenu.getSelected().label).text);
    }

    /**
     * A solid-colour picture of the given width and 180 pixels high.
     */
    private static Image plain(int width, int colour) {
        Image image = Image.createImage(width, 180);
        Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, 180);
        return image;
    }

    /** Draws the title with a red and a blue sky, 100 pixels wide, while the frame loop waits: 1 red, 2 blue seen. */
    private static int skyColours() throws Exception {
        // Suspends the frame loop and clears the running game, so only this test paints while it
        // draws into its own image, then puts the game back.
        Application.suspended = true;
        settle(); // the loop is between frames; with no game it draws none
        Application.game = null;
        Application.suspended = false;
        MainMenuScreen.instance.skyImages = new Image[] { plain(100, 0xff0000), plain(100, 0x0000ff) };
        Image shot = Image.createImage(240, 320);
        MainMenuScreen.instance.paint(shot.getGraphics());
        Application.game = MainMenuScreen.instance;
        int[] row = new int[240];
        // One full 240-pixel row at y = 120, inside both the 180-pixel-high skies.
        shot.getRGB(row, 0, 240, 0, 120, 240, 1);
        int seen = 0;
        for (int i = 0; i < row.length; i++) {
            // Alpha is masked off; pure red sets bit 1 and pure blue sets bit 2, so 3 means both
            // pictures appear in the row.
            seen |= (row[i] & 0xffffff) == 0xff0000 ? 1 : (row[i] & 0xffffff) == 0x0000ff ? 2 : 0;
        }
        return seen;
    }
}
