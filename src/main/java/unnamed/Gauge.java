package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Gauge {

    // A vertical bar filled from the bottom by value (16.16, 0 to 1), shaded from c2 at the bottom to c1 at the top.
    public static final void draw(Graphics g, int x, int y, int width, int height, int value, int c1, int c2) {
        value = value < 0 ? 0 : value > 65536 ? 65536 : value;
        g.setColor(0x202020);
        g.fillRect(x, y, width, height);
        int filled = (int) ((long) height * value >> 16);
        for (int i = 0; i < filled; i++) {
            g.setColor(ColorMath.blend((i << 16) / height, c2, c1));
            g.drawLine(x, y + height - 1 - i, x + width - 1, y + height - 1 - i);
        }
        g.setColor(0xffffff);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
    }
}
