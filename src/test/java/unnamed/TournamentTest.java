/*
 * Plays one tournament across test methods that run in name order and share the game's static
 * state. Each method starts where the one before it stopped, so a failure early on leaves the
 * later ones in the wrong place. In turn they enter the cheat code, land a fish in round one, and
 * let the clock and the computer anglers run. They then check the results and the money they pay,
 * buy, refuse and sell in the shop, and move on to round two. The cheat key ends the remaining
 * rounds and unlocks the next stage, and a last round is lost.
 */
package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.lib.sys.Application;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A tournament played in order: the cheat code, a round with a fish landed, the results, the shop, the rounds to the final, a round lost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest extends Play {

    @BeforeClass
    public static void mainMenu() throws Exception {
        menu();
    }

    /**
     * Row 0 of catches is the player: in round one, the landed fish's weight is found there.
     */
    private static int total(int angler) {
        return EnemyManager.sumOf(GameScreen.catches[angler]);
    }

    /** The round's clock, as the round set it, moves on by one second. */
    private static void second() {
        // Moves the time of the last counted second back by 1000 ms, so the next frame counts one
        // more second.
        GameScreen.lastSecondMillis -= 1000;
        step(1);
    }

    @Test
    public void a_theCheatCodeTypedOnTheMainMenuUnlocksItsKey() {
        int[] code = { '8', '7', '1', '4', '3', '8' };
        tap(code[0]);
        tap(code[1]);
        tap('9'); // a wrong digit: the code starts again
        for (int i = 2; i < code.length; i++) {
            tap(code[i]);
        }
        // After the wrong digit, the remaining four digits do not complete the code.
        assertFalse(MainMenuScreen.cheatEnabled);
        tap('9');
        // Each check comes before its tap, so the cheat must stay off until the sixth digit.
        for (int i = 0; i < code.length; i++) {
            assertFalse(MainMenuScreen.cheatEnabled);
            tap(code[i]);
        }
        assertTrue(MainMenuScreen.cheatEnabled);
        // At most five DOWN presses, stopping once the selection is back on the first item.
        for (int i = 0; i < 5 && MainMenuScreen.mainMenu.selectedIndex != 0; i++) {
            tap(DOWN); // '8' moved the selection
        }
    }

    @Test
    public void b_aLandedFishCountsInTheRound() {
        play(1);
        assertSame(MainMenuScreen.pauseMenu, MainMenuScreen.instance.currentScreen);
        tap(FIRE); // the first level
        assertSame(MainMenuScreen.gameScreen, MainMenuScreen.instance.currentScreen);
        tap(FIRE);
        assertEquals(0, GameScreen.state);
        assertEquals(1, GameScreen.timerOn);
        // The first round has 16 anglers.
        assertEquals(16, GameScreen.catches.length);
        toSpot();
        tap(FIRE);
        hook();
        int weight = GameScreen.instance.fish.getWeight();
        assertTrue("hooked", weight > 0);
        down(FIRE); // reel in, keep the line slack, follow the fish's pulls
        down(UP);
        // Up to 600 frames while a fish is on the line, which is state 2.
        for (int i = 0; i < 600 && GameScreen.state == 2; i++) {
            // The direction follows EnemyManager.mode: 0 is DOWN, 1 is RIGHT, anything else is
            // LEFT.
            int key = EnemyManager.mode == 0 ? DOWN : EnemyManager.mode == 1 ? RIGHT : LEFT;
            // The pull is answered only when gauge is above 20, and only on every other frame.
            if (EnemyManager.gauge > 20 && i % 2 == 0) {
                down(key);
                up(key);
            }
            step(1);
        }
        up(FIRE);
        up(UP);
        step(1);
        assertEquals(3, GameScreen.state);
        // The fish's weight appears in the player's first three catch slots combined.
        assertEquals(weight, GameScreen.catches[0][0] + GameScreen.catches[0][1] + GameScreen.catches[0][2]);
    }

    @Test
    public void c_theClockRunsAndTheComputerAnglersCatch() {
        int seconds = GameScreen.playSeconds;
        second();
        assertEquals(seconds + 1, GameScreen.playSeconds);
        // 41 more rounds of 20 frames and a counted second.
        for (int i = 1; i < 42; i++) { // 42 s of play: each angler has tried at least once
            step(20);
            second();
        }
        int rank = 1, caught = 0;
        for (int i = 1; i < 16; i++) {
            caught += total(i) > 0 ? 1 : 0;
            // Rank is 1 plus the computer anglers with strictly more than the player, so ties do
            // not lower the player's place.
            rank += total(i) > total(0) ? 1 : 0;
        }
        assertTrue(caught > 0);
        assertEquals(rank, GameScreen.level);
    }

    @Test
    public void d_timeUpShowsTheResultsThenTheShop() {
        int money = GameScreen.money, total = total(0);
        assertNotEquals(8, GameScreen.state);
        GameScreen.playSeconds = Levels.timeLimit() - 1;
        second();
        assertEquals(8, GameScreen.state);
        step(32);
        tap(FIRE);
        assertSame(MainMenuScreen.instance, Application.game);
        assertSame(MainMenuScreen.gameScreen, MainMenuScreen.instance.currentScreen);
        // The payout is half the player's total plus 100, with integer division: a total of 351
        // pays 175 + 100 = 275.
        assertEquals(money + total / 2 + 100, GameScreen.money);
        tap(FIRE);
        assertSame(GameScreen.renderer, Application.game);
        assertEquals(7, GameScreen.state);
    }

    @Test
    public void e_theShopBuysRefusesAndSells() {
        GameScreen shop = GameScreen.instance;
        tap(FIRE); // the greeting
        tap(DOWN); // from the tabs to the items for sale
        assertEquals(0, shop.menuState);
        int money = GameScreen.money;
        tap(RIGHT);
        tap(FIRE);
        tap(FIRE);
        assertTrue(GameScreen.ownedRods[1]);
        // Row 0 of prices is rods, and column 1 is the second rod just bought.
        assertEquals(money - shop.prices[0][1], GameScreen.money);
        tap(FIRE);
        tap(FIRE);
        // menuState 5 is the state shown when a purchase is refused.
        assertEquals("already owned", 5, shop.menuState);
        assertEquals(money - shop.prices[0][1], GameScreen.money);
        tap(FIRE);
        GameScreen.money = 100;
        tap(RIGHT);
        tap(FIRE);
        tap(FIRE);
        assertEquals("too little money", 5, shop.menuState);
        assertFalse(GameScreen.ownedRods[2]);
        assertEquals(100, GameScreen.money);
        tap(FIRE);
        GameScreen.money = 1000;
        tap(DOWN, 2);
        tap(RIGHT);
        tap(FIRE);
        tap(FIRE); // the second lure, for 70
        assertTrue(GameScreen.ownedLures[1]);
        tap(UP, 3); // the tabs
        tap(RIGHT); // SELL
        tap(DOWN, 3); // rods, lines, lures
        assertEquals(2, shop.menuRow);
        assertEquals(1, shop.menuCol);
        tap(FIRE);
        tap(FIRE);
        assertFalse(GameScreen.ownedLures[1]);
        // Selling the 70 lure returns 49, so money is 1000 - 70 + 49 = 979.
        assertEquals(1000 - 70 + 49, GameScreen.money);
    }

    /**
     * SOFT_RIGHT and two FIRE confirms leave the shop and start the next round.
     */
    private static void leaveShop() {
        tap(SOFT_RIGHT);
        tap(FIRE);
        tap(FIRE);
    }

    @Test
    public void f_leavingTheShopStartsTheNextRound() {
        leaveShop();
        assertSame(GameScreen.renderer, Application.game);
        assertEquals(0, GameScreen.state);
        assertEquals(1, Levels.area);
        // Round two has half as many anglers as round one, 8.
        assertEquals(8, GameScreen.catches.length);
        assertEquals(0, total(0));
    }

    @Test
    public void g_theCheatKeyEndsRoundsAndWinningTheFinalUnlocksTheNextLevel() {
        for (int area = 1; area <= 3; area++) {
            // With the cheat on, KEY_0 ends the round at once with 800 for the player.
            tap(KEY_0);
            assertEquals(8, GameScreen.state);
            assertEquals(800, total(0));
            step(32);
            tap(FIRE);
            assertSame(MainMenuScreen.gameScreen, MainMenuScreen.instance.currentScreen);
            // The next stage stays locked until the final is won.
            assertFalse(GameScreen.unlockedStages[1]);
            tap(FIRE);
            // Areas 1 and 2 lead to the shop; after the final in area 3 the game returns to the
            // levels.
            if (area < 3) {
                tap(FIRE); // the greeting
                leaveShop();
                assertEquals(area + 1, Levels.area);
            }
        }
        assertTrue(GameScreen.unlockedStages[1]);
        assertEquals(1, Levels.stage);
        assertSame(MainMenuScreen.pauseMenu, MainMenuScreen.instance.currentScreen);
    }

    @Test
    public void h_knockedOutOfARoundBackToTheLevels() {
        tap(FIRE); // a level
        tap(FIRE); // its first round
        assertEquals(0, GameScreen.state);
        for (int i = 1; i < GameScreen.catches.length; i++) {
            // Every computer angler gets 100 while the player has nothing, so the player comes
            // last: level equals the number of anglers.
            GameScreen.addCatch(i, 100);
        }
        GameScreen.playSeconds = Levels.timeLimit() - 1;
        second();
        step(32);
        tap(FIRE);
        assertEquals(GameScreen.catches.length, GameScreen.level);
        tap(FIRE);
        assertSame(MainMenuScreen.pauseMenu, MainMenuScreen.instance.currentScreen);
        assertEquals(0, Levels.area);
        // Losing returns to area 0 and leaves no round saved for CONTINUE.
        assertFalse(GameScreen.hasSave);
    }
}
