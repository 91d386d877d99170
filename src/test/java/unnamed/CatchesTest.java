package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The fish that count for each angler, and the ranking. */
public class CatchesTest extends Phone {

    @Test
    public void keepBestReplacesTheSmallestOnlyWithALargerValue() {
        int[] best = { 5, 2, 9 };
        GameScreen.keepBest(best, 1);
        assertArrayEquals(new int[] { 5, 2, 9 }, best);
        GameScreen.keepBest(best, 7);
        assertArrayEquals(new int[] { 5, 7, 9 }, best);
        GameScreen.keepBest(best, 7);
        assertArrayEquals(new int[] { 7, 7, 9 }, best);
        GameScreen.keepBest(best, 7);
        assertArrayEquals(new int[] { 7, 7, 9 }, best);
    }

    @Test
    public void sortOrdersBothWays() {
        int[] values = { 3, 9, 1, 9, 0 };
        Levels.sort(values, true);
        assertArrayEquals(new int[] { 0, 1, 3, 9, 9 }, values);
        Levels.sort(values, false);
        assertArrayEquals(new int[] { 9, 9, 3, 1, 0 }, values);
    }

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
        assertTrue(Arrays.equals(new int[] { 50, 40 }, GameScreen.catches[0]));
        GameScreen.addCatch(0, 70);
        assertEquals(1, GameScreen.level);
        GameScreen.addCatch(1, 20);
        assertEquals("a tie shares the better place", 1, GameScreen.level);
        assertArrayEquals(new int[] { 100, 20 }, GameScreen.catches[1]);
    }
}
