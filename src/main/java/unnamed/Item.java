package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu entry: shows its label and, when activated, calls its menu's owner back
 * and opens its target screen if it has one.
 */
public class Item extends Component {

    /** What is shown; the item takes its size. */
    public Component label;

    /** The menu holding the item. */
    public FocusMenu menu;

    public boolean selectable;
    public boolean hidden;
    public boolean visible = true;

    /** The screen opened by the item, or null. */
    private Screen target;

    public Item(boolean selectable) {
        this.selectable = selectable;
    }

    public Item(Screen target) {
        this(true);
        this.target = target;
    }

    /** Takes the label's size. */
    public void update() {
        if (label != null) {
            bounds.width = label.bounds.width;
            bounds.height = label.bounds.height;
        }
    }

    public void paint(Graphics g) {
        if (visible && label != null) {
            label.bounds.x = bounds.x;
            label.bounds.y = bounds.y;
            label.paint(g);
        }
    }

    public void activate() {
        if (menu == null || menu.owner == null) {
            return;
        }

        menu.owner.onItemSelected(menu, this);

        if (target != null && menu.owner instanceof Fonts) {
            ((Fonts) menu.owner).switchTo(target);
        }
    }
}
