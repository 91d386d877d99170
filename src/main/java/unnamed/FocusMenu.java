package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A menu of items.
 */
public final class FocusMenu extends Screen {

    /** The items. */
    public Vector items;

    /** Currently selected item. */
    public int selectedIndex = 0;

    /** If true, items share a left edge that centers the widest item, rather than each being centered */
    public boolean centerAlign = false;

    /** The game called back when an item is activated. */
    public Game owner;

    /** Default constructor. */
    public FocusMenu() {
        items = new Vector();
    }

    /**
     * Adds an item.
     *
     * @param item the item
     */
    public final void addItem(Item item) {
        items.addElement((Item) item);
        item.menu = this;
    }

    /**
     * Gets the selected item.
     *
     * @return the item
     */
    public final Item getSelected() {
        return (Item) items.elementAt(selectedIndex);
    }

    /**
     * selects the previous item.
     */
    public final void selectPrevious() {
        Item i;
        int c = items.size() * 2;

        do {
            --selectedIndex;

            while (selectedIndex < 0) {
                selectedIndex += items.size() - 1 - 0 + 1;
            }

            while (selectedIndex > items.size() - 1) {
                selectedIndex -= items.size() - 1 - 0 + 1;
            }

            i = (Item) items.elementAt(selectedIndex);
            --c;
        } while (c > 0 && ( !i.selectable || i.hidden ));
    }

    /**
     * Select next.
     */
    public final void selectNext() {
        Item i;
        int c = items.size() * 2;

        do {
            ++selectedIndex;

            while (selectedIndex < 0) {
                selectedIndex += items.size() - 1 - 0 + 1;
            }

            while (selectedIndex > items.size() - 1) {
                selectedIndex -= items.size() - 1 - 0 + 1;
            }

            i = (Item) items.elementAt(selectedIndex);
            --c;
        } while (c > 0 && ( !i.selectable || i.hidden ));
    }

    /** Execute the command associated with the currently selected item. */
    private void activateSelected() {
        System.out.println("execute ");
        ( (Item) items.elementAt(selectedIndex) ).activate();
    }

    /**
     * Moves the selection to a selectable item, updates all items and lays them out.
     */
    public final void refresh() {
        --selectedIndex;

        Item i;
        int c = items.size() * 2;

        do {
            ++selectedIndex;

            while (selectedIndex < 0) {
                selectedIndex += items.size() - 1 - 0 + 1;
            }

            while (selectedIndex > items.size() - 1) {
                selectedIndex -= items.size() - 1 - 0 + 1;
            }

            i = (Item) items.elementAt(selectedIndex);
            --c;
        } while (c > 0 && ( !i.selectable || i.hidden ));

        for (int j = 0; j < items.size(); j++) {
            i = (Item) items.elementAt(j);
            i.update();
        }

        layout();
    }

    /* (non-Javadoc)
     * @see unnamed.Screen#onShow()
     */
    public final void onShow() {
    }

    /**
     * Lay out the menu items vertically.
     */
    public final void layout() {
        // localize items and their count
        int count = items.size();

        // find out how much space all visible items take up
        int spaceTaken = 0;
        int totalItemsOnScreen = 0;
        short longest_width = 0;
        Item curItem;
        Component curComponent;

        for (int i = 0; i < count; ++i) {
            curItem = (Item) items.elementAt(i);
            curComponent = (Component) curItem;

            if (!curItem.hidden) {
                spaceTaken += curComponent.bounds.height;

                if (curComponent.bounds.width > longest_width) {
                    longest_width = curComponent.bounds.width;
                }

                ++totalItemsOnScreen;
            }
        }

        int curY = ( bounds.height - spaceTaken ) / ( totalItemsOnScreen + 1 );
        int padY = curY;

        for (int i = 0; i < count; ++i) {
            curItem = (Item) items.elementAt(i);
            curComponent = (Component) curItem;

            if (!curItem.hidden) {
                Bounds cb = curComponent.bounds;

                if (centerAlign) {
                    cb.x = (short) ( bounds.x + ( ( bounds.width - longest_width ) / 2 ) );
                } else {
                    cb.x = (short) ( bounds.x + ( ( bounds.width - cb.width ) / 2 ) );
                }

                cb.y = (short) ( bounds.y + curY );
                curY += cb.height + padY;
            }
        }
    }

    /**
     * Draw the menu items (no clipping or scrolling).
     *
     * @param g the graphics context
     */
    public final void paint(Graphics g) {
        int s = items.size();

        for (int i = 0; i < s; ++i) {
            Item item;

            item = (Item) items.elementAt(i);

            if (!item.hidden) {
                item.paint(g);
            }
        }
    }

    /* (non-Javadoc)
     * @see unnamed.Screen#handleInput(int, int)
     */
    public final boolean handleInput(int keys, int state) {
        System.out.println(" BaseScreen.inputState " + Game.inputState);
        System.out.println(" BaseScreen.lastInputState " + Game.lastInputState);

        System.out.println(" numberKey " + state);

        if (( ( Game.inputState ^ Game.lastInputState ) & Game.inputState & 1 ) != 0) {
            selectPrevious();
        } else if (( ( Game.inputState ^ Game.lastInputState ) & Game.inputState & 8 ) != 0) {
            selectNext();
        } else if (( ( Game.inputState ^ Game.lastInputState ) & Game.inputState & 0x8210 ) != 0) {
            activateSelected();
        }

        if (( ( Game.inputState ^ Game.lastInputState ) & Game.inputState & 0x19 ) != 0) {
            return true;
        }

        return false;
    }
}
