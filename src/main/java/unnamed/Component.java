package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn inside its bounds.
 */
public abstract class Component {

    /** Where it is drawn. */
    public Bounds bounds = new Bounds();

    public abstract void paint(Graphics g);

    /** Brings the size up to date with the content. */
    public void update() {
    }
}
