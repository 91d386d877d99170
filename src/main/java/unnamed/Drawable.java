package unnamed;

/**
 * A game that can be handed to {@link Game#setRenderer(Drawable)} to be shown.
 */
public interface Drawable {
}
