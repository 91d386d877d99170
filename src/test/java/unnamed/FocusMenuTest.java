package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FocusMenuTest {

    /** A menu of items: 's' selectable, 'u' unselectable, 'h' hidden. */
    static FocusMenu menu(String kinds) {
        FocusMenu menu = new FocusMenu();
        for (int i = 0; i < kinds.length(); i++) {
            Item item = new Item(kinds.charAt(i) != 'u');
            item.hidden = kinds.charAt(i) == 'h';
            menu.addItem(item);
        }
        return menu;
    }

    @Test
    public void selectionSkipsUnselectableAndHiddenItemsAndWrapsRound() {
        FocusMenu m = menu("suhs");
        m.selectNext();
        assertEquals(3, m.selectedIndex);
        m.selectNext();
        assertEquals(0, m.selectedIndex);
        m.selectPrevious();
        assertEquals(3, m.selectedIndex);
        m.selectPrevious();
        assertEquals(0, m.selectedIndex);
    }

    @Test
    public void refreshMovesTheSelectionOffAnItemThatCannotBeSelected() {
        FocusMenu m = menu("uss");
        m.refresh();
        assertEquals(1, m.selectedIndex);
        m.getSelected().hidden = true;
        m.refresh();
        assertEquals(2, m.selectedIndex);
    }

    @Test
    public void aMenuWithEverythingHiddenKeepsItsSelection() {
        FocusMenu m = menu("hhh");
        m.selectedIndex = 1;
        m.selectNext();
        assertEquals(1, m.selectedIndex);
        m.selectPrevious();
        assertEquals(1, m.selectedIndex);
    }
}
