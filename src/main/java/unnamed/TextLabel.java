package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangular area with static text.
 */
public final class TextLabel extends Component {

    /** The string to display. */
    public String text;

    /** The bitmap font. */
    private BitmapFont font;

    /** Fixed char size (use for monospaced text); 0 uses the glyph widths. */
    public int spacing = 0;

    /** Is visible? */
    public boolean visible = true;

    /**
     * Constructor.
     *
     * @param font the bitmap font
     * @param text the text
     */
    public TextLabel(BitmapFont font, String text) {
        this.font = font;
        setText(text);
    }

    /**
     * Constructor.
     *
     * @param font the bitmap font
     * @param text the text
     * @param _spacing each char's size
     */
    public TextLabel(BitmapFont font, String text, int _spacing) {
        this.font = font;
        spacing = _spacing;
        setText(text);
    }

    /**
     * Sets the text to display.
     *
     * @param text the text
     */
    public final void setText(String text) {
        if (font.upperCaseOnly) {
            this.text = text.toUpperCase();
        } else {
            this.text = text;
        }

        bounds.width = font.getSpacedTextWidth(this.text, spacing);
        bounds.height = font.getLineHeight();
    }

    /* (non-Javadoc)
     * @see unnamed.Component#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g) {
        if (visible) {
            if (SpriteSheet.clipPending) {
                g.setClip(0, 0, Game.screenWidth * 2, Game.screenHeight * 2);
                SpriteSheet.clipPending = false;
            }

            font.drawSpacedText(g, text, bounds.x, bounds.y, Game.viewOffset, spacing);
        }
    }
}
