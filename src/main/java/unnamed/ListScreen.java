package unnamed;

/**
 * A scrolling list menu.
 */
public final class ListScreen extends LinearGroup {

    /** list items. */
    public Cursor titleBar;

    /** The scrollbar. */
    public Scrollbar scrollBar;

    /**
     * Constructor.
     */
    public ListScreen() {
        super(1, true);

        titleBar = new Cursor();
        scrollBar = new Scrollbar(2);

        super.addChild(titleBar, Game.screenWidth - 5);
        super.addChild(scrollBar, 5);

        scrollBar.bounds.width = 5;

        scrollBar.trackLength = Game.screenHeight;
    }

    /**
     * Arranges the elements of the list.
     */
    public final void layout() {
        titleBar.bounds.width = (short) ( bounds.width - 12 );
        titleBar.bounds.height = bounds.height;

        scrollBar.bounds.x = (short) ( bounds.width - 5 );
        scrollBar.bounds.width = 5;
        scrollBar.bounds.height = bounds.height;

        // children are placed by their centres: the text in the middle, the bar at the right edge
        setChildPosition(0, bounds.width / 2);
        setChildPosition(1, bounds.width - 3);

        super.layout();
        titleBar.layout();

        scrollBar.thumbSize = titleBar.highlight.height;
        scrollBar.trackLength = bounds.height;
    }

    /* (non-Javadoc)
     * @see unnamed.Panel#refresh()
     */
    public final void refresh() {
        super.refresh();
        scrollBar.scroll(-titleBar.scrollOffset);
    }

    /**
     * Handles key input, then updates the scrollbar to the list's scroll offset.
     *
     * @param keys active keys
     * @param state the key state
     */
    public final boolean handleInput(int keys, int state) {
        boolean result = super.handleInput(keys, state);

        scrollBar.scroll(-titleBar.scrollOffset);

        return result;
    }
}
