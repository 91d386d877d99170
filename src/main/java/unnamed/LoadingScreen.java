package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The empty screen shown while resources load.
 */
public final class LoadingScreen extends Screen {

    public final void paint(Graphics g) {
    }
}
