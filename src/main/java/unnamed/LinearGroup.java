package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Component that shows multiple components laid out in a line either vertically or horizontally.
 */
public class LinearGroup extends Screen {

    /** The positions of the children along the layout axis, stored as Integers. */
    private Vector positions;

    /** The children. */
    private Vector children;

    /** The dimension along which the components are laid out. */
    private int align;

    /** If false, the size across the layout axis is taken from the largest child. */
    private boolean fitToContent = true;

    /**
     * Constructor.
     *
     * @param _align the align along which the components will be laid out
     * @param _fitToContent if false, the size across the layout axis is taken from the children
     */
    public LinearGroup(int _align, boolean _fitToContent) {
        align = _align;
        fitToContent = _fitToContent;
        children = new Vector();
        positions = new Vector();

        if (!fitToContent) {
            bounds.width = bounds.height = 0;
        }
    }

    /**
     * Update all children and refresh the layout.
     */
    public void refresh() {
        for (int i = 0; i < children.size(); ++i) {
            ((Component) children.elementAt(i)).update();
        }

        this.layout();
    }

    /* (non-Javadoc)
     * @see unnamed.Screen#onShow()
     */
    public void onShow() {}

    /**
     * Adds a child component.
     *
     * @param c the component
     * @param pos the position along the group's dimension
     */
    public final void addChild(Component c, int pos) {
        children.addElement((Component) c);
        positions.addElement(new Integer(pos));
    }

    /**
     * Clears all children.
     */
    public final void clear() {
        children.removeAllElements();
        positions.removeAllElements();
    }

    /**
     * Sets a child component's position along its dimension.
     *
     * @param which the index of the child component
     * @param pos the new position
     */
    public final void setChildPosition(int which, int pos) {
        positions.setElementAt(new Integer(pos), which);
    }

    /* (non-Javadoc)
     * @see unnamed.Screen#layout()
     */
    public void layout() {
        int count;
        Screen screen;
        Component child;
        int pos;

        for (int i = 0; i < children.size(); i++) {
            child = (Component) children.elementAt(i);

            if (child instanceof Screen) {
                screen = (Screen) child;
                screen.layout();
            }
        }

        count = children.size();

        // bit 1 set: children are laid out horizontally
        if (( align & 1 ) != 0) {
            if (!fitToContent) {
                bounds.height = 0;

                for (int i = 0; i < count; i++) {
                    child = (Component) children.elementAt(i);

                    if (child.bounds.height > bounds.height) {
                        bounds.height = child.bounds.height;
                    }
                }
            }

            for (int i = 0; i < count; i++) {
                child = (Component) children.elementAt(i);
                pos = ((Integer) positions.elementAt(i)).intValue();
                child.bounds.x = (short) (pos - (child.bounds.width / 2));
                child.bounds.y = (short) ((bounds.height - child.bounds.height) / 2);
            }
        } else {
            if (!fitToContent) {
                bounds.width = 0;

                for (int i = 0; i < count; i++) {
                    child = (Component) children.elementAt(i);

                    if (child.bounds.width > bounds.width) {
                        bounds.width = child.bounds.width;
                    }
                }
            }

            for (int i = 0; i < count; i++) {
                child = (Component) children.elementAt(i);
                pos = ((Integer) positions.elementAt(i)).intValue();
                child.bounds.y = (short) (pos - (child.bounds.height / 2));
                child.bounds.x = (short) ((bounds.width - child.bounds.width) / 2);
            }
        }
    }

    /* (non-Javadoc)
     * @see unnamed.Component#paint(javax.microedition.lcdui.Graphics)
     */
    public void paint(Graphics g) {
        Component child;
        int count = children.size();


        for (int i = 0; i < count; i++) {
            child = (Component) children.elementAt(i);
            child.bounds.x += bounds.x;
            child.bounds.y += bounds.y;
            child.paint(g);
            child.bounds.x -= bounds.x;
            child.bounds.y -= bounds.y;
        }
    }

    /* (non-Javadoc)
     * @see unnamed.Screen#handleInput(int, int)
     */
    public boolean handleInput(int keys, int keyState) {
        return false;
    }
}
