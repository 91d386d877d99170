/*
 * Walks the HELP submenu on the free-running emulator, reading each page's text through Phone.text
 * and comparing it with the string table. It also checks that the credits scroll to their end and
 * go back to the help menu by themselves, and that ABOUT shows the version.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HelpPagesTest extends Phone {

    static Cursor page() {
        return ((ListScreen) MainMenuScreen.instance.currentScreen).titleBar;
    }

    @Test
    public void pagesShowTheirTextCreditsRollBackByThemselvesAboutShowsTheVersion() throws Exception {
        toMainMenu(false);
        final MainMenuScreen m = MainMenuScreen.instance;
        press(DOWN, 2);
        press(FIRE); // HELP
        press(FIRE); // INSTRUCTIONS
        assertTrue(text(page()).contains(StringTable.getString(38)));
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE); // CONTROLS
        assertTrue(text(page()).contains(StringTable.getString(39)));
        press(SOFT_RIGHT);
        press(DOWN);
        // 16 << 16 in 16.16 lets the roll end well within until's ten-second wait.
        Game.scrollSpeed = 16 << 16; // the credits roll 16 times as fast
        press(FIRE); // CREDITS
        Cursor credits = MainMenuScreen.creditsList;
        assertSame(credits, m.currentScreen);
        until(() -> m.currentScreen == MainMenuScreen.gameMenu);
        // The box height minus the text height is the lowest offset, so the roll went all the way
        // to the end.
        assertEquals(credits.bounds.height - credits.contentBounds.height, credits.scrollOffset);
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE); // ABOUT
        assertTrue(text(page()).contains("V. 1.0.0"));
    }
}
