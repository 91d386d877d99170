/*
 * Runs as one ordered game: each test starts from the boat, line and menu state the previous test
 * left, so the a_ to e_ prefixes and NAME_ASCENDING ordering set the order. Frames are stepped on
 * the test thread by Play, so a count such as keep(RIGHT, 24) is an exact number of frames.
 */
package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.lib.sys.Application;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Free fishing, one game played in order: the map, a spot, a snapped line, a strike too late, the in-game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FishingTest extends Play {

    @BeforeClass
    public static void freeFishing() throws Exception {
        // Title to main menu with sound off, then FREE FISHING, onto the map in state 0.
        menu();
        play(0);
    }

    @Test
    public void a_theBoatTurnsMovesAndStopsAtTheShore() {
        GameScreen game = GameScreen.instance;
        assertEquals(0, GameScreen.state);
        // Positions are 16.16; turning on the spot must leave them unchanged.
        int x = GameScreen.cursorX, y = GameScreen.cursorY;
        keep(RIGHT, 24);
        assertEquals(0, game.selected); // eight turns, on the spot: now facing down
        assertEquals(x, GameScreen.cursorX);
        assertEquals(y, GameScreen.cursorY);
        // After 100 frames of UP the boat is stopped at the shore, and 20 more frames must not
        // move it; half a pixel further down (32768 is 0.5 in 16.16) the map is land.
        keep(UP, 100);
        y = GameScreen.cursorY;
        keep(UP, 20);
        assertEquals(x, GameScreen.cursorX);
        assertEquals(y, GameScreen.cursorY);
        assertTrue(y > 300 << 16);
        assertEquals(0, game.map.valueAt(x >> 16, y >> 16));
        assertEquals(1, game.map.valueAt(x >> 16, y + 32768 >> 16));
    }

    @Test
    public void b_fireNearASpotOpensFishing() {
        keep(LEFT, 24);
        tap(FIRE);
        assertEquals("away from the spots", 0, GameScreen.state);
        toSpot();
        assertEquals(3, GameScreen.hotspot);
        tap(FIRE);
        assertEquals(1, GameScreen.state);
        assertTrue(GameScreen.instance.fish.states.length > 0);
    }

    @Test
    public void c_tooMuchTensionSnapsTheLine() {
        hook();
        assertTrue(EnemyManager.active);
        // A power of 99 in 16.16 is taken as too much tension: within three frames the line snaps
        // into state 5 with string 90 as the message title.
        GameScreen.power = 99 << 16;
        step(3);
        assertEquals(5, GameScreen.state);
        assertFalse(EnemyManager.active);
        assertEquals(StringTable.getString(90), GameScreen.messageTitle);
        tap(FIRE);
        assertEquals("ready to cast again", 1, GameScreen.state);
    }

    @Test
    public void d_aStrikeTooLateLetsTheFishGo() {
        bite();
        EnemyManager fish = GameScreen.instance.fish;
        // Not striking lets the bite run out: engaged clears, a pause starts and the fish goes to
        // state 4, so the DOWN that strikes in hook() now only ends the fight and returns to state
        // 2.
        stepUntil(() -> !EnemyManager.engaged, 100);
        assertTrue("TOO LATE!", EnemyManager.pauseTimer > 0);
        assertEquals(4, fish.states[EnemyManager.currentIndex]);
        tap(DOWN);
        assertFalse(EnemyManager.active);
        assertEquals(2, GameScreen.state);
    }

    @Test
    public void e_theInGameMenuResumesChoosesTackleAndQuits() {
        GameScreen.ownedRods[2] = true;
        tap(SOFT_LEFT);
        assertTrue(FishingScreen.inMenu);
        tap(FIRE); // RESUME
        assertFalse(FishingScreen.inMenu);
        tap(SOFT_LEFT);
        tap(DOWN);
        tap(FIRE); // TACKLE
        assertTrue(GameScreen.dialogOpen);
        GameScreen game = GameScreen.instance;
        // RIGHT changes the dialog's row; up to three taps bring it to row 0 from wherever it
        // opened.
        for (int i = 0; i < 3 && game.menuRow != 0; i++) {
            tap(RIGHT);
        }
        assertEquals(0, game.menuRow); // the rods
        tap(DOWN);
        assertEquals(2, game.menuCol); // rod 1 is not owned
        // Two FIREs take the highlighted rod, then SOFT_RIGHT closes the dialog.
        tap(FIRE);
        tap(FIRE);
        assertEquals(2, GameScreen.selectedRod);
        tap(SOFT_RIGHT);
        assertFalse(GameScreen.dialogOpen);
        tap(DOWN);
        tap(FIRE); // QUIT
        // QUIT hands Application.game back to the main menu screen; five frames later it shows the
        // main menu.
        assertSame(MainMenuScreen.instance, Application.game);
        step(5);
        assertSame(MainMenuScreen.mainMenu, MainMenuScreen.instance.currentScreen);
    }
}
