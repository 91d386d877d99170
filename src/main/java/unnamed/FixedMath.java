package unnamed;

// 16.16 fixed point (65536 = 1.0). Angles count 256 to a turn (64 a quarter) and are passed as 16.16.
public final class FixedMath {

    // The sine of each whole angle, 16.16 (filled once by GameSetup).
    public static int[] sines;

    // "-12.5" as 16.16.
    public static final int parse(String s) {
        boolean negative = s.charAt(0) == '-';
        if (negative) {
            s = s.substring(1);
        }
        int dot = s.indexOf('.');
        int value = Integer.parseInt(dot < 0 ? s : s.substring(0, dot)) << 16;
        if (dot >= 0) {
            long fraction = 0;
            long divisor = 1;
            for (int i = dot + 1; i < s.length(); i++) {
                fraction = fraction * 10 + (s.charAt(i) - '0');
                divisor *= 10;
            }
            value += (int) ((fraction << 16) / divisor);
        }
        return negative ? -value : value;
    }

    // The sine of a 16.16 angle, between the table's whole angles by a straight line.
    public static final int sin(int angle) {
        int i = angle >> 16 & 255;
        int a = sines[i];
        return a + (int) ((long) (sines[i + 1 & 255] - a) * (angle & 0xffff) >> 16);
    }

    public static final int sqrt(int value) {
        return value <= 0 ? 0 : (int) Math.sqrt((double) value * 65536);
    }
}
