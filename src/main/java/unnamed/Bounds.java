/*
 * Holds a rectangle as four short fields, which callers set directly or through the int
 * constructor.
 */
package unnamed;

/**
 * A rectangle.
 */
public final class Bounds {

    public short x, y, width, height;

    public Bounds() {
    }

    /**
     * Each int is cast to short, so a value outside -32768 to 32767 wraps, such as 40000 becoming
     * -25536.
     */
    public Bounds(int x, int y, int width, int height) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }
}
