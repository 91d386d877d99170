/*
 * Presses through the menus on the running emulator and checks that SOFT_RIGHT goes back one
 * screen at a time to MainMenuScreen.mainMenu, does nothing there, and that the main menu keeps
 * its selection.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuNavigationTest extends Phone {

    @Test
    public void submenusGoBackDownTheStackWithTheRightSoftKey() throws Exception {
        toMainMenu(false);
        MainMenuScreen m = MainMenuScreen.instance;
        press(DOWN);
        press(FIRE); // SETTINGS
        Screen settings = m.currentScreen;
        assertTrue(settings instanceof FocusMenu && settings != MainMenuScreen.mainMenu);
        press(DOWN, 3);
        press(FIRE); // LANGUAGE: the list of languages, two screens deep
        Screen languages = m.currentScreen;
        assertTrue(languages instanceof FocusMenu && languages != settings);
        press(SOFT_RIGHT);
        assertSame(settings, m.currentScreen);
        press(SOFT_RIGHT);
        assertSame(MainMenuScreen.mainMenu, m.currentScreen);
        press(SOFT_RIGHT); // the root stays
        assertSame(MainMenuScreen.mainMenu, m.currentScreen);
        // Coming back leaves SETTINGS, index 1, selected.
        assertEquals(1, MainMenuScreen.mainMenu.selectedIndex);
        press(UP);
        assertEquals(0, MainMenuScreen.mainMenu.selectedIndex);
        press(DOWN, 2);
        press(FIRE); // HELP
        // HELP leads to MainMenuScreen.gameMenu, one level below the main menu, and SOFT_RIGHT
        // leaves it again.
        assertSame(MainMenuScreen.gameMenu, m.currentScreen);
        press(SOFT_RIGHT);
        assertSame(MainMenuScreen.mainMenu, m.currentScreen);
    }
}
