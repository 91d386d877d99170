package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FocusMenuTest {

    /** A menu of items: 's' selectable, 'u' unselectable. */
    static FocusMenu menu(String kinds) {
        FocusMenu menu = new FocusMenu();
        for (int i = 0; i < kinds.length(); i++) {
            // Any character other than 'u', not only 's', makes a selectable item.
            menu.addItem(new Item(kinds.charAt(i) != 'u'));
        }
        return menu;
    }

    @Test
    public void selectionSkipsUnselectableItemsAndWrapsRound() {
        FocusMenu m = menu("sus");
        // Item 1 cannot be selected, so moving from 0 skips to 2, and moving on from 2 wraps round
        // to 0.
        m.selectNext();
        assertEquals(2, m.selectedIndex);
        m.selectNext();
        assertEquals(0, m.selectedIndex);
        m.selectPrevious();
        assertEquals(2, m.selectedIndex);
        m.selectPrevious();
        assertEquals(0, m.selectedIndex);
    }

    @Test
    public void refreshMovesTheSelectionOffAnItemThatCannotBeSelected() {
        FocusMenu m = menu("uss");
        // Item 0 cannot be selected; after refresh the selection sits on the first item that can,
        // 1.
        m.refresh();
        assertEquals(1, m.selectedIndex);
    }
}
