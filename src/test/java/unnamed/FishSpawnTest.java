package unnamed;

import static org.junit.Assert.*;

import com.slg.j2me.lib.sys.Application;

import org.junit.Before;
import org.junit.Test;

/** The fish of a spot: how many, which kinds, how heavy, how they wander and take the lure. */
public class FishSpawnTest {

    private final EnemyManager fish = new EnemyManager();

    @Before
    public void calmLake() {
        // A fixed seed makes the random counts, kinds and weights repeat from run to run.
        GameScreen.random.setSeed(11);
        GameScreen.ownedGear = new boolean[5];
        EnemyManager.disabled = false;
        LevelScreen.difficulty = 0;
    }

    @Test
    public void eachSpotHoldsItsCountOfFishAndGroundbaitAddsTwo() {
        // The lowest and highest fish count of each of the five spots without groundbait.
        int[][] range = { { 2, 6 }, { 4, 6 }, { 5, 10 }, { 2, 10 }, { 5, 10 } };
        for (int bait = 0; bait <= 2; bait += 2) {
            // Gear 0 is the groundbait, which raises both ends of each range by two.
            GameScreen.ownedGear[0] = bait > 0;
            int[] low = new int[5], high = new int[5];
            // 300 runs are enough for each range's lowest and highest count to show up at least
            // once.
            for (int run = 0; run < 300; run++) {
                EnemyManager.initCounts();
                for (int spot = 0; spot < 5; spot++) {
                    int n = EnemyManager.counts[spot];
                    assertTrue(n >= range[spot][0] + bait && n <= range[spot][1] + bait);
                    low[spot] += n == range[spot][0] + bait ? 1 : 0;
                    high[spot] += n == range[spot][1] + bait ? 1 : 0;
                }
            }
            for (int spot = 0; spot < 5; spot++) {
                assertTrue(low[spot] > 0 && high[spot] > 0);
            }
        }
        GameScreen.hotspot = 1;
        EnemyManager.counts[1] = 1;
        EnemyManager.decrementCount();
        EnemyManager.decrementCount();
        // The count stops at 0 and never goes negative.
        assertEquals(0, EnemyManager.counts[1]);
    }

    /** Counts each kind among 300 fish of a spot, checking each fish's weight and place. */
    private int[] spawn(int difficulty, int spot) {
        LevelScreen.difficulty = difficulty;
        GameScreen.hotspot = spot;
        fish.spawnUnits(300);
        int[] kinds = new int[3];
        // Weights in sixteenths: kind 0 weighs 13 to 20 15/16, kind 1 5 to 12 15/16, and kind 2 1
        // to 4 15/16.
        int[] lightest = { 13 * 16, 5 * 16, 16 }, heaviest = { 20 * 16 + 15, 12 * 16 + 15, 4 * 16 + 15 };
        for (int i = 0; i < 300; i++) {
            int k = fish.kinds[i];
            kinds[k]++;
            assertTrue(fish.weights[i] >= lightest[k] && fish.weights[i] <= heaviest[k]);
            // Within 16 pixels sideways; kind 0 swims deeper (2..9) than the others (-8..2).
            assertTrue(Math.abs(fish.positions[i][0]) <= 16 << 16);
            int y = fish.positions[i][1] >> 16;
            assertTrue(k == 0 ? y >= 2 && y <= 9 : y >= -8 && y <= 2);
            assertEquals(0, fish.states[i]);
        }
        // Spawning leaves no fish on the line.
        assertFalse(EnemyManager.active);
        return kinds;
    }

    @Test
    public void theKindsFollowTheSpotAndTheLevel() {
        int[] kinds = spawn(0, 2); // the easy level's third spot: 10 % middle-sized, no big fish
        assertEquals(0, kinds[0]);
        // 10 % of 300 is 30; the bounds leave room for chance.
        assertTrue(kinds[1] > 10 && kinds[1] < 60);
        kinds = spawn(2, 0); // the hardest level's first spot: 70 % big
        // 70 % of 300 is 210.
        assertTrue(kinds[0] > 170 && kinds[0] < 250);
        assertTrue(kinds[2] > 0 && kinds[2] < 40);
    }

    @Test
    public void theLegendMapMarksOneBigFishAtItsSpot() {
        GameScreen.ownedGear[4] = true;
        // With the legend map (gear 4), only a spawn at the spot of targetSlot 0 marks a fish.
        GameScreen.targetSlot = 0;
        spawn(2, 0);
        int marked = 0;
        for (int i = 0; i < 300; i++) {
            if (fish.targeted[i]) {
                marked++;
                assertEquals(0, fish.kinds[i]);
            }
        }
        assertEquals(1, marked);
        spawn(2, 1);
        for (int i = 0; i < 300; i++) {
            assertFalse(fish.targeted[i]);
        }
    }

    @Test
    public void eachIdleFishWandersAtItsOwnKindsPace() {
        fish.spawnUnits(60);
        java.util.Arrays.fill(fish.kinds, 2); // small fish: at most 0.1 sideways
        EnemyManager.currentKind = 0; // while a big fish, up to 0.3 sideways, is on the line
        EnemyManager.active = true;
        // The wander speed follows each fish's own kind, not the kind of the fish on the line.
        fish.update();
        EnemyManager.active = false;
        for (int i = 0; i < 60; i++) {
            assertTrue(Math.abs(fish.velocities[i][0]) <= FixedMath.parse("0.1"));
        }
    }

    /** Keeps the one fish at the lure, still, through n frames; true once it bites. */
    private boolean atTheLure(int frames) {
        for (int n = 0; n < frames && !EnemyManager.engaged; n++) {
            // The fish is put back on the lure every frame, so only its biting decision is tested.
            System.arraycopy(GameScreen.position, 0, fish.positions[0], 0, 2);
            fish.velocities[0][0] = fish.velocities[0][1] = 0;
            fish.update();
        }
        return EnemyManager.engaged;
    }

    @Test
    public void aFishThatTurnedTheLureDownWaitsTwoSecondsBeforeItTriesAgain() {
        fish.spawnUnits(1);
        // At 47 ms a frame, 2000 / 47 = 42 frames fall just short of two seconds.
        Application.frameTime = 47;
        MainMenuScreen.vibrateOn = false;
        GameScreen.selectedLure = 0; // the worm, which a middle-sized fish never takes
        fish.kinds[0] = 1;
        fish.cooldowns[0] = 0;
        EnemyManager.engaged = EnemyManager.active = false;
        assertFalse(atTheLure(1));
        fish.kinds[0] = 2; // a small fish, which takes it seven times in ten
        // The cooldown started by the middle-sized fish's refusal still holds after the fish
        // becomes small.
        assertFalse(atTheLure(2000 / 47));
        assertTrue(atTheLure(200));
        // Frees the line so later tests start with no fish engaged.
        EnemyManager.engaged = false;
    }
}
