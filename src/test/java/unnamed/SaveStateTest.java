/*
 * Round-trips the game's progress through GameScreen.saveState and loadState over in-memory byte
 * streams, with hasSave false so no round is in play. progress() sets every progress field to a
 * distinct value and also fills round fields. forget() clears them, and load then has to write the
 * progress back. The order progress, save, forget, load is what gives the check meaning: without
 * forget, the assertions would pass on values left in memory. The round fields have to come back
 * cleared, because they are not part of the saved data.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** GameScreen.saveState and loadState with no round in play: only the progress. */
public class SaveStateTest {

    /**
     * DataOutputStream writes straight through to the ByteArrayOutputStream, so toByteArray
     * already holds everything saveState wrote.
     */
    private static byte[] save() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameScreen.saveState(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static void load(byte[] data) throws Exception {
        GameScreen.loadState(new DataInputStream(new ByteArrayInputStream(data)));
    }

    private static void progress() {
        GameScreen.ownedRods = new boolean[] { true, false, true, false, false };
        GameScreen.ownedLines = new boolean[] { true, true, false, false, false };
        GameScreen.ownedLures = new boolean[] { false, false, false, false, true };
        GameScreen.ownedGear = new boolean[] { false, true, false, true, false };
        GameScreen.selectedRod = 2;
        GameScreen.selectedLine = 1;
        GameScreen.selectedLure = 4;
        Levels.stage = 1;
        Levels.area = 2;
        GameScreen.playSeconds = 42;
        GameScreen.money = 1234;
        // The case under test: no saved round, so only the progress should be written.
        GameScreen.hasSave = false;
        // True here so that a non-default flag has to survive the round trip.
        GameScreen.shopOpen = true;
        GameScreen.level = 3;
        // Round data that must not come back; the indices written below need at least four rows of
        // at least four slots.
        GameScreen.setupCompetitors(4, new int[4], Levels.catchSlots[2]);
        GameScreen.catches[0][0] = 100;
        GameScreen.catches[3][3] = 7;
        GameScreen.cursorX = 150 << 16;
        GameScreen.cursorY = 95 << 16;
    }

    /**
     * Also clears restored, savedCatches and backupCamX, which progress() never sets, so the
     * checks after load cannot pass on values left by other tests.
     */
    private static void forget() {
        GameScreen.ownedRods = new boolean[5];
        GameScreen.ownedLines = new boolean[5];
        GameScreen.ownedLures = new boolean[5];
        GameScreen.ownedGear = new boolean[5];
        GameScreen.selectedRod = GameScreen.selectedLine = GameScreen.selectedLure = 0;
        Levels.stage = Levels.area = 0;
        GameScreen.playSeconds = GameScreen.money = GameScreen.level = 0;
        GameScreen.hasSave = GameScreen.shopOpen = GameScreen.restored = false;
        GameScreen.savedCatches = null;
        GameScreen.backupCamX = GameScreen.backupCamY = 0;
    }

    private static void assertProgress() {
        assertArrayEquals(new boolean[] { true, false, true, false, false }, GameScreen.ownedRods);
        assertArrayEquals(new boolean[] { true, true, false, false, false }, GameScreen.ownedLines);
        assertArrayEquals(new boolean[] { false, false, false, false, true }, GameScreen.ownedLures);
        assertArrayEquals(new boolean[] { false, true, false, true, false }, GameScreen.ownedGear);
        assertEquals(2, GameScreen.selectedRod);
        assertEquals(1, GameScreen.selectedLine);
        assertEquals(4, GameScreen.selectedLure);
        assertEquals(1, Levels.stage);
        assertEquals(2, Levels.area);
        assertEquals(42, GameScreen.playSeconds);
        assertEquals(1234, GameScreen.money);
        assertTrue(GameScreen.shopOpen);
    }

    @Test
    public void withoutARoundOnlyTheProgressIsKept() throws Exception {
        progress();
        byte[] data = save();
        forget();
        load(data);
        assertProgress();
        assertFalse(GameScreen.hasSave);
        assertFalse(GameScreen.restored);
        // Catches were filled before saving, yet none come back, because no round was saved.
        assertNull(GameScreen.savedCatches);
        assertEquals(0, GameScreen.level);
        assertEquals(0, GameScreen.backupCamX);
    }
}
