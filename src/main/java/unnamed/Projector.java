package unnamed;

import java.io.DataInputStream;

// The fishing view's 3D to screen, all in 16.16. World points are (x across, y away from the boat, z up; the water is z = 0).
// The table /cameras.bin: a short count n, then for each camera ten shorts: its field of view (256ths of a turn),
// eye (x, y, z), target (x, y, z) and up direction (x, y, z); a number reads as base + short * unit (loadTable).
public final class Projector {

    // cameras[n] = {eye, target, up, work}: work is camera n's scratch vector (nothing is allocated while building).
    public static int[][][] cameras;
    // values[n]: the field of view of camera n.
    public static int[] values;

    private static int[][] matrix = new int[4][4];
    private static int viewX, viewY, viewWidth = 240, viewHeight = 320;

    // Reads the camera table; returns the number of cameras.
    public static final int loadTable(String path, int base, int unit) {
        try {
            DataInputStream in = new DataInputStream(Projector.class.getResourceAsStream(path));
            int count = in.readShort();
            values = new int[count];
            cameras = new int[count][4][];
            for (int n = 0; n < count; n++) {
                values[n] = base + in.readShort() * unit;
                for (int v = 0; v < 3; v++) {
                    int[] vector = cameras[n][v] = new int[3];
                    for (int i = 0; i < 3; i++) {
                        vector[i] = base + in.readShort() * unit;
                    }
                }
                cameras[n][3] = new int[4];
            }
            in.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static int mul(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    private static int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    // m = the view from eye towards target with up upwards: rows right, up and forward (the depth), moved by -eye.
    public static final void buildMatrix(int[][] m, int[] work, int[] eye, int[] target, int[] up) {
        for (int i = 0; i < 3; i++) {
            work[i] = target[i] - eye[i];
        }
        VectorMath.fillCoefficients(m[2], work);
        // right = forward x up, then up = right x forward
        work[0] = mul(m[2][1], up[2]) - mul(m[2][2], up[1]);
        work[1] = mul(m[2][2], up[0]) - mul(m[2][0], up[2]);
        work[2] = mul(m[2][0], up[1]) - mul(m[2][1], up[0]);
        VectorMath.fillCoefficients(m[0], work);
        m[1][0] = mul(m[0][1], m[2][2]) - mul(m[0][2], m[2][1]);
        m[1][1] = mul(m[0][2], m[2][0]) - mul(m[0][0], m[2][2]);
        m[1][2] = mul(m[0][0], m[2][1]) - mul(m[0][1], m[2][0]);
        for (int r = 0; r < 3; r++) {
            m[r][3] = -(mul(m[r][0], eye[0]) + mul(m[r][1], eye[1]) + mul(m[r][2], eye[2]));
        }
        m[3][0] = m[3][1] = m[3][2] = 0;
        m[3][3] = 65536;
    }

    // m = a lens: near and far planes, field of view (256ths of a turn) and aspect (width / height).
    public static final void buildMatrix(int[][] m, int near, int far, int fov, int aspect) {
        int f = div(FixedMath.sin(0x400000 - fov / 2), FixedMath.sin(fov / 2));
        for (int r = 0; r < 4; r++) {
            m[r][0] = m[r][1] = m[r][2] = m[r][3] = 0;
        }
        m[0][0] = div(f, aspect);
        m[1][1] = f;
        m[2][2] = div(far + near, far - near);
        m[2][3] = -div(mul(far, near) << 1, far - near);
        m[3][2] = 65536;
    }

    // The current transform = lens x view (view is overwritten, one column at a time through work).
    public static final void multiply(int[][] view, int[][] lens, int[] work) {
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                work[r] = mul(lens[r][0], view[0][c]) + mul(lens[r][1], view[1][c]) + mul(lens[r][2], view[2][c]) + mul(lens[r][3], view[3][c]);
            }
            for (int r = 0; r < 4; r++) {
                view[r][c] = work[r];
            }
        }
        matrix = view;
    }

    // The screen rectangle the lens fills.
    public static final void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    // out = {screen x, screen y, depth (-1 at the near plane, 1 at the far one), w}; x and y are 16.16 pixels.
    public static final void project(int[] out, int[] point) {
        for (int r = 0; r < 4; r++) {
            out[r] = mul(matrix[r][0], point[0]) + mul(matrix[r][1], point[1]) + mul(matrix[r][2], point[2]) + matrix[r][3];
        }
        int w = out[3] < 0x1000 ? 0x1000 : out[3];
        long x = ((long) viewX << 16) + (65536 + ((long) out[0] << 16) / w) * viewWidth / 2;
        long y = ((long) viewY << 16) + (65536 - ((long) out[1] << 16) / w) * viewHeight / 2;
        out[0] = (int) (x < -0x40000000L ? -0x40000000L : x > 0x40000000L ? 0x40000000L : x);
        out[1] = (int) (y < -0x40000000L ? -0x40000000L : y > 0x40000000L ? 0x40000000L : y);
        out[2] = div(out[2], w);
    }
}
