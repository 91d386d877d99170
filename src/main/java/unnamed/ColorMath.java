package unnamed;

public final class ColorMath {

    // The colour between c1 (ratio 0) and c2 (ratio 65536), channel by channel.
    public static final int blend(int ratio, int c1, int c2) {
        int color = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int a = c1 >> shift & 255;
            color |= a + ((c2 >> shift & 255) - a) * ratio / 65536 << shift;
        }
        return color;
    }
}
