/*
 * Checks 16.16 fixed-point parsing, FixedMath.sin and sqrt, and ColorMath.blend. A GameSetup is
 * constructed once before any test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class FixedMathTest {

    @BeforeClass
    public static void sineTable() {
        new GameSetup();
    }

    @Test
    public void parseReadsDecimalsAsSixteenSixteen() {
        assertEquals(0x18000, FixedMath.parse("1.5"));
        // 0.25 is 0x4000 in 16.16, so -12.25 is -(12 << 16) - 0x4000.
        assertEquals(-(12 << 16) - 0x4000, FixedMath.parse("-12.25"));
        assertEquals(6553, FixedMath.parse("0.1")); // 0.1 * 65536, cut
        // 0.05 * 65536 = 3276.8, cut to 3276 before the sign is applied.
        assertEquals(-3276, FixedMath.parse("-0.05"));
        assertEquals(400 << 16, FixedMath.parse("400"));
    }

    @Test
    public void sineCountsTwoHundredFiftySixToATurnAndInterpolates() {
        assertEquals(0, FixedMath.sin(0));
        // Angles are 16.16 in units of 1/256 of a turn: 64 is a quarter turn and 192 three
        // quarters, and -64 and 320 land on those same points.
        assertEquals(65536, FixedMath.sin(64 << 16));
        assertEquals(-65536, FixedMath.sin(192 << 16));
        assertEquals(-65536, FixedMath.sin(-64 << 16));
        assertEquals(65536, FixedMath.sin(320 << 16));
        int[] angles = { 0x8000, 10 << 16 | 0x4000, 100 << 16 | 0xc000, 255 << 16 | 0x8000, -(3 << 16) - 0x2000 };
        for (int i = 0; i < angles.length; i++) {
            // Fractional angles must come within 8 (about 0.0001) of the true sine times 65536,
            // which the whole-number table points alone would not give.
            assertEquals(Math.sin(angles[i] / 65536.0 * Math.PI / 128) * 65536, FixedMath.sin(angles[i]), 8);
        }
    }

    @Test
    public void squareRootOfSixteenSixteen() {
        assertEquals(2 << 16, FixedMath.sqrt(4 << 16));
        assertEquals(FixedMath.parse("1.5"), FixedMath.sqrt(FixedMath.parse("2.25")));
        assertEquals(100 << 16, FixedMath.sqrt(10000 << 16));
        assertEquals(0, FixedMath.sqrt(0));
        // A negative input gives 0.
        assertEquals(0, FixedMath.sqrt(-65536));
    }

    @Test
    public void blendMixesEachChannel() {
        assertEquals(0x123456, ColorMath.blend(0, 0x123456, 0xabcdef));
        assertEquals(0xabcdef, ColorMath.blend(65536, 0x123456, 0xabcdef));
        // Half of each channel: 0x20 to 0x10, 0x40 to 0x20, 0x60 to 0x30.
        assertEquals(0x102030, ColorMath.blend(32768, 0x000000, 0x204060));
        assertEquals(0xc03f00, ColorMath.blend(16384, 0xff0000, 0x00ff00)); // a falling channel does not borrow
    }
}
