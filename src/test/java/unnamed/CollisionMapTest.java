/*
 * Loads a one-bit-per-pixel 240 by 320 lake map and checks that valueAt gives 0 on water, 1 on
 * land and 1 outside the map.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CollisionMapTest {

    @Test
    public void waterLandAndOffTheMap() {
        CollisionMap map = new CollisionMap();
        map.load("/lake_1bpp.raw", 65536, 240, 320);
        assertEquals(0, map.valueAt(160, 290)); // where the boat starts
        assertEquals(1, map.valueAt(0, 0));
        assertEquals(1, map.valueAt(126, 290)); // the shore, in the same byte as water at 127
        assertEquals(0, map.valueAt(127, 290));
        assertEquals(0, map.valueAt(193, 290));
        assertEquals(1, map.valueAt(194, 290));
        assertEquals(1, map.valueAt(160, 316));
        // One pixel past each edge, on both axes, reads as land.
        assertEquals(1, map.valueAt(-1, 290));
        assertEquals(1, map.valueAt(240, 290));
        assertEquals(1, map.valueAt(160, -1));
        assertEquals(1, map.valueAt(160, 320));
    }
}
