package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.lib.sys.Application;

import org.junit.Test;

/** Progress saved when a tournament round is over, and CONTINUE. */
public class ProgressTest extends Play {

    @Test
    public void continueIsOfferedOnlyWithASavedRoundAndRestoresIt() throws Exception {
        menu();
        play(1);
        tap(FIRE); // the first level: nothing saved, so straight to the round
        assertSame(MainMenuScreen.gameScreen, MainMenuScreen.instance.currentScreen);
        tap(FIRE);
        // One second short of the limit. With lastSecondMillis at 0, the next frame counts that
        // last second.
        GameScreen.playSeconds = Levels.timeLimit() - 1;
        GameScreen.lastSecondMillis = 0;
        step(33); // time up
        tap(FIRE); // the results
        tap(FIRE); // the shop
        tap(FIRE);
        tap(DOWN);
        tap(RIGHT);
        tap(FIRE);
        tap(FIRE); // a rod bought
        // Read after the purchase, so that CONTINUE must bring back exactly this amount.
        int money = GameScreen.money;
        tap(SOFT_RIGHT);
        tap(FIRE);
        tap(FIRE); // out of the shop, on to round two: saved
        assertEquals(0, GameScreen.state);
        keep(UP, 40);
        tap(SOFT_LEFT);
        tap(DOWN, 2);
        tap(FIRE); // QUIT
        assertSame(MainMenuScreen.mainMenu, MainMenuScreen.instance.currentScreen);
        assertEquals("the menu's own picture, not the shop's", 320, MainMenuScreen.instance.backgroundImage.getHeight());
        // Cleared in memory, so the values checked below can only come back from the saved
        // progress.
        GameScreen.money = 0;
        GameScreen.ownedRods[1] = false;
        Levels.area = 0;
        play(1);
        tap(FIRE);
        assertSame(MainMenuScreen.modeMenu, MainMenuScreen.instance.currentScreen);
        assertSame(MainMenuScreen.continueItem, MainMenuScreen.modeMenu.getSelected());
        assertEquals(money, GameScreen.money);
        assertTrue(GameScreen.ownedRods[1]);
        tap(FIRE);
        assertSame(GameScreen.renderer, Application.game);
        assertEquals(1, Levels.area);
        assertEquals(8, GameScreen.catches.length);
        assertEquals(290 << 16, GameScreen.cursorY); // where round two started, not where the boat was left
    }
}
