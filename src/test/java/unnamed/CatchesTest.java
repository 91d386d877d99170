/*
 * Drives GameScreen.addCatch through one round of four anglers, angler 0 being the one whose place
 * GameScreen.level reports. Each angler keeps only its two heaviest fish.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The fish that count for each angler, and the ranking. */
public class CatchesTest extends Phone {

    @Test
    public void addCatchKeepsEachAnglersBestFishAndRanksThePlayer() throws Exception {
        start(); // the round's ticker text needs the fonts
        Levels.area = 0;
        GameScreen.setupCompetitors(4, new int[4], 2);
        GameScreen.addCatch(1, 100);
        assertEquals(2, GameScreen.level);
        GameScreen.addCatch(2, 60);
        GameScreen.addCatch(0, 50);
        assertEquals(3, GameScreen.level);
        GameScreen.addCatch(0, 40);
        assertEquals(2, GameScreen.level); // 90 against 100, 60 and 0
        GameScreen.addCatch(0, 30);
        // The third catch of 30 is lighter than both kept fish, so angler 0 still holds 50 and 40.
        assertTrue(Arrays.equals(new int[] { 50, 40 }, GameScreen.catches[0]));
        GameScreen.addCatch(0, 70);
        // 70 pushes out the 40, leaving 70 + 50 = 120 against angler 1's 100, so angler 0 leads.
        assertEquals(1, GameScreen.level);
        GameScreen.addCatch(1, 20);
        assertEquals("a tie shares the better place", 1, GameScreen.level);
        assertArrayEquals(new int[] { 100, 20 }, GameScreen.catches[1]);
    }
}
