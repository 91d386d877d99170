package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.game.GameApp;
import com.slg.j2me.lib.sys.Application;

import org.junit.Test;

public class StartTest extends Phone {

    @Test
    public void titleGivesWayToTheSoundPromptAndTheMainMenu() throws Exception {
        start();
        assertEquals(0, GameApp.phase);
        assertSame(MainMenuScreen.instance, Application.game);
        press(FIRE);
        assertEquals(1, GameApp.phase);
        assertSame(Fonts.promptScreen, MainMenuScreen.instance.currentScreen);
        press(SOFT_LEFT);
        assertSame(MainMenuScreen.mainMenu, MainMenuScreen.instance.currentScreen);
        assertTrue(MainMenuScreen.soundOn);
        assertEquals("PLAY", ((TextLabel) MainMenuScreen.mainMenu.getSelected().label).text);
    }
}
