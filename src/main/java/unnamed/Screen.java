package unnamed;

/**
 * A component that can be shown as a whole page; it starts the size of the screen.
 */
public abstract class Screen extends Component {

    public Screen() {
        bounds.width = (short) Game.screenWidth;
        bounds.height = (short) Game.screenHeight;
    }

    /** Called when the screen is shown. */
    public void onShow() {
    }

    /** Places the content inside the bounds. */
    public void layout() {
    }

    /** Updates the content and lays it out again. */
    public void refresh() {
        update();
        layout();
    }

    /**
     * Handles keys.
     *
     * @param keys active keys
     * @param state the key state
     * @return true if the input was used
     */
    public boolean handleInput(int keys, int state) {
        return false;
    }

    /** Called when the screen goes away. */
    public void hide() {
    }
}
