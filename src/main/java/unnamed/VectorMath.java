package unnamed;

// 3-vectors of 16.16 numbers.
public final class VectorMath {

    public static final int length(int[] v) {
        return (int) Math.sqrt((double) v[0] * v[0] + (double) v[1] * v[1] + (double) v[2] * v[2]);
    }

    // out = the direction cosines of v (v scaled to length 1).
    public static final void fillCoefficients(int[] out, int[] v) {
        int length = length(v);
        for (int i = 0; i < 3; i++) {
            out[i] = length == 0 ? 0 : (int) (((long) v[i] << 16) / length);
        }
    }
}
