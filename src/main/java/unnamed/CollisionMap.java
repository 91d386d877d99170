package unnamed;

import java.io.DataInputStream;

// A map of one bit a pixel, rows of `width` bits, the first pixel in the top bit of a byte: 1 is land, 0 water.
public final class CollisionMap {

    private byte[] bits;
    private int width;
    private int height;
    private int scale;

    // scale (16.16) turns the coordinates given to valueAt into map pixels.
    public final void load(String path, int scale, int width, int height) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        bits = new byte[(width * height + 7) >> 3];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            in.readFully(bits);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 1 on land and off the map, 0 on water.
    public final int valueAt(int x, int y) {
        x = (int) ((long) x * scale >> 16);
        y = (int) ((long) y * scale >> 16);
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 1;
        }
        int i = y * width + x;
        return bits[i >> 3] >> (7 - (i & 7)) & 1;
    }
}
