/*
 * Follows MORE GAMES: NO keeps the game running on the main menu, while two YES prompts lead to
 * the platform request, a saved settings store and a stopped frame loop. A MicroEmulator Message
 * listener collects each shown text, so the test can wait for the request to show up.
 */
package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesTest extends Phone {

    @Test
    public void noLeavesTheGameOnTheMainMenuYesTwiceMakesThePlatformRequestAndTheMidletEnds() throws Exception {
        final Vector shown = new Vector();
        Message.addListener((level, title, text, e) -> shown.addElement(text));
        toMainMenu(false);
        MainMenuScreen m = MainMenuScreen.instance;
        press(DOWN, 4);
        press(FIRE); // MORE GAMES
        press(SOFT_RIGHT); // NO
        assertSame(MainMenuScreen.mainMenu, m.currentScreen);
        press(UP);
        assertEquals(3, MainMenuScreen.mainMenu.selectedIndex); // still running
        press(DOWN);
        press(FIRE);
        assertSame(Fonts.promptScreen, m.currentScreen);
        assertTrue(text(Fonts.promptScreen).contains(StringTable.getString(58)));
        // The first YES only brings the second prompt, string 59, on the same screen.
        press(FIRE);
        assertSame(Fonts.promptScreen, m.currentScreen);
        assertTrue(text(Fonts.promptScreen).contains(StringTable.getString(59)));
        // Deleting the store first means the later open with createIfNecessary false fails unless
        // the exit wrote it again.
        RecordStore.deleteRecordStore("settings");
        press(FIRE);
        until(() -> shown.toString().contains("http://localhost:8080/more-games"));
        RecordStore.openRecordStore("settings", false).closeRecordStore(); // saved on the way out
        Application.queueKey(DOWN, 1); // the frame loop has stopped: keys change nothing
        Application.queueKey(DOWN, 0);
        frames(4);
        // The selection stays at MORE GAMES, index 4, as the queued DOWN was never handled.
        assertEquals(4, MainMenuScreen.mainMenu.selectedIndex);
    }
}
